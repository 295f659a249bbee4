/*
 * Stand-in for the older Weibo SDK's com.sina.weibo.sdk.auth.WeiboAuth (not served), the Weibo
 * web sign-in. Weibo is not had here, so anthorize answers the listener with a WeiboException.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuth {

    private final AuthInfo authInfo;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        authInfo = new AuthInfo(context, appKey, redirectUrl, scope);
    }

    public void anthorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo sign-in is not available in this build"));
    }
}
