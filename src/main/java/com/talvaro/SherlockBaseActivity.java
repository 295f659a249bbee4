package com.talvaro;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.hotmob.android.staticclass.HotmobActivityMonitor;
import com.zaltaro.ActivityManager;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.Settings;

/**
 * Base of the oldest version's Sherlock screens (its own BaseActivity, whose path now holds the
 * current base): the one-shot ad flag and ad codes, and the restart from the oldest SplashActivity
 * when the setup singletons are gone. Subclasses must check quited after super.onCreate.
 */
public class SherlockBaseActivity extends SherlockFragmentActivity {

	public static boolean showAd = true;
	public static String adcode1x, adcode2x, adcode3x;

	public boolean quited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Settings.instance == null || GPSLocationManager.instance == null) {
			startActivity(new Intent(this, SplashActivity.class));
			Settings.getInstance().loadSetting();
			quited = true;
			finish();
		} else {
			ActivityManager.getInstance().addActivity(getClass().getName(), this);
		}
	}

	@Override
	protected void onResume() {
		Settings.getInstance().setLanguage();
		if (showAd) {
			if (adcode1x != null && !adcode1x.equals("") && adcode2x != null && !adcode2x.equals("") && adcode3x != null && !adcode3x.equals("")) {
				HotmobActivityMonitor.getInstance(this).activityOnResumed(this, adcode1x, adcode2x, adcode3x);
			}
			adcode1x = null;
			adcode2x = null;
			adcode3x = null;
		} else {
			showAd = true;
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		showAd = false;
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		HotmobActivityMonitor.getInstance(this).activityOnStopped(this);
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().removeActivity(getClass().getName());
	}
}
