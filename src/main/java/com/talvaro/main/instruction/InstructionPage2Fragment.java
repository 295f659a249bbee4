/*
 * Shows one animated step of the instruction pager in two phases: a finger image slides up, and
 * 2000 ms later a photo slides in while the finger slides back out. onCreateView binds the image
 * fields and onActivityCreated hides the animated images through resetViews. startAnimations
 * replays the sequence, and resetViews clears any runnable still pending on getHandler() so an
 * unfinished run cannot show views after a reset.
 */
package com.talvaro.main.instruction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.TextSupplier;

public class InstructionPage2Fragment extends AnimatedInstructionFragment implements TextSupplier {

  ImageView screenMain, iphoneRegionPhoto, finger;

  /**
   * Builds the page with an empty argument Bundle, so no state is passed in.
   */
  public static AnimatedInstructionFragment newInstance() {
    InstructionPage2Fragment instructionPage2Fragment = new InstructionPage2Fragment();
    Bundle bundle = new Bundle();
    instructionPage2Fragment.setArguments(bundle);
    return instructionPage2Fragment;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    resetViews();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    logEvent("onCreateView");
    View root = View.inflate(getActivity(), R.layout.instruction_page_2, null);
    screenMain = (ImageView) root.findViewById(R.id.instruction_page_2_screen_main);
    iphoneRegionPhoto = (ImageView) root.findViewById(R.id.instruction_iphone_region_photo);
    finger = (ImageView) root.findViewById(R.id.instruction_page_2_finger);
    return root;
  }

  @Override public void resetViews() {
    // The image fields stay null until onCreateView runs, so this guard lets resetViews be called
    // before the view exists without a NullPointerException.
    if (getView() != null) {
      // Drops every pending callback on the handler, including the 2000 ms runnable posted by
      // startAnimations, so that runnable cannot show the photo again after a reset.
      getHandler().removeCallbacksAndMessages(null);
      finger.clearAnimation();
      finger.setVisibility(View.INVISIBLE);
      iphoneRegionPhoto.clearAnimation();
      iphoneRegionPhoto.setVisibility(View.INVISIBLE);
    }
  }

  @Override public void startAnimations() {
    // Reports the page to analytics with label "4", the same text getText returns.
    AnalyticsTracker.getInstance(getContext()).newScreen(this).setCategory("Introduction").setLabel("4").send();
    animateView(finger, Techniques.SlideInUp, 700, 800);
    // Second phase: it runs 2000 ms after startAnimations returns unless resetViews removes it
    // first.
    getHandler().postDelayed(new Runnable() {
      @Override public void run() {
        animateView(iphoneRegionPhoto, Techniques.SlideInUp, 0, 500);
        animateView(finger, Techniques.SlideOutDown, 500, 800);
      }
    }, 2000);
  }

  @Override public String getText() {
    return "4";
  }
}
