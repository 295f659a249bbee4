/*
 * Runs the promotion screen. It puts a list child fragment into content_frame and asks the server
 * for nearby promotions around the last known GPS location. Replies arrive in response, which
 * parses the JSON into promotionList and totalPromotion, updates the header count and broadcasts
 * "RefreshPromotion" so the child re-reads that shared list. The child drives paging by calling
 * resetPage or nextPage and then requestPromotionList, and it uses isFull to stop at the total.
 * The options item and the two header buttons swap between list and map children through
 * switchFragment.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.dravora.LoadingView;
import com.solrovel.Promotion;
import com.solrovel.Shop;
import com.solrovel.networkpackage.GetLBSPromotionListData;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionFragment extends SherlockFragment implements NetworkResponseListener{

	/**
	 * Holds the server's "total" count. Together with the size of promotionList it decides isFull
	 * and whether the list footer is shown.
	 */
	public int totalPromotion = 0;
	/**
	 * Holds an ActionType ordinal. It starts at 0, which is LIST, so the first press of the menu
	 * item switches to the map.
	 */
	int actionType;
	/**
	 * Holds a PageType ordinal. onCreateView sets it to NEARBY_PROMOTION_LIST, which is the only
	 * value whose branches do any work here.
	 */
	int pageType;
	
	/**
	 * Carries the request coordinates and the current page. The list adapter also reads its
	 * location to work out distances.
	 */
	public GetLBSPromotionListData getLBSPromotionListData;
	/**
	 * Shared with the children: the list fragment copies this reference on each refresh broadcast,
	 * so replacing it for page 0 is picked up on the next broadcast.
	 */
	public ArrayList<Promotion> promotionList = new ArrayList<Promotion>();
	
	private TextView txtHeader = null;
	private ImageButton btnMap = null;
	private ImageButton btnList = null;
	
	public enum ActionType {
		LIST, MAP
	}
	
	public enum PageType {
		SHOP_PROMOTION_LIST, NEARBY_PROMOTION_LIST
	}

	/**
	 * One menu item toggles between the two views, and its icon is changed to show the other mode.
	 * For example, after switching to MAP it shows the list icon.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
        boolean handled = false;
		int id = item.getItemId();
        
		if (id == R.id.action_list_loation) {
        	if (actionType == ActionType.LIST.ordinal()) {
        		actionType = ActionType.MAP.ordinal();
        		showMapAction(null);
        		item.setIcon(R.drawable.icon_actionbar_list);
            	
        	}
        	else if (actionType == ActionType.MAP.ordinal()) {
        		actionType = ActionType.LIST.ordinal();
        		showListAction(null);
        		item.setIcon(R.drawable.icon_actionbar_location);
        	}
        	
        	handled = true;
        }
        
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		((MainMenuActivity) getActivity())
				.setHeader(getString(R.string.left_menu_title6));

	}

	/**
	 * Wires the toggle buttons, shows the list child first and starts the first request with the
	 * loading view up. The child is committed before any data arrives and is filled when the
	 * broadcast comes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.promotion_fragment ,container, false);
        
        txtHeader = (TextView)v.findViewById(R.id.txtHeader);
        btnMap = (ImageButton)v.findViewById(R.id.btnMap);
        btnList = (ImageButton)v.findViewById(R.id.btnList);
        
        btnMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMapAction(v);
			}
		});
        
btnList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showListAction(v);
			}
		});
 

		PromotionListFragment promotionListFragment = new PromotionListFragment();
		promotionListFragment.promotionFragment = this;
		// The child is placed through the activity's fragment manager into the activity's
		// content_frame, not through a child manager.
		FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
		t.replace(R.id.content_frame, promotionListFragment);
		t.commit();

		
		// The loading view stays up until response or error hides it.
		LoadingView.showLoading(getActivity());
		
		pageType = PageType.NEARBY_PROMOTION_LIST.ordinal();
		Location loc = GPSLocationManager.getInstance().getLastLocation();
		// Without a known location the request is sent with "0" coordinates
		if (loc == null )
			getLBSPromotionListData = new GetLBSPromotionListData("0", "0", 0);
		else
			getLBSPromotionListData = new GetLBSPromotionListData(loc.getLongitude() + "", loc.getLatitude() + "",  0);
		// The reply comes back to this fragment as the NetworkResponseListener, either in response
		// or in error.
		requestPromotionList();

		
        return v;
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Shows one confirm button whose only action is to dismiss the dialog.
	 */
	private void popErrorMsg(String dialogTitle, String dialogMsg,
			boolean oneBtn) {
		new AlertDialog.Builder(getActivity())
				.setTitle(dialogTitle)
				.setMessage(dialogMsg)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
	
	/**
	 * Only advances the page held in the request object. The caller must then call
	 * requestPromotionList to fetch that page.
	 */
	public void nextPage() {

		if (pageType == PageType.SHOP_PROMOTION_LIST.ordinal()) {

		} else if (pageType == PageType.NEARBY_PROMOTION_LIST.ordinal()) {
			getLBSPromotionListData.nextPage();
			
		}
	}
	
	/**
	 * Returns true once the loaded count equals the server total. For example, 20 loaded of 20
	 * gives true, while 20 of 35 gives false. An empty list with a total of 0 also counts as full.
	 */
	public boolean isFull() {
		if (promotionList != null && promotionList.size() == totalPromotion)
			return true;
		else
			return false;
	}

	/**
	 * Sends the current request object. Paging state lives in getLBSPromotionListData, so
	 * resetPage or nextPage must be called before this.
	 */
	public void requestPromotionList() {
		
		if (pageType == PageType.SHOP_PROMOTION_LIST.ordinal()) {

		} else if (pageType == PageType.NEARBY_PROMOTION_LIST.ordinal()) {
			String url = "https://apps1.example/cms/index.php?r=api/getLBSPromotionList";
			NetworkSetting.sendRequest(getLBSPromotionListData, url, getActivity(), this);
		}
	}
	
	/**
	 * Parses one page of promotions into the shared list, updates the header and notifies the list
	 * fragment by broadcast.
	 */
	@Override
	public void response(String response) {
		Log.e("", "response = " + response);
		// A fragment that has left its screen only closes the loading dialog.
		if (getActivity() == null) {
			LoadingView.hideLoading();
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(response);
			// A missing "success" key throws JSONException, which is routed to error and so also
			// hides the loading view.
			boolean success = jsonObj.getBoolean("success");
    		if (success) {
    			JSONArray promotions = jsonObj.getJSONArray("promotions");
    			int page = jsonObj.getInt("page");
    			
    			// The first page replaces the list, later pages are appended
    			if (page == 0)
    				promotionList = new ArrayList<Promotion>();
    			
    			// The total is refreshed on every page, not only on the first one.
    			totalPromotion = jsonObj.getInt("total");
    			
    			for (int i = 0; i < promotions.length(); i++) {
    				JSONObject promotionObj = promotions.getJSONObject(i);
    	
    				// Every promotion must carry all of these fields. A missing one throws and
    				// drops the rest of the page, but promotions already added stay in the list.
    				int promotion_id = promotionObj.getInt("promotion_id");
    				String banner = promotionObj.getString("banner");
    				String short_description_en = promotionObj.getString("short_description_en");
    				String short_description_zhtw = promotionObj.getString("short_description_zhtw");
    				String short_description_zhcn = promotionObj.getString("short_description_zhcn");
    				Promotion promotion = new Promotion(promotion_id, short_description_en, short_description_zhtw, short_description_zhcn);
    				
    				promotion.banner = banner;
    				
    				promotionList.add(promotion);
    				
    				if (promotionObj.has("shops")) {
    					JSONArray shops = promotionObj.getJSONArray("shops");
        				for (int j = 0; j < shops.length(); j++) {
        					JSONObject shopObj = shops.getJSONObject(j);
        					Shop shop = NetworkSetting.getShopFromJSONObj(shopObj, false);
        					// Overwritten for each shop, so after the loop it holds the first
        					// category id of the last shop.
        					promotion.cat_id_0 = shop.cat_ids[0];
        					promotion.shops.add(shop);
        				}
    				}
    			}
    			
    			String str = String.format(getString(R.string.shop_list_text1), totalPromotion);
    			txtHeader.setText(str);
    			// This broadcast is the only way the list fragment learns that new data has
    			// arrived.
    			Intent intent = new Intent("RefreshPromotion");
                getActivity().sendBroadcast(intent);
	
			}
    		else {
    			NetworkSetting.errorHandle(getActivity(), jsonObj.getJSONObject("errorMessage"));
    		}
    		
    		// Reached on success and on a server-reported failure alike. A parse failure reaches
    		// error instead, which hides the loading view there.
    		LoadingView.hideLoading();
    		
		} catch (JSONException e) {
			e.printStackTrace();
			error(e.getMessage());
		}
	}

	/**
	 * Always hides the loading view, and shows the generic network dialog only while the fragment
	 * is attached. The message argument is not displayed.
	 */
	@Override
	public void error(String message) {
		LoadingView.hideLoading();
		if (getActivity() == null)
			return;
		popErrorMsg( getString(R.string.error_data_fail), getString(R.string.error_network_msg), true);
	}
	
	/**
	 * Rewinds paging for pull-to-refresh. The next reply with page 0 then replaces the list
	 * instead of appending to it.
	 */
	public void resetPage() {
		if (pageType == PageType.SHOP_PROMOTION_LIST.ordinal()) {
		}
		else if (pageType == PageType.NEARBY_PROMOTION_LIST.ordinal()) {
			getLBSPromotionListData.resetPage();
		}
	}
	
	/**
	 * Both buttons are disabled for one second to block repeated taps during the swap. Afterwards
	 * only the map button is re-enabled, because the list is now showing. A new child is created
	 * each time and linked back to this fragment.
	 */
	public void showListAction(View view) {
		btnMap.setEnabled(false);
		btnList.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				btnMap.setEnabled(true);
				btnList.setEnabled(false);				
			}
		}, 1000);
		btnMap.setImageResource(R.drawable.icon_map);
		btnList.setImageResource(R.drawable.icon_list_select);
		
		PromotionListFragment promotionListFragment = new PromotionListFragment();
		promotionListFragment.promotionFragment = this;
		switchFragment(promotionListFragment);
	}
	
	/**
	 * Mirror of showListAction: after the one-second delay only the list button is re-enabled.
	 */
	public void showMapAction(View view) {
		btnMap.setEnabled(false);
		btnList.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				btnMap.setEnabled(false);
				btnList.setEnabled(true);	
			}
		}, 1000);
		btnMap.setImageResource(R.drawable.icon_map_select);
		btnList.setImageResource(R.drawable.icon_list);
		
		PromotionMapV3Fragment promotionMapFragment = new PromotionMapV3Fragment();
		promotionMapFragment.promotionFragment = this;
		switchFragment(promotionMapFragment);
	}

	
	/**
	 * Replaces whatever is in content_frame. It needs an attached activity, because getActivity is
	 * used without a check.
	 */
	public void switchFragment(Fragment fragment) {
		FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
		t.replace(R.id.content_frame, fragment);
		t.commit();
	}

}
