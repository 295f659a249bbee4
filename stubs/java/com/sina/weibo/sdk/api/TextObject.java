/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.TextObject (not served): the text of a share.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;

    @Override
    public boolean checkArgs() {
        return text != null && text.length() > 0;
    }
}
