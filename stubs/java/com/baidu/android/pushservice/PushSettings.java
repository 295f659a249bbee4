/*
 * Stand-in for Baidu push's com.baidu.android.pushservice.PushSettings (not served): the debug-log
 * switch of a push service that is not had here, so it only keeps the setting.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

    private static boolean debugMode;

    public static void enableDebugMode(Context context, boolean enabled) {
        debugMode = enabled;
    }
}
