/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WebpageObject (not served): a shared link.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

    @Override
    public boolean checkArgs() {
        return actionUrl != null && actionUrl.length() > 0 && identify != null && identify.length() > 0;
    }
}
