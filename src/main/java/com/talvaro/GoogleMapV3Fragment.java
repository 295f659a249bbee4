/*
 * Shows a bundled map page in a WebView with JavaScript enabled and a Java bridge exposed to the
 * page as android. onActivityCreated shows a loading dialog, starts location updates, sets up the
 * WebView and loads map.html. The dialog closes when the page finishes or when a navigation is
 * sent to an external app. Each location fix is stored in mostRecentLocation and runs the page's
 * updateMyMarker script. The page can read that position and a fixed list of two shops as JSON,
 * and can push a chosen shop's details into the shop panel; onDestroy removes the location
 * listener.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

@SuppressLint("SetJavaScriptEnabled")
public class GoogleMapV3Fragment extends SherlockFragment {
	ProgressDialog pd;
	Location mostRecentLocation;
	/**
	 * Called by LocationManager for each fix from the provider chosen in getLocation; the status
	 * and provider callbacks are ignored.
	 */
	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			mostRecentLocation = location;

			// Fixes can arrive before the view exists or after it is destroyed, so the script call
			// is skipped then while the location is still stored.
			if (getView() != null && ((WebView) getView().findViewById(R.id.webviewGoogle)) != null) {
				((WebView) getView().findViewById(R.id.webviewGoogle))
						.loadUrl("javascript:updateMyMarker()");
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};
	int index = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		pd = ProgressDialog.show(getActivity(), getString(R.string.loading),
				getString(R.string.loading));
		// Location is requested before the page loads, so getLatitude and getLongitude may already
		// have a last known fix when the page first asks.
		getLocation();

		((WebView) getView().findViewById(R.id.webviewGoogle)).getSettings()
				.setJavaScriptEnabled(true);
		((WebView) getView().findViewById(R.id.webviewGoogle)).addJavascriptInterface(new JavaScriptInterface(),"android");
		
		((WebView) getView().findViewById(R.id.webviewGoogle))
				.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						if (pd != null) {
							pd.dismiss();
						}

					}

					// Every navigation the page attempts is sent to an external app as
					// ACTION_VIEW, and the method returns true, so the WebView stays on map.html.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(intent);
						if (pd != null) {
							pd.dismiss();
						}
						return true;
					}
				});
		((WebView) getView().findViewById(R.id.webviewGoogle))
				.loadUrl("file:///android_asset/map.html");
		// The shop panel stays hidden until the page calls setLocationInformation.
		getView().findViewById(R.id.shopLayout).setVisibility(View.INVISIBLE);

	}

	public class JavaScriptInterface {

		@JavascriptInterface
		public String getLocations() {
			String returnStr = "[";
			returnStr += "{\"test\":\"test\",\"Latitude\":22.32,\"Longitude\":114.182,\"ShopName\":\"Shop1\",\"ShopDistance\":\"31m\",\"ShopAddress\":\"Address1\",\"TypeName\":\"1\",\"IconNormal\":\"smarker_01.png\",\"IconSelected\":\"smarker_01_select.png\"},{\"test\":\"test\",\"Latitude\":22.33,\"Longitude\":114.183,\"ShopName\":\"Shop2\",\"ShopDistance\":\"2m\",\"ShopAddress\":\"Address2\",\"TypeName\":\"2\",\"IconNormal\":\"smarker_02.png\",\"IconSelected\":\"smarker_02_select.png\"}]";
			return returnStr;
		}

		/**
		 * This method and getLongitude fall back to fixed coordinates until a fix is known, so the
		 * page always receives a number.
		 */
		@JavascriptInterface
		public double getLatitude() {
			return mostRecentLocation != null ? mostRecentLocation
					.getLatitude() : 22.3;
		}

		@JavascriptInterface
		public double getLongitude() {
			return mostRecentLocation != null ? mostRecentLocation
					.getLongitude() : 114.18;
		}

		/**
		 * Bridge methods are not called on the main thread, so the view work is moved there with
		 * runOnUiThread after a 200 ms delay. The activity and the view are checked because the
		 * fragment may be detached by then.
		 */
		@JavascriptInterface
		public void setLocationInformation(final String shopName,
				final String address, final String distance) {
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (getView() == null) {
									return;
								}
								View shopLayout = getView().findViewById(R.id.shopLayout);
								shopLayout.setVisibility(View.VISIBLE);
								((TextView) getView().findViewById(R.id.shopListViewName))
										.setText(shopName);
								((TextView) getView().findViewById(
										R.id.shopListViewAddress)).setText(address);

								((TextView) getView().findViewById(R.id.txtDistance))
										.setText(distance);
								shopLayout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
									}
								});
							}
						});
					}
				}, 200);
			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listener so that LocationManager stops delivering fixes to this fragment
		// once it is gone.
		stopGetLocation();
	}

	/**
	 * Picks the best enabled provider for fine accuracy and asks for updates with a 1 ms minimum
	 * interval and a 0 m minimum distance, so every fix is delivered. Any exception, such as a
	 * null provider when none is enabled or a missing permission, is swallowed. That leaves
	 * mostRecentLocation null, which makes the bridge return the fallback coordinates.
	 */
	private void getLocation() {
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String locationProvider = locationManager.getBestProvider(criteria,
				true);

		try {
			locationManager.requestLocationUpdates(locationProvider, 1, 0,
					locationListener);
			// The last known fix seeds the position before the first update arrives; it may be
			// null.
			mostRecentLocation = locationManager
					.getLastKnownLocation(locationProvider);
		} catch (Exception ex) {
		}

	}

	private void stopGetLocation() {
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(locationListener);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; onActivityCreated finds the WebView and the shop panel in
		// this layout.
		return View.inflate(getActivity(), R.layout.google_map_v3_fragment,
				null);
	}
}
