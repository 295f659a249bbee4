/*
 * Shows one shop on a map drawn by a local HTML page in a WebView, with a native info panel for
 * that shop. onCreateView inflates the layout and keeps the WebView and panel, which
 * onActivityCreated then needs. onActivityCreated builds a one-entry mapShops list from the shop
 * in Settings, registers the bridge, loads the page and hides the panel. The page calls the bridge
 * for the user's position, the map centre and the shop list as JSON. When the page reports a
 * chosen shop through setLocationInformation, the panel is filled with that shop's name, address,
 * logo, distance and category icon.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.dravora.LoadingView;
import com.solrovel.LandingCategory;
import com.solrovel.MapShop;
import com.solrovel.Shop;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class ShopDetailMapV3Fragment extends SherlockFragment {

	private WebView webView;
	protected ArrayList<MapShop> mapShops;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The loading indicator stays up until onPageFinished hides it.
		LoadingView.showLoading(getActivity());
		
		// Built before the page loads, because getMapShops serializes this list when the page asks
		// for it.
		setupMapShopList();
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		// The page reaches the bridge methods through a global JavaScript object with this name.
		webView.addJavascriptInterface(new JavaScriptInterface(), "android");
		
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	super.onPageFinished(view, url);
		    	
		    	LoadingView.hideLoading();
		    }
		    
		    // Any navigation from the page is opened in an external ACTION_VIEW activity;
		    // returning true stops the WebView from loading it itself.
		    @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				
		        return true;
		    }

		});


		webView.loadUrl("file:///android_asset/map2.html");
		
		// The panel stays hidden until the page reports a selected shop.
		shopLayout.setVisibility(View.INVISIBLE);
		txtName =  (TextView) shopLayout.findViewById(R.id.shopListViewName);
		txtAddress =  (TextView) shopLayout.findViewById(R.id.shopListViewAddress);
		txtDistance =  (TextView) shopLayout.findViewById(R.id.txtDistance);
		
		imgLogo = (ImageView) shopLayout.findViewById(R.id.shopListViewLogo);
		imgIcon = (ImageView) shopLayout.findViewById(R.id.shopListViewIcon);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = View.inflate(getActivity(), R.layout.google_map_v3_fragment, null);
		webView = (WebView) rootView.findViewById(R.id.webviewGoogle);
		shopLayout = rootView.findViewById(R.id.shopLayout);

		return rootView;
	}
	
	void setupMapShopList()
	{
		mapShops = new ArrayList<MapShop>();
		Shop shop = Settings.getInstance().shop;
		
		// Looks up the category at level 1 from the first two cat_ids, so the shop needs at least
		// two of them; if no category is found, icon index 0 is used for both image names.
		LandingCategory cat = (LandingCategory)Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1, shop.cat_ids[1]);
		
		String selectedImg = Settings.getInstance().getIconImgName(cat == null ? 0 : cat.icon, true, shop.is_sponsor);
		String img = Settings.getInstance().getIconImgName(cat == null ? 0 : cat.icon, false, shop.is_sponsor);
		
		// Takes longitude before latitude, in that order, plus the normal and the selected icon
		// names.
		MapShop mapShop = new MapShop(shop.shop_id, shop.cat_ids[0], img, selectedImg, shop.longitude, shop.latitude);
		
		mapShops.add(mapShop);
	}
	
	private View shopLayout;
	private TextView txtName;
	private TextView txtAddress;
	private TextView txtDistance;
	private ImageView imgLogo;
	private ImageView imgIcon;
	private Shop selectedShop;
	
	public class JavaScriptInterface {

		@JavascriptInterface
		public void setLocationInformation(final int shop_id, final int cat_id)
		{
            Handler handler = new Handler();
            // JavaScript calls arrive off the UI thread, so the work runs on the UI thread after
            // 200 ms; if the fragment has no activity by then, nothing happens.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                	Activity activity = getActivity();
                	if(activity == null)
                		return;
                	activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The panel is shown before the id check, so a non-matching id leaves
							// it visible with its earlier content.
							shopLayout.setVisibility(View.VISIBLE);
							
							Shop shop = Settings.getInstance().shop;
							 
							if(shop.shop_id == shop_id && shop.cat_ids[0] == cat_id)
							{
								selectedShop = Settings.getInstance().shop;
								
								// Tapping the panel opens ShopDetailActivity with the shop id and
								// the first category id as root_cat.
								shopLayout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
										
										Bundle b = new Bundle();
										b.putInt("shop_id", selectedShop.shop_id);
										b.putInt("root_cat", selectedShop.cat_ids[0]);
										
										intent.putExtras(b);
										
										startActivity(intent);
									}
								});
								
								// The language ordinal indexes the per-language name and address
								// arrays.
								int lang = Settings.getInstance().currentLanguage.ordinal();
								
								txtName.setText(shop.name[lang]);
								txtAddress.setText(shop.address[lang]);
								
								// A thumbnail longer than 10 characters is loaded as an image;
								// anything shorter shows the bundled placeholder.
								if(shop.thumbnail.length() > 10)
								{
									ImageLoader.getInstance().displayImage(shop.thumbnail, imgLogo);
								}
								else
								{
									imgLogo.setImageResource(R.drawable.test_shop01);
								}
								
								Location currentLocation = GPSLocationManager.getInstance().getLastLocation();
								
			    				float distance;
			    				
			    				// A latitude or longitude of exactly 0 counts as no fix, and the
			    				// distance text is cleared.
			    				if(currentLocation != null && currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0)
			    				{
			    					double lat2, long2;
				    				lat2 = shop.latitude;
				    				long2 = shop.longitude;
				    				
				    				Location shopLocation = new Location("");
				    				shopLocation.setLatitude(lat2);
				    				shopLocation.setLongitude(long2);
				    				
				    				distance = currentLocation.distanceTo(shopLocation);
				    				
				    				// Truncated, not rounded: 2500 m shows "2km", exactly 1000 m
				    				// shows "1000m", 999.7 m shows "999m".
				    				if(distance > 1000)
				    					txtDistance.setText((int)(distance/1000) + "km");
				    				else
				    					txtDistance.setText((int)distance + "m");
			    				}
			    				else
			    					txtDistance.setText("");
			    				
			    				LandingCategory cat = (LandingCategory)Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1, shop.cat_ids[1]);
			    				
			    				// Without a category the icon view keeps whatever image it had.
			    				if(cat != null)
			    				{
			    					int iconRes = Settings.getInstance().getIconRes(cat.icon, Settings.IconType.LIST_ICON);
									
									imgIcon.setImageResource(iconRes);
			    				}
							}
						}
					});
                }
            }, 200);
		}
		
		@JavascriptInterface
		public double getLatitude()
		{
			Location currentLocation = null;
			currentLocation = GPSLocationManager.getInstance().getLastLocation();
			
			// Returns 0 when there is no last location, the same value the distance code treats as
			// no fix.
			if(currentLocation == null)
				return 0;
			
			return currentLocation.getLatitude();
		}
		
		@JavascriptInterface
		public double getLongitude()
		{
			Location currentLocation = null;
			currentLocation = GPSLocationManager.getInstance().getLastLocation();
			
			if(currentLocation == null)
				return 0;
			
			return currentLocation.getLongitude();
		}
		
		@JavascriptInterface
		public double getCenterLatitude()
		{
			// The map is centred on the shop held in Settings.
			Shop shop = Settings.getInstance().shop;
			
			return shop.latitude;
		}
		
		@JavascriptInterface
		public double getCenterLongitude()
		{
			Shop shop = Settings.getInstance().shop;
			
			return shop.longitude;
		}
		
		@JavascriptInterface
		public String getMapShops()
		{
			// Gson turns mapShops into a JSON array whose keys are MapShop's field names.
			Gson gson = new Gson();
			String shopsInJason = gson.toJson(mapShops);

			return shopsInJason;
		}
	}
}
