/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.net.RequestListener (not served).
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
