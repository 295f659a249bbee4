/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (not served), the Weibo
 * sign-in service. It is not had here, so authorize answers as a sign-in that is not available:
 * the listener's onWeiboException, with a WeiboException saying so.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo sign-in is not available in this build"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // No Weibo screen is ever started here, so no result is waited for.
    }
}
