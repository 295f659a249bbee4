/*
 * Stand-in for the Hotmob ad SDK's com.hotmob.android.view.HotmobBannerCallback (not served).
 */
package com.hotmob.android.view;

public interface HotmobBannerCallback {
    void didHideBanner(String adCode);

    void didLoadBanner(String adCode);

    void didShowBanner(String adCode);
}
