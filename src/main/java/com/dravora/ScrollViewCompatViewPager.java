package com.dravora;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager of a fixed height, so that it can sit inside a ScrollView.
 */
public class ScrollViewCompatViewPager extends ViewPager {

	private int fixHeight;

	public ScrollViewCompatViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFixHeight(int height) {
		fixHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (fixHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixHeight, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
