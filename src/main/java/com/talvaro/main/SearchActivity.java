/*
 * Runs the search screen: the user types a keyword, toggles categories and picks a district and
 * area, and searchAction turns those choices into URL-encoded and bracketed id parameters for
 * SearchResultActivity. It also fetches rolling advertisements and shows them in a ViewPager that
 * a Handler advances every few seconds, recording one impression per ad. The fields hold state
 * shared by the dialogs, listeners and the banner runnable. onCreate must call setDataAndView
 * before getRollingBannerData, because the banner code needs the handler, runnable and
 * adListOrigin that setDataAndView creates.
 */
package com.talvaro.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.talvaro.R;
import com.talvaro.main.simcard.DataUsageActivity;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.LogActivity;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.AreaDTO;
import com.talvaro.model.receivefromserver.Category;
import com.talvaro.model.receivefromserver.DistrictDTO;
import com.talvaro.model.receivefromserver.FlurryLog;
import com.talvaro.model.receivefromserver.RollingAdvertisementList;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.talvaro.ui.InstantAutoCompleteTextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends LogActivity{
	/**
	 * Hold a district and area choice while the region dialogs are open; the confirm handlers copy
	 * them into districtMasterId and areaMasterId.
	 */
	public int districtMasterIdTemp = -1, areaMasterIdTemp = -1;
	/**
	 * Row chosen in the district dialog. Row 0 is the "all regions" entry, so row i stands for
	 * districtArray entry i-1.
	 */
	public int selectedIndex = -1;
	public ArrayList<String> districtName, districtAreaName;
	public ArrayList<String> searchKeyword, searchKeywordID;
	public ArrayList<Category> categories;
	public int districtMasterId, areaMasterId;
	public ProgressDialog pd;
	/**
	 * These three arrays line up by index: slot j of a four-wide category cell uses
	 * cateViewImage[j], cateViewTitle[j] and cateViewBtn[j].
	 */
	int[] cateViewImage = {R.id.catImage1, R.id.catImage2, R.id.catImage3, R.id.catImage4};
	int[] cateViewTitle = {R.id.catTitle1, R.id.catTitle2, R.id.catTitle3, R.id.catTitle4};
	int[] cateViewBtn = {R.id.catBtn1, R.id.catBtn2, R.id.catBtn3, R.id.catBtn4};
	
	public ArrayList<RollingAdvertisementList> adList;
	public ViewPager  bottomBannerViewPager;
	
	Handler topBannerHandler;
	
	/**
	 * Number of extra copies of the ad list appended to adList, so the pager can scroll on for a
	 * long time in either direction.
	 */
	int bannerDulpicateSize = 60;
	/**
	 * Seconds between automatic banner advances; it is multiplied by 1000 for Handler.postDelayed.
	 */
	int bannerLoopTime = 5;
	
	/**
	 * The unique ads in server order. Pager position p shows adListOrigin[p % size].
	 */
	public ArrayList<RollingAdvertisementList> adListOrigin;
	
	/**
	 * Stops repeated taps from opening several result screens. It is cleared only in onResume,
	 * when the user comes back to this screen.
	 */
	boolean searching = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		setActionBar();
		setDataAndView();
		setCategoryData();
		getRollingBannerData();
	}
	
	public void searchAction(View v){
		if(!searching){
			searching = true;
			String keywordString = "";
			InstantAutoCompleteTextView textView = (InstantAutoCompleteTextView) findViewById(R.id.editTextId);
			
			// An empty field leaves keywordString as "". Otherwise the text is URL-encoded as
			// UTF-8; if encoding throws, the raw text that was already assigned is kept.
			if(textView.getText() != null && !textView.getText().toString().equals("")){
				try {
					keywordString = textView.getText().toString();
					keywordString = URLEncoder.encode(keywordString,"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
	
			String cat = "";
			// The category label reads "all" when every category or no category is selected (see
			// checkNmberOfSelection). In that case the request sends [-1]; otherwise it sends the
			// selected ids, for example ids 3 and 7 give "[3,7]".
			if( !((TextView)findViewById(R.id.searchCategoryText)).getText().equals( getString(R.string.all) ) ){
				cat = "[";
				for( int i = 0; i < categories.size(); i++ ){
					if( categories.get(i).selected  ) cat += categories.get(i).categoryMasterId + ",";
				}
				// Removes the trailing comma left by the loop.
				cat = cat.substring(0, cat.length() - 1 );
				cat += "]";
			}
			else{
				cat = "[-1]";
			}
			
			int districtId = -1;
			String areaMasterIdJson = "";
			// When the region label matches the "all regions" text, district -1 and area [-1] are
			// sent. Otherwise the committed ids from the region dialogs are used.
			if( ((TextView)findViewById(R.id.searchPositionText)).getText().equals( getString(R.string.all) + "" + getString(R.string.region) ) ){
				districtId = -1;
				areaMasterIdJson = "[-1]";
			}
			else{
				districtId = this.districtMasterId;
				areaMasterIdJson =  "[" + areaMasterId+"]";
			}
			
			// The event is logged with the same values that go into the intent.
			addFlurryForSearch(keywordString, cat, districtId + "", areaMasterIdJson);
		 	
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("languageCode", HelperFunction.networkLangCode[HelperFunction.getLanguage()]);
			intent.putExtra("keyword", keywordString);
			intent.putExtra("categoryMasterIdJson", cat);
			intent.putExtra("districtId", districtId);
			intent.putExtra("areaMasterIdJson", areaMasterIdJson);
			// Results always start at page "0". The language code comes from networkLangCode,
			// indexed by the current language setting.
			intent.putExtra("page", "0");
			
			startActivity(intent);
		}
	}
	
	/**
	 * Records a "Click Action" event through FlurryAgent with the search parameters. userID is
	 * added only when a user is logged in and has a positive id.
	 */
	public void addFlurryForSearch(String keyword, String categoryMasterIdJson, String districtId, String areaMasterIdJson)
	{
	    Map<String, String> articleParams = new HashMap<String, String>();

	    articleParams.put("keyword", keyword); 
	    articleParams.put("categoryMasterIdJson", categoryMasterIdJson); 
	    articleParams.put("districtId", districtId);
	    articleParams.put("areaMasterIdJson", areaMasterIdJson); 
	    
	    if(TalvaRoApplication.user != null && TalvaRoApplication.user.userId > 0)
	    {
	    	articleParams.put("userID",  TalvaRoApplication.user.userId + ""); 
	    }	    

	    FlurryAgent.logEvent("Click Action", articleParams);
	}
	
	public void getRollingBannerData(){
		NetworkConnect.getWithEncryption("/advertisement/getRollingAdvertisementList", new ConnectionResponseHandler() {

			@Override
			public void onSuccess(Object obj) {
				((ProgressBar)findViewById(R.id.pdSearch)).setVisibility(View.GONE);
				// The response object is cast unchecked to a list of rolling ads. A null or empty
				// list shows the placeholder instead of the pager.
				adList = ((ArrayList<RollingAdvertisementList>) obj);
				if( adList != null && adList.size() > 0 ) setAdBannerList();
				else setPlaceHolder();
			}

			@Override
			public void onFailure(String errorTitle, String errorMsg) {
				((ProgressBar)findViewById(R.id.pdSearch)).setVisibility(View.GONE);
				setPlaceHolder();
			}
		});
	}
	
	public void setPlaceHolder()
	{
		bottomBannerViewPager = (ViewPager)findViewById(R.id.rollingBanner);
		// The padding is 20 scaled by screenDPI on each side; for example, screenDPI 2.0 gives 40
		// pixels.
		bottomBannerViewPager.setBackground(getResources().getDrawable(R.drawable.placeholder_isim_medium));	
		bottomBannerViewPager.setPadding((int)(20*TalvaRoApplication.screenDPI), (int)(20*TalvaRoApplication.screenDPI), (int)(20*TalvaRoApplication.screenDPI), (int)(20*TalvaRoApplication.screenDPI));
	}
	
	public void setLoopingBanner(){
		// Copies the n fetched ads into adListOrigin, then appends 60 copies of them to adList,
		// giving 61·n entries. The copies are the same objects, so an impressionShown flag set
		// through adListOrigin applies to every pager page showing that ad.
		for( int i = 0; i < adList.size(); i++ ){
			adListOrigin.add( adList.get(i) );
		}
		for( int i = 0; i < bannerDulpicateSize; i++ ){
			for( int j = 0; j < adListOrigin.size(); j++ ){
				adList.add( adListOrigin.get(j) );
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Allows searching again after returning from the result screen. On first start adList is
		// still null because the fetch is async, so the timer is started by setAdBannerList
		// instead.
		searching = false;
		if (adList != null && adList.size() > 1 &&  topBannerHandler != null ) topBannerHandler.postDelayed(runnableTopBanner, bannerLoopTime * 1000);
	}
	@Override
	public void onPause(){
		super.onPause();
		// Stops auto-advance while the screen is hidden; onResume reposts it.
		if (adList != null && adList.size() > 1 &&  topBannerHandler != null ) topBannerHandler.removeCallbacks(runnableTopBanner);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (adList != null && adList.size() > 1 &&  topBannerHandler != null ) topBannerHandler.removeCallbacks(runnableTopBanner);
	}
	
	public class SearchDropDownAdapter extends ArrayAdapter<String> 
	{
		private LayoutInflater mInflater = null;
		ArrayList<String> keywords;
		
		public SearchDropDownAdapter(Context context, ArrayList<String> keywords) {
			super(context, 0, keywords);
			mInflater = LayoutInflater.from(context);
			this.keywords = keywords;
		}
		/**
		 * getCount reads the activity's searchKeyword while getItem reads the list passed in.
		 * setDataAndView passes searchKeyword itself, so both read the same list.
		 */
		@Override
		public int getCount() {
			return searchKeyword.size();
		}
		@Override
		public String getItem(int position) {
			return keywords.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			SearchViewHolder holder;
			
			// Inflates a cell only when no recycled view is given and stores its views in a
			// holder. Only the title is bound.
			if (convertView == null){
				holder = new SearchViewHolder();
				convertView = mInflater.inflate(R.layout.search_keyword_cell, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.searchText);
				holder.image = (ImageView) convertView.findViewById(R.id.searchCellImg);
				convertView.setTag(holder);
			}
			else
			{
				holder = (SearchViewHolder)convertView.getTag();
			}
			holder.title.setText(searchKeyword.get(position));
			
			return convertView; 
		}
		public class SearchViewHolder {
			public TextView title;
			public ImageView image;
		}
	}
	
	
	public void setAdBannerList(){
		// Expands adList into the looping list before the adapter reads its size.
		if (adList != null && adList.size()>0){
			setLoopingBanner();
		}
		
		RotationBannerAdapter banner = new RotationBannerAdapter(getSupportFragmentManager());
		bottomBannerViewPager = (ViewPager)findViewById(R.id.rollingBanner);
		bottomBannerViewPager.setAdapter(banner);
		// Starts in the middle of the list. For example, with 3 ads it starts at position 90 of
		// 183, leaving room to swipe back and forward.
		bottomBannerViewPager.setCurrentItem(adListOrigin.size() * bannerDulpicateSize / 2);
		
		//Add impression to the first item
		if (adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).rollingAdvertisementId >= 0){
			// Logs the impression of the ad shown first and marks it, so later page changes do not
			// log it again.
			HelperFunction.addAdvertisementImpressionData(adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).rollingAdvertisementId, FlurryLog.Type_AdBannerSmall.getVal(), FlurryLog.Location_Search.getVal());
			adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).impressionShown = true;
		}
		
		// topBannerHandler exists only because setDataAndView ran before this.
		topBannerHandler.postDelayed(runnableTopBanner, bannerLoopTime * 1000);
		
		// Dragging pauses auto-advance. Lifting or cancelling restarts a full 5-second wait.
		// Returning false lets the pager still handle the swipe.
		bottomBannerViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction() == MotionEvent.ACTION_MOVE){
					if (topBannerHandler != null) topBannerHandler.removeCallbacks(runnableTopBanner);
				}
				else if (arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_CANCEL){
					topBannerHandler.removeCallbacks(runnableTopBanner);
					topBannerHandler.postDelayed(runnableTopBanner, bannerLoopTime * 1000);
				}
				return false;
			}
		});
		
		bottomBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// Swiped pages log an impression too, but only for ads not already marked and with
				// a non-negative id.
				if (adListOrigin.get(pos % adListOrigin.size()).impressionShown == false && adListOrigin.get(pos % adListOrigin.size()).rollingAdvertisementId >= 0){
					HelperFunction.addAdvertisementImpressionData(adListOrigin.get(pos % adListOrigin.size()).rollingAdvertisementId, FlurryLog.Type_AdBannerSmall.getVal(), FlurryLog.Location_Search.getVal());
					adListOrigin.get(pos % adListOrigin.size()).impressionShown = true;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	Runnable runnableTopBanner;
	
	/**
	 * Called only by the auto-advance runnable. It jumps without animation to a position with the
	 * same remainder, so the same ad stays on screen. For example, with 3 ads, reaching 150 (3·50)
	 * jumps back to 90 (3·30), and reaching 45 (3·15) jumps to 120 (3·40). This keeps the pager
	 * inside its 183 pages.
	 */
	public void checkBannerRequirement(int currentIndex){
		if ( adListOrigin != null && currentIndex == adListOrigin.size() * 15 ){
			bottomBannerViewPager.setCurrentItem(adListOrigin.size() * 40, false);
		}
		else if ( adListOrigin != null && currentIndex == adListOrigin.size() * 50){
			bottomBannerViewPager.setCurrentItem(adListOrigin.size() * 30, false);
		}
	}
	
	
	
	private class RotationBannerAdapter extends FragmentStatePagerAdapter{
	    public RotationBannerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	    @Override
	    public Fragment getItem(int position) {
	        // Each page gets a new fragment for the ad at that position; copies of an ad give
	        // separate fragments showing the same object.
	        return new TopBannerFragment( adList.get(position) );
	    }
	    @Override
	    public int getCount() {
	        return adList.size();
	    }
	}
	
	public void searchViewLty(View v){
		LinearLayout layout = (LinearLayout)findViewById(R.id.searchCatLty);
		// Toggles the category panel and flips the arrow icon to match.
		if( layout.getVisibility() == View.VISIBLE ){
			layout.setVisibility( View.GONE );
			((ImageView)findViewById(R.id.arrowImage)).setImageResource(R.drawable.search_dropdown_arrow);
		}
		else if( layout.getVisibility() == View.GONE ){
			layout.setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.arrowImage)).setImageResource(R.drawable.search_dropup_arrow);
		}
	}
	
	public void setCategoryData(){
		LinearLayout ll = (LinearLayout)findViewById(R.id.searchCatLty);
		// Clears earlier rows so the panel is rebuilt from scratch.
		ll.removeAllViews();
		
		categories = new ArrayList<Category>();
		
		if( HomePageActivity.categories != null ){
			// This aliases the static list in HomePageActivity, so selection flags set here are
			// seen by checkNmberOfSelection and by the home screen.
			categories = HomePageActivity.categories;
			// Builds one cell per complete group of four. For example, 10 categories give two rows
			// covering the first eight.
			for( int i = 0; i < categories.size() / 4; i ++ ){
				
				final View cateView = View.inflate(this, R.layout.category_menu_cell, null);
				
				for( int j = 0; j < 4; j++ ){
					
					final Category eachCatgory = categories.get(i*4+j);
					// Every category starts selected, which checkNmberOfSelection reports as -1
					// and the label shows as "all".
					eachCatgory.selected = true;
					final int number = j;
					
					HelperFunction.loadImageViewFromInternet((ImageView)cateView.findViewById(cateViewImage[j]), eachCatgory.iconSelected, R.drawable.placeholder_isim_large);
					TextView textView = (TextView)cateView.findViewById(cateViewTitle[j]);
					textView.setText(eachCatgory.name);
					
					LinearLayout ltyBtn = (LinearLayout)cateView.findViewById(cateViewBtn[j]);
					ltyBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							
							if(checkNmberOfSelection() == 1) //Only one left, do not need to let this be unselected
							{
								if(!eachCatgory.selected)
								{
									eachCatgory.selected = !eachCatgory.selected;
								}
							}
							else
							{
								eachCatgory.selected = !eachCatgory.selected;				
							}
							
							// Shows the selected or unselected icon for the new state, then
							// updates the label: "all" for -1, or the count followed by the
							// selection text.
							HelperFunction.loadImageViewFromInternet((ImageView)cateView.findViewById(cateViewImage[number]), eachCatgory.selected ? eachCatgory.iconSelected : eachCatgory.icon, R.drawable.placeholder_isim_large);
							
							if(checkNmberOfSelection() <= 0){
								((TextView)findViewById(R.id.searchCategoryText)).setText( getString( R.string.all ) );
							}
							else{
								((TextView)findViewById(R.id.searchCategoryText)).setText( checkNmberOfSelection() + getString( R.string.selection ) );
							}
						}
					});
				}
				ll.addView(cateView);
			}
		}
	}
	
	/**
	 * Returns the number of selected categories. It returns -1 when none or all are selected, so
	 * the label treats both as "all", and 0 when HomePageActivity.categories is null.
	 */
	public int checkNmberOfSelection(){
		int number = 0;
		if( HomePageActivity.categories != null ){
			ArrayList<Category> categories = HomePageActivity.categories;
			for( int i = 0; i < categories.size(); i++ ){
				if( categories.get(i).selected ) number++;
			}
			if(  number != 0 && number != categories.size() ){
				return number;
			}
			else{
				return -1;
			}
		}
		return number;
	}
	
	public void searchPositionLtyAction(View v){
		// The district dialog always opens with the "all regions" row checked, whatever was chosen
		// before.
		selectedIndex = 0;
		
		new AlertDialog.Builder( this ).setTitle( getString( R.string.pleaseChooseRegion ) )
			.setSingleChoiceItems( districtName.toArray(new String[districtName.size()]) , selectedIndex, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedIndex = which;
					// Picking row 0 also updates the label at once. Other rows only remember the
					// district until confirm.
					if(which == 0)
					{
						districtMasterIdTemp = 1;
						areaMasterIdTemp = -1;
						((TextView)findViewById(R.id.searchPositionText)).setText( getString(R.string.all) + "" + getString( R.string.region ) );
					}
					else
					{
						DistrictDTO data = TalvaRoApplication.configuration.districtArray.get( which - 1 );
						districtMasterIdTemp = data.districtMasterId;
					}
				}
			} )
			.setPositiveButton( getString( R.string.confirm ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Confirming a real district does not commit anything yet; the area dialog
					// that follows commits both ids together.
					if(selectedIndex == 0)
					{
						districtMasterId = 1;
						areaMasterId = -1;
					}
					else
					{
						DistrictDTO data = TalvaRoApplication.configuration.districtArray.get( selectedIndex - 1 );
						selectAreaLtyAction( data.arealist, data.name );
					}
					
					dialog.dismiss();
				}
			} )
			.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			} )
			.create().show();
	}
	
	public void selectAreaLtyAction(ArrayList<AreaDTO> arealist, final String districtName )
	{
		// Parallel lists: position k holds an area's display name and its areaMasterId.
		final ArrayList<String> districtAreaName = new ArrayList<String>();
		final ArrayList<Integer> districtAreaID = new ArrayList<Integer>();
		
		for( int i = 0; i < arealist.size(); i++ ){
			districtAreaName.add( arealist.get(i).name );
			districtAreaID.add( arealist.get(i).areaMasterId );
		}
		
		// From here on areaMasterIdTemp holds a list position, not an id. It starts at 0 to match
		// the row checked by default.
		areaMasterIdTemp = 0;
		
		new AlertDialog.Builder( this ).setTitle( getString( R.string.pleaseChooseArea ) )
			.setSingleChoiceItems( districtAreaName.toArray(new String[districtAreaName.size()]) , 0 , new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					areaMasterIdTemp = which;
				}
				
			} ).setPositiveButton( getString( R.string.confirm ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					districtMasterId = districtMasterIdTemp;
					Log.e("", "districtMasterId = " + districtMasterId);
					// Converts the chosen position into the area id. The label shows the district
					// name followed by the area name.
					areaMasterId = districtAreaID.get(areaMasterIdTemp);
					
					((TextView)findViewById(R.id.searchPositionText)).setText( districtName + districtAreaName.get(areaMasterIdTemp) );
					dialog.dismiss();
				}
			} )
			.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling here leaves districtMasterId and areaMasterId as they were
					// before the district dialog.
					areaMasterIdTemp = -1;
					districtMasterIdTemp = -1;
					dialog.dismiss();
				}
			} )
			.create().show();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void setDataAndView(){
		((InstantAutoCompleteTextView)findViewById(R.id.editTextId)).clearFocus();
		
		((TextView)findViewById(R.id.searchPositionText)).setText( getString( R.string.all ) + ((HelperFunction.getLanguage() == 0) ? " " : "") + getString( R.string.region ) );
		
		// These lists must exist before the adapter and banner code use them.
		adListOrigin = new ArrayList<RollingAdvertisementList>();
		searchKeyword = new ArrayList<String>();
		searchKeywordID = new ArrayList<String>();
		
		this.findViewById(R.id.nearByShopsBtn).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
				intent.putExtra("nearbyShops", true);
				startActivity(intent);
			}
		});
		
		if(TalvaRoApplication.configuration!=null)
		{
			// The hot keywords arrive as one comma-separated string; each piece becomes a dropdown
			// entry in order.
			String[] result = TalvaRoApplication.configuration.hot_searching_keyword.split(",");
			for (int i=0; i<result.length; i++) {
				searchKeyword.add(result[i]);
			}
			
		}
		
		SearchDropDownAdapter adapter = new SearchDropDownAdapter(this, searchKeyword);
		((InstantAutoCompleteTextView)findViewById(R.id.editTextId)).setAdapter( adapter );
		((InstantAutoCompleteTextView)findViewById(R.id.editTextId)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
		});
		
		((InstantAutoCompleteTextView)findViewById(R.id.editTextId)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, such as the keyboard's search key, runs the search. Returning
				// false leaves the default handling in place.
				searchAction(null);
				return false;
			}
		});
		
		((InstantAutoCompleteTextView)findViewById(R.id.editTextId)).setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((InstantAutoCompleteTextView)findViewById(R.id.editTextId)).showDropDown();
				// Every touch opens the keyword dropdown, even with an empty field. Returning
				// false lets the text field still take focus and the cursor.
				return false;
			}
		});
		
		// -1 marks that no district or area has been committed yet.
		districtMasterId = -1;
		areaMasterId = -1;
		
		districtName = new ArrayList<String>();
		districtAreaName = new ArrayList<String>();
		
		// Row 0 is "all regions", followed by each configured district in configuration order;
		// this is what the dialog index offsets rely on.
		districtName.add( getString( R.string.all ) + ""+getString( R.string.region ) );
		for( int i = 0; TalvaRoApplication.configuration != null && i < TalvaRoApplication.configuration.districtArray.size(); i++ ){
			DistrictDTO data = TalvaRoApplication.configuration.districtArray.get(i);
			districtName.add( data.name );
		}
		
		
		topBannerHandler = new Handler();
		runnableTopBanner = new Runnable() {
			@Override
			public void run() {
				// Advances one page with animation, then lets checkBannerRequirement jump back if
				// the end zone is reached.
				bottomBannerViewPager.setCurrentItem(bottomBannerViewPager.getCurrentItem() + 1);
				checkBannerRequirement(bottomBannerViewPager.getCurrentItem());
				// Reposts itself, so the loop continues until removeCallbacks is called in
				// onPause, onDestroy or the touch listener.
				topBannerHandler.postDelayed(runnableTopBanner, bannerLoopTime * 1000);
				
				// Logs the impression of the ad now shown, at most once per ad, and only for
				// non-negative ids.
				if (adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).impressionShown == false && adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).rollingAdvertisementId >= 0){
					HelperFunction.addAdvertisementImpressionData(adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).rollingAdvertisementId, FlurryLog.Type_AdBannerSmall.getVal(), FlurryLog.Location_Search.getVal());
					adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).impressionShown = true;
				}
			}
		};
    	
	}
	
	public void setActionBar(){
		View view = View.inflate(this, R.layout.action_bar_bg, null);
		
		// Replaces the default bar with the custom layout: home, title and menu are hidden, and a
		// back button finishes this screen.
		ActionBar action = getActionBar();
		action.setCustomView(view);
		action.setDisplayShowCustomEnabled(true);
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayHomeAsUpEnabled(false);
		
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayShowTitleEnabled(false);
		
		LinearLayout menuLty = (LinearLayout)view.findViewById(R.id.menuLty);
		LinearLayout backBtn = (LinearLayout)view.findViewById(R.id.backBtn);
		menuLty.setVisibility( View.GONE );
		backBtn.setVisibility( View.VISIBLE );
		
		backBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		} );
		
		// The title comes from the "title" extra of the launching intent.
		if( getIntent() != null ){
			TextView actionBarTitle = (TextView)view.findViewById(R.id.actionBarTitle);
			actionBarTitle.setText( getIntent().getStringExtra( "title" ) );
		}
		
		View bgColor = view.findViewById( R.id.actionBarBgColor );
		
		// The theme colour is a hex string without '#', so the prefix is added before parsing.
		// Without a configuration a fixed colour is used.
		if( TalvaRoApplication.configuration != null ){
			bgColor.setBackgroundColor(Color.parseColor( "#" + TalvaRoApplication.configuration.detail_theme ) );
		}
		else{
			bgColor.setBackgroundColor( Color.parseColor( "#aac20c" ) );
		}
		
		View newsLty = view.findViewById(R.id.newsBtn);
		newsLty.setVisibility(View.GONE);
		findViewById(R.id.circularBarLty).setVisibility(View.GONE);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, DataUsageActivity.class);
				startActivity(intent);
			}
		};
		// The bar shows SIM credit, or 0 when there is no SIM data. Tapping it opens
		// DataUsageActivity.
		ProgressBar dataUsageProgressBar = (ProgressBar)view.findViewById(R.id.dataUsageBtn);
		if(TalvaRoApplication.simCardData != null)
			HelperFunction.setDataProgress(dataUsageProgressBar, TalvaRoApplication.simCardData.credit, this);
		else
			HelperFunction.setDataProgress(dataUsageProgressBar, 0, this);
		dataUsageProgressBar.setOnClickListener(onClickListener);
	}
}
