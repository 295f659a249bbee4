/*
 * Lists shops for one of three queries, chosen by the pageType extra, and lets the user switch
 * content_frame between a list fragment and a map fragment. onCreate reads the launch extras,
 * installs the list fragment, shows loading and calls requestShopList. requestShopList picks the
 * query object in Settings and the endpoint for pageType, and sends the request with
 * GetShopListResponseListener. The listener parses each page into the shop lists, updates the
 * total and header, and broadcasts "RefreshShop". getLocation, nextPage and resetPage forward to
 * the same query object that pageType selects.
 */
package com.talvaro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dravora.LoadingView;
import com.solrovel.Shop;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.zaltaro.util.TalvaRoUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListActivity extends SherlockBaseActivity {
	
	/**
	 * Stored and compared as ordinals, both in pageType and in the "pageType" extra, so reordering
	 * the constants changes what existing extras mean.
	 */
	public enum PageType {
		SEARCH_RESULT_LIST,
		NEAR_BY_LIST,
		UNDER_CAT_LIST
	}
	
	public enum ActionType {
		LIST,
		MAP
	}
	
	/**
	 * Ordinal of the ActionType now shown; starts as LIST in onCreate.
	 */
	int actionType;
	int pageType;

	/**
	 * Total reported by the server, not the number loaded so far.
	 */
	public int totalShop = 0;
	
	/**
	 * Null until the first page-0 response; allShopList holds, for each page, the sponsors
	 * followed by the regular shops.
	 */
	public ArrayList<Shop> shopList = null;
	public ArrayList<Shop> sponsorList = null;
	public ArrayList<Shop> allShopList = null;
	
	private TextView txtHeader = null;
	private ImageButton btnMap = null;
	private ImageButton btnList = null;
	
	public Location getLocation()
	{
		if(pageType == PageType.SEARCH_RESULT_LIST.ordinal())
			return Settings.getInstance().searchShopData.getLocation();
		else if(pageType == PageType.NEAR_BY_LIST.ordinal())
			return Settings.getInstance().searchShopNearByData.getLocation();
		else if(pageType == PageType.UNDER_CAT_LIST.ordinal())
			return Settings.getInstance().getShopUnderCatData.getLocation();
		
		// Reached only when pageType matches no constant.
		return null;
	}

	public boolean isFull()
	{
		// Needs the lists from a response first; for example, 18 shops plus 2 sponsors with a
		// total of 20 gives true.
		return (shopList.size() + sponsorList.size() == totalShop);
	}

	public void nextPage()
	{
		if(pageType == PageType.SEARCH_RESULT_LIST.ordinal())
			Settings.getInstance().searchShopData.nextPage();
		else if(pageType == PageType.NEAR_BY_LIST.ordinal())
			Settings.getInstance().searchShopNearByData.nextPage();
		else if(pageType == PageType.UNDER_CAT_LIST.ordinal())
			Settings.getInstance().getShopUnderCatData.nextPage();
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// When quited is set, all setup, including the first request, is skipped.
		if(!quited)
		{
			setContentView(R.layout.shop_list_activity);

			txtHeader = (TextView) findViewById(R.id.txtHeader);
			
			btnMap = (ImageButton) findViewById(R.id.btnMap);
			btnList = (ImageButton) findViewById(R.id.btnList);
			
			actionType = ActionType.LIST.ordinal();
			
			Bundle b = getIntent().getExtras();
			// The launching intent must carry extras, because b is used without a null check.
			pageType = b.getInt("pageType");
			
			String title = b.getString("title");
			this.disableSearchIcon = b.getBoolean("disableSearchIcon");
			this.adCodeStatus = b.getInt("adcodeStatus");
			
			this.icon = b.getInt("icon");
			this.clist_id = b.getInt("clist_id");
			
			Settings.setActionBar(getSupportActionBar(), title, false, true, 0);

			// list view shop list fragment
			ShopListFragment shopListFragment = new ShopListFragment();
			shopListFragment.pageType = pageType;
			
			// The first list fragment replaces whatever is in content_frame.
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			t.replace(R.id.content_frame, shopListFragment);
			t.commit();
			
			LoadingView.showLoading(this);
			
			requestShopList();
		}
	}
	
	boolean disableSearchIcon = false;
	public int adCodeStatus = -1;
	public int icon = -1;
	public int clist_id = -1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getSupportMenuInflater().inflate(R.menu.shoplist, menu);

		// Hides the second menu item when the disableSearchIcon extra is set; a menu with fewer
		// than two items is left unchanged.
		if(menu != null && menu.size() > 1)
		{
			if(getIntent() != null)
			{
				if(getIntent().getExtras() != null)
				{
					if(getIntent().getExtras().getBoolean("disableSearchIcon"))
					{
						if(menu != null)
							menu.getItem(1).setVisible(false);
					}
				}
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		
		// Switching is only allowed with a network; otherwise an error dialog is shown and the
		// item goes on to the superclass.
		if(TalvaRoUtil.isNetworkAvailable(this)) {
			if (id == R.id.action_list_loation) {
	
				// Flips the mode; the item's icon then shows the mode the next tap will switch to.
				if(actionType == ActionType.LIST.ordinal())
				{
					actionType = ActionType.MAP.ordinal();

					showMapAction(null);
					
					item.setIcon(R.drawable.icon_actionbar_list);
				}
				else if(actionType == ActionType.MAP.ordinal())
				{
					actionType = ActionType.LIST.ordinal();

					showListAction(null);
					
					item.setIcon(R.drawable.icon_actionbar_location);
				}
				return true;
			
			}
		}
		else {
			popErrorMsg(getString(R.string.error_data_fail), getString(R.string.error_network_msg), true);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		// Picks the three ad code names for the current adCodeStatus before super.onResume runs;
		// an unmatched status leaves the fields as they were.
		if(adCodeStatus == Settings.AdCodeEnum.POP_CATEGORY.ordinal())
		{
			adcode1x = "talvaro_android_popup_category";
			adcode2x = "talvaro_android_popup_category_2x";
			adcode3x = "talvaro_android_popup_category_3x";
		}
		else if(adCodeStatus == Settings.AdCodeEnum.SEARCH_RESTAURANT.ordinal())
		{
			adcode1x = "talvaro_android_popup_search_restaurant";
			adcode2x = "talvaro_android_popup_restaurant_2x";
			adcode3x = "talvaro_android_popup_restaurant_3x";
		}
		else if(adCodeStatus == Settings.AdCodeEnum.SEARCH_SHOP.ordinal())
		{
			adcode1x = "talvaro_android_popup_search_shopping";
			adcode2x = "talvaro_android_popup_search_shopping_2x";
			adcode3x = "talvaro_android_popup_search_shopping_3x";
		}
		
		super.onResume();
	}
	
	private void popErrorMsg(String dialogTitle, String dialogMsg, boolean oneBtn) {

		// A single confirm button that only dismisses the dialog.
		new AlertDialog.Builder(ShopListActivity.this).setTitle(dialogTitle)
		.setMessage(dialogMsg).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})

		.show();

	}
	
	/**
	 * Handles the server reply for every page request, on success or failure alike.
	 */
	public class GetShopListResponseListener implements NetworkResponseListener {
		 
	    @Override
	    public void error(String string) {
	    	
	    	LoadingView.hideLoading();
	    	
	    	popErrorMsg(getString(R.string.error_data_fail), getString(R.string.error_network_msg), true);
	    }
	 
	    @Override
	    public void response(String response) {
	    	try {
				JSONObject jsonObj = new JSONObject(response);
				
				boolean success = jsonObj.getBoolean("success");
				
				if(success)
				{
					JSONArray shops = jsonObj.getJSONArray("shops");
					JSONArray sponsors = jsonObj.getJSONArray("sponsors");
					
					int page = jsonObj.getInt("page");
					
					// Page 0 starts fresh lists and later pages append, e.g. page 0 with 2
					// sponsors and 10 shops gives 12 in allShopList, then page 1 with 10 shops
					// gives 22.
					if(page == 0)
						shopList = new ArrayList<Shop>();
					
					if(page == 0)
						sponsorList = new ArrayList<Shop>();

					if(page == 0)
						allShopList = new ArrayList<Shop>();

					// Overwritten with each response.
					totalShop = jsonObj.getInt("total");

					for(int i = 0 ; i < sponsors.length() ; i++)
					{
						Shop shop = NetworkSetting.getShopFromJSONObj(sponsors.getJSONObject(i), true);

						sponsorList.add(shop);
						allShopList.add(shop);
					}

					for(int i = 0 ; i < shops.length() ; i++)
					{
						Shop shop = NetworkSetting.getShopFromJSONObj(shops.getJSONObject(i), false);

						shopList.add(shop);
						allShopList.add(shop);
					}

					// Sent only after the lists are updated, so receivers read the new data.
					Intent intent = new Intent("RefreshShop");
					sendBroadcast(intent);
					
					String str = String.format(getString(R.string.shop_list_text1), totalShop);

					txtHeader.setText(str);
				}
				else
				{
					// A reply marked as failed passes its errorMessage object to the shared
					// handler; loading is hidden in both cases.
					NetworkSetting.errorHandle(ShopListActivity.this, jsonObj.getJSONObject("errorMessage"));
				}

				LoadingView.hideLoading();
			} catch (JSONException e) {
				e.printStackTrace();
				LoadingView.hideLoading();
				popErrorMsg(getString(R.string.error_data_fail), getString(R.string.error_network_msg), true);
			}
	    }
	}
	
	public void requestShopList()
	{
		// Each pageType has its own endpoint and Settings query object; nextPage and resetPage
		// advance or reset that same object. For an unmatched pageType no request is sent, and the
		// loading indicator from onCreate stays shown.
		if(pageType == PageType.SEARCH_RESULT_LIST.ordinal())
		{
			String Url = "http://api.example/cms/index.php?r=api/searchShopList";
			NetworkSetting.sendRequest(Settings.getInstance().searchShopData, Url, this, new GetShopListResponseListener());
		}
		else if(pageType == PageType.NEAR_BY_LIST.ordinal())
		{
			String Url = "http://api.example/cms/index.php?r=api/searchShopNearBy";
			NetworkSetting.sendRequest(Settings.getInstance().searchShopNearByData, Url, this, new GetShopListResponseListener());
		}
		else if(pageType == PageType.UNDER_CAT_LIST.ordinal())
		{
			String Url = "http://api.example/cms/index.php?r=api/getShopListUnderCat";
			NetworkSetting.sendRequest(Settings.getInstance().getShopUnderCatData, Url, this, new GetShopListResponseListener());
		}
	}
	
	public void resetPage()
	{
		if(pageType == PageType.SEARCH_RESULT_LIST.ordinal())
			Settings.getInstance().searchShopData.resetPage();
		else if(pageType == PageType.NEAR_BY_LIST.ordinal())
			Settings.getInstance().searchShopNearByData.resetPage();
		else if(pageType == PageType.UNDER_CAT_LIST.ordinal())
			Settings.getInstance().getShopUnderCatData.resetPage();
	}
	
	public void showListAction(View view) {
		// Both buttons are disabled for one second so a quick second tap cannot start another
		// switch; afterwards only the map button is enabled again.
		btnMap.setEnabled(false);
		btnList.setEnabled(false);
		
		
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                btnMap.setEnabled(true);
                btnList.setEnabled(false);
            }
        }, 1000);
		
		
		btnMap.setImageResource(R.drawable.icon_map);
		btnList.setImageResource(R.drawable.icon_list_select);

		// A new fragment is created on each switch and given the same pageType.
		ShopListFragment shopListFragment = new ShopListFragment();
		shopListFragment.pageType = pageType;
		switchFragment(shopListFragment);
	}

	public void showMapAction(View view) {
		// Same one-second lock as showListAction; afterwards only the list button is enabled
		// again.
		btnMap.setEnabled(false);
		btnList.setEnabled(false);
		
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                btnMap.setEnabled(false);
                btnList.setEnabled(true);
            }
        }, 1000);
		
		btnMap.setImageResource(R.drawable.icon_map_select);
		btnList.setImageResource(R.drawable.icon_list);
		
		// The map fragment is created without a pageType.
		Fragment shopListFragment = new ShopMapV3Fragment();
		switchFragment(shopListFragment);
		
	}

	// replaces the fragment shown in the content frame
	public void switchFragment(Fragment fragment) {
		// Not added to the back stack, so Back does not return to the previous view.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.content_frame, fragment);
		t.commit();
	}
	
}
