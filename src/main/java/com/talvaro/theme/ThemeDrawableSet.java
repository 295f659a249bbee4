package com.talvaro.theme;

import java.io.Serializable;

/**
 * One virtual character's drawables and colours for the blog screens (built by
 * VirtualCharacterStyles). Resource ids, except tagTextColor, which is a colour value.
 */
public class ThemeDrawableSet implements Serializable {
    public int tagBGRes;
    public int tagSelectedBGRes;
    public int tagTextColor;
    public int vcImageRes;
    public int buttonBGRes;
    public int bloggerInfoBubbleRes;
    public int bloggerEditBubbleRes;
    // colour resource ids
    public int bloggerTextColorRes;
    public int postBGColorRes;
    public int postBubbleRes;
    public int bloglistHeaderRes;
    public int pageBGRes;
    public int bloglistTagBtnRes;

    // favButtonRes is taken in VirtualCharacterStyles' order but not read by any screen.
    public ThemeDrawableSet(int tagBGRes, int tagSelectedBGRes, int tagTextColor, int vcImageRes, int buttonBGRes,
            int bloggerInfoBubbleRes, int favButtonRes, int bloggerEditBubbleRes, int bloggerTextColorRes,
            int postBGColorRes, int postBubbleRes, int bloglistHeaderRes, int pageBGRes, int bloglistTagBtnRes) {
        this.tagBGRes = tagBGRes;
        this.tagSelectedBGRes = tagSelectedBGRes;
        this.tagTextColor = tagTextColor;
        this.vcImageRes = vcImageRes;
        this.buttonBGRes = buttonBGRes;
        this.bloggerInfoBubbleRes = bloggerInfoBubbleRes;
        this.bloggerEditBubbleRes = bloggerEditBubbleRes;
        this.bloggerTextColorRes = bloggerTextColorRes;
        this.postBGColorRes = postBGColorRes;
        this.postBubbleRes = postBubbleRes;
        this.bloglistHeaderRes = bloglistHeaderRes;
        this.pageBGRes = pageBGRes;
        this.bloglistTagBtnRes = bloglistTagBtnRes;
    }
}
