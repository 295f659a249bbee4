/*
 * Stand-in for the Hotmob ad SDK's com.hotmob.android.staticclass.HotmobActivityMonitor (not served),
 * an ad service that can't be had here: it keeps its settings and shows no pop-up ad.
 */
package com.hotmob.android.staticclass;

import android.app.Activity;
import android.content.Context;

import com.hotmob.android.logcontroller.LogController;

public class HotmobActivityMonitor {

    private static HotmobActivityMonitor instance;
    private boolean debug;
    private boolean forceLandscape;

    public static synchronized HotmobActivityMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new HotmobActivityMonitor();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setForceLandscape(boolean forceLandscape) {
        this.forceLandscape = forceLandscape;
    }

    public void activityOnResumed(Activity activity, String adCode1x, String adCode2x, String adCode3x) {
        LogController.debug("no pop-up ad for " + adCode1x);
    }

    public void activityOnStopped(Activity activity) {
    }

    public void removeFromWindow() {
    }

    public void closeInAppBrowser() {
    }
}
