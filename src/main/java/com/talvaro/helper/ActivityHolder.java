/*
 * Holds one activity in a public static field and checks whether a given activity equals it; with
 * none held, the check returns false.
 */
package com.talvaro.helper;

import android.app.Activity;

public class ActivityHolder {
	public static Activity activity;

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static boolean isCurrentActivity(Activity activity) {
		if (ActivityHolder.activity == null) {
			return false;
		}

		return ActivityHolder.activity.equals(activity);
	}
}
