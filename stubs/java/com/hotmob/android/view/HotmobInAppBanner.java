/*
 * Stand-in for the Hotmob ad SDK's com.hotmob.android.view.HotmobInAppBanner (not served), an ad
 * service that can't be had here: an empty view of the asked size that shows no ad.
 */
package com.hotmob.android.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.hotmob.android.logcontroller.LogController;

public class HotmobInAppBanner extends View {

    public enum FADE_OUT_DIRECTION { OUT_TO_TOP, OUT_TO_BOTTOM }

    private final int width;
    private final int height;
    private boolean debug;

    public HotmobInAppBanner(Context context, Handler handler, int width, int height, String identifier,
            String adCode, FADE_OUT_DIRECTION direction) {
        super(context);
        this.width = width;
        this.height = height;
        LogController.debug("no ad for " + adCode);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
