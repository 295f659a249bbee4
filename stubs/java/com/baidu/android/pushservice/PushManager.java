/*
 * Stand-in for Baidu push's com.baidu.android.pushservice.PushManager (not served), the Baidu push
 * service. It is not had here: startWork starts nothing and no bind result is ever delivered.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
