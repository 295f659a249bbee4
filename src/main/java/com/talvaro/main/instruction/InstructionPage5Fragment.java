/*
 * Animated instruction step with a looping animated drawable, a cloud layer that sweeps down the
 * full screen height, a house layer that drops, and a jittering screen image. onCreateView binds
 * the views, reads the display size, pads two views in proportion to the screen height, and starts
 * the raw drawable. startAnimations uses the stored screenHeight for the cloud travel, so it
 * depends on onCreateView having run first. resetViews stops the layer animations and hides them,
 * but leaves outputFire and its drawable running.
 */
package com.talvaro.main.instruction;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.TextSupplier;
import com.talvaro.ui.AnimatedRawDrawable;

import java.io.IOException;

public class InstructionPage5Fragment extends AnimatedInstructionFragment implements TextSupplier {

  ImageView outputFire, screenMainLayout, fourGLayout;
  RelativeLayout cloudLayout, houseLayout;
  /**
   * Display size in pixels, taken once in onCreateView. screenHeight drives both the padding and
   * the cloud travel.
   */
  public int screenWidth, screenHeight;

  public static AnimatedInstructionFragment newInstance() {
    InstructionPage5Fragment instructionPage5Fragment = new InstructionPage5Fragment();
    Bundle bundle = new Bundle();
    instructionPage5Fragment.setArguments(bundle);
    return instructionPage5Fragment;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    resetViews();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = View.inflate(getActivity(), R.layout.instruction_page_5, null);
    outputFire = (ImageView) root.findViewById(R.id.instruction_page_5_output_fire);
    houseLayout = (RelativeLayout) root.findViewById(R.id.instruction_page_5_house_layout);
    fourGLayout = (ImageView) root.findViewById(R.id.instruction_page_5_4g_layout);
    cloudLayout = (RelativeLayout) root.findViewById(R.id.instruction_page_5_cloud_layout);
    screenMainLayout = (ImageView) root.findViewById(R.id.instruction_page_5_screen_main);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    screenWidth = displayMetrics.widthPixels;
    screenHeight = displayMetrics.heightPixels;
    // Bottom padding scales with screen height. For a 1920 px screen, 1920 × 0.29885057 = 573.8,
    // which the int cast truncates to 573 px. houseLayout gets the same padding.
    outputFire.setPadding(0, 0, 0, (int) (screenHeight * 0.29885057f));
    houseLayout.setPadding(0, 0, 0, (int) (screenHeight * 0.29885057f));
    // If the raw resource is missing or unreadable, the stack trace is printed and outputFire
    // keeps its layout image. The root is still returned, so the page shows without the animated
    // drawable.
    try {
      AnimatedRawDrawable drawable = new AnimatedRawDrawable(getResources().openRawResource(R.raw.output), true);
      outputFire.setImageDrawable(drawable);
      drawable.run();
      drawable.setVisible(true, true);
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return root;
  }

  @Override public void resetViews() {
    // The fields are null before onCreateView, so the reset is skipped until they are bound.
    if (getView() != null) {
      getHandler().removeCallbacksAndMessages(null);
      houseLayout.clearAnimation();
      cloudLayout.clearAnimation();
      screenMainLayout.clearAnimation();
      houseLayout.setVisibility(View.INVISIBLE);
      cloudLayout.setVisibility(View.INVISIBLE);
      screenMainLayout.setVisibility(View.INVISIBLE);
      // fourGLayout is only shown and hidden, never animated, so it has no animation to clear.
      fourGLayout.setVisibility(View.INVISIBLE);
    }
  }

  @Override public void startAnimations() {
    // Reports the page to analytics with label "2", which matches getText.
    AnalyticsTracker.getInstance(getContext()).newScreen(this).setCategory("Introduction").setLabel("2").send();
    // Moves the clouds vertically from -screenHeight to +screenHeight with no horizontal shift. On
    // a 1920 px screen that is 3840 px every 5000 ms, about 768 px per second, restarting from the
    // top without end.
    TranslateAnimation translateCloudAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -screenHeight,
        Animation.ABSOLUTE, screenHeight);
    translateCloudAnim.setDuration(5000);
    translateCloudAnim.setRepeatCount(Animation.INFINITE);
    cloudLayout.startAnimation(translateCloudAnim);
    // The house layer is shown before its move. translationY steps through 0, 200, 400 and 600 px
    // over 2000 ms and then stays at 600.
    houseLayout.setVisibility(View.VISIBLE);
    ObjectAnimator mover = ObjectAnimator.ofFloat(houseLayout, "translationY", 0, 200, 400, 600);
    mover.setDuration(2000);
    mover.start();
    // Rapid horizontal jitter of the screen image
    TranslateAnimation translateScreenAnim = new TranslateAnimation(Animation.ABSOLUTE, -2, Animation.ABSOLUTE, 2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
    // With REVERSE and infinite repeats, the image swings between -2 and +2 px, one 30 ms leg each
    // way, so a full cycle takes 60 ms.
    translateScreenAnim.setDuration(30);
    translateScreenAnim.setRepeatMode(Animation.REVERSE);
    translateScreenAnim.setRepeatCount(Animation.INFINITE);
    screenMainLayout.startAnimation(translateScreenAnim);
    // The 4G image simply appears, with no animation.
    fourGLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Page text used by TextSupplier, and the same value as the analytics label.
   */
  @Override public String getText() {
    return "2";
  }
}
