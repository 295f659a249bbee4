/*
 * Shows one branch on a map page loaded from the app assets into a WebView. onCreate turns the
 * Branch passed in the intent into a single MapPin, URL-decoding its name, address and pin fields,
 * and exposes MapJsInterface to the page's JavaScript as "android". Through that bridge the page
 * pulls the pin list as JSON, the marker size and the user's position, and it calls onSelectedPin,
 * which posts the pin's name and address to the info views on the main thread. A progress dialog
 * covers the page load and is dismissed when the page finishes.
 */
package com.talvaro.main.branch;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.Branch;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.TextSupplier;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class GoogleMapActivity extends CustomActionBarActivity implements TextSupplier {
    ProgressDialog progressDialog2;
    List<MapPin> pins;
    WebView mapView;
    TextView addressView;
    TextView nameView;
    ImageView addressIcon;
    Handler handler;
    private String catId;
    private Branch branch;

    @Override
    public String getText() {
        return catId;
    }

    /**
     * Gson serializes these public fields into the JSON array that getPinList hands to the page.
     */
    public class MapPin{
        public String title;
        public String address;
        public double latitude;
        public double longitude;
        public String pin;
    }

    /**
     * WebView calls these methods on a background thread rather than the main thread, so any view
     * work must be posted through handler.
     */
    public class MapJsInterface {
        @JavascriptInterface
        public int getMarkerWidthPX(){
            logEvent("js: getMarkerWidthPX");
            return 42;
        }

        @JavascriptInterface
        public int getMarkerHeightPX(){
            logEvent("js: getMarkerHeightPX");
            return 42;
        }

        @JavascriptInterface
        public String getPinList(){
            logEvent("js: getPinList");
            Gson gson = new Gson();
            return gson.toJson(pins);
        }

        @JavascriptInterface
        public String getCurrPinImageLink(){
            return "map_pin_user_person.png";
        }

        @JavascriptInterface
        public double getLatitude(){
            // When getLocation() gives null, 9999 is returned in place of a coordinate.
            if (getLocation() == null) return 9999;
            return getLocation().getLatitude();
        }

        @JavascriptInterface
        public double getLongitude(){
            if (getLocation() == null) return 9999;
            return getLocation().getLongitude();
        }

        @JavascriptInterface
        public void onSelectedPin(final int position){
            AnalyticsTracker.getInstance(GoogleMapActivity.this).newEvent()
                    .setCategory("Click")
                    .setAction("App Content")
                    .setLabel("mappin_branch")
                    .setDeviceId(getRegionStore().getRegionCode())
                    .setUserProfile(getUserProfile())
                    .setLanguage(getLanguage())
                    .setAppState(getAppState().getDataPlan())
                    .setValue(""+branch.branchId)
                    .send();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    logEvent("js: onSelectedPin: " + position);
                    // Null or empty fields set their views GONE so the info area collapses; a
                    // missing address hides its icon too.
                    if(pins.get(position).address != null && pins.get(position).address.length() > 0){
                        addressView.setText(pins.get(position).address);
                        addressView.setVisibility(View.VISIBLE);
                        addressIcon.setVisibility(View.VISIBLE);
                    }
                    else{
                        addressView.setVisibility(View.GONE);
                        addressIcon.setVisibility(View.GONE);
                    }

                    if(pins.get(position).title != null && pins.get(position).title.length() > 0){
                        nameView.setText(pins.get(position).title);
                        nameView.setVisibility(View.VISIBLE);
                    }
                    else{
                        nameView.setVisibility(View.GONE);
                    }
                }
            };
            handler.post(runnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!isMemoryPreserved()){
            restartApplication();
        }
        else{
            setContentView(R.layout.googlemap_activity);
            mapView = (WebView) findViewById(R.id.googlemap_webview);
            addressView = (TextView) findViewById(R.id.googlemap_information_address);
            nameView = (TextView) findViewById(R.id.googlemap_information_name);
            addressIcon = (ImageView) findViewById(R.id.googlemap_information_address_icon);

            pins = new ArrayList<>();
            // Needs a non-null Branch under "Branch", as BranchDetailActivity puts it when the
            // page asks for the map; the lines below read its fields directly.
            branch = (Branch) getIntent().getSerializableExtra("Branch");
            catId = getIntent().getStringExtra("catID");

            // Process put branch in to pins and display.
            MapPin pin = new MapPin();
            logEvent("address: " + branch.address + " name:" + branch.name);

            // The single-argument URLDecoder.decode uses the platform default charset and turns
            // %-escapes and '+' into characters. For example, "Shop%20A+B" becomes "Shop A B".
            pin.title = branch.name != null ? URLDecoder.decode(branch.name) : null;
            pin.address = branch.address != null ? URLDecoder.decode(branch.address) : null;
            pin.latitude = branch.latitude;
            pin.longitude = branch.longitude;
            pin.pin = branch.mapPin != null ? URLDecoder.decode(branch.mapPin) : null;
            pins.add(pin);

            // Created on the main thread, so runnables posted from the bridge thread run there.
            handler = new Handler();
            mapView.getSettings().setJavaScriptEnabled(true);
            // The bridge is registered before loadUrl so the page's scripts can call it while
            // loading.
            mapView.addJavascriptInterface(new MapJsInterface(), "android");
            mapView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    logEvent("onPageStart: " + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    logEvent("onPageFinished: " + url);

                    super.onPageFinished(view, url);
                    if(progressDialog2 != null) progressDialog2.dismiss();
                    // Warns that no location is known when getLocation() is null or its latitude
                    // equals 9999, the same value the bridge returns without a location.
                    if (getLocation() == null || getLocation().getLatitude() == 9999) {
                        Toast.makeText(GoogleMapActivity.this, getString(R.string.noGPSLocation), Toast.LENGTH_LONG).show();
                    }
                }
            });
            mapView.loadUrl("file:///android_asset/map_GoogleMapActivity.html");
            // Shown right after loadUrl starts; onPageFinished or onDestroy dismisses it.
            progressDialog2 = ProgressDialog.show(GoogleMapActivity.this, getString(R.string.loading), getString(R.string.loading));
            // main title of Action Bar

            setActionBarTitle(getString(R.string.locationText));
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is destroyed avoids a
        // leaked-window error.
        if (progressDialog2 != null && progressDialog2.isShowing())
            progressDialog2.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume(){
        // The screen detail is the category id, which is null if the extra was absent.
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenName("Branch Map")
                .setScreenDetail(catId)
                .send();

        super.onResume();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
