/*
 * Stand-in for StaggeredGridView's com.etsy.android.grid.StaggeredGridView (the served 1.0.5 AAR
 * lacks setItemMargin and getGridPadding*): a two-column GridView with the given item margin and
 * grid padding.
 */
package com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StaggeredGridView extends GridView {

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(2);
    }

    public void setItemMargin(int margin) {
        setHorizontalSpacing(margin);
        setVerticalSpacing(margin);
    }

    public int getGridPaddingTop() {
        return getPaddingTop();
    }

    public int getGridPaddingBottom() {
        return getPaddingBottom();
    }

    public void setGridPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }
}
