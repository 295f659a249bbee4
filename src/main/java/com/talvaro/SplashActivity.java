/*
 * Runs the launch screen: it stores the screen density, posts to the update-check service and,
 * from the returned Version, either offers an update dialog or continues to init(). init()
 * prepares the shared singletons (banner size in Settings, the GPS manager, the image loader) and
 * then routes the user. A shared shop link opens the shop detail screen; otherwise goNext() opens
 * the main menu or the instruction screen, depending on Settings logined. A failed request shows a
 * dialog whose retry button calls checkVersion() again. onNewIntent reruns init() with the newer
 * intent, so routing reads whatever getIntent() returns when init() runs.
 */
package com.talvaro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.Gson;
import com.brasatix.FavouriteDataSource;
import com.solrovel.networkpackage.Version;
import com.zaltaro.ActivityManager;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.TalvaRoApplication;
import com.zaltaro.Settings;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.apache.http.Header;

public class SplashActivity extends SherlockActivity {
	/**
	 * Set from the NOTIFICATION_SERVICE extra in init(); when true and the intent has no data URI,
	 * Settings.isPush is raised before goNext().
	 */
	private boolean isNotice = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		// Density is stored first, before the network request, so its value does not depend on the
		// update check's outcome.
		setScreenDPI();
		
		checkVersion();
		// Sets the static showAd flag on SherlockBaseActivity each time the splash is created.
		SherlockBaseActivity.showAd = true;
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	}

	/**
	 * Copies the display density factor into a static field shared through TalvaRoApplication, for
	 * example 2.0 on a screen at twice baseline density.
	 */
	public void setScreenDPI() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		TalvaRoApplication.screenDPI = dm.density;
	}

	/** check background version */
	public void checkVersion() {

		// ProgressDialog.show already displays the dialog; it is dismissed in onSuccess or
		// onFailure and again in onFinish.
		final ProgressDialog pd = ProgressDialog.show(SplashActivity.this,
				getString(R.string.loading), getString(R.string.loading));
		pd.show();

		TalvaRoApplication.client.post("http://service.example/cms/checkupdate.php",
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// Initiated the request
					}

					@Override
					public void onFinish() {
						// Request Completed
						if (pd != null)
							pd.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] byteResponse) {
						if (pd != null) {
							pd.dismiss();
						}
						
						// The body is decoded with the platform default charset and handed to Gson
						// to fill a Version.
						String response = new String(byteResponse);
						
						try {

							Version version = new Gson().fromJson(response,
									Version.class);

							PackageInfo pInfo = getPackageManager()
									.getPackageInfo(getPackageName(), 0);
							String verNum = pInfo.versionName;
							String googlePlayLink = "", updateTitle = "", updateMsg = "";

							// eventShopID is copied into Settings before the version comparison,
							// so it is set whether or not an update dialog follows.
							Settings.getInstance().eventShopID = version.christmax_event_id;
							
							// get Msg
							if (Settings.getInstance().currentLanguage
									.ordinal() == 0) {

								// Language ordinal 0 picks the _en fields, 1 the _zh fields and
								// any other value the _ch fields; in each branch the link is the
								// google_play_ value when isGooglePlayInstalled holds, else the
								// download_ value.
								if (isGooglePlayInstalled(SplashActivity.this)) {
									googlePlayLink = version.google_play_en;
								} else {
									googlePlayLink = version.download_en;
								}
								updateTitle = version.update_title_en;
								updateMsg = version.update_msg_en;

							} else if (Settings.getInstance().currentLanguage
									.ordinal() == 1) {

								if (isGooglePlayInstalled(SplashActivity.this)) {
									googlePlayLink = version.google_play_zh;
								} else {
									googlePlayLink = version.download_zh;
								}
								updateTitle = version.update_title_zh;
								updateMsg = version.update_msg_zh;

							} else {

								if (isGooglePlayInstalled(SplashActivity.this)) {
									googlePlayLink = version.google_play_ch;
								} else {
									googlePlayLink = version.download_ch;
								}

								updateTitle = version.update_title_ch;
								updateMsg = version.update_msg_ch;
							}
							// check version
							if (Float.parseFloat(version.version) > Float
									.parseFloat(verNum)) {
								// The versions compare as floats, so a server "1.3" against an
								// installed "1.2" shows the update dialog, while an equal or lower
								// server value continues to init().
								popUpdateDialog(updateTitle, updateMsg,
										googlePlayLink);
							} else {
								init();
							}

						} catch (PackageManager.NameNotFoundException e) {
							// If the package lookup throws, the trace is printed and neither the
							// dialog nor init() runs, so the splash stays on screen.
							e.printStackTrace();
						}
						
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (pd != null) {
							pd.dismiss();
						}
						popFailDialog(getString(R.string.error_network_title),
								getString(R.string.error_network_msg));
					}
				});

	}

	/**
	 * Looks up the Play Store package by name; the result is true only when it exists and its
	 * label is non-null and not "Market", and false when the package is not found.
	 */
	public boolean isGooglePlayInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			PackageInfo info = pm.getPackageInfo("com.android.vending",
					PackageManager.GET_ACTIVITIES);
			String label = (String) info.applicationInfo.loadLabel(pm);
			app_installed = (label != null && !label.equals("Market")) ? true
					: false;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Confirm opens the link with ACTION_VIEW and leaves this activity open; cancel finishes the
	 * activity without calling init().
	 */
	public void popUpdateDialog(String title, String msg, final String link) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(link));
								startActivity(browserIntent);//download link

							}

						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
					
				}).create().show();
	}

	/**
	 * Retry reruns checkVersion(), which shows a fresh progress dialog and posts again; the
	 * confirm button finishes the activity.
	 */
	public void popFailDialog(String title, String msg) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(getString(R.string.retry),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								checkVersion();

							}

						})
				.setNegativeButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								finish();
							}
						}).create().show();
	}
	
	/**
	 * Configures the ImageLoader singleton with disk caching, exact scaling and RGB_565 bitmaps
	 * (two bytes per pixel), backed by an unbounded disk cache in the app cache directory; it runs
	 * on every init(), including those from onNewIntent.
	 */
	public void getImageLoaderSetting(){
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		File cacheDir = StorageUtils
				.getCacheDirectory(getApplicationContext());
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.build();

		ImageLoader.getInstance().init(config);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent() inside init() return this new intent rather than the one
		// that launched the activity.
		setIntent(intent);

		init();
	}

	private void init() {
		isNotice = getIntent().getBooleanExtra(
				"NOTIFICATION_SERVICE", false);
		/** set up data */
		@SuppressWarnings("unused")
		FavouriteDataSource favDB = new FavouriteDataSource(this);
		
		Settings.getInstance().checkBannerSizeBasedOnScreenSize(this);
		GPSLocationManager.getInstance().init(getApplicationContext());
		
		getImageLoaderSetting();

		/** handle intent */
		// shared links carry "shopID=<shop id>&catID=<root category id>"
		if (getIntent().getData() != null) {

			// The scheme-specific part drops the scheme and keeps percent-escapes; this is the
			// text that the contains check and the splits below work on.
			String urlshemeData = getIntent().getData()
					.getEncodedSchemeSpecificPart();
			Log.e("","url scheme = "+urlshemeData);
			if (urlshemeData.contains("//service.example/socialNetworkShare.html?shopID=")) {
				// A part ending "shopID=12&catID=3" splits to "12&catID=3" and then to ["12",
				// "3"]; if the catID marker is absent, data has one element and routing falls back
				// to goNext().
				String[] splitID = urlshemeData.split("shopID=");
				String[] data = splitID.length > 1 ? splitID[1].split("&catID=") : new String[0];
				if (data.length < 2) {
					goNext();
					return;
				}
				int shopID, rootCat;
				try {
					// Ids that are not plain integers also fall back to goNext() rather than
					// opening a shop.
					shopID = Integer.parseInt(data[0]);
					rootCat = Integer.parseInt(data[1]);
				} catch (NumberFormatException e) {
					goNext();
					return;
				}

				// Logged-in users get MainMenuActivity started first and ShopDetailActivity on top
				// of it, so going back from the shop lands on the main menu; others go to
				// InstructionActivity and the ids are dropped.
				if (Settings.getInstance().logined) {
					Intent i = new Intent(this, MainMenuActivity.class);
					startActivity(i);
					
					Intent intent = new Intent(this,
							ShopDetailActivity.class);
					Bundle b = new Bundle();
					b.putInt("shop_id",
							shopID);
					b.putInt("root_cat",
							rootCat);
					intent.putExtras(b);
					startActivity(intent);
					
					
					finish();
				} else {
					Intent intent = new Intent(this,
							InstructionActivity.class);
					startActivity(intent);
					finish();
				}
			}

		} else {
			if (isNotice) {
				Settings.isPush = true;
			}
			goNext();
		}

	}
	
	public void getShopIDData(){

	}

	/**
	 * Posts to a Handler bound to the calling thread's looper and waits one second. It then closes
	 * every activity tracked by ActivityManager, starts MainMenuActivity for logged-in users or
	 * InstructionActivity otherwise, and finishes the splash.
	 */
	private void goNext() {
		/** go next page */
		new Handler().postDelayed(new Runnable() {
			public void run() {

				if (ActivityManager.getInstance().getSize() > 0) {
					ActivityManager.getInstance().closeAllActivity();
				}
				
				
				if (Settings.getInstance().logined) {
				
					Intent intent = new Intent(SplashActivity.this,
							MainMenuActivity.class);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				} else {
					Intent intent = new Intent(SplashActivity.this,
							InstructionActivity.class);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				}
			}
		}, 1000L);
	}
}
