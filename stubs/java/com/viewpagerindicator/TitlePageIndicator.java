/*
 * Stand-in for ViewPagerIndicator's com.viewpagerindicator.TitlePageIndicator (served only as an
 * apklib): draws the current page's title (the adapter's getPageTitle) centred. setViewPager makes
 * it the pager's page listener; page changes are passed on to the listener set with
 * setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class TitlePageIndicator extends PagerIndicatorView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            return;
        }
        CharSequence title = viewPager.getAdapter().getPageTitle(currentPage);
        if (title != null) {
            canvas.drawText(title.toString(), getWidth() / 2f, (getHeight() + textPaint.getTextSize()) / 2f, textPaint);
        }
    }
}
