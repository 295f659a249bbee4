package com.dravora;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one loading dialog of the oldest screens.
 */
public class LoadingView {

	private static ProgressDialog dialog;

	public static void showLoading(Activity activity) {
		hideLoading();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		dialog = ProgressDialog.show(activity, null, activity.getString(com.talvaro.R.string.loading), true, false);
	}

	public static void hideLoading() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window is already gone
			}
			dialog = null;
		}
	}
}
