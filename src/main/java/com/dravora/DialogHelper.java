package com.dravora;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Message dialogs of the oldest screens, with an optional callback for the two buttons.
 */
public class DialogHelper {

	public static void showDialog(Activity activity, String title, String message, String positive, boolean cancelable) {
		showDialog(activity, title, message, positive, null, cancelable, null);
	}

	public static void showDialog(Activity activity, String title, String message, String positive, boolean cancelable,
			DialogHelperInterface callback) {
		showDialog(activity, title, message, positive, null, cancelable, callback);
	}

	public static void showDialog(Activity activity, String title, String message, String positive, String negative,
			boolean cancelable, final DialogHelperInterface callback) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.positiveAction();
						}
					}
				});
		if (negative != null) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null) {
						callback.negativeAction();
					}
				}
			});
		}
		builder.show();
	}
}
