/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.utils.LogUtil (not served): the switch for the
 * SDK's own log output. Nothing in these stand-ins logs, so it only keeps the setting.
 */
package com.sina.weibo.sdk.utils;

public class LogUtil {

    private static boolean enabled;

    public static void enableLog() {
        enabled = true;
    }
}
