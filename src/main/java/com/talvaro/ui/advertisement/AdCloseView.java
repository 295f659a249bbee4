package com.talvaro.ui.advertisement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Close button for advertisements. After setup and reset it shows the seconds left; once
 * startCountdown has run them down (or showCloseButton is called) it shows a close mark, reports
 * onShown, and a tap on it reports onClose. With a countdown of 0 ms the close mark shows at once.
 */
public class AdCloseView extends TextView {
    private static final String CLOSE_MARK = "\u00D7";

    private Handler handler;
    private int countdownMillis;
    private int remainingMillis;
    private boolean closeVisible;
    private CloseListener listener;

    private Runnable tick = new Runnable() {
        public void run() {
            remainingMillis -= 1000;
            if (remainingMillis <= 0) {
                showCloseButton();
            } else {
                showRemaining();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AdCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (closeVisible) {
                    listener.onClose();
                }
            }
        });
    }

    /**
     * inActionBar true draws plain text for a bar; false puts white text on a dark circle so it
     * reads over images and video.
     */
    public void setup(int countdownMillis, boolean inActionBar, CloseListener listener) {
        this.countdownMillis = countdownMillis;
        this.listener = listener;

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        setMinWidth(size);
        setMinHeight(size);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        if (inActionBar) {
            setBackgroundDrawable(null);
        } else {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0x80000000);
            setBackgroundDrawable(circle);
            setTextColor(Color.WHITE);
        }
        reset();
    }

    /**
     * Stops a running countdown and goes back to the full countdown time.
     */
    public void reset() {
        handler.removeCallbacks(tick);
        remainingMillis = countdownMillis;
        if (remainingMillis <= 0) {
            showCloseButton();
        } else {
            closeVisible = false;
            showRemaining();
        }
    }

    public void startCountdown() {
        handler.removeCallbacks(tick);
        if (!closeVisible) {
            handler.postDelayed(tick, 1000);
        }
    }

    public void showCloseButton() {
        handler.removeCallbacks(tick);
        closeVisible = true;
        setText(CLOSE_MARK);
        listener.onShown();
    }

    public boolean isCloseVisible() {
        return closeVisible;
    }

    // whole seconds left, rounded up, e.g. 4500 ms shows "5"
    private void showRemaining() {
        setText(String.valueOf((remainingMillis + 999) / 1000));
    }

    public static interface CloseListener {
        void onShown();

        void onClose();
    }
}
