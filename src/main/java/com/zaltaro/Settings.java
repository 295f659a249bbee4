/*
 * Holds app-wide state in one lazily created singleton: display heights scaled to the screen, the
 * chosen language, the logged-in user and registration id kept in SharedPreferences, an in-memory
 * favourite list, category lookup and icon resources. getInstance builds the object and runs init,
 * which fills the locale table and icon list and starts an empty favourite list. The caller must
 * assign the context field before any method that reads preferences or resources. requestSetting
 * sends a network request whose reply arrives through the NetworkResponseListener callbacks and
 * updates the location reporting interval. Activation dates stored in preferences feed the expiry
 * checks at the end.
 */
package com.zaltaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.ActionBar;
import com.talvaro.R;
import com.brasatix.FavouriteDataSource;
import com.solrovel.Category;
import com.solrovel.Favourite;
import com.solrovel.Icon;
import com.solrovel.Option;
import com.solrovel.Shop;
import com.solrovel.User;
import com.solrovel.networkpackage.BaseData;
import com.solrovel.networkpackage.GetShopUnderCatData;
import com.solrovel.networkpackage.RegistrationData;
import com.solrovel.networkpackage.SearchShopData;
import com.solrovel.networkpackage.SearchShopNearByData;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.zaltaro.util.TalvaRoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class Settings implements NetworkResponseListener {

	// Created on the first getInstance call; stays null until then.
	public static Settings instance = null;
	
	
	public static final String staging_server = "http://192.168.1.113";
	public static final String production_server = "http://apps1.example";
	public static final String testing_server = "http://192.168.1.31";

	// One preferences file holds every key written here: login flag, user fields, regId, language
	// index, the language-checked flag and the activation date.
	public static final String PREFS_NAME = "ISIMPREFS";
	public static final int maxCatLevel = 3;
	public static boolean logined = false;
	public static boolean isAfterRegistration = false;
	public static boolean isPush = false;
	public static final String themeColor = "#9fcf67";
	public static final int totalLang = 3;
	// Indexed by LanguageType ordinal in changeLanguage and setLanguage, so its order must match
	// EN, TC, SC. init fills it; before that it is null.
	public static Locale[] locates;
	public static String sysLanguageCode[] = {"zh_en", "zh_TW","zh_CN" };
	
	// Reference image sizes the layouts were designed for; checkBannerSizeBasedOnScreenSize scales
	// them proportionally to the real screen width.
	public static int imageDefaultWidth = 640;
	public static int bannerDefaultHeight = 200;
	public static int detailBannerDefaultHeight = 420;
	public static int sponsorDefaultHeight = 140;
	public static int shopImageDefaultHeight = 420;
	public static int landingDefaultWidth = 320;
	public static int smallLandingDefaultHeight = 224;
	public static int largeLandingDefaultHeight = 498;

	
	// Zero until checkBannerSizeBasedOnScreenSize has run with an Activity.
	public static int bannerHeight = 0;
	public static int sponsorHeight = 0;
	public static int smallLandingHeight = 0;
	public static int largeLandingHeight = 0;
	public static int shopImageHeight = 0;
	public static int detailBannerHeight = 0;

	// Loaded from and saved under the "regId" preference; empty string when nothing was stored.
	public String regId;

	public GetShopUnderCatData getShopUnderCatData;
	public SearchShopData searchShopData;
	public SearchShopNearByData searchShopNearByData;
	
	public static enum LanguageType {
		EN, TC, SC
	};

	public static enum IconType {
		LIST_ICON_SELECT, LIST_ICON, MAP_MARKER_SELECT, MAP_MARKER, MAP_SPONSOR_MARKER_SELECT, MAP_SPONSOR_MARKER
	};

	public static enum AdCodeEnum {
		POP_CATEGORY, SEARCH_SHOP, SEARCH_RESTAURANT
	};
	
	
	public String eventShopID = null;
	public ArrayList<Category> categorys = null;
	public ArrayList<Option> shopRegions = null;
	public ArrayList<Option> regions = null;
	public ArrayList<Option> educations = null;
	public ArrayList<Option> ages = null;
	public ArrayList<Option> incomes = null;
	public ArrayList<Option> budgets = null;
	public String shopKeywords[] = null; 
	public String restKeywords[] = null;
	public long advertisementLastUpdateTime = 0;
	public LanguageType currentLanguage;
	
	public Context context;
	public User user = null;
	public Shop shop = null;
	
	public ArrayList<Favourite> favourites = null;
	
	public ArrayList<Icon> icons = null;
	public RegistrationData registrationData = null;
	
	// Default of 60 seconds, replaced by the server's value in response().
	public int reportLocationInterval = (60 * 1000); // in milliseconds

	// Parses stored activation timestamps with the default locale and time zone; the second format
	// keeps only the date part for display.
	private final SimpleDateFormat SDF_ACTIVATION_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final SimpleDateFormat SDF_EXPIRY_DATE = new SimpleDateFormat("yyyy-MM-dd");

	   
	
	// Locking on the class makes creation and init happen once even if several threads call this
	// at the same time; init finishes before any caller gets the instance.
	public static Settings getInstance() {
		synchronized (Settings.class) {
			if (instance == null) {
				instance = new Settings();
				instance.init();

			}
		}
		return instance;
	}

	// Fills the static locale table and icon list and resets favourites to an empty list;
	// loadFavouriteList must run afterwards to bring in stored records.
	public void init() {

		locates = new Locale[totalLang];
		locates[0] = Locale.ENGLISH;
		locates[1] = Locale.TRADITIONAL_CHINESE;
		locates[2] = Locale.SIMPLIFIED_CHINESE;

		setupIcon();
		favourites = new ArrayList<Favourite>();
		
		
	}

	// Fire-and-forget: the reply is delivered to response() or error() on this object. Needs
	// context set first.
	public void requestSetting(){//get report request time interval
		BaseData data = new BaseData();
    	String url = production_server + "/cms/index.php?r=api/getLocationInterval";
    	NetworkSetting.sendRequest(data, url, context, this);

	}
	
//////////////////Favourite

	public boolean isInFavouriteList(int shop_id, int root_id) {
		// A favourite is keyed by the pair shop id and root category id, so the same shop under
		// two roots counts as two entries.
		boolean isFavourite = false;

		for (int i = 0; i < favourites.size(); i++) {
			if (favourites.get(i).shop_id == shop_id && favourites.get(i).cat_id_0 == root_id) {
				isFavourite = true;
				break;
			}
		}
		return isFavourite;
	}

	public void removeFavourite(int shop_id, int root_id) {
		// Removes only the first matching entry, and only from the in-memory list; nothing here
		// writes to FavouriteDataSource.
		for (int i = 0; i < favourites.size(); i++) {
			if (favourites.get(i).shop_id == shop_id && favourites.get(i).cat_id_0 == root_id) {

				favourites.remove(i);

				break;
			} 
		}
	}

	// On success the list is replaced by the stored records. If open or getAllRecord throws, the
	// previous list stays, and close is tried again so the data source is not left open.
	public void loadFavouriteList() {
		try {
			FavouriteDataSource.getInstance().open();
			favourites = FavouriteDataSource.getInstance().getAllRecord();
			FavouriteDataSource.getInstance().close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				FavouriteDataSource.getInstance().close();
			} catch (Exception closeException) {
				closeException.printStackTrace();
			}
		}

	}

///////////////////////////////////////////////////////////////////

	public void checkBannerSizeBasedOnScreenSize(Activity activity) {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Example on a 1080-pixel-wide screen: banner 200*1080/640 = 337.5, cast to 337; sponsor
		// 140*1080/640 = 236.25, cast to 236. Landing tiles use half the width: small 224*540/320
		// = 378, large 498*540/320 = 840.375, cast to 840.
		int scWidth = displaymetrics.widthPixels;
		int scHalfWidth = scWidth / 2;

		// banner size
		bannerHeight = (int) ( (float)(bannerDefaultHeight * scWidth) / imageDefaultWidth);
		sponsorHeight = (int) ( (float)(sponsorDefaultHeight * scWidth) / imageDefaultWidth);
		shopImageHeight = (int) ((float)(shopImageDefaultHeight * scWidth) / imageDefaultWidth);
		detailBannerHeight = (int) ((float)(detailBannerDefaultHeight * scWidth) / imageDefaultWidth);

		smallLandingHeight = (int) ((float)(smallLandingDefaultHeight * scHalfWidth) / landingDefaultWidth);
		largeLandingHeight = (int) ((float)(largeLandingDefaultHeight * scHalfWidth) / landingDefaultWidth);

	}
	
	public SharedPreferences getSharedPreferences(){
		 SharedPreferences settings = (context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings;
	}

	// User is rebuilt only when the stored flag says logged in; otherwise the user field keeps
	// whatever it held before, which may be null.
	public void loadSetting() { //load user object
		SharedPreferences settings = (context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Settings.logined = settings.getBoolean("logined", false);
		regId = settings.getString("regId", "");
		
		if (Settings.logined) {
			String nickname = settings.getString("nickname", "");
			String email = settings.getString("email", "");
			int user_id = settings.getInt("user_id", 0);
			String icc_id = settings.getString("icc_id", "");

			user = new User(user_id, nickname, email, icc_id);

		}

	}

	// Requires user to be non-null when logined is true. When logged out, only the flag is
	// rewritten, so earlier nickname, email, icc_id and user_id values stay in the file.
	public void saveSetting() {
		SharedPreferences settings = (context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("logined", Settings.logined);

		if (Settings.logined) {
			editor.putString("nickname", user.name);
			editor.putString("email", user.email);
			editor.putString("icc_id", user.icc_id);
			editor.putInt("user_id", user.user_id);
		}
		
		editor.putString("regId", regId);
		editor.commit();

	}
	
	// Reads the stored value rather than the user field, so it returns 0 when nothing was saved
	// and the last saved id after a logout.
	public int getUserID(){
		SharedPreferences settings = (context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int user_id = settings.getInt("user_id", 0);
		
		return user_id;
	}
	
	// Updates the in-memory user and persists all settings at once; user must not be null.
	public void setICCID(String iccid){
		user.icc_id = iccid;
		saveSetting();
	}
	
	public String getICCID(){
		return user.icc_id;
	}

	// Applies the locale to the app resources right away and stores the ordinal under "Lang" so
	// checkLanguage can restore it; relies on init having filled locates.
	public void changeLanguage(LanguageType lang) {
		currentLanguage = lang;

		Resources res = this.context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();

		conf.locale = locates[currentLanguage.ordinal()];

		res.updateConfiguration(conf, dm);

		SharedPreferences settings = (this.context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Lang", currentLanguage.ordinal());
		editor.commit();

	}

	// Re-applies currentLanguage without saving it; currentLanguage must already be set, for
	// example by checkLanguage.
	public void setLanguage() {
		Resources res = this.context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();

		conf.locale = locates[currentLanguage.ordinal()];

		res.updateConfiguration(conf, dm);
	}

	// On first run the device locale picks the language and "checkedLang" is set; later runs
	// restore the stored index, defaulting to 0, which is EN.
	public void checkLanguage() {
		SharedPreferences settings = (this.context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean checked = settings.getBoolean("checkedLang", false);

		if (checked) {
			int iLang = settings.getInt("Lang", 0);
			changeLanguage(LanguageType.values()[iLang]);
		} else {

			String lang = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();

		
			// Any language code without "zh" ends up as EN through one of the two English
			// branches.
			if (lang.contains(sysLanguageCode[0])) {	//en
				changeLanguage(LanguageType.EN);
			} else if (lang.contains("zh")) {						  //zh
				// Chinese counts as Simplified when either the language or the country code
				// contains "cn" in any case, for example language zh with country CN; every other
				// Chinese locale gets Traditional.
				if (lang.toLowerCase().contains("cn") || country.toLowerCase().contains("cn")) { //CN
					changeLanguage(LanguageType.SC);
				} else {		//TW

					changeLanguage(LanguageType.TC);
				}
			}
			else{	//en
				changeLanguage(LanguageType.EN);
			}

			SharedPreferences.Editor editor = (this.context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
			editor.putBoolean("checkedLang", true);
			editor.commit();
		}
	}

		
/*First, consider the duplicate cat_id in different root, so, check root catergory first;
 * then look at category level, if is 0, which mean to find root category by only root id, 
 * else, continue to find category by category level cat by cat.
*/
	public Category getCatByLevelAndID(int root_id, int level, int cat_id) {

		// Several roots may share the requested root id; if one returns null for a deeper level,
		// the search goes on with the next matching root. Requires categorys to be loaded.
		for(int i=0;i<categorys.size();i++){
			if(categorys.get(i).cat_id == root_id){
				if(level>0){
					Category tempCat = categorys.get(i).getCatByLevelAndID(level, cat_id);
					if(tempCat != null)
						return tempCat;
				}
				else{
					// At level 0 a hit needs cat_id equal to root_id, so asking for root 5 with
					// cat 7 returns null.
					if(categorys.get(i).cat_id == cat_id)
						return categorys.get(i);
				}
			}
		}

		return null;
	}

	public void setupIcon() {

		// Eighteen entries with icon ids 1 to 18, matching the 1 to 18 range accepted by
		// getIconImgName; the first entry is the fallback in getIconRes.
		icons = new ArrayList<Icon>();	
		icons.add(new Icon(1, R.drawable.icon_01_select, R.drawable.icon_01, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(2, R.drawable.icon_02_select, R.drawable.icon_02, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(3, R.drawable.icon_03_select, R.drawable.icon_03, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(4, R.drawable.icon_04_select, R.drawable.icon_04, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(5, R.drawable.icon_05_select, R.drawable.icon_05, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(6, R.drawable.icon_06_select, R.drawable.icon_06, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(7, R.drawable.icon_07_select, R.drawable.icon_07, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(8, R.drawable.icon_08_select, R.drawable.icon_08, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(9, R.drawable.icon_09_select, R.drawable.icon_09, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(10, R.drawable.icon_10_select, R.drawable.icon_10, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(11, R.drawable.icon_11_select, R.drawable.icon_11, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(12, R.drawable.icon_12_select, R.drawable.icon_12, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(13, R.drawable.icon_13_white, R.drawable.icon_13, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(14, R.drawable.icon_13_white, R.drawable.icon_13, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(15, R.drawable.icon_13_white, R.drawable.icon_13, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(16, R.drawable.icon_13_white, R.drawable.icon_13, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(17, R.drawable.icon_17_white, R.drawable.icon_17, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
		icons.add(new Icon(18, R.drawable.icon_06_select, R.drawable.icon_06, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select, R.drawable.icon_01_select));
	}
	
	public String getIconImgName(int type, boolean isSelect, boolean isSponsor) {
		
		String png_name = "";
		boolean noNeedPrefix = false;
		
		// Only types 1 to 18 may use the sponsor prefix; any other type is forced to 1 with the
		// plain marker name, whatever isSponsor says.
		if(0 < type && type < 19){
			png_name = (isSponsor)? "smarker_%02d%s.png" : "marker_%02d%s.png";
		}
		else {
			type = 1; //default marker
			png_name = "marker_%02d%s.png";
		}
		
	
		if(isSelect){
			noNeedPrefix = false;
		}
		else{
			noNeedPrefix = true;
		}

		// Example: type 5, selected, sponsor gives "smarker_05_select.png"; type 0, not selected
		// gives "marker_01.png".
		png_name = String.format(png_name, type, (!noNeedPrefix) ? "_select" : "");

		return png_name;
	}
	
	public int getIconRes(int icon_id, IconType type) {
		int resID = 0;
		Icon icon;

		// Linear search by icon_id; the first match decides, and its resource is returned at once.
		for(int i=0;i<icons.size();i++){
			icon = icons.get(i);
			if(icon.icon_id == icon_id){
		        if(type == IconType.LIST_ICON_SELECT){
		        	resID = icon.icon_select;
		        }
		        else if(type == IconType.LIST_ICON){
		        	resID = icon.icon;
		        }
		        else if(type == IconType.MAP_MARKER_SELECT){
		        	resID = icon.marker_select;
		        }
		        else if(type == IconType.MAP_MARKER){
		        	resID = icon.marker;
		        }
		        else if(type == IconType.MAP_SPONSOR_MARKER_SELECT){
		        	resID = icon.smarker_select;
		        }
		        else if(type == IconType.MAP_SPONSOR_MARKER){
		        	resID = icon.smarker;
		        }
		        
		        return resID;
			}
		}
		
		
		//if not found, use default icon
		icon = icons.get(0);
		
		if(type == IconType.LIST_ICON_SELECT){
        	resID = icon.icon_select;
        }
        else if(type == IconType.LIST_ICON){
        	resID = icon.icon;
        }
        else if(type == IconType.MAP_MARKER_SELECT){
        	resID = icon.marker_select;
        }
        else if(type == IconType.MAP_MARKER){
        	resID = icon.marker;
        }
        else if(type == IconType.MAP_SPONSOR_MARKER_SELECT){
        	resID = icon.smarker_select;
        }
        else if(type == IconType.MAP_SPONSOR_MARKER){
        	resID = icon.smarker;
        }

		return resID;
	}
	
	public void setFavouriteShop(Shop shop){

		// No break: the shop object is attached to every favourite with the same shop id and root
		// category. shop.cat_ids must have at least one element.
		for(int i=0; i<favourites.size();i++){
			Favourite fav = favourites.get(i);
			if(fav.shop_id == shop.shop_id && fav.cat_id_0 == shop.cat_ids[0]){
				fav.shop = shop;
			}
		}
		
	}
	
	// Static helper that styles any ActionBar in the theme colour and sets its title.
	public static void setActionBar(ActionBar actionBar, String Tittle, boolean isShowApp, boolean isShowBack, int actionBarPicRes) {
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		if(isShowApp){
			actionBar.setDisplayShowHomeEnabled(true);
			if (actionBarPicRes>0) {
				actionBar.setIcon(actionBarPicRes);
			}
		}
		else {
			actionBar.setDisplayShowHomeEnabled(false);
		}
		// The back option re-enables the home area and replaces any icon set from actionBarPicRes
		// with the dummy image, so isShowBack wins over isShowApp.
		if (isShowBack) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setIcon(R.drawable.image_dummy);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		else {
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
		
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9fcf67")));
		// An empty title hides the title area instead of showing a blank one.
		if (Tittle.equals("")) {
			actionBar.setDisplayShowTitleEnabled(false);
		} else {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(Tittle);
		}
	}
	
///////////////////NetworkResponseListener/////////////////////
	@Override
	public void error(String error) {

	}

	// Handles the reply to requestSetting; errors are ignored, so the interval keeps its previous
	// value on failure.
	@Override
	public void response(String response) {
		try {
	      	 JSONObject jsonObj = new JSONObject(response);

	    	 boolean success = jsonObj.getBoolean("success");
	    	 if(success){
				    String interval = jsonObj.getString("locationInterval");
				    // The server value is in seconds: "30" becomes 30000 ms. A non-numeric string
				    // throws NumberFormatException, which the JSONException handler does not
				    // catch.
				    reportLocationInterval = Integer.valueOf(interval) * 1000;
	    	 }
	    	 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * isICCIDExpired() checks whether the expiry date derived from the
	 * activation date has passed; a blank activation date counts as not expired.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean isICCIDExpired(final String activationDateString) {
		// Delegates expiry to getExpiryDate, so the activation string must be in the "yyyy-MM-dd
		// HH:mm:ss" form.
		boolean isICCIDExpired = false;

		if (TalvaRoUtil.isNullOrBlank(activationDateString)) {
			isICCIDExpired = false;
		} else {
			final Date expiryDate = this.getExpiryDate(activationDateString);

			isICCIDExpired = TalvaRoUtil.isDateExpired(expiryDate.getTime());
		}

		return isICCIDExpired;
	}


	// Stored as given, without checking its format; getActivationDate returns "" when nothing was
	// stored.
	public void setActivationDate(final String activationDate) {
		final SharedPreferences settings = (this.context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString("activation_date", activationDate);
		editor.commit();
	}


	public String getActivationDate() {
		final SharedPreferences settings = (this.context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		return settings.getString("activation_date", "");
	}


	// Expiry is the end of the sixth day after activation: activated on day D at any time, it
	// expires at 23:59:59 on day D+6 in the default time zone. Returns null when the string cannot
	// be parsed.
	public Date getExpiryDate(final String activationDateString) {
		Date expiryDateTime = null;

		try {
			final Date activationDate = this.SDF_ACTIVATION_DATE.parse(activationDateString);
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(activationDate);
			calendar.add(Calendar.DATE, 6);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			expiryDateTime = calendar.getTime();
		} catch (final ParseException e) {
		}

		return expiryDateTime;
	}


	@SuppressLint("SimpleDateFormat")
	public String getExpiryDateInDateFormat(final Date expiryDate) {
		// Keeps only year, month and day of the given date.
		return this.SDF_EXPIRY_DATE.format(expiryDate);
	}
	
	// Turns a full activation timestamp into its date part; on a parse failure the input comes
	// back unchanged.
	public String formatActivationDate(final String activationDate){
		String formattedDateString = activationDate;
		
		try {
			formattedDateString = this.SDF_EXPIRY_DATE.format(this.SDF_ACTIVATION_DATE.parse(activationDate));
		} catch (final ParseException e) {
		}
		
		return formattedDateString;
	}
	

}
