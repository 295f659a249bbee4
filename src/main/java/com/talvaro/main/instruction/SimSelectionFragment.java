/*
 * First intro page: it reveals a SIM card, a title, a button and two option panels on a timed
 * schedule, then slides a pointer in, back and down while the option labels shift left. Every step
 * is posted on the handler from the base class, so resetViews can cancel the whole sequence by
 * clearing that handler and then hiding every view. The screen size read when the view is created
 * sets the pixel distances of the hand-built slides.
 */
package com.talvaro.main.instruction;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.TextSupplier;

public class SimSelectionFragment extends AnimatedInstructionFragment implements TextSupplier {
    TextView title;
    ImageView simCardImage;
    LinearLayout selection1TextLayout, selection2TextLayout;
    LinearLayout fingerLayout;
    RelativeLayout selection1Layout, selection2Layout;
    RelativeLayout circleButtonLayout;

    View selection1View1, selection1View2, selection1View3, selection1View4;

    /**
     * Display size in pixels, read in onCreateView and used as absolute distances by the
     * TranslateAnimations.
     */
    private int screenWidth, screenHeight;

    public static AnimatedInstructionFragment newInstance() {
        SimSelectionFragment fragment = new SimSelectionFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides everything as soon as the view exists, so the page stays blank until the pager
        // starts its animations.
        resetViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Because it is inflated without a parent, the root's layout params from the XML are not
        // applied.
        View contentView = View.inflate(getActivity(), R.layout.instruction_page_0, null);

        title = (TextView) contentView.findViewById(R.id.instruction_page_0_title);
        simCardImage = (ImageView) contentView.findViewById(R.id.instruction_page_0_simcard);
        selection1Layout = (RelativeLayout) contentView.findViewById(R.id.instruction0_selection1_layout);
        selection2Layout = (RelativeLayout) contentView.findViewById(R.id.instruction0_selection2_layout);
        selection1TextLayout = (LinearLayout) contentView.findViewById(R.id.instruction0_selection1_tv_layout);
        selection2TextLayout = (LinearLayout) contentView.findViewById(R.id.instruction0_selection2_tv_layout);
        fingerLayout = (LinearLayout) contentView.findViewById(R.id.instruction0_page_0_finger_layout);
        selection1View1 = contentView.findViewById(R.id.instruction0_selection1_view1);
        selection1View2 = contentView.findViewById(R.id.instruction0_selection1_view2);
        selection1View3 = contentView.findViewById(R.id.instruction0_selection1_view3);
        selection1View4 = contentView.findViewById(R.id.instruction0_selection1_view4);
        circleButtonLayout = (RelativeLayout) contentView.findViewById(R.id.instruction0_page_0_circle_btn_layout);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        return contentView;
    }

    @Override
    public void resetViews() {
        // The pager may reset pages whose views have not been created yet; without this check the
        // view fields below would still be null.
        if (getView() == null) return;

        // Cancels every pending reveal so that none fires after the page has been left.
        getHandler().removeCallbacksAndMessages(null);
        // clearAnimation drops the fill-after transforms, so views go back to their layout
        // positions before they are hidden.
        title.clearAnimation();
        simCardImage.clearAnimation();
        selection1Layout.clearAnimation();
        selection2Layout.clearAnimation();
        selection1TextLayout.clearAnimation();
        selection2TextLayout.clearAnimation();
        circleButtonLayout.clearAnimation();
        fingerLayout.clearAnimation();
        selection1View1.clearAnimation();
        selection1View2.clearAnimation();
        selection1View3.clearAnimation();
        selection1View4.clearAnimation();

        title.setVisibility(View.INVISIBLE);
        simCardImage.setVisibility(View.INVISIBLE);
        selection1Layout.setVisibility(View.INVISIBLE);
        selection2Layout.setVisibility(View.INVISIBLE);
        selection1TextLayout.setVisibility(View.INVISIBLE);
        selection2TextLayout.setVisibility(View.INVISIBLE);
        circleButtonLayout.setVisibility(View.INVISIBLE);
        fingerLayout.setVisibility(View.INVISIBLE);
        selection1View1.setVisibility(View.INVISIBLE);
        selection1View2.setVisibility(View.INVISIBLE);
        selection1View3.setVisibility(View.INVISIBLE);
        selection1View4.setVisibility(View.INVISIBLE);
    }

    @Override
    public void startAnimations() {
        // Reported every time the page is shown, including when the user comes back to it.
        AnalyticsTracker.getInstance(getContext()).newScreen(this).setScreenName("Introduction").setScreenStep("1").send();

        // Timeline in ms from the start: 500 card, 1000 title, 1500 button, 2000 first panel, 2500
        // and 4000 its decor views, 3000 first label, 3500 second panel, 4500 second label, 5000
        // to 6500 the pointer.
        animateView(selection1Layout, Techniques.SlideInLeft, 2000, 500);
        animateView(selection2Layout, Techniques.SlideInRight, 3500, 500);
        animateView(selection1View1, Techniques.FadeInLeft, 2500, 500);
        animateView(selection1View2, Techniques.FadeInRight, 2500, 500);
        animateView(selection1View3, Techniques.FadeInLeft, 4000, 500);
        animateView(selection1View4, Techniques.FadeInRight, 4000, 500);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selection1TextLayout.setVisibility(View.VISIBLE);
                // Float arguments are absolute pixel offsets: the label starts one screen width to
                // the right and ends in its own place.
                TranslateAnimation anim = new TranslateAnimation(screenWidth, 0.0f, 0.0f, 0.0f);
                anim.setDuration(500);
                anim.setFillAfter(true);
                selection1TextLayout.startAnimation(anim);
            }
        }, 3000);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selection2TextLayout.setVisibility(View.VISIBLE);
                // Mirror of the first label, coming in from one screen width to the left.
                TranslateAnimation anim = new TranslateAnimation(-screenWidth, 0.0f, 0.0f, 0.0f);
                anim.setDuration(500);
                anim.setFillAfter(true);
                selection2TextLayout.startAnimation(anim);
            }
        }, 4500);

        //slide finger in from the right
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fingerLayout.setVisibility(View.VISIBLE);
                // The pointer slides from off the right edge to a quarter screen right of its
                // place, from +1080 to +270 px on a 1080 px screen, and fill-after holds it there.
                TranslateAnimation anim = new TranslateAnimation(screenWidth, screenWidth / 4, 0.0f, 0.0f);
                anim.setDuration(500);
                anim.setFillAfter(true);
                fingerLayout.startAnimation(anim);
            }
        }, 5000);

        //move finger back to its own position
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fingerLayout.setVisibility(View.VISIBLE);
                // Starts where the previous slide ended, +270 px for a 1080 px screen, so the
                // pointer does not jump when this animation replaces the one held by fill-after.
                TranslateAnimation anim = new TranslateAnimation(screenWidth / 4, 0, 0.0f, 0.0f);
                anim.setDuration(500);
                anim.setFillAfter(true);
                fingerLayout.startAnimation(anim);
            }
        }, 6000);

        //move finger to down
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fingerLayout.setVisibility(View.VISIBLE);
                // Moves the pointer down by a full screen height over 1 s, and fill-after leaves
                // it at that position.
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0.0f, screenHeight);
                anim.setDuration(1000);
                anim.setFillAfter(true);
                fingerLayout.startAnimation(anim);
            }
        }, 6500);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selection1TextLayout.setVisibility(View.VISIBLE);
                selection2TextLayout.setVisibility(View.VISIBLE);
                // One animation object moves both labels left by a fifth of the width, 216 px for
                // 1080; it starts at 6000 ms, after both entry slides have finished, and replaces
                // them.
                TranslateAnimation anim = new TranslateAnimation(0.0f, -(screenWidth / 5), 0.0f, 0.0f);
                anim.setDuration(500);
                anim.setFillAfter(true);
                selection1TextLayout.startAnimation(anim);
                selection2TextLayout.startAnimation(anim);

            }
        }, 6000);

        // Posted last but timed first; only the delays decide the order, not the order of the
        // posts.
        animateView(simCardImage, Techniques.BounceInDown, 500, 500);
        animateView(title, Techniques.BounceInDown, 1000, 500);
        animateView(circleButtonLayout, Techniques.FadeIn, 1500, 500);
    }

    @Override
    public String getText() {
        // Page label for this fragment.
        return "1";
    }
}
