package com.zaltaro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small checks shared by the oldest screens.
 */
public class TalvaRoUtil {

	public static boolean isNullOrBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** True when the given time (milliseconds) has passed. */
	public static boolean isDateExpired(long time) {
		return time < System.currentTimeMillis();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
