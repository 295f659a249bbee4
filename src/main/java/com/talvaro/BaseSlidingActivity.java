/*
 * Base activity for sliding-menu screens that ties the lifecycle to app singletons, ad monitoring
 * and analytics sessions. onCreate sends the user to the splash screen when Settings or
 * GPSLocationManager is not set up, and otherwise registers the activity. onResume applies the
 * language, hands pending ad codes to HotmobActivityMonitor and asks the user to turn on GPS if it
 * is off. onStart and onStop open and close the FlurryAgent session, and the ad callbacks only
 * log.
 */
package com.talvaro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.flurry.android.FlurryAgent;
import com.dravora.DialogHelper;
import com.dravora.DialogHelperInterface;
import com.zaltaro.ActivityManager;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.Settings;
import com.hotmob.android.logcontroller.LogController;
import com.hotmob.android.staticclass.HotmobActivityMonitor;
import com.hotmob.android.view.HotmobBannerCallback;
import com.hotmob.android.view.HotmobInAppBrowserCallback;
import com.hotmob.android.view.HotmobInAppCallback;
import com.hotmob.android.view.HotmobNoAdCallback;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseSlidingActivity extends SlidingFragmentActivity implements HotmobNoAdCallback, HotmobInAppCallback,
		HotmobBannerCallback, HotmobInAppBrowserCallback {
	
	/**
	 * Shared by all instances. A screen can clear it to skip ad handling for one resume, after
	 * which onResume sets it back to true.
	 */
	public static boolean showAd = true;
	/**
	 * Pending ad codes. They are handed to the monitor on the next resume only when all three are
	 * non-empty, and they are cleared on every resume that handles ads.
	 */
	public static String adcode1x, adcode2x, adcode3x;

	Handler handler;
	Runnable runnable;
	boolean isOpenedDialog = false;
	
	private boolean destroyOnIdle = false;
	public boolean quited = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When either singleton is missing or destroyOnIdle is set, settings are reloaded, the
		// splash screen is started and this activity finishes. quited is set so subclass onCreate
		// code can return early.
		if (Settings.instance == null || GPSLocationManager.instance == null || destroyOnIdle == true) {
			
			Intent myIntent = new Intent(this, SplashActivity.class);
	        this.startActivity(myIntent);
			Settings.getInstance().loadSetting();
			
			quited = true;

			finish();
		}else {
			ActivityManager.getInstance().addActivity(this.getClass().getName(), this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyOnIdle = true;
		ActivityManager.getInstance().removeActivity(this.getClass().getName());
	}

	@Override
	protected void onResume() {
		
		Settings.getInstance().setLanguage();
		
		handler = new Handler();
		// When run, it closes the banner and the in-app browser on the UI thread, then removes
		// itself from the handler so no pending copy runs again.
		runnable = new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						HotmobActivityMonitor.getInstance(BaseSlidingActivity.this).removeFromWindow();
						HotmobActivityMonitor.getInstance(BaseSlidingActivity.this).closeInAppBrowser();
					}
				});
				handler.removeCallbacks(runnable);
			}
		};

		if (showAd) {
			HotmobActivityMonitor.getInstance(this).setDebug(true);
			HotmobActivityMonitor.getInstance(this).setForceLandscape(false);
			// The codes are cleared whether or not they were used, so a partial set never carries
			// over to a later resume.
			if (adcode1x != null && !adcode1x.equals("") && adcode2x != null && !adcode2x.equals("") && adcode3x != null && !adcode3x.equals("")) {
				HotmobActivityMonitor.getInstance(this).activityOnResumed(this, adcode1x, adcode2x, adcode3x);
			}
			adcode1x = null;
			adcode2x = null;
			adcode3x = null;
		} else {
			// Restores both flags so ads are handled again on the next resume.
			SherlockBaseActivity.showAd = true;
			showAd = true;
		}

		// isOpenedDialog keeps repeated resumes from stacking GPS prompts. Either button clears
		// it, so the prompt can appear again on a later resume.
		if (!isOpenedDialog
				&& !GPSLocationManager.getInstance().isOpenedGPS()) {
			isOpenedDialog = true;
			DialogHelper.showDialog(this,
					this.getString(R.string.can_not_get_position),
					this.getString(R.string.please_open_gps),
					this.getString(R.string.open),
					this.getString(R.string.cancel), false,
					new DialogHelperInterface() {
						@Override
						public void positiveAction() {
							startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
							isOpenedDialog = false;
						}

						@Override
						public void negativeAction() {
							isOpenedDialog = false;
						}
					});
		}
		
		super.onResume();
	}

	protected void onStop() {
		// The ad monitor and the analytics session are closed before the superclass stops.
		HotmobActivityMonitor.getInstance(this).activityOnStopped(this);
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void openNoAdCallback(String adCode) {
		LogController.debug("hotmobNoAdCallback " + adCode);
	}

	@Override
	public void openInAppCallback(String s) {
		LogController.debug("hotmobInAppCallback " + s);

	}

	@Override
	public void didHideBanner(String adCode) {
		LogController.debug("didHideBanner adCode = " + adCode);

	}

	@Override
	public void didLoadBanner(String adCode) {
		LogController.debug("didLoadBanner adCode = " + adCode);

	}

	@Override
	public void didShowBanner(String adCode) {
		LogController.debug("didShowBanner adCode = " + adCode);

	}

	@Override
	public void didCloseInAppBrowser() {
		LogController.debug("didCloseInAppBrowser");

	}

	@Override
	public void didShowInAppBrowser() {
		LogController.debug("didShowInAppBrowser");

	}

}
