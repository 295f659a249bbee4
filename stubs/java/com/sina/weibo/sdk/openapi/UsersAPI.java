/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.openapi.UsersAPI (not served), Weibo's user
 * service. It is not had here, so show answers with the listener's onWeiboException, saying so.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void show(long uid, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo user service is not available in this build"));
    }
}
