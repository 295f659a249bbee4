/*
 * Holds the title, subtitle and placeholder resource int for one left menu cell.
 */
package com.solrovel;

public class LeftMenuCellObj {
    public String title;
    public String subTitle;
    public int placeHolderResource;

    public LeftMenuCellObj(String mtitle, String msubTitle, int mplaceHolder) {
        this.title = mtitle;
        this.subTitle = msubTitle;
        this.placeHolderResource = mplaceHolder;
    }
}
