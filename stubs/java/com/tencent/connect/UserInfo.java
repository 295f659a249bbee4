/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.connect.UserInfo (not served): reads the
 * signed-in QQ user's profile. No QQ sign-in happens here, so the request ends in onError.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in is not available in this build", null));
    }
}
