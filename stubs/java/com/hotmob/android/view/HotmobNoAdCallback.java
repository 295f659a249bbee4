/*
 * Stand-in for the Hotmob ad SDK's com.hotmob.android.view.HotmobNoAdCallback (not served).
 */
package com.hotmob.android.view;

public interface HotmobNoAdCallback {
    void openNoAdCallback(String adCode);
}
