package com.zaltaro;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Shared state of the oldest version: its HTTP client, the screen density and the version of the
 * useful-telephone list.
 */
public class TalvaRoApplication {

	public static AsyncHttpClient client = new AsyncHttpClient();
	public static float screenDPI = 1.0f;
	public static int telephoneListVersion;
}
