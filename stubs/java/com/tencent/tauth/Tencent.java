/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent (not served), the QQ sign-in
 * service. It is not had here, so it answers as a QQ sign-in that is not available:
 * isSupportSSOLogin is false (no QQ app to sign in through, so the screens hide the QQ option),
 * login calls the listener's onError, logout has no session to end, and no result is ever waited for
 * in onActivityResultData or handleLoginData; getQQToken holds no open id.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in is not available in this build", null));
        return -1;
    }

    public void logout(Context context) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void handleLoginData(Intent data, IUiListener listener) {
    }

    public QQToken getQQToken() {
        return token;
    }
}
