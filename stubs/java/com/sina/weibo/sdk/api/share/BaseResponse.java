/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse (not served): the result
 * code of a share (0 = done).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
}
