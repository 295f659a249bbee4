/*
 * Hosts the app's main screen: a sliding side menu behind a main frame whose fragment is swapped
 * by page index, with the action bar's menu rebuilt to match the current fragment. On creation it
 * registers the device token, then loads catalogue data through a chain of requests. The chain
 * fetches shop categories, cuisines, dishes, shop regions, shop keywords and restaurant keywords,
 * and each listener starts the next request only on success. Results go into the shared Settings
 * singleton (categorys, shopRegions, shopKeywords, restKeywords). The last listener sets
 * completeLoading, refreshes the home fragment and hides the loading view.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.dravora.LoadingView;
import com.solrovel.Category;
import com.solrovel.LandingCategory;
import com.solrovel.Option;
import com.solrovel.networkpackage.GetCatListData;
import com.solrovel.networkpackage.GetKeywordData;
import com.solrovel.networkpackage.GetShopRegionListData;
import com.solrovel.networkpackage.SendDeviceTokenForPushData;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends BaseSlidingActivity {

	/**
	 * Pages that setFrontFragment can show; each value maps to one fragment class and one
	 * analytics event name.
	 */
	public enum PageIndex {
		Home_Page, My_Favourite_Page, Data_Usage_Page, Scan_Barcode_Page, LBS_Promotion_Page, Weather_Forecast, Useful_Information, Language_Page, AboutUs_Page
	};
	
	/**
	 * Replaced by a fresh instance whenever Home is shown, so the refresh at the end of the
	 * loading chain reaches the fragment that is actually displayed.
	 */
	private MainMenuFragment mainMenuFragment;
	public LeftMenuFragment leftMenuFragment;
	private UserProfileFragment userProfileFragment;
	private MyFavouriteFragment myFavouriteFragment;
	
	public ProgressDialog pd;
	
    boolean firstInit = true;
    /**
     * False while the loading chain runs and true once the final keyword response arrives;
     * sendNetworkRequest checks it so the chain is not restarted after a full load.
     */
    public boolean completeLoading;

	private String eventShopID = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The inherited quited flag gates all setup; when it is set, no layout, fragments or
		// requests are created here.
		if(!quited){
			adcode1x="talvaro_android_popup_launch";
			adcode2x="talvaro_android_popup_launch_2x";
			adcode3x="talvaro_android_popup_launch_3x";
			// Registration passes a null listener, so its response is never read and a failure
			// does not affect the rest of the setup.
			NetworkSetting.sendRequest(new SendDeviceTokenForPushData(Settings.getInstance().user.user_id, 1, Settings.getInstance().regId),
		    		"http://apps1.backend.example/cms/index.php?r=api/sendDeviceTokenForPush", MainMenuActivity.this, null);	
		    completeLoading = false;
		    // Clears the old category tree so nothing reads stale data before iniCategory builds a
		    // new one.
		    Settings.getInstance().categorys = null;
		    
		    // The order matters: the behind view must exist before its frame is filled, and
		    // initFragment must run before initSlidingMenu because setBehindFragment places
		    // leftMenuFragment.
		    setBehindContentView(R.layout.menu_frame);
	        setContentView(R.layout.activity_main);
	        initFragment();
	        Settings.setActionBar(getSupportActionBar(), "", true, false, R.drawable.image_dummy);
	        initSlidingMenu();
	        // The loading view stays up until the last keyword response hides it; iniCategory
	        // shows it again.
	        LoadingView.showLoading(this);
	        setHeader();
	        
	        // The favourites list is loaded before the requests start, independent of the category
	        // chain.
	        Settings.getInstance().loadFavouriteList();
	        sendNetworkRequest();    
	        
	        eventShopID = Settings.getInstance().eventShopID;
		}
	}
	
	/**
	 * The menu is cleared and inflated again on each call, so it follows whichever fragment is in
	 * main_frame. If the promotion list is empty and the shop-list menu has more than one item,
	 * the first item is hidden. For example, with 0 promotions and 2 menu items, item 0 is hidden.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_frame);
		
		if (f instanceof PromotionFragment) {
			getSupportMenuInflater().inflate(R.menu.shoplist, menu);
			if(((PromotionFragment)f).promotionList.size()<1 && menu.size()>1){
				menu.getItem(0).setVisible(false);
			}
		} else {
			getSupportMenuInflater().inflate(R.menu.main, menu);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
    
	@SuppressLint("InflateParams")
	public void setHeader(){
    	getSupportActionBar().setDisplayShowCustomEnabled(true);
    	View header = getLayoutInflater().inflate(R.layout.actionbar_header, null);
    	getSupportActionBar().setCustomView(header);
    	
    	header.findViewById(R.id.toAboutUsBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFrontFragment(PageIndex.AboutUs_Page);
			}
		});
    	
    	((TextView)header.findViewById(R.id.actionBarTitle)).setVisibility(View.GONE);
	}
	
	@SuppressLint("InflateParams")
	public void setHeader(String title){
    	getSupportActionBar().setDisplayShowCustomEnabled(true);
    	View header = getLayoutInflater().inflate(R.layout.actionbar_header, null);
    	
    	ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
    	getSupportActionBar().setCustomView(header, layout);
    	
    	header.findViewById(R.id.toAboutUsBtn).setVisibility(View.GONE);
    	((TextView)header.findViewById(R.id.actionBarTitle)).setVisibility(View.VISIBLE);
    	((TextView)header.findViewById(R.id.actionBarTitle)).setText(title);
	}
	
    /**
     * Starts the loading chain only when it has not finished; a call after completeLoading becomes
     * true does nothing.
     */
    public void sendNetworkRequest(){
    	if(!completeLoading){
    		iniCategory();
    	}
    }
    
	/**
	 * Swipes on the front view do not open the menu (TOUCHMODE_NONE); it opens only through the
	 * home button, which onOptionsItemSelected routes to toggle().
	 */
	public void initSlidingMenu() {
		setSlidingActionBarEnabled(true);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The static push flag is consumed here: it is reset to false so that only this creation
		// opens the promotion page and later ones start at Home.
		if(!Settings.isPush)
			setFrontFragment(PageIndex.Home_Page);
		else{
			Settings.isPush = false;
			setFrontFragment(PageIndex.LBS_Promotion_Page);
		}
		setBehindFragment();
	}

	/**
	 * Each branch logs an analytics event carrying the user id, then replaces main_frame. Home,
	 * Favourite, Data Usage and Language skip the replace when the current fragment already has
	 * that class. Scan, promotion, weather, useful-information and about-us pages are always
	 * rebuilt, so selecting About Us twice creates a second fresh fragment.
	 */
	public void setFrontFragment(PageIndex pageIndex) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_frame);
		
		if(pageIndex == PageIndex.Home_Page){
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", Settings.getInstance().user.user_id + "");
			FlurryAgent.logEvent("Side Menu - Landing", params);
			
			if(!(f instanceof MainMenuFragment)){
				// Reassigning the field keeps the later refreshCategoryList call pointed at the
				// shown instance.
				mainMenuFragment = new MainMenuFragment();
				if(firstInit){
					firstInit = false;
				}
				FragmentTransaction t = null;
				t = getSupportFragmentManager().beginTransaction();
				t.replace(R.id.main_frame, mainMenuFragment);
				t.commit();
			}
			
		}
		else if(pageIndex == PageIndex.My_Favourite_Page){
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", Settings.getInstance().user.user_id + "");
			FlurryAgent.logEvent("Side Menu - Favourite", params);
			
			if(!(f instanceof MyFavouriteFragment)){
				myFavouriteFragment = new MyFavouriteFragment();
				FragmentTransaction t = null;
				t = getSupportFragmentManager().beginTransaction();
				t.replace(R.id.main_frame, myFavouriteFragment);
				t.commit();
			}
		}
		else if(pageIndex == PageIndex.Data_Usage_Page){
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", Settings.getInstance().user.user_id + "");
			FlurryAgent.logEvent("Side Menu - Data Usage", params);
			
			// The Data Usage page is backed by UserProfileFragment.
			if(!(f instanceof UserProfileFragment)){
				userProfileFragment = new UserProfileFragment();
				FragmentTransaction t = null;
				t = getSupportFragmentManager().beginTransaction();
				t.replace(R.id.main_frame, userProfileFragment);
				t.commit();
			}
		}
		else if(pageIndex == PageIndex.Scan_Barcode_Page){
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", Settings.getInstance().user.user_id + "");
			FlurryAgent.logEvent("Side Menu - Renew Sim Card", params);
			
			ScanQRCodeFragment scanFragment = new ScanQRCodeFragment();
			FragmentTransaction t = null;
			t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.main_frame, scanFragment);
			t.commit();
		}
		else if(pageIndex == PageIndex.LBS_Promotion_Page){
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", Settings.getInstance().user.user_id + "");
			FlurryAgent.logEvent("Side Menu - LBS Promotion", params);
			
			PromotionFragment promotionFragment = new PromotionFragment();
			FragmentTransaction t = null;
			t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.main_frame, promotionFragment);
			t.commit();
		}
		else if(pageIndex == PageIndex.Weather_Forecast){
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", Settings.getInstance().user.user_id + "");
			FlurryAgent.logEvent("Side Menu - Weather Forecast", params);
			
			WeatherFragment weatherFragment = new WeatherFragment();
			FragmentTransaction t = null;
			t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.main_frame, weatherFragment);
			t.commit();
		}
		else if(pageIndex == PageIndex.Useful_Information){
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", Settings.getInstance().user.user_id + "");
			FlurryAgent.logEvent("Side Menu - Useful Phone", params);
			
			UsefulInformationFragment usefulInformationFragement = new UsefulInformationFragment();
			FragmentTransaction t = null;
			t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.main_frame, usefulInformationFragement);
			t.commit();
		}
		else if(pageIndex == PageIndex.Language_Page){
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", Settings.getInstance().user.user_id + "");
			FlurryAgent.logEvent("Side Menu - Language", params);
			
			if(!(f instanceof LanguageFragment)){
				LanguageFragment languageFragment = new LanguageFragment();
				FragmentTransaction t = null;
				t = getSupportFragmentManager().beginTransaction();
				t.replace(R.id.main_frame, languageFragment);
				t.commit();
			}
		}
		else if(pageIndex == PageIndex.AboutUs_Page){
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", Settings.getInstance().user.user_id + "");
			FlurryAgent.logEvent("Side Menu - About Us", params);
			
			AboutUsFragment aboutUsFragment = new AboutUsFragment();
			FragmentTransaction t = null;
			t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.main_frame, aboutUsFragment);
			t.commit();
		}
		
		/* rebuild the options menu shortly after switching the front fragment */
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
		                invalidateOptionsMenu();
	                }
	            });
        }}, 100);
	}

	/**
	 * Requires leftMenuFragment to have been created by initFragment; a null field would be passed
	 * straight to replace.
	 */
	public void setBehindFragment(){
		FragmentTransaction t = null;
		t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.left_menu_frame, leftMenuFragment);
		t.commit();
	}
	
	private void initFragment(){
		mainMenuFragment = new MainMenuFragment();
		leftMenuFragment = new LeftMenuFragment();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	int id = item.getItemId();
        if(id == R.id.action_search){
        	Intent intent = new Intent(this, SearchShopsActivity.class);			
			startActivity(intent);
        }
        else if (id == android.R.id.home) {
        	toggle();
        }
        else if(id == R.id.action_list_loation){
        	// The cast relies on this item existing only in the shop-list menu, which
        	// onPrepareOptionsMenu inflates only while a PromotionFragment is in main_frame.
        	PromotionFragment promotionFragment = (PromotionFragment)getSupportFragmentManager().findFragmentById(R.id.main_frame);
        	// actionType holds an ordinal and flips between LIST and MAP. Going from LIST shows
        	// the map and sets the list icon, so the icon always offers the other view.
        	if (promotionFragment.actionType == PromotionFragment.ActionType.LIST
					.ordinal()) {
				promotionFragment.actionType = PromotionFragment.ActionType.MAP
						.ordinal();
				promotionFragment.showMapAction(null);
				item.setIcon(R.drawable.icon_actionbar_list);
			} else if (promotionFragment.actionType == PromotionFragment.ActionType.MAP
					.ordinal()) {
				promotionFragment.actionType = PromotionFragment.ActionType.LIST
						.ordinal();
				promotionFragment.showListAction(null);
				item.setIcon(R.drawable.icon_actionbar_location);
			}
        }
        else {
        	result = super.onOptionsItemSelected(item);
        }
        
    	return result;
    }
	
	/**
	 * Builds the two root categories: index 0 is shops with id 0, index 1 is restaurants with id
	 * 1, both at level 0 with parent -1. Later listeners depend on these positions and ids when
	 * they attach children.
	 */
	public void iniCategory(){
		Settings.getInstance().categorys = new ArrayList<Category>();
		Settings.getInstance().categorys.add(new Category(0, getString(R.string.shop_en), getString(R.string.shop_zhtw), getString(R.string.shop_zhcn), 0, -1, 0));
		Settings.getInstance().categorys.add(new Category(1, getString(R.string.restaurant_en), getString(R.string.restaurant_zhtw), getString(R.string.restaurant_zhcn), 0, -1, 1));
		
		GetCatListData data = new GetCatListData(1);
		LoadingView.showLoading(this);
    	NetworkSetting.sendRequest(data, "http://apps1.backend.example/cms/index.php?r=api/getShopCategoryList", MainMenuActivity.this, new GetLevel1ShopCatsResponseListener());
	}
	
	/**
	 * First step of the chain: shop subcategories go under root id 0, then the cuisine request is
	 * sent.
	 */
	public class GetLevel1ShopCatsResponseListener implements NetworkResponseListener{
		@Override
        public void response(String response) {
            JSONObject jsonObj;
            boolean success;
			try {
				jsonObj = new JSONObject(response);
				success = jsonObj.getBoolean("success");
				// When success is false, the server's errorMessage is handed to errorHandle and no
				// further request is sent, so completeLoading stays false.
				if(success){
				    JSONArray cats = jsonObj.getJSONArray("cats");
					parseCatLevel1(0, cats);
					GetCatListData data = new GetCatListData(1);
			    	NetworkSetting.sendRequest(data, "http://apps1.backend.example/cms/index.php?r=api/getCuisineList", MainMenuActivity.this, new GetLevel1RestCatsResponseListener());
				}
				else {
					JSONObject errorMessage = jsonObj.getJSONObject("errorMessage");
					NetworkSetting.errorHandle(MainMenuActivity.this, errorMessage);
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
				errorDialog(1);
			}
		}

		@Override
		public void error(String error) {
			errorDialog(0);
		}
	}
	
	/**
	 * Second step: cuisines go under root id 1, then the dish request is sent with level argument
	 * 2.
	 */
	public class GetLevel1RestCatsResponseListener implements NetworkResponseListener{
		@Override
        public void response(String response) {
            JSONObject jsonObj;
            boolean success;
			try {
				jsonObj = new JSONObject(response);
				success = jsonObj.getBoolean("success");
				if(success){
				    JSONArray cats = jsonObj.getJSONArray("cats");
					parseCatLevel1(1, cats);
					GetCatListData data = new GetCatListData(2);
                    NetworkSetting.sendRequest(data, "http://apps1.backend.example/cms/index.php?r=api/getDishList", MainMenuActivity.this, new GetLevel2CatsResponseListener());
				}
				else {				
					JSONObject errorMessage = jsonObj.getJSONObject("errorMessage");
					NetworkSetting.errorHandle(MainMenuActivity.this, errorMessage);
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
				errorDialog(1);
			}
		}
		
		@Override
		public void error(String error) {
			errorDialog(0);
		}
	}
	
	/**
	 * Converts each entry into a level-1 LandingCategory and attaches it to the root whose id
	 * equals parent_id. Each field is read with get*, so a missing key throws JSONException. That
	 * exception is caught here, not by the caller, so entries before the bad one stay attached and
	 * the caller still sends its next request.
	 */
	public void parseCatLevel1(int parent_id, JSONArray cats){
		try {
			int level = 1;
			for(int i=0;i<cats.length();i++){
				JSONObject obj = (JSONObject)cats.getJSONObject(i);
				int cat_id = obj.getInt("cat_id");
				String name_en = obj.getString("name_en");
				String name_zhtw = obj.getString("name_zhtw");
				String name_zhcn = obj.getString("name_zhcn");	
				String small_thumbnail = obj.getString("image_small");	
				String large_thumbnail = obj.getString("image_big");
				int landingOrder = obj.getInt("landing_page_order");
				int order = obj.getInt("order");
				int icon = obj.getInt("icon");
				
				// An optional new_icon key overrides icon. For example, {"icon":3,"new_icon":7}
				// stores 7, and without new_icon it stores 3.
				Iterator<String> iter = obj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					if (key.equals("new_icon")) {
						icon = obj.getInt("new_icon");
						break;
					}
				}

				LandingCategory cat = new LandingCategory(cat_id, name_en, name_zhtw, name_zhcn, level, parent_id, order, small_thumbnail, large_thumbnail, landingOrder, icon);
				// The parent is fetched through getCatByLevelAndID with parent_id and level 0, so
				// this works only for the roots created in iniCategory.
				Category parent = Settings.getInstance().getCatByLevelAndID(parent_id, 0, parent_id);
				parent.childs.add(cat); 
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
			errorDialog(1);
		}
	}

	/**
	 * Third step: each dish is a level-2 Category whose parent is found by parent_id at level 1
	 * under the restaurant root (categorys index 1). A JSONException stops the loop and the region
	 * request.
	 */
	public class GetLevel2CatsResponseListener implements NetworkResponseListener {
		@Override
		public void response(String response) {
			JSONObject jsonObj;
			boolean success;
			try {
				jsonObj = new JSONObject(response);
				success = jsonObj.getBoolean("success");
				if (success) {
					int level = 2;
					JSONArray cats = jsonObj.getJSONArray("cats");
					for (int i = 0; i < cats.length(); i++) {
						JSONObject obj = (JSONObject) cats.getJSONObject(i);
						int cat_id = obj.getInt("cat_id");
						String name_en = obj.getString("name_en");
						String name_zhtw = obj.getString("name_zhtw");
						String name_zhcn = obj.getString("name_zhcn");
						int parent_id = obj.getInt("parent_id");
						int order = obj.getInt("order");

						Category cat = new Category(cat_id, name_en, name_zhtw, name_zhcn, level, parent_id, order);
						Category parent = Settings.getInstance().getCatByLevelAndID(Settings.getInstance().categorys.get(1).cat_id, 1, parent_id);
						parent.childs.add(cat);
					}
					
					GetShopRegionListData data = new GetShopRegionListData();
					NetworkSetting.sendRequest(data,
							"http://apps1.backend.example/cms/index.php?r=api/getShopRegionList", MainMenuActivity.this, new GetShopRegionsResponseListener());
					
				} else {
					JSONObject errorMessage = jsonObj
							.getJSONObject("errorMessage");
					NetworkSetting.errorHandle(MainMenuActivity.this, errorMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorDialog(1);
			}
		}

		@Override
		public void error(String error) {
			errorDialog(0);
		}
	}
	
	/**
	 * Fourth step: shopRegions is replaced by a new list holding one option per region, in
	 * response order, then the shop keyword request (type 0) is sent.
	 */
	public class GetShopRegionsResponseListener implements NetworkResponseListener{
		@Override
        public void response(String response) {
            JSONObject jsonObj;
            boolean success;
			try {
				jsonObj = new JSONObject(response);
				success = jsonObj.getBoolean("success");
				if(success){
				    JSONArray regions = jsonObj.getJSONArray("regions");
				    Settings.getInstance().shopRegions = new ArrayList<Option>();	
				    for(int i = 0;  i<regions.length();i++){
				    	JSONObject obj = (JSONObject)regions.get(i); 
				    	int region_id = obj.getInt("shop_region_id"); 
				    	String name_en = obj.getString("name_en"); 
				    	String name_zhtw = obj.getString("name_zhtw"); 
				    	String name_zhcn = obj.getString("name_zhcn"); 
				    	Option option = new Option(region_id, name_en, name_zhtw, name_zhcn);
				    	Settings.getInstance().shopRegions.add(option); 
				    }
				    GetKeywordData data = new GetKeywordData(0);
			    	NetworkSetting.sendRequest(data, "http://apps1.backend.example/cms/index.php?r=api/getKeyword", MainMenuActivity.this, new GetKeyword0ResponseListener());
				}
				else {
					JSONObject errorMessage = jsonObj.getJSONObject("errorMessage");
					NetworkSetting.errorHandle(MainMenuActivity.this, errorMessage);
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
				errorDialog(1);
			}
		}
		
		@Override
        public void error(String error) {
			errorDialog(0);
        }
	}
	
	/**
	 * Fifth step: shopKeywords is replaced by an array sized to the response, then the restaurant
	 * keyword request (type 1) is sent.
	 */
	public class GetKeyword0ResponseListener implements NetworkResponseListener{
		@Override
        public void response(String response) {
            JSONObject jsonObj;
            boolean success;
			try {
				jsonObj = new JSONObject(response);
				success = jsonObj.getBoolean("success");
				if(success){
				    JSONArray keywords = jsonObj.getJSONArray("keywords");
				    Settings.getInstance().shopKeywords = new String[keywords.length()];
				    for(int i = 0;  i<keywords.length();i++){
				    	Settings.getInstance().shopKeywords[i] = keywords.getString(i);
				    }
				    GetKeywordData data = new GetKeywordData(1);
			    	NetworkSetting.sendRequest(data, "http://apps1.backend.example/cms/index.php?r=api/getKeyword", MainMenuActivity.this, new GetKeyword1ResponseListener());
				}
				else {
					JSONObject errorMessage = jsonObj.getJSONObject("errorMessage");
					NetworkSetting.errorHandle(MainMenuActivity.this, errorMessage);
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
				errorDialog(1);
			}
		}
		
		@Override
        public void error(String error) {
			errorDialog(0);
        }
	}
	
	/**
	 * Final step: it fills restKeywords and ends the chain.
	 */
	public class GetKeyword1ResponseListener implements NetworkResponseListener{
		@Override
        public void response(String response) {
            JSONObject jsonObj;
            boolean success;
			try {
				jsonObj = new JSONObject(response);
				success = jsonObj.getBoolean("success");
				if(success){
				    JSONArray keywords = jsonObj.getJSONArray("keywords");
				    Settings.getInstance().restKeywords = new String[keywords.length()];
				    for(int i = 0;  i<keywords.length();i++){
				    	Settings.getInstance().restKeywords[i] = keywords.getString(i);
				    }
				}
				else {
					JSONObject errorMessage = jsonObj.getJSONObject("errorMessage");
					NetworkSetting.errorHandle(MainMenuActivity.this, errorMessage);
				}
				
				// This block sits outside the success check, so a server-reported failure here
				// still ends loading, refreshes the home list and hides the loading view. Only a
				// JSON parse error skips it.
				completeLoading = true;
				mainMenuFragment.refreshCategoryList();
				LoadingView.hideLoading();
			}
			catch (JSONException e) {
				e.printStackTrace();
				errorDialog(1);
			}
		}
		
		@Override
        public void error(String error) {
			errorDialog(0);
        }
	}
	
	public void errorDialog(final int type){
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Back does not call the superclass, so it always asks for confirmation first. The dialog
		// cannot be dismissed without a button: confirm finishes the activity, and cancel just
		// closes the dialog.
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.quit_the_app_title))
		.setCancelable(false)
		.setMessage(getString(R.string.quit_the_app_msg))
		.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainMenuActivity.this.finish();
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
		
		
	}
	
	@Override
    public void onPause() {
        // Resets the inherited ad code fields to the same values set in onCreate before the
        // superclass pause runs.
        adcode1x="talvaro_android_popup_launch";
		adcode2x="talvaro_android_popup_launch_2x";
		adcode3x="talvaro_android_popup_launch_3x";
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onStop() {
        // Ends the analytics session opened in onStart, so each visible period of the activity is
        // one session.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
}
