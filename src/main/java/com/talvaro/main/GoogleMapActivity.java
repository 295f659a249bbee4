/*
 * Shows a branch location on a map page loaded from the app's assets into a WebView, under a
 * custom action bar whose back button finishes the activity. The branch arrives as a
 * Gson-serialised JSON string in the "branch" extra. Its coordinates are stored in fields and
 * handed to the page's script through a JavaScript interface registered as "android". A progress
 * dialog covers the screen from onCreate until the page finishes loading or the activity is
 * destroyed. Device location updates are requested in onCreate and onResume and removed in onPause
 * and onDestroy, with each fix stored in mostRecentLocation.
 */
package com.talvaro.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvaro.R;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.model.receivefromserver.Branch;

@SuppressLint("SetJavaScriptEnabled")
public class GoogleMapActivity extends Activity {
	
	
	/**
	 * -1 is only an initial value; onCreate overwrites both fields from the branch before the page
	 * loads.
	 */
	double longitude = -1;
	double latitude = -1;
	
	Branch branch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.googlemap_activity);
		
		if (getIntent() != null){
			branch = new Gson().fromJson(getIntent().getStringExtra("branch"), Branch.class);			
		}
		
		// The fields hold swapped values; the JavaScript getters swap them back.
		longitude = branch.latitude;
		latitude = branch.longitude;
		
		setActionBar();
				
		// Shown before loading begins and dismissed in onPageFinished, so it stays up for the
		// whole page load.
		pd = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading));
			
		getLocation();
		
		((WebView) findViewById(R.id.webviewGoogle)).getSettings().setJavaScriptEnabled(true);	
		((WebView) findViewById(R.id.webviewGoogle)).addJavascriptInterface(new JavaScriptInterface(), "android");
		
		((WebView) findViewById(R.id.webviewGoogle)).setWebViewClient(new WebViewClient() {
			  @Override
			  public void onPageFinished(WebView view, String url) {
			    super.onPageFinished(view, url);
				if (pd!=null)
					pd.dismiss();
			  }
		});
		
		((WebView) findViewById(R.id.webviewGoogle)).loadUrl("file:///android_asset/map.html");
	}
	
	public void setActionBar(){
		View v = View.inflate(this, R.layout.action_bar_bg, null);
		ActionBar action = getActionBar();
		action.setCustomView(v);
		action.setDisplayShowCustomEnabled(true);
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayHomeAsUpEnabled(false);
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayShowTitleEnabled(false);
		
		// Looked up in the activity's own layout, not in the inflated bar view v.
		View circularBarLty = findViewById(R.id.circularBarLty);	
		circularBarLty.setVisibility(View.GONE);
		
		LinearLayout menuLty = (LinearLayout)v.findViewById(R.id.menuLty);
		LinearLayout backBtn = (LinearLayout)v.findViewById(R.id.backBtn);
		menuLty.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoogleMapActivity.this.finish();
			}
		});
		
		TextView actionBarTitle = (TextView) v.findViewById(R.id.actionBarTitle);
		actionBarTitle.setText(getString(R.string.locationText));
		View bgColor = v.findViewById(R.id.actionBarBgColor);
		// detail_theme is expected as hex digits without a leading '#'; Color.parseColor throws
		// IllegalArgumentException if the joined string is not a valid colour.
		if (TalvaRoApplication.configuration != null)
			bgColor.setBackgroundColor(Color.parseColor("#" + TalvaRoApplication.configuration.detail_theme));
		else 
			bgColor.setBackgroundColor(Color.parseColor("#aac20c"));
		
		View newsLty = v.findViewById(R.id.newsBtn);	
		newsLty.setVisibility(View.GONE);
		
		ProgressBar dataUsageProgressBar = (ProgressBar)v.findViewById(R.id.dataUsageBtn);
		dataUsageProgressBar.setVisibility(View.VISIBLE);			
	}
	
	public class JavaScriptInterface {

	    @JavascriptInterface
	    public double getLatitude() {
	        return longitude;
	    }

	    @JavascriptInterface
	    public double getLongitude() {
	        return latitude;
	    }
	}

	ProgressDialog pd;

	@Override
	public void onDestroy() {
		// A dialog still showing when its activity is destroyed would leak its window, so it is
		// dismissed before super.onDestroy.
		if (pd != null && pd.isShowing())
			pd.dismiss();
		super.onDestroy();
		stopGetLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		getLocation();
	}
	@Override
	public void onPause() {
		super.onPause();
		stopGetLocation();
	}

	Location mostRecentLocation;
	
	private void getLocation(){
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // With enabledOnly set to true, only an enabled provider is returned, or null when none is
        // enabled; fine accuracy is preferred among them.
        String provider = locationManager.getBestProvider(criteria, true);
        try {
            // A 1 ms minimum time and 0 m minimum distance ask for updates as often as the
            // provider delivers them. Any exception, including one from a null provider or a
            // missing permission, is swallowed and leaves mostRecentLocation unchanged.
            locationManager.requestLocationUpdates(provider, 1, 0, locationListener);
            // Seeds mostRecentLocation with the provider's cached fix, which may be null, so a
            // value can exist before the first callback.
            mostRecentLocation = locationManager.getLastKnownLocation(provider);
        } catch (Exception e) {	}
	}
	
	private void stopGetLocation(){
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Unregisters the listener from every provider it was registered with; this runs from both
		// onPause and onDestroy.
		locationManager.removeUpdates(locationListener);
	}
	
	LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only records the fix; the page's coordinates come from the branch, not from this
            // location.
            mostRecentLocation = location;
            
            WebView tv = (WebView) findViewById(R.id.webviewGoogle);
    		
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };
    
    int index = 0;

}
