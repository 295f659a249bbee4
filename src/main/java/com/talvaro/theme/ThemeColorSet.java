package com.talvaro.theme;

import java.io.Serializable;

/**
 * Resource ids of one virtual character's colour theme for the blogger post list (built by
 * ThemeProvider). Drawable ids except the two colour ids.
 */
public class ThemeColorSet implements Serializable {
    public int bloggerIconBg;
    public int blogPostIconBg;
    public int topLine1;
    public int topLine2;
    public int line1;
    public int line2;
    public int line3;
    public int line4;
    public int bottomLine1;
    public int bottomLine2;
    public int bottomLine3;
    public int bottomLine4;
    public int bloggerTagDrawable;
    public int bloggerTagSelectedDrawable;
    // colour resource ids
    public int bloggerTagTextColor;
    public int centerLineColor;

    // favIcon and textColor are taken in ThemeProvider's order but not read by any screen.
    public ThemeColorSet(int bloggerIconBg, int blogPostIconBg, int topLine1, int line1, int line2, int line3,
            int line4, int favIcon, int bloggerTagDrawable, int bloggerTagTextColor, int textColor,
            int bloggerTagSelectedDrawable, int topLine2, int bottomLine1, int bottomLine2, int bottomLine3,
            int bottomLine4, int centerLineColor) {
        this.bloggerIconBg = bloggerIconBg;
        this.blogPostIconBg = blogPostIconBg;
        this.topLine1 = topLine1;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.bloggerTagDrawable = bloggerTagDrawable;
        this.bloggerTagTextColor = bloggerTagTextColor;
        this.bloggerTagSelectedDrawable = bloggerTagSelectedDrawable;
        this.topLine2 = topLine2;
        this.bottomLine1 = bottomLine1;
        this.bottomLine2 = bottomLine2;
        this.bottomLine3 = bottomLine3;
        this.bottomLine4 = bottomLine4;
        this.centerLineColor = centerLineColor;
    }
}
