package com.talvaro.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talvaro.CustomActionBarActivity;

public class SoftKeyboardResizer extends CustomActionBarActivity {
	private Activity activity;
	private View contentView;
	private int lastKeyboardHeight;

	public static SoftKeyboardResizer create(Activity activity) {
		return new SoftKeyboardResizer(activity);
	}

	/**
	 * Works on the first child of the content frame, so the activity's content view must already
	 * be set, or getChildAt returns null.
	 */
	private SoftKeyboardResizer(Activity activity) {
		this.activity = activity;

		contentView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				navigateBack();
			}
		});
	}

	// Shrinks the content view to the visible area while the soft keyboard is shown
	private void navigateBack() {
		int currentVisibleHeight = getVisibleHeight();
		ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();

		// Acts only when the visible bottom has changed, so the layout pass started by
		// requestLayout does not resize again on an unchanged frame.
		if (currentVisibleHeight != lastKeyboardHeight) {
			int heightDifference = contentView.getRootView().getHeight() - currentVisibleHeight;

			// Hiding more than 15% of the root height counts as the keyboard being shown. With
			// root 1920 and visible bottom 1100, 820 > 288, so the height becomes 1100 less the
			// content's top on screen.
			if (heightDifference > (contentView.getRootView().getHeight() * 0.15)) {
				int[] contentLocation = new int[2];
				contentView.getLocationOnScreen(contentLocation);
				layoutParams.height = currentVisibleHeight - contentLocation[1];
			} else {
				layoutParams.height = contentView.getRootView().getHeight() - getActionBarHeight();
			}

			contentView.requestLayout();

			lastKeyboardHeight = currentVisibleHeight;
		}
	}

	private int getActionBarHeight() {
		TypedValue typedValue = new TypedValue();
		int actionBarHeight = 0;    // default value

		// Stays 0 when the theme does not resolve actionBarSize.
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
		}

		return actionBarHeight;
	}

	private int getVisibleHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);

		// The bottom of the visible frame serves as the visible height.
		return r.bottom;
	}
}
