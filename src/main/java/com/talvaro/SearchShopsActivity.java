/*
 * Builds a search form with two modes, shops (mode 0) and restaurants (mode 1), and hands the
 * chosen criteria to ShopListActivity through the Settings singleton. The two top buttons set
 * btnSelection, which later steps read. It picks the keyword suggestions, the category pager, the
 * price seek bar and the category container the selection helpers search. Category lists come from
 * Settings.categorys with an added all entry, are split into fragments of six, and are shown in
 * one pager per mode. submitAction stores a SearchShopData built from the keyword, region, price
 * range and category choices, then starts the result list. The header's near-by button does the
 * same with only the last GPS location.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.dravora.CustomAutoCompleteTextView;
import com.solrovel.Category;
import com.solrovel.LandingCategory;
import com.solrovel.Option;
import com.solrovel.networkpackage.SearchShopData;
import com.solrovel.networkpackage.SearchShopNearByData;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.Settings;
import com.zenmevel.RangeSeekBar;
import com.zenmevel.RangeSeekBar.OnRangeSeekBarChangeListener;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity state lives in fields shared by the click listeners below; the arrays and paired fields
 * are indexed by mode, 0 for shops and 1 for restaurants.
 */
@SuppressLint("InflateParams") public class SearchShopsActivity extends SherlockBaseActivity{
	
	CustomAutoCompleteTextView txtKeyword;
	Button level0BtnLeft,  level0BtnRight;	
	RangeSeekBar<Integer> seekBar[];	
	TextView txtSeekBarMin, txtSeekBarMax, title;
	TextView txtDummy;
	ActionBar actionBar;
	/**
	 * Current mode: 0 after the left button (shop keywords and titles), 1 after the right button
	 * (restaurant ones). It indexes seekBar, category, rangeMin, rangeMax and catLty.
	 */
	int btnSelection = 0;
	/**
	 * Ids of the three buttons inside each row layout that setLevel1BtnView inflates; cell j of a
	 * row maps to cellBtn[j].
	 */
	int[] cellBtn = {R.id.catBtn1, R.id.catBtn2, R.id.catBtn3};
	/**
	 * Container id per mode, looked up as catLty[btnSelection] by the button helpers and as
	 * catLty[button] by setLevel1BtnView.
	 */
	int[] catLty = {R.id.categoryLty0, R.id.categoryLty1};
	
	/**
	 * Left drawables for category buttons, indexed by LandingCategory.icon, so an icon outside
	 * 0..6 throws ArrayIndexOutOfBoundsException.
	 */
	int[] btnDrawable = {R.drawable.category_btn_icon_00_selector, 
			R.drawable.category_btn_icon_01_selector,
			R.drawable.category_btn_icon_02_selector,
			R.drawable.category_btn_icon_03_selector,
			R.drawable.category_btn_icon_04_selector,
			R.drawable.category_btn_icon_05_selector,
			R.drawable.category_btn_icon_06_selector};
	
	/**
	 * -1 means nothing chosen. regionId stays -1 for the region spinner's default row, and
	 * dishesId -1 keeps the search at one category level.
	 */
	int regionId = -1, dishesId = -1;
	/**
	 * Index into category[0] or category[1] of the category that submitAction sends;
	 * setLevel1Fragment resets the current mode's index to 0.
	 */
	int cat0Btn = 0, cat1Btn = 0;
	/**
	 * Price bounds in HKD per mode. Both seek bars span 0 to 10000, and resetSeekBar restores
	 * these values.
	 */
	int[] rangeMin = new int[2];
	int[] rangeMax = {10000, 10000};
	
	
	/**
	 * Pager pages per mode, created once by initFragments and served by CategorySlidePageAdapter.
	 */
	ArrayList<CategorySearchFragment> fragments0, fragments1;	
	/**
	 * Category list per mode. It is allocated lazily and rebuilt from Settings with an extra all
	 * entry whenever initFragments or setLevel1BtnView runs for that mode.
	 */
	ArrayList<Category>[] category = null;
	
	ViewPager mPager0, mPager1;	
	CategorySlidePageAdapter mPager0Adapter, mPager1Adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// All setup is skipped when the inherited quited flag is set, leaving no content view.
		if(!quited){
			showAd = false;	
			actionBar = getSupportActionBar();
	        Settings.setActionBar(actionBar, getString(R.string.search_shops_title), false, true, 0);
			setContentView(R.layout.search_shops_activity);
			
			level0BtnLeft = (Button) findViewById(R.id.level0BtnLeft);
			level0BtnRight = (Button) findViewById(R.id.level0BtnRight);
			txtKeyword = (CustomAutoCompleteTextView) findViewById(R.id.keywords);			
			txtSeekBarMin = (TextView) findViewById(R.id.seekBarMininum);
			txtSeekBarMax = (TextView) findViewById(R.id.seekBarMaxinum);
			txtDummy = (TextView) findViewById(R.id.txtDummy);
			
			
			// This only attaches listeners and the initial shop styling. The listeners use title
			// and seekBar, which setHeader and setSeekBarView assign further down, before any
			// click can arrive.
			setLevel0BtnView();
			
			// Both fragment lists must exist before setLevel1Fragment, since initFragments reads
			// their sizes to decide whether to build pages.
			fragments0 = new ArrayList<CategorySearchFragment> ();
			fragments1 = new ArrayList<CategorySearchFragment> ();
			
			// The form opens in shop mode, matching the initial btnSelection of 0.
			setLevel1Fragment(0);
			
			setRegionView();
			setSeekBarView();
			
			setHeader();		
			
			txtKeyword.autoCheckVaild = false;
			// Suggestions start with the shop keyword list; the mode buttons later swap in shop or
			// restaurant keywords.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, Settings.getInstance().shopKeywords);
			txtKeyword.setAdapter(adapter);
			txtKeyword.setVaildWords(Settings.getInstance().shopKeywords);
		}
	}	
	
	/**
	 * Rebuilds category[button] and, on the first call for that mode, its pages. The list is
	 * filled only when Settings.categorys holds at least two top categories and button indexes one
	 * of them. It then holds that category's children with an all entry in front, ordered by
	 * order. Otherwise the list stays empty and no pages are made.
	 */
	public void initFragments(int button){
		if(category == null){
			category = new ArrayList[2];
		}
		
		category[button] = new ArrayList<Category>();
		
		
		if(Settings.getInstance().categorys != null && Settings.getInstance().categorys.size() > 1 && button < Settings.getInstance().categorys.size()){	
			for(int i = 0; i < Settings.getInstance().categorys.get(button).childs.size(); i++){
				category[button].add(Settings.getInstance().categorys.get(button).childs.get(i));
			}			
			
        	LandingCategory allCat = new LandingCategory(-1, getString(R.string.all_cat_en), getString(R.string.all_cat_zh_tw), getString(R.string.all_cat_zh_cn), 1, -1, 0, null, null, 0, 0);
        	
        	// The all entry is inserted at index 0 before sorting. Collections.sort is stable, so
        	// it stays ahead of children with an equal order value but moves after any with a
        	// lower one.
        	category[button].add(0, allCat);
        	
        	/** sort */
	        Collections.sort(category[button], new Comparator<Category>() { 
	        	@Override public int compare(Category o1, Category o2) { 
	        		return o1.order - o2.order; 
	        		}	        	
	        	});
		}
		
		// Ceiling of size/6, six categories per page: 13 entries give 2 + 1 = 3 pages, 12 give 2,
		// and an empty list gives 0.
		int categoryNum = category[button].size() / 6 + (category[button].size() % 6 == 0 ? 0 : 1);
		
		// Pages are built only while that mode's list is empty; later calls reuse them and only
		// category[button] is rebuilt. Each page gets its index mNum, the whole list and the mode.
		if((button == 0 && fragments0.size() < 1) ||
		   (button == 1 && fragments1.size() < 1)	){
			for(int i = 0; i < categoryNum; i++){
				if(button == 0){					
					CategorySearchFragment temp = new CategorySearchFragment();
					temp.mNum = i;	
					temp.category = category[button];
					temp.catType = button;
					fragments0.add(temp);			
				}			
				else if(button == 1){					
					CategorySearchFragment temp = new CategorySearchFragment();
					temp.mNum = i;
					temp.category = category[button];
					temp.catType = button;
					fragments1.add(temp);				
				}						
			}
		}		
	}
	
	/**
	 * Calls disableAllBtn on every page of the given mode; any other value does nothing.
	 */
	public void setOtherBtnDisable(int buttonType){
		if(buttonType == 0){
			for(int i = 0; i < fragments0.size(); i++){
				fragments0.get(i).disableAllBtn();
			}
		}
		else if(buttonType == 1){			
			for(int i = 0; i < fragments1.size(); i++){
				fragments1.get(i).disableAllBtn();
			}
		}
	}	
	
	/**
	 * Collects the form into a new Settings.searchShopData and opens ShopListActivity as a search
	 * result list. setSeekBarView must have run first. category[btnSelection] must hold index
	 * cat0Btn or cat1Btn, or get throws IndexOutOfBoundsException.
	 */
	public void submitAction(View v){
		Location location = GPSLocationManager.getInstance().getLastLocation();
		// Coordinates are sent as strings, and as "0","0" when no last location is known.
		String longitude = "0";
		String latitude = "0";
		if(location != null){
			longitude = "" + location.getLongitude();
			latitude  = "" + location.getLatitude();
		}
		
		String keyword = txtKeyword.getText().toString();
		// Only the current mode's bar is read; the other bar keeps its own range.
		int min = seekBar[btnSelection].getSelectedMinValue();
		int max = seekBar[btnSelection].getSelectedMaxValue();
		
		// One category level by default; restaurant mode with a dish picked sends two. Example:
		// mode 1 with dishesId 57 gives size 2 and a second setCat(57, 2) below, while mode 0
		// always gives 1.
		int size = 1;
		if(btnSelection != 0){
			if(dishesId != -1){
				size = 2;
			}
		}
		
		Settings.getInstance().searchShopData = new SearchShopData(keyword, btnSelection, regionId, min, max, longitude, latitude, 0, size);
		
		
		// The level-1 category is the entry at cat0Btn or cat1Btn of the mode's list. The adcode
		// fields inherited from the base activity switch to the shop or restaurant set.
		if(btnSelection == 0){			
			Settings.getInstance().searchShopData.setCat(category[btnSelection].get(cat0Btn).cat_id, 1);
			
			adcode1x = "talvaro_android_popup_search_shopping";
			adcode2x = "talvaro_android_popup_search_shopping_2x";
			adcode3x = "talvaro_android_popup_search_shopping_3x";
		}
		else{
			Settings.getInstance().searchShopData.setCat(category[btnSelection].get(cat1Btn).cat_id, 1);
			
			if(dishesId != -1){
				Settings.getInstance().searchShopData.setCat(dishesId, 2);
			}
			
			adcode1x = "talvaro_android_popup_search_restaurant";
			adcode2x = "talvaro_android_popup_search_restaurant_2x";
			adcode3x = "talvaro_android_popup_search_restaurant_3x";
		}
		
		// The analytics event carries only the user id, so Settings.user must be set or this line
		// throws NullPointerException.
		Map<String, String> params = new HashMap<String,String>();
		params.put("UserID", ""+Settings.getInstance().user.user_id);		
		//* Flurry Report
        FlurryAgent.logEvent("Search - Keyword Searching", params);
		
		Intent intent = new Intent(this, ShopListActivity.class);
		Bundle b = new Bundle();
		// Enums travel in the Bundle as ordinals; the ad code status follows the mode.
		b.putInt("pageType", ShopListActivity.PageType.SEARCH_RESULT_LIST.ordinal());
		b.putString("title",getString(R.string.search_shop_title));
		b.putBoolean("disableSearchIcon", true);
		if(btnSelection == 0){
			b.putInt("adcodeStatus", Settings.AdCodeEnum.SEARCH_SHOP.ordinal());
		}
		else{
			b.putInt("adcodeStatus", Settings.AdCodeEnum.SEARCH_RESTAURANT.ordinal());
		}
		intent.putExtras(b); 
		startActivity(intent);	
	}
	
	/**
	 * Replaces the action bar with a custom header and keeps its title view in title, which the
	 * mode buttons retitle. The near-by button's artwork depends on language: a currentLanguage
	 * ordinal above 0 gets the Chinese drawable, ordinal 0 the English one.
	 */
	public void setHeader(){
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		View header = getLayoutInflater().inflate(R.layout.search_actionbar_header, null);
		getSupportActionBar().setCustomView(header);
		title = ((TextView)header.findViewById(R.id.search_shops_title));
		
		if(Settings.getInstance().currentLanguage.ordinal() > 0){
			((Button)header.findViewById(R.id.toNearByBtn)).setBackgroundResource(R.drawable.button_header_nearby_chi);
		}
		else{
			((Button)header.findViewById(R.id.toNearByBtn)).setBackgroundResource(R.drawable.button_header_nearby_eng);
		}
		
		// Back in the header closes this screen.
		header.findViewById(R.id.back).setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}			
		});
		
		((Button)header.findViewById(R.id.toNearByBtn)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Near-by search ignores the form. It stores only the last location, or "0","0"
				// without one, and opens ShopListActivity as a near-by list with no ad code
				// status.
				Location location = GPSLocationManager.getInstance().getLastLocation();
				if(location != null){
					Settings.getInstance().searchShopNearByData = new SearchShopNearByData("" + location.getLongitude(), "" + location.getLatitude(), 0);
				}
				else{
					Settings.getInstance().searchShopNearByData = new SearchShopNearByData("0", "0", 0);
				}
				
				Map<String, String> params = new HashMap<String,String>();
				params.put("UserID", ""+Settings.getInstance().user.user_id);		
				//* Flurry Report
		        FlurryAgent.logEvent("Search - Near By Searching", params);
				
				Intent intent = new Intent(SearchShopsActivity.this, ShopListActivity.class);
				Bundle b = new Bundle();
				b.putInt("pageType", ShopListActivity.PageType.NEAR_BY_LIST.ordinal());
				b.putString("title",getString(R.string.search_shop_title));
				b.putBoolean("disableSearchIcon", true);
				intent.putExtras(b); 
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Restores bar index to its full range. The labels are written from btnSelection, not index,
	 * so callers pass btnSelection, as both mode listeners do.
	 */
	public void resetSeekBar(int index){
		seekBar[index].setSelectedMinValue(rangeMin[index]);
		seekBar[index].setSelectedMaxValue(rangeMax[index]);
		
		txtSeekBarMin.setText("HKD " + rangeMin[btnSelection]);
		txtSeekBarMax.setText("HKD " + rangeMax[btnSelection]);
	}
	
	/**
	 * Builds one RangeSeekBar per mode in code and adds both to the rangeSeekBar layout, with only
	 * the shop bar visible. Both listeners write to the same two labels, so whichever bar is
	 * visible drives them.
	 */
	public void setSeekBarView(){
		seekBar = new RangeSeekBar[2];
		
		seekBar[0] = new RangeSeekBar<Integer>(rangeMin[0], rangeMax[0], this);
		seekBar[0].setNotifyWhileDragging(true);
        seekBar[0].setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {
        	
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				txtSeekBarMin.setText("HKD " + minValue);
				txtSeekBarMax.setText("HKD " + maxValue);
			}
        	
        });
        
        
        seekBar[1] = new RangeSeekBar<Integer>(rangeMin[1], rangeMax[1], this);
		seekBar[1].setNotifyWhileDragging(true);
        seekBar[1].setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				txtSeekBarMin.setText("HKD " + minValue);
				txtSeekBarMax.setText("HKD " + maxValue);
			}        	
        });
        
        
        seekBar[0].setVisibility(View.VISIBLE);
        seekBar[1].setVisibility(View.GONE);
    	   	
        LinearLayout layout = (LinearLayout)findViewById(R.id.rangeSeekBar);
        layout.addView(seekBar[0]);
        layout.addView(seekBar[1]);
        
        // Labels start at the shop range, 0 to 10000 HKD.
        txtSeekBarMin.setText("HKD " + rangeMin[btnSelection]);
		txtSeekBarMax.setText("HKD " + rangeMax[btnSelection]);
	}
	
	/**
	 * Fills the region spinner and maps its position to regionId. Row 0 is the default text and
	 * gives -1; row n gives shopRegions.get(n - 1), so picking row 2 stores the second region's
	 * option_id.
	 */
	public void setRegionView(){		
		setSpinnerAdapter((Spinner)findViewById(R.id.spinnerRegion), getString(R.string.shop_title6), Settings.getInstance().shopRegions);		
		((Spinner)findViewById(R.id.spinnerRegion)).setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				if(pos > 0){
					regionId = Settings.getInstance().shopRegions.get(pos - 1).option_id;
				}
				else{
					regionId = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});
	}
	
	/**
	 * Builds a spinner adapter whose first row is defaultValue and whose other rows are the names
	 * of at most the first four options. Each name is taken from name[] at the currentLanguage
	 * ordinal. A null list leaves only the default row. The four-item cap keeps callers' pos - 1
	 * lookups inside the list.
	 */
	private void setSpinnerAdapter(Spinner spinner, String defaultValue, ArrayList<Option> list){
		ArrayList<String> options = new ArrayList<String>();
		options.add(defaultValue); 
		
		if(list != null){
			for(int i = 0; i < list.size() && i < 4; i++){
				options.add(list.get(i).name[Settings.getInstance().currentLanguage.ordinal()]);
			}
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, options){ 
		      // Closed view and drop-down rows get the same padding, text size and colour;
		      // drop-down rows also get a white background.
		      public View getView(int position, View convertView, ViewGroup parent) {
		          View v = super.getView(position, convertView, parent);
		          int paddingDp = (int)getResources().getDisplayMetrics().density * 10;
		          ((TextView) v).setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
		          ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_content));
		          ((TextView) v).setTextColor(getResources().getColorStateList(R.color.text_content));
		          return v;
		      }		
		      public View getDropDownView(int position, View convertView, ViewGroup parent) {
		          View v = super.getDropDownView(position, convertView, parent);
		          v.setBackgroundResource(android.R.color.white);
		          int paddingDp = (int)getResources().getDisplayMetrics().density * 10;
		          ((TextView) v).setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
		          ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_content));
		          ((TextView) v).setTextColor(getResources().getColorStateList(R.color.text_content));
		          return v;
		      }		      
		    };		    
		spinner.setAdapter(adapter);
	}
	
	/**
	 * Switches the category pager to mode button. It shows that pager and resets its category
	 * index to 0, and also clears dishesId in restaurant mode or hides the dishes row in shop
	 * mode. Then it builds pages and a fresh adapter. More than one page shows only the right
	 * arrow, matching page 0; one page or none hides both. It ends by binding the page indicator.
	 */
	public void setLevel1Fragment(int button){		
		mPager0 = (ViewPager) findViewById(R.id.categoryLty0);
		mPager1 = (ViewPager) findViewById(R.id.categoryLty1);
		
		if(button == 0){
			mPager0.setVisibility(View.VISIBLE);		
			mPager1.setVisibility(View.GONE);		
			cat0Btn = 0;
			findViewById(R.id.dishesLty).setVisibility(View.GONE);
		}
		else if(button == 1){
			mPager0.setVisibility(View.GONE);
			mPager1.setVisibility(View.VISIBLE);
			cat1Btn = 0;
			dishesId = -1;
		}
		
		// Must run before the adapter is created, because the adapter's count comes from
		// fragments0 or fragments1.
		initFragments(button);
		
		if(button == 0){			
			mPager0Adapter = new CategorySlidePageAdapter(getSupportFragmentManager(), button);
			mPager0.setAdapter(mPager0Adapter);		
			if(fragments0.size() > 1){
				findViewById(R.id.right).setVisibility(View.VISIBLE);
				findViewById(R.id.left).setVisibility(View.GONE);
			}
			else{
				findViewById(R.id.right).setVisibility(View.GONE);
				findViewById(R.id.left).setVisibility(View.GONE);
			}
		}
		else if(button == 1){			
			mPager1Adapter = new CategorySlidePageAdapter(getSupportFragmentManager(), button);
			mPager1.setAdapter(mPager1Adapter);
			
			if(fragments1.size() > 1){
				findViewById(R.id.right).setVisibility(View.VISIBLE);
				findViewById(R.id.left).setVisibility(View.GONE);
			}
			else{
				findViewById(R.id.right).setVisibility(View.GONE);
				findViewById(R.id.left).setVisibility(View.GONE);
			}
		}	
				
		initIndicator(button);
	}
	
	/**
	 * Binds the mode's TitlePageIndicator to its pager and keeps the arrows in step with the
	 * selected page. The first page shows only right, middle pages show both, and the last shows
	 * only left. With 3 pages: page 0 right, page 1 both, page 2 left.
	 */
	public void initIndicator(int button){
		if(button == 0){
			TitlePageIndicator mIndicator = (TitlePageIndicator) findViewById(R.id.indicator0);			
			mIndicator.setViewPager(mPager0);	
			mIndicator.setOnPageChangeListener(new OnPageChangeListener(){

				@Override
				public void onPageScrollStateChanged(int arg0) {					
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {					
				}

				@Override
				public void onPageSelected(int arg2) {
					if(arg2 == 0){
						findViewById(R.id.left).setVisibility(View.GONE);
						findViewById(R.id.right).setVisibility(View.VISIBLE);
					}
					else if((arg2 > 0 && arg2 < fragments0.size() - 1)){
						findViewById(R.id.left).setVisibility(View.VISIBLE);
						findViewById(R.id.right).setVisibility(View.VISIBLE);
					}
					else{
						findViewById(R.id.left).setVisibility(View.VISIBLE);
						findViewById(R.id.right).setVisibility(View.GONE);
					}
				}				
			});
		}
		else if(button == 1){
			// Same arrow rules for the restaurant pager, counted against fragments1.
			TitlePageIndicator mIndicator2 = (TitlePageIndicator) findViewById(R.id.indicator1);		
			mIndicator2.setViewPager(mPager1);	
			mIndicator2.setOnPageChangeListener(new OnPageChangeListener(){

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {					
				}

				@Override
				public void onPageSelected(int arg2) {
					if(arg2 == 0){
						findViewById(R.id.left).setVisibility(View.GONE);
						findViewById(R.id.right).setVisibility(View.VISIBLE);
					}
					else if((arg2 > 0 && arg2 < fragments1.size() - 1)){
						findViewById(R.id.left).setVisibility(View.VISIBLE);
						findViewById(R.id.right).setVisibility(View.VISIBLE);
					}
					else{
						findViewById(R.id.left).setVisibility(View.VISIBLE);
						findViewById(R.id.right).setVisibility(View.GONE);
					}
				}				
			});
		}		
	}
	
	/**
	 * Lays the mode's categories out as rows of three buttons inside its catLty container, using
	 * the same Settings data and all entry as initFragments. Each button is tagged 1200 plus its
	 * list index so the helpers can find it with findViewWithTag, which matches the Integer tag by
	 * equals. The first button starts selected.
	 */
	public void setLevel1BtnView(final int button){		
		if(button == 0){
			findViewById(R.id.categoryLty0).setVisibility(View.VISIBLE);
			findViewById(R.id.categoryLty1).setVisibility(View.GONE);
			findViewById(R.id.dishesLty).setVisibility(View.GONE);
		}
		else if(button == 1){
			findViewById(R.id.categoryLty1).setVisibility(View.VISIBLE);
			findViewById(R.id.categoryLty0).setVisibility(View.GONE);
		}
		
		
		if(Settings.getInstance().categorys != null && Settings.getInstance().categorys.size() > 1 && button < Settings.getInstance().categorys.size()){		
			if(category == null){
				category = new ArrayList[2];
			}
			
			category[button] = new ArrayList<Category>();
			
			for(int i = 0; i < Settings.getInstance().categorys.get(button).childs.size(); i++){
				category[button].add(Settings.getInstance().categorys.get(button).childs.get(i));
			}			
			
        	LandingCategory allCat = new LandingCategory(-1, getString(R.string.all_cat_en), getString(R.string.all_cat_zh_tw), getString(R.string.all_cat_zh_cn), 1, -1, 0, null, null, 0, 0);
        	
        	category[button].add(0, allCat);
        	
        	/** sort */
	        Collections.sort(category[button], new Comparator<Category>() { 
	        	@Override public int compare(Category o1, Category o2) { 
	        		return o1.order - o2.order; 
	        		}
	        	});
			
			
        	// Ceiling of size/3: 7 categories give 2 + 1 = 3 rows, the last with one button filled
        	// in.
        	int cat2ViewRow = category[button].size() / 3 + (category[button].size() % 3 == 0 ? 0 : 1);
        	
        	LinearLayout categoryMain = (LinearLayout)findViewById(catLty[button]);
        	// Cleared first so that calling this again does not stack a second grid.
        	categoryMain.removeAllViews();
        	
        	for(int i = 0; i < cat2ViewRow; i++){
        		View lty = View.inflate(this, R.layout.search_shop_category_cell, null);       		
        		
        		for(int j = 0; j < 3; j ++){
        			if((i * 3 + j) < category[button].size()){        			
		        		final Button eachBtn = ((Button)lty.findViewById(cellBtn[j]));	
		        		eachBtn.setVisibility(View.VISIBLE);
		        		eachBtn.setText(category[button].get(i * 3 + j).name[Settings.getInstance().currentLanguage.ordinal()]);       		
		        		final int iconNum = ((LandingCategory)category[button].get(i * 3 + j)).icon;
		        		eachBtn.setTag(1200 + i * 3 + j);
		        		
		        		eachBtn.setCompoundDrawablesWithIntrinsicBounds(btnDrawable[iconNum], 0, 0, 0);
		        		eachBtn.setOnClickListener(new OnClickListener(){
		        			@Override
		        			public void onClick(View v) {
		        				Button btn = (Button) v;
		        				
		        				// After every click only the clicked button is selected.
		        				// disableOtherBtnExceptMyself clears the others. If the clicked
		        				// one was toggled off, or cleared as an icon-0 button,
		        				// checkLastSelectedBtn finds none selected and reselects it.
		        				btn.setSelected(!btn.isSelected());
		        				
		        				// An icon-0 category hides the dishes row in restaurant mode. Any
		        				// other icon shows the row and fills the dishes spinner from that
		        				// category's children, found by tag minus 1200.
		        				if(iconNum == 0){	
		        					disableAllBtn(category[button]);			        				
		        					
		        					if(button == 1){
		        						findViewById(R.id.dishesLty).setVisibility(View.GONE);
		        					}
		        				}
		        				else{
		        					disableAllBtn(category[button]);
		        					
		        					if(button == 1){
		        						findViewById(R.id.dishesLty).setVisibility(View.VISIBLE);
		        						setDishesObj(category[button].get((Integer)btn.getTag() - 1200).childs, btn.getText().toString());
		        					}
		        				}
		        				
		        				disableOtherBtnExceptMyself(category[button], (Integer)btn.getTag());
		        				
		        				if(checkLastSelectedBtn(category[button])){
		        					btn.setSelected(true);
		        				}
		        			}
		        		});
		        		
		        		if(i == 0 && j == 0){
		        			eachBtn.setSelected(true);
		        		}
        			}
        		}	
        		
        		categoryMain.addView(lty);
        	}        	
		}
	}
	
	/**
	 * Turns the clicked category's children into Options carrying the id and all three name slots,
	 * then fills the dishes spinner headed by topItemText.
	 */
	public void setDishesObj(ArrayList<Category> category, String topItemText){
		ArrayList<Option> optArray = new ArrayList<Option>();
		
		for(int i = 0; i < category.size(); i++){
			Option option = new Option(category.get(i).cat_id, category.get(i).name[0], category.get(i).name[1],  category.get(i).name[2]);
			optArray.add(option);
		}

		setDishesArray(optArray, topItemText);
	}
	
	/**
	 * The default row is shop_title10 formatted with topItemText. Row 0 maps to dishesId -1 and
	 * row n to option.get(n - 1); only the first four options appear, since setSpinnerAdapter caps
	 * them.
	 */
	public void setDishesArray(final ArrayList<Option> option, String topItemText){		
		setSpinnerAdapter((Spinner)findViewById(R.id.spinnerDishes), String.format(getString(R.string.shop_title10), topItemText), option);				
		((Spinner)findViewById(R.id.spinnerDishes)).setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				if(pos > 0){
					dishesId = option.get(pos - 1).option_id;
				}
				else{
					dishesId = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});
	}
	
	/**
	 * Selects every button whose category icon is 0 or less and clears the rest. Like the helpers
	 * below, it searches catLty[btnSelection], so the list must belong to the current mode and
	 * every index must have a tagged button.
	 */
	public void disableOtherBtnExceptAll(int iconNum, ArrayList<Category> category){
		
		LinearLayout categoryMain = (LinearLayout)findViewById(catLty[btnSelection]);
		
		for(int i = 0; i < category.size(); i ++){
			Button btn = (Button)categoryMain.findViewWithTag(1200 + i);
			
			if(((LandingCategory)category.get(i)).icon > 0){
				btn.setSelected(false);
			}
			else{
				btn.setSelected(true);
			}
		}
	}	
	
	/**
	 * Clears only buttons whose category icon is 0 and leaves the others as they are.
	 */
	public void disableAllBtn(ArrayList<Category> category){
		
		LinearLayout categoryMain = (LinearLayout)findViewById(catLty[btnSelection]);
		
		for(int i = 0; i < category.size(); i ++){
			Button btn = (Button)categoryMain.findViewWithTag(1200 + i);
			
			if(((LandingCategory)category.get(i)).icon == 0){
				btn.setSelected(false);
			}
		}
	}	
	
	/**
	 * Clears every button except the one carrying tag.
	 */
	public void disableOtherBtnExceptMyself(ArrayList<Category> category, int tag){		
		LinearLayout categoryMain = (LinearLayout)findViewById(catLty[btnSelection]);
		
		for(int i = 0; i < category.size(); i ++){
			Button btn = (Button)categoryMain.findViewWithTag(1200 + i);
			
			if(1200 + i != tag){
				btn.setSelected(false);
			}
		}
	}
	
	/**
	 * Returns true when no button in the list is selected; the click handler then reselects the
	 * clicked one.
	 */
	public boolean checkLastSelectedBtn(ArrayList<Category> category){
		
		LinearLayout categoryMain = (LinearLayout)findViewById(catLty[btnSelection]);
		int selected = 0;
		
		for(int i = 0; i < category.size(); i ++){
			Button btn = (Button)categoryMain.findViewWithTag(1200 + i);
			
			if(btn.isSelected()){
				selected++;
			}
		}
		
		return selected > 0 ? false : true;
	}
	
	/**
	 * Gives the shop button the selected look and the restaurant button the plain one, then wires
	 * both to switch modes.
	 */
	public void setLevel0BtnView(){		
		level0BtnLeft.setTextColor(0xFFFFFFFF);
		level0BtnLeft.setBackgroundResource(R.drawable.search_button_left_select);
		level0BtnLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shopping_select, 0, 0, 0);
		
		level0BtnRight.setTextColor(0xFF6CC6ED);
		level0BtnRight.setBackgroundResource(R.drawable.search_button_right);
		level0BtnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_food, 0, 0, 0);
		
		level0BtnLeft.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Hides the keyboard and moves focus to the dummy text view, away from the keyword
				// field, before the mode changes.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				txtDummy.requestFocus();
				txtDummy.setText(getString(R.string.shop_title4));
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchShopsActivity.this, R.layout.dropdown_item, Settings.getInstance().shopKeywords);
				txtKeyword.setAdapter(adapter);
				txtKeyword.setVaildWords(Settings.getInstance().shopKeywords);
				
				// Set before resetSeekBar, whose labels read rangeMin and rangeMax at
				// btnSelection.
				btnSelection = 0;
				txtKeyword.setHint(R.string.shopName);
				title.setText(getString(R.string.search_shops_title));
				level0BtnLeft.setTextColor(0xFFFFFFFF);
				level0BtnLeft.setBackgroundResource(R.drawable.search_button_left_select);
				level0BtnLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shopping_select, 0, 0, 0);
				level0BtnRight.setTextColor(0xFF6CC6ED);
				level0BtnRight.setBackgroundResource(R.drawable.search_button_right);
				level0BtnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_food, 0, 0, 0);
				
				// Rebuilds the shop pager and resets cat0Btn; the typed keyword text is kept
				// across modes.
				setLevel1Fragment(0);
				
				resetSeekBar(btnSelection);
				
				seekBar[0].setVisibility(View.VISIBLE);
				seekBar[1].setVisibility(View.GONE);
			}			
		});
		
		level0BtnRight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Mirrors the shop handler with restaurant keywords, title, styles, pager and seek
				// bar.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				txtDummy.requestFocus();
				txtDummy.setText(getString(R.string.cat1));
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchShopsActivity.this, R.layout.dropdown_item, Settings.getInstance().restKeywords);
				txtKeyword.setAdapter(adapter);
				txtKeyword.setVaildWords(Settings.getInstance().restKeywords);
			
				btnSelection = 1;
				txtKeyword.setHint(R.string.restaurantName);
				title.setText(getString(R.string.search_restaurant_title));
				level0BtnLeft.setTextColor(0xFF6CC6ED);
				level0BtnLeft.setBackgroundResource(R.drawable.search_button_left);
				level0BtnLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shopping, 0, 0, 0);
				level0BtnRight.setTextColor(0xFFFFFFFF);
				level0BtnRight.setBackgroundResource(R.drawable.search_button_right_select);
				level0BtnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_food_select, 0, 0, 0);
				
				setLevel1Fragment(1);
				
				resetSeekBar(btnSelection);	
				
				seekBar[0].setVisibility(View.GONE);
				seekBar[1].setVisibility(View.VISIBLE);
			}			
		});
	}
		
    /**
     * The home item acts as back and returns false; other items go to the base activity.
     */
    @Override
  	public boolean onOptionsItemSelected(MenuItem item) {
      	
      	boolean test = true;
      	switch (item.getItemId()) {
      	case android.R.id.home:
      		test = false;
      		super.onBackPressed();
      		break;
      	default:
      		test = super.onOptionsItemSelected(item);
      	}
      	return test;
    }
	
	/**
	 * Serves one mode's fragment list to a pager, chosen by mType; any type other than 0 or 1
	 * yields no pages. The fragments are created beforehand by initFragments and only returned
	 * here.
	 */
	private class CategorySlidePageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		int mType = 0;
        public CategorySlidePageAdapter(FragmentManager fm, int type) {
            super(fm);
            mType = type;
        }

		@Override
		public Fragment getItem(int position) {
			if(mType == 0){
				return fragments0.get(position);
			}
			else if(mType == 1){
				return fragments1.get(position);
			}
			
			return null;
		}

		@Override
		public int getCount() {
			if(mType == 0){
				return fragments0.size();
			}
			else if(mType == 1){
				return fragments1.size();
			}
			
			return 0;
		}		

		/**
		 * Returns 0 for every page, so no icon resource is given.
		 */
		@Override
		public int getIconResId(int index) {
			return 0;
		}		
    }	
}
