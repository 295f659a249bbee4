/*
 * Shows an animated instruction step in which a button and a finger image appear and leave, and
 * then a second screen layout slides in from the right. onCreateView binds the views, and
 * onActivityCreated calls resetViews so the animated views start out hidden. startAnimations
 * queues several animateView calls and posts a runnable to run after 2500 ms. resetViews cancels
 * that runnable and clears running animations, so the page can be replayed from a clean state.
 */
package com.talvaro.main.instruction;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.TextSupplier;

public class InstructionPage3Fragment extends AnimatedInstructionFragment implements TextSupplier {
  /**
   * Container for the second screen. Its width at run time sets how far it slides.
   */
  RelativeLayout screen2Layout;
  ImageView screen1, screen2, androidImage, button, finger;

  public static AnimatedInstructionFragment newInstance() {
    InstructionPage3Fragment instructionPage3Fragment = new InstructionPage3Fragment();
    Bundle bundle = new Bundle();
    instructionPage3Fragment.setArguments(bundle);
    return instructionPage3Fragment;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    resetViews();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = View.inflate(getActivity(), R.layout.instruction_page_3, null);
    screen1 = (ImageView) root.findViewById(R.id.instruction_page_3_screen1);
    screen2 = (ImageView) root.findViewById(R.id.instruction_page_3_screen2);
    androidImage = (ImageView) root.findViewById(R.id.instruction_page_3_android);
    button = (ImageView) root.findViewById(R.id.instruction_page_3_button);
    finger = (ImageView) root.findViewById(R.id.instruction_page_3_finger);
    screen2Layout = (RelativeLayout) root.findViewById(R.id.instruction_page_3_screen2_layout);
    return root;
  }

  @Override public void resetViews() {
    // The fields are null until onCreateView has run, and this guard skips the reset in that case.
    if (getView() != null) {
      // Removes the pending 2500 ms runnable so that screen2Layout is not made visible again after
      // the page was reset.
      getHandler().removeCallbacksAndMessages(null);
      button.clearAnimation();
      finger.clearAnimation();
      screen2Layout.clearAnimation();
      button.setVisibility(View.INVISIBLE);
      finger.setVisibility(View.INVISIBLE);
      screen2Layout.setVisibility(View.INVISIBLE);
    }
  }

  @Override public void startAnimations() {
    // Reports the page to analytics with label "3", which matches getText.
    AnalyticsTracker.getInstance(getContext()).newScreen(this).setCategory("Introduction").setLabel("3").send();
    animateView(button, Techniques.BounceIn, 500, 500);
    animateView(finger, Techniques.SlideInUp, 1000, 500);
    animateView(button, Techniques.SlideOutUp, 2000, 500);
    animateView(finger, Techniques.SlideOutDown, 2000, 500);
    animateView(button, Techniques.Bounce, 1600, 300);
    getHandler().postDelayed(new Runnable() {
      @Override public void run() {
        // resetViews left the layout INVISIBLE, so it must be shown before the slide or the motion
        // would not be seen.
        screen2Layout.setVisibility(View.VISIBLE);
        // translationX runs from the layout's width down to 0, so it enters from one full width to
        // the right. For example, a width of 720 px starts it 720 px right of its place. The width
        // is read when the runnable fires, after layout; a width of 0 would give no motion.
        ObjectAnimator mover = ObjectAnimator.ofFloat(screen2Layout, "translationX", screen2Layout.getWidth(), 0);
        mover.setStartDelay(0);
        mover.setDuration(500);
        mover.start();
      }
    }, 2500);
  }

  /**
   * Page text used by TextSupplier, and the same value as the analytics label above.
   */
  @Override public String getText() {
    return "3";
  }
}
