/*
 * Stand-in for the Hotmob ad SDK's com.hotmob.android.view.HotmobInAppBrowserCallback (not served).
 */
package com.hotmob.android.view;

public interface HotmobInAppBrowserCallback {
    void didCloseInAppBrowser();

    void didShowInAppBrowser();
}
