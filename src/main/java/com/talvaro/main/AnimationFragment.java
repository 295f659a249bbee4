/*
 * Drives a three-page tutorial inside one layout, where page index 0, 1 or 2 shows one of three
 * containers and hides the other two. For a page, reloadAnimation puts its views into their
 * starting state (collapsed to zero scale or moved down), and setAniamtionView plays the entry
 * animation that brings them back. The page index travels in the arguments bundle, so
 * onActivityCreated can read it and apply the reset once the view exists. Scale-in effects share
 * scaleImageFunction, which collapses a view and then grows and settles it, each view with its own
 * start delay.
 */
package com.talvaro.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvaro.R;
import com.talvaro.helper.TalvaRoApplication;

public class AnimationFragment extends Fragment {

    /**
     * Page index, 0 to 2; reloadAnimation and setAniamtionView ignore any other value. Filled by
     * the one-argument constructor and read again from the arguments in onActivityCreated.
     */
    int position;

    /**
     * The system re-creates the fragment with this one; the position comes back in the arguments.
     */
    public AnimationFragment() {
    }

    /**
     * Stores the page in the arguments as well as the field, since only the arguments bundle
     * survives when the system re-creates the fragment through the no-argument constructor.
     */
    public AnimationFragment(int positionAction) {
        position = positionAction;
        Bundle arguments = new Bundle();
        arguments.putInt("position", positionAction);
        setArguments(arguments);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads from the arguments rather than the field, which is 0 after re-creation. A fragment
        // made without arguments makes getArguments() null here; a bundle without the key gives 0,
        // the first page.
        position = getArguments().getInt("position");
        // Only the reset runs here, so the page starts in its collapsed state until
        // setAniamtionView is called. onCreateView has already returned, so the getView() check
        // inside passes.
        reloadAnimation(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so no root layout parameters are applied at inflation; the
        // fragment machinery adds the returned view to the container.
        return View.inflate(getActivity(),R.layout.animation_fragment,null);
    }

    /**
     * Shows the container for page num, hides the other two, then returns that page's views to
     * their pre-animation state. Does nothing when num is outside 0 to 2 or the fragment has no
     * view yet, so it can be called early without effect.
     */
    public void reloadAnimation(int num){
        if(num == 0 && getView() != null){
            View lty1 = getView().findViewById(R.id.tutLty1);
            View lty2 = getView().findViewById(R.id.tutLty2);
            View lty3 = getView().findViewById(R.id.tutLty3);
            lty1.setVisibility(View.VISIBLE);
            lty2.setVisibility(View.GONE);
            lty3.setVisibility(View.GONE);
            firstPageAnimationReset();
        }else if(num == 1 && getView() != null){
            View lty1 = getView().findViewById(R.id.tutLty1);
            View lty2 = getView().findViewById(R.id.tutLty2);
            View lty3 = getView().findViewById(R.id.tutLty3);
            lty1.setVisibility(View.GONE);
            lty2.setVisibility(View.VISIBLE);
            lty3.setVisibility(View.GONE);
            secondPageAnimationReset();
        }else if(num == 2 && getView() != null){
            View lty1 = getView().findViewById(R.id.tutLty1);
            View lty2 = getView().findViewById(R.id.tutLty2);
            View lty3 = getView().findViewById(R.id.tutLty3);
            lty1.setVisibility(View.GONE);
            lty2.setVisibility(View.GONE);
            lty3.setVisibility(View.VISIBLE);
            thirdPageAnimationReset();
        }
    }

    /**
     * Requires a view. The bg image moves from its place down to 700 pixels over 2000 ms (the
     * start value 0 * screenDPI is 0 for any density), and the four tutImg views collapse to zero
     * scale, ready for firstPageAnimation to reverse both.
     */
    public void firstPageAnimationReset(){
        ImageView background = (ImageView) getView().findViewById(R.id.background);
        background.setBackgroundColor(0xff5fbfe2);
        ImageView  bg =  (ImageView) getView().findViewById(R.id.bg);

        AnimatorSet mAnimationSet = new AnimatorSet();
        ObjectAnimator tranisitionY = ObjectAnimator.ofFloat(bg, "translationY", 0 * TalvaRoApplication.screenDPI, 700);
        tranisitionY.setDuration(2000);
        mAnimationSet.play(tranisitionY);
        mAnimationSet.start();

        ImageView scaleImage = (ImageView) getView().findViewById(R.id.tutImg4);
        ImageView scaleImage2 = (ImageView)getView().findViewById(R.id.tutImg1);
        ImageView scaleImage3 = (ImageView)getView().findViewById(R.id.tutImg2);
        ImageView scaleImage4 = (ImageView)getView().findViewById(R.id.tutImg3);
        animationReScale(scaleImage);
        animationReScale(scaleImage2);
        animationReScale(scaleImage3);
        animationReScale(scaleImage4);
    }

    /**
     * Requires a view. The device image and tut2Img2 jump to translationY 1200 at once (duration
     * 0), the tut2Img3 icon collapses, and the visibility swap made by the delayed task in
     * secondPageAnimation is undone: tut2Img4 hidden, tut2Img2 and tut2Img3 shown again.
     */
    public void secondPageAnimationReset() {
        ImageView device = (ImageView) getView().findViewById(R.id.tut2Img1);
        AnimatorSet mAnimationSet1 = new AnimatorSet();
        ObjectAnimator tranisitionY2 = ObjectAnimator.ofFloat(device, "translationY", 0 * TalvaRoApplication.screenDPI, 1200);
        tranisitionY2.setDuration(0);
        mAnimationSet1.play(tranisitionY2);
        mAnimationSet1.setStartDelay(0);
        mAnimationSet1.start();

        ImageView animationText = (ImageView) getView().findViewById(R.id.tut2Img2);
        AnimatorSet mAnimationSet3 = new AnimatorSet();
        ObjectAnimator tranisitionY4 = ObjectAnimator.ofFloat(animationText, "translationY", 0 * TalvaRoApplication.screenDPI,1200);
        tranisitionY4.setDuration(0);
        mAnimationSet3.play(tranisitionY4);
        mAnimationSet3.setStartDelay(0);
        mAnimationSet3.start();

        ImageView successIcon = (ImageView) getView().findViewById(R.id.tut2Img3);
        animationReScale(successIcon);
        View finishedText = getView().findViewById(R.id.tut2Img4);
        finishedText.setVisibility(View.GONE);

        // These ids are the same views as animationText and successIcon above, looked up again
        // only to restore their visibility.
        ImageView image1 = (ImageView) getView().findViewById(R.id.tut2Img2);
        ImageView image2 = (ImageView) getView().findViewById(R.id.tut2Img3);
        image1.setVisibility(View.VISIBLE);
        image2.setVisibility(View.VISIBLE);

    }

    /**
     * Requires a view. Collapses the center block, all eight animation images and the four titles
     * to zero scale, the same thirteen views thirdPageAnimation grows back.
     */
    public void thirdPageAnimationReset(){
        RelativeLayout centerText = (RelativeLayout) getView().findViewById(R.id.centerText);
        ImageView imageView1 = (ImageView) getView().findViewById(R.id.animation1);
        ImageView imageView2 = (ImageView) getView().findViewById(R.id.animation2);
        ImageView imageView3 = (ImageView) getView().findViewById(R.id.animation3);
        ImageView imageView4 = (ImageView) getView().findViewById(R.id.animation4);
        ImageView imageView5 = (ImageView) getView().findViewById(R.id.animation5);
        ImageView imageView6 = (ImageView) getView().findViewById(R.id.animation6);
        ImageView imageView7 = (ImageView) getView().findViewById(R.id.animation7);
        ImageView imageView8 = (ImageView) getView().findViewById(R.id.animation8);
        TextView text1 = (TextView) getView().findViewById(R.id.tutTextTitle1);
        TextView text2 = (TextView) getView().findViewById(R.id.tutTextTitle2);
        TextView text3 = (TextView) getView().findViewById(R.id.tutTextTitle3);
        TextView text4 = (TextView) getView().findViewById(R.id.tutTextTitle4);

        animationReScale(centerText);
        animationReScale(imageView1);
        animationReScale(imageView2);
        animationReScale(imageView3);
        animationReScale(imageView4);
        animationReScale(imageView5);
        animationReScale(imageView6);
        animationReScale(imageView7);
        animationReScale(imageView8);
        animationReScale(text1);
        animationReScale(text2);
        animationReScale(text3);
        animationReScale(text4);

    }

    /**
     * Uses the same page selection and getView() check as reloadAnimation. A pager restoring its
     * page selects it before the restored fragments are in the list, and those list entries have
     * no view.
     */
    public void setAniamtionView(int num){
        if(num == 0 && getView() != null){
            View lty1 = getView().findViewById(R.id.tutLty1);
            View lty2 = getView().findViewById(R.id.tutLty2);
            View lty3 = getView().findViewById(R.id.tutLty3);
            lty1.setVisibility(View.VISIBLE);
            lty2.setVisibility(View.GONE);
            lty3.setVisibility(View.GONE);
            firstPageAnimation();
        }else if(num == 1 && getView() != null){
            View lty1 = getView().findViewById(R.id.tutLty1);
            View lty2 = getView().findViewById(R.id.tutLty2);
            View lty3 = getView().findViewById(R.id.tutLty3);
            lty1.setVisibility(View.GONE);
            lty2.setVisibility(View.VISIBLE);
            lty3.setVisibility(View.GONE);
            secondPageAnimation();
        }else if(num == 2 && getView() != null){
            View lty1 = getView().findViewById(R.id.tutLty1);
            View lty2 = getView().findViewById(R.id.tutLty2);
            View lty3 = getView().findViewById(R.id.tutLty3);
            lty1.setVisibility(View.GONE);
            lty2.setVisibility(View.GONE);
            lty3.setVisibility(View.VISIBLE);
            thirdPageAnimation();
        }
    }

    /**
     * Reverses firstPageAnimationReset: bg moves from 700 back to 0 over 2000 ms while the four
     * images pop in one after another. Example for tutImg4, duration 600 and delay 1500: it grows
     * from 1500 to 2100 ms and settles by 2200 ms; tutImg1, tutImg2 and tutImg3 start growing at
     * 2000, 2200 and 2400 ms.
     */
    public void firstPageAnimation() {
        ImageView bg =  (ImageView) getView().findViewById(R.id.bg);
        bg.setImageResource(R.drawable.tut1_bg);
        AnimatorSet mAnimationSet = new AnimatorSet();
        ObjectAnimator tranisitionY = ObjectAnimator.ofFloat(bg, "translationY", 700, 0 * TalvaRoApplication.screenDPI);
        tranisitionY.setDuration(2000);
        mAnimationSet.play(tranisitionY);
        mAnimationSet.start();

        ImageView scaleImage = (ImageView) getView().findViewById(R.id.tutImg4);
        scaleImageFunction(scaleImage,600,1500);

        ImageView scaleImage2 = (ImageView)getView().findViewById(R.id.tutImg1);
        scaleImageFunction(scaleImage2,500,2000);

        ImageView scaleImage3 = (ImageView)getView().findViewById(R.id.tutImg2);
        scaleImageFunction(scaleImage3,500,2200);

        ImageView scaleImage4 = (ImageView)getView().findViewById(R.id.tutImg3);
        scaleImageFunction(scaleImage4,500,2400);

    }

    /**
     * Collapses the view to scaleX and scaleY 0 with zero duration and delay, so it vanishes at
     * once while keeping its layout space, since only scale changes and not visibility.
     */
    public void animationReScale(View view){
        AnimatorSet mAnimationSet2 = new AnimatorSet();
        ObjectAnimator scaleDownBgX = ObjectAnimator.ofFloat(view, "scaleX", 0);
        scaleDownBgX.setDuration(0);
        scaleDownBgX.setStartDelay(0);
        ObjectAnimator scaleDownBgY = ObjectAnimator.ofFloat(view, "scaleY", 0);
        scaleDownBgY.setDuration(0);
        scaleDownBgY.setStartDelay(0);
        mAnimationSet2.play(scaleDownBgX).with(scaleDownBgY);
        mAnimationSet2.start();
    }

    /**
     * Pops a view in after delay ms, collapsing it first the same way as animationReScale so a
     * view left at full size still starts from nothing. Example: duration 500 and delay 800 give
     * growth from 800 to 1300 ms and the settle from 1300 to 1400 ms after the call.
     */
    public void scaleImageFunction(View scaleImage,int duration,int delay){
        AnimatorSet mAnimationSet2 = new AnimatorSet();
        ObjectAnimator scaleDownBgX = ObjectAnimator.ofFloat(scaleImage, "scaleX", 0);
        scaleDownBgX.setDuration(0);
        scaleDownBgX.setStartDelay(0);
        ObjectAnimator scaleDownBgY = ObjectAnimator.ofFloat(scaleImage, "scaleY", 0);
        scaleDownBgY.setDuration(0);
        scaleDownBgY.setStartDelay(0);
        mAnimationSet2.play(scaleDownBgX).with(scaleDownBgY);
        mAnimationSet2.start();

        // Overshoot to 1.1, then settle back to 1.0 within 100 ms. The four animators start
        // together in one set, so their relative timing comes only from their own start delays:
        // both axes grow after delay, and settle once they have grown.
        AnimatorSet mAnimationSet3 = new AnimatorSet();
        ObjectAnimator scaleUpBgX = ObjectAnimator.ofFloat(scaleImage, "scaleX", (float) 1.1);
        scaleUpBgX.setDuration(duration);
        scaleUpBgX.setStartDelay(delay);
        ObjectAnimator scaleUpBgY = ObjectAnimator.ofFloat(scaleImage, "scaleY", (float) 1.1);
        scaleUpBgY.setDuration(duration);
        scaleUpBgY.setStartDelay(delay);
        ObjectAnimator scaleUpBgXBack = ObjectAnimator.ofFloat(scaleImage, "scaleX", (float) 1.0);
        scaleUpBgXBack.setDuration(100);
        // Starting at delay + duration lines the settle up with the end of the growth; an earlier
        // start would run two animators on the same property at once.
        scaleUpBgXBack.setStartDelay(delay + duration);
        ObjectAnimator scaleUpBgYBack = ObjectAnimator.ofFloat(scaleImage, "scaleY", (float) 1.0);
        scaleUpBgYBack.setDuration(100);
        scaleUpBgYBack.setStartDelay(delay + duration);
        mAnimationSet3.play(scaleUpBgX).with(scaleUpBgY).with(scaleUpBgXBack).with(scaleUpBgYBack);
        mAnimationSet3.start();
    }

    /**
     * Reverses secondPageAnimationReset on a timeline: the device slides up from 1200 between 1000
     * and 2000 ms, the text between 1500 and 2500 ms, and the tut2Img3 icon grows from 2500 ms and
     * settles by 3100 ms. The end of the text slide schedules the swap to the finished view and
     * the progress fill.
     */
    public void secondPageAnimation() {
        ImageView device = (ImageView) getView().findViewById(R.id.tut2Img1);
        TextView textView = (TextView) getView().findViewById(R.id.usageDataValue);
        // Set on every play, matching the 100 later passed to setDataProgress.
        textView.setText("100");
        AnimatorSet mAnimationSet = new AnimatorSet();
        ObjectAnimator tranisitionY1 = ObjectAnimator.ofFloat(device, "translationY", 1200,0 * TalvaRoApplication.screenDPI);
        tranisitionY1.setDuration(1000);
        mAnimationSet.play(tranisitionY1);
        // The delay is on the set, so the 1000 ms wait comes before the slide; the text below
        // waits 1500 ms the same way.
        mAnimationSet.setStartDelay(1000);
        mAnimationSet.start();

        ImageView animationText = (ImageView) getView().findViewById(R.id.tut2Img2);
        AnimatorSet mAnimationSet3 = new AnimatorSet();
        ObjectAnimator tranisitionY4 = ObjectAnimator.ofFloat(animationText, "translationY", 1200,0 * TalvaRoApplication.screenDPI);
        tranisitionY4.setDuration(1000);
        mAnimationSet3.play(tranisitionY4);
        mAnimationSet3.setStartDelay(1500);
        // The listener is on the text animator itself, so onAnimationEnd fires when the text slide
        // finishes, at about 2500 ms.
        tranisitionY4.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The swap to the finished view happens 2000 ms after the text lands, about 4500
                // ms after the start. getView() is read again at that moment, and is null once the
                // screen has closed or been re-created, leaving nothing to swap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) return;
                        ImageView image1 = (ImageView) getView().findViewById(R.id.tut2Img2);
                        ImageView image2 = (ImageView) getView().findViewById(R.id.tut2Img3);
                        View image3 = getView().findViewById(R.id.tut2Img4);
                        image1.setVisibility(View.GONE);
                        image2.setVisibility(View.GONE);
                        image3.setVisibility(View.VISIBLE);
                        // Fills the progress bar from 0 to 100 over 1000 ms as the finished view
                        // appears; the null check above covers the getView() call inside.
                        setDataProgress(100,100,100);
                    }
                }, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimationSet3.start();

        ImageView recharegeIcon = (ImageView) getView().findViewById(R.id.tut2Img3);
        scaleImageFunction(recharegeIcon,500,2500);


    }

    /**
     * Requires a view. Resets progressBar1 to 0 first so the fill always animates from empty, then
     * animates its progress property to percentage over 1000 ms; ProgressBar clamps a value above
     * its maximum.
     */
    public void setDataProgress(int percentage,int mbValue,int minValue) {

        final ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progressBar1);
        pb.setProgress(0);
        ObjectAnimator animationInner = ObjectAnimator.ofInt(pb, "progress", percentage);
        animationInner.setDuration(1000);
        animationInner.start();
    }

    /**
     * Grows the thirteen views in a staggered order: centerText first at 500 ms, then four groups
     * of image, image and title spaced 200 ms apart, the groups starting at 800, 900, 1200 and
     * 1300 ms. The last, text2, grows from 1700 to 2200 ms and settles by 2300 ms.
     */
    public void thirdPageAnimation(){

        RelativeLayout centerText = (RelativeLayout) getView().findViewById(R.id.centerText);
        ImageView imageView1 = (ImageView) getView().findViewById(R.id.animation1);
        ImageView imageView2 = (ImageView) getView().findViewById(R.id.animation2);
        ImageView imageView3 = (ImageView) getView().findViewById(R.id.animation3);
        ImageView imageView4 = (ImageView) getView().findViewById(R.id.animation4);
        ImageView imageView5 = (ImageView) getView().findViewById(R.id.animation5);
        ImageView imageView6 = (ImageView) getView().findViewById(R.id.animation6);
        ImageView imageView7 = (ImageView) getView().findViewById(R.id.animation7);
        ImageView imageView8 = (ImageView) getView().findViewById(R.id.animation8);
        TextView text1 = (TextView) getView().findViewById(R.id.tutTextTitle1);
        TextView text2 = (TextView) getView().findViewById(R.id.tutTextTitle2);
        TextView text3 = (TextView) getView().findViewById(R.id.tutTextTitle3);
        TextView text4 = (TextView) getView().findViewById(R.id.tutTextTitle4);

        scaleImageFunction(centerText,500,500);
        scaleImageFunction(imageView1,500,800);
        scaleImageFunction(imageView2,500,1000);
        scaleImageFunction(text1,500,1200);
        scaleImageFunction(imageView7,500,900);
        scaleImageFunction(imageView8,500,1100);
        scaleImageFunction(text4,500,1300);
        scaleImageFunction(imageView3,500,1300);
        scaleImageFunction(imageView4,500,1500);
        scaleImageFunction(text2,500,1700);
        scaleImageFunction(imageView5,500,1200);
        scaleImageFunction(imageView6,500,1400);
        scaleImageFunction(text3,500,1600);
    }

}
