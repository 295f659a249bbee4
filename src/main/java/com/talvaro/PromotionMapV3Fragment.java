/*
 * Shows promotion shops on a map drawn by a local HTML page inside a WebView, and fills a shop
 * panel when the page reports a chosen shop. onCreateView finds the WebView and the panel.
 * onActivityCreated then flattens promotionFragment's promotions into promotionShopMap and
 * mapShops and loads the asset page. The page pulls the shop markers and the last known location
 * through JavaScriptInterface, exposed as "android". When the page calls setLocationInformation,
 * the panel is filled with the matched shop's data, and a tap on it opens PromotionDetailActivity
 * for that promotion.
 */
package com.talvaro;

import android.annotation.SuppressLint;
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
import com.solrovel.Promotion;
import com.solrovel.Shop;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class PromotionMapV3Fragment extends SherlockFragment {
	private WebView webView;
	private View shopLayout;
	
	class PromotionShop {
		public Promotion promotion;
		public Shop shop;
	}

	/**
	 * Must be set before onActivityCreated, which reads its promotionList through
	 * setupMapShopList.
	 */
	public PromotionFragment promotionFragment;
	private ArrayList<Promotion> promotionList;
	/**
	 * A list despite its name, with one entry per promotion and shop pair, searched linearly by
	 * setLocationInformation.
	 */
	private ArrayList<PromotionShop> promotionShopMap;
	
	/**
	 * Read when the panel is tapped, so it holds the promotion matched most recently.
	 */
	private Promotion selectedPromotion;
	private TextView txtName;
	private TextView txtAddress;
	private TextView txtDistance;
	private ImageView imgLogo;
	private ImageView imgIcon;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hidden again in onPageFinished.
		LoadingView.showLoading(getActivity());
		setupMapShopList();
		
		// JavaScript is needed for the page's script and its calls to the "android" object.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(), "android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LoadingView.hideLoading();	
			}

			// Any link the page follows is handed to an external app through ACTION_VIEW, and
			// returning true keeps the WebView on the map page.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
		});
		webView.loadUrl("file:///android_asset/map2.html");

		// INVISIBLE rather than GONE keeps the panel's space in the layout while no shop is
		// chosen.
		shopLayout.setVisibility(View.INVISIBLE);
		txtName = (TextView) shopLayout.findViewById(R.id.shopListViewName);
		txtAddress = (TextView) shopLayout.findViewById(R.id.shopListViewAddress);
		txtDistance = (TextView) shopLayout.findViewById(R.id.txtDistance);
		imgLogo = (ImageView) shopLayout.findViewById(R.id.shopListViewLogo);
		imgIcon = (ImageView) shopLayout.findViewById(R.id.shopListViewIcon);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// webView and shopLayout must be found here, because onActivityCreated uses them right
		// after.
		View view = View.inflate(getActivity(), R.layout.google_map_v3_fragment, null);
		
		webView = (WebView) view.findViewById(R.id.webviewGoogle);
		shopLayout = view.findViewById(R.id.shopLayout);
		return view;
	}

	/**
	 * Both lists grow in step, so index i of mapShops and promotionShopMap describe the same pair,
	 * and a shop in two promotions appears twice.
	 */
	void setupMapShopList() {
		promotionList = promotionFragment.promotionList;
		mapShops = new ArrayList<MapShop>();
		promotionShopMap = new ArrayList<PromotionShop>();
		// setup list map shop
		for (int i = 0; i < promotionList.size(); i++) {
			Promotion promotion = promotionList.get(i);
			for (int j = 0; j < promotion.shops.size(); j++) {
				Shop shop = promotion.shops.get(j);
				PromotionShop promotionShop = new PromotionShop();
				promotionShop.promotion = promotion;
				promotionShop.shop = shop;
				promotionShopMap.add(promotionShop);
				LandingCategory cat = (LandingCategory) Settings.getInstance()
						.getCatByLevelAndID(shop.cat_ids[0], 1, shop.cat_ids[1]);
				// No matching category gets the default marker (icon 0).
				int icon = cat == null ? 0 : cat.icon;
				// The page receives both the selected and the normal image names, so it can swap a
				// marker's look itself.
				String selectedImg = Settings.getInstance().getIconImgName(icon, true, shop.is_sponsor);
				String img = Settings.getInstance().getIconImgName(icon, false, shop.is_sponsor);
				// MapShop takes longitude before latitude here.
				MapShop mapShop = new MapShop(shop.shop_id, shop.cat_ids[0],
						img, selectedImg,
						shop.longitude, shop.latitude);
				mapShops.add(mapShop);
			}
		}
	}

	/**
	 * Serialized in full on every getMapShops call.
	 */
	protected ArrayList<MapShop> mapShops;
	/**
	 * The WebView calls these methods from its own background thread, not the UI thread.
	 */
	public class JavaScriptInterface {	
		  @JavascriptInterface
		  public String getMapShops() {
			  Gson gson = new Gson();
			  String json = gson.toJson(mapShops);
			  return json;  	  
		  }
		  
		  @JavascriptInterface
		  public double getCenterLatitude() {
			  // The centre getters and the plain position getters return the same last known fix.
			  Location location = GPSLocationManager.getInstance().getLastLocation();
			  return location.getLatitude();  	  
		  }
		  
		  @JavascriptInterface
		  public double getCenterLongitude() {
			  Location location = GPSLocationManager.getInstance().getLastLocation();
			  return location.getLongitude();  	  
		  }
		  
		  @JavascriptInterface
		  public double getLatitude() {
			  Location location = GPSLocationManager.getInstance().getLastLocation();
			  return location.getLatitude();  	  
		  }
		  
		  @JavascriptInterface
		  public double getLongitude() {
			  Location location = GPSLocationManager.getInstance().getLastLocation();
			  return location.getLongitude();  	  
		  }
		  
		  @JavascriptInterface
		  public void setLocationInformation(final int shop_id, final int cat_id) {
			  // The update runs 200 ms later and then on the UI thread, since views may only be
			  // changed there; the activity check skips it if the fragment was detached in the
			  // meantime.
			  new Handler().postDelayed(new Runnable() {
		          @Override
		          public void run() {
		        	  if (getActivity() == null) {
		        		  return;
		        	  }
		        	  getActivity().runOnUiThread(new Runnable() {
		                  @Override
		                  public void run() {
		            		  shopLayout.setVisibility(View.VISIBLE);
		            		  for (int i = 0; i < promotionShopMap.size(); i++) {
		          				Shop shop = promotionShopMap.get(i).shop;
		          				// A match needs both the shop id and the first category id that
		          				// the page sent. If several entries match, the last one sets
		          				// selectedPromotion and the texts; if none match, the panel shows
		          				// whatever it held before.
		          				if(shop.shop_id == shop_id && shop.cat_ids[0] == cat_id) {		          					
		          					selectedPromotion = promotionShopMap.get(i).promotion;
		          			    	shopLayout.setOnClickListener(new View.OnClickListener() {
		          						@Override
		          						public void onClick(View v) {
		          			    			Intent intent = new Intent(getActivity(), PromotionDetailActivity.class);
		          			    			Bundle b = new Bundle();
		          			    			b.putInt("promotion_id", selectedPromotion.promotion_id);
		          			    			b.putInt("root_cat", selectedPromotion.cat_id_0);
		          			    			intent.putExtras(b);
		          			    	    	startActivity(intent);
		          						}
		          			    	});
		          					
		          					int lang = Settings.getInstance().currentLanguage.ordinal();
		          					txtName.setText(shop.name[lang]);
		          					txtAddress.setText(shop.address[lang]);

		          			    	//  shop logo
		          			    	if (shop.thumbnail.length() > 10) {
		          			    		ImageLoader.getInstance().displayImage(shop.thumbnail, imgLogo);
		          			    	} else {
		          			    		imgLogo.setImageResource(R.drawable.test_shop01);
		          			    	}
		          			    	
		          					Location location = GPSLocationManager.getInstance().getLastLocation();
		          					// A fix at exactly latitude 0 or longitude 0 counts as no fix
		          					// and leaves the distance blank.
		          					if(location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
		          						double lat2 = shop.latitude, long2 = shop.longitude;
		          						Location loc = new Location("");
		          						loc.setLatitude(lat2);
		          						loc.setLongitude(long2);
		          						float distance =  location.distanceTo(loc); 
		          						// Uses the same truncation as the native map: 999.6
		          						// becomes "999m" and 1500 becomes "1km".
		          						if (distance > 1000) {
		          							txtDistance.setText((int)(distance / 1000) + "km");	
		          						} else {
		          							txtDistance.setText((int)distance + "m");
		          						}
		          					} else {
		          						txtDistance.setText("");
		          					}

		          			    	LandingCategory cat = (LandingCategory) Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1, shop.cat_ids[1]);
		          			    	if (cat != null) {
		          			    		// When no category matches, imgIcon keeps the icon of the
		          			    		// previously shown shop.
		          			    		int iconRes = Settings.getInstance().getIconRes(cat.icon, Settings.IconType.LIST_ICON);
		          			    		imgIcon.setImageResource(iconRes);
		          			    	}
		          					
		          				}	
		          			}
		                  }
		              });
		          }
			   }, 200);
		  }
	}
}
