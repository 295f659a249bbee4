/*
 * Stand-in for the Hotmob ad SDK's com.hotmob.android.logcontroller.LogController (not served):
 * writes to the Android log.
 */
package com.hotmob.android.logcontroller;

import android.util.Log;

public final class LogController {

    private LogController() {
    }

    public static void debug(String message) {
        Log.d("Hotmob", message);
    }
}
