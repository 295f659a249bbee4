/*
 * Final instruction step. A center layout zooms in, four corner images then slide into place
 * together, and three buttons hand control back to the hosting activity. onCreateView binds every
 * view and wires the buttons. onActivityCreated hides the animated views through resetViews.
 * startAnimations posts the corner slide 1000 ms after the zoom is queued. resetViews cancels that
 * pending slide and hides the center and the four Vc images again. Only the Vc images and
 * centerLayout are reset and animated; the Desc images keep the visibility the layout gives them.
 */
package com.talvaro.main.instruction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.TextSupplier;

public class InstructionPage4Fragment extends AnimatedInstructionFragment implements TextSupplier {

  /**
   * The Vc images slide in from toward the center. The Desc images are bound but not touched after
   * that.
   */
  ImageView upperLeftVc, upperLeftDesc, upperRightVc, upperRightDesc, bottomLeftVc, bottomLeftDesc, bottomRightVc, bottomRightDesc;
  RelativeLayout centerLayout;
  /**
   * Each button forwards its click to the host activity.
   */
  Button createAccountButton, guestLoginButton, loginButton;

  public static AnimatedInstructionFragment newInstance() {
    InstructionPage4Fragment instructionPage5Fragment = new InstructionPage4Fragment();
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
    View root = View.inflate(getActivity(), R.layout.instruction_page_4, null);
    upperLeftVc = (ImageView) root.findViewById(R.id.instruction_page_4_upperleft_vc);
    upperRightVc = (ImageView) root.findViewById(R.id.instruction_page_4_upperright_vc);
    bottomLeftVc = (ImageView) root.findViewById(R.id.instruction_page_4_bottomleft_vc);
    bottomRightVc = (ImageView) root.findViewById(R.id.instruction_page_4_bottomright_vc);
    upperLeftDesc = (ImageView) root.findViewById(R.id.instruction_page_4_upperleft_desc);
    upperRightDesc = (ImageView) root.findViewById(R.id.instruction_page_4_upperright_desc);
    bottomLeftDesc = (ImageView) root.findViewById(R.id.instruction_page_4_bottomleft_desc);
    bottomRightDesc = (ImageView) root.findViewById(R.id.instruction_page_4_bottomright_desc);
    centerLayout = (RelativeLayout) root.findViewById(R.id.instruction_page_4_center_layout);
    createAccountButton = (Button) root.findViewById(R.id.instruction_page_4_createaccount);
    guestLoginButton = (Button) root.findViewById(R.id.instruction_page_4_guestlogin);
    loginButton = (Button) root.findViewById(R.id.instruction_page_4_login);
    final TextView bottomText = (TextView) root.findViewById(R.id.instruction_page_4_bottomtext);
    // Must run after the button fields are assigned above, or setOnClickListener would be called
    // on null.
    bindButtons();
    return root;
  }

  /**
   * Each listener casts getActivity() to InstructionPageActivity. This page therefore only works
   * inside that activity; any other host throws ClassCastException on click.
   */
  private void bindButtons() {
    createAccountButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((InstructionPageActivity) getActivity()).openRegistration();
      }
    });
    guestLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((InstructionPageActivity) getActivity()).continueAsGuest();
      }
    });
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((InstructionPageActivity) getActivity()).openLogin();
      }
    });
  }

  @Override public void resetViews() {
    // The fields are null until onCreateView has run, so the reset is skipped until then.
    if (getView() != null) {
      // Cancels the 1000 ms corner runnable so the Vc images cannot reappear after a reset.
      getHandler().removeCallbacksAndMessages(null);
      upperLeftVc.clearAnimation();
      upperRightVc.clearAnimation();
      bottomLeftVc.clearAnimation();
      bottomRightVc.clearAnimation();
      upperLeftVc.setVisibility(View.INVISIBLE);
      upperRightVc.setVisibility(View.INVISIBLE);
      bottomLeftVc.setVisibility(View.INVISIBLE);
      bottomRightVc.setVisibility(View.INVISIBLE);
      // The center is hidden last, so the ZoomIn in startAnimations brings it back from invisible.
      centerLayout.clearAnimation();
      centerLayout.setVisibility(View.INVISIBLE);
    }
  }

  @Override public void startAnimations() {
    // Reports the page to analytics with label "5", the same as getText.
    AnalyticsTracker.getInstance(getContext()).newScreen(this).setCategory("Introduction").setLabel("5").send();
    animateView(centerLayout, Techniques.ZoomIn, 200, 500);
    // RELATIVE_TO_SELF offsets are multiples of each view's own size, and every animation ends at
    // (0, 0), the view's laid-out spot. Upper-right starts at (-1, +1): one width left and one
    // height down. Upper-left starts at (+1, +1): one width right and one height down. So both
    // upper images rise outward from toward the center.
    final TranslateAnimation upperRightAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0,
        TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
    final TranslateAnimation upperLeftAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0,
        TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
    // The bottom pair mirrors the top pair vertically. Bottom-right starts at (-1, -1) and
    // bottom-left at (+1, -1), one height above their places, so they drop outward from toward the
    // center.
    final TranslateAnimation bottomRightAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0,
        TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
    final TranslateAnimation bottomLeftAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0,
        TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
    // All four take 500 ms, so the corners arrive together.
    upperRightAnimation.setDuration(500);
    upperLeftAnimation.setDuration(500);
    bottomRightAnimation.setDuration(500);
    bottomLeftAnimation.setDuration(500);
    // The runnable fires 1000 ms after startAnimations, which places the corners after the center
    // zoom. resetViews can cancel it.
    getHandler().postDelayed(new Runnable() {
      @Override public void run() {
        // resetViews left these INVISIBLE, so they are shown before the animations start or the
        // slide would not be seen.
        upperLeftVc.setVisibility(View.VISIBLE);
        upperRightVc.setVisibility(View.VISIBLE);
        bottomLeftVc.setVisibility(View.VISIBLE);
        bottomRightVc.setVisibility(View.VISIBLE);
        upperLeftVc.startAnimation(upperLeftAnimation);
        upperRightVc.startAnimation(upperRightAnimation);
        bottomLeftVc.startAnimation(bottomLeftAnimation);
        bottomRightVc.startAnimation(bottomRightAnimation);
      }
    }, 1000);
  }

  @Override public String getText() {
    return "5";
  }
}
