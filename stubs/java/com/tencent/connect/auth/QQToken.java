/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.connect.auth.QQToken (not served): the open id
 * of a QQ sign-in. No sign-in happens here, so it is null.
 */
package com.tencent.connect.auth;

public class QQToken {

    private String openId;

    public String getOpenId() {
        return openId;
    }
}
