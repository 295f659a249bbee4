/*
 * Base class for instruction pages that the pager drives through startAnimations and resetViews.
 * It holds one lazily created Handler for timed reveals, so a subclass can cancel them all with a
 * single call.
 */
package com.talvaro.main.instruction;

import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvaro.BaseFragment;

public abstract class AnimatedInstructionFragment extends BaseFragment {

    public abstract void startAnimations();

    public abstract void resetViews();

    private Handler handler;

    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * The view is left as it is until startDelay ms have passed, then it is made visible and the
     * effect plays with no further delay.
     */
    protected void animateView(final View animateView, final Techniques animationType, int startDelay, final int duration) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateView.setVisibility(View.VISIBLE);
                YoYo.with(animationType).delay(0).duration(duration).playOn(animateView);
            }
        }, startDelay);
    }
}
