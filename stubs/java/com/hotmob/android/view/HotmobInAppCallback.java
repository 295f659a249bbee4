/*
 * Stand-in for the Hotmob ad SDK's com.hotmob.android.view.HotmobInAppCallback (not served).
 */
package com.hotmob.android.view;

public interface HotmobInAppCallback {
    void openInAppCallback(String s);
}
