/*
 * Shows the promotions held by the parent PromotionFragment in a pull-to-refresh list. It fetches
 * nothing itself: a pull, or reaching the last row, calls back into the parent to reset or advance
 * paging and send a request. The parent's "RefreshPromotion" broadcast then makes
 * refreshPromotionList copy the parent's list reference and redraw. The receiver is registered in
 * onActivityCreated and unregistered in onDestroy. The inner adapter renders each promotion's
 * localized description, its banner and the distance to its first shop, and tapping a row opens
 * the detail screen.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solrovel.Promotion;
import com.zaltaro.Settings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PromotionListFragment extends SherlockFragment implements AdapterView.OnItemClickListener {

	private PullToRefreshListView mList;
	private SimapleListViewAdapter adapter;
	private ArrayList<Promotion> promotionList = null;
	/**
	 * Guards the last-row listener so that only one next-page request goes out per refresh.
	 * refreshPromotionList clears it again.
	 */
	private boolean loaded = false;
	final int normalShopRow = 10;
	final int sponsorShopRow = 2;
	final int sectionRow = 12;
	/**
	 * Must be set before onActivityCreated, because the adapter constructor reads this fragment's
	 * request data.
	 */
	public PromotionFragment promotionFragment;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        setViewAdapter();
        
        IntentFilter mFilter01;
	    mFilter01 = new IntentFilter("RefreshPromotion");
	    // Registered on the activity, so it stays active until onDestroy unregisters it.
	    getActivity().registerReceiver(mMessageReceiver, mFilter01);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mMessageReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.promotion_list_fragment ,container, false);

        return v;
    }
	
	@SuppressLint("SimpleDateFormat")
	public void setViewAdapter() {
        adapter = new SimapleListViewAdapter(getActivity());
        
        mList = (PullToRefreshListView) getView().findViewById(R.id.list);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(this);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull rewinds paging and hides the footer before the new first page is
				// requested.
				promotionFragment.resetPage();
				adapter.showFooter(false);
				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				
				// Splitting on "-", then " ", then ":" yields year, month, day, hour and minute,
				// which fill the five format slots in that order.
				String[] date = df.format(new Date()).split("-");
		    	String[] dateTime = date[2].split(" ");
		    	String[] time = dateTime[1].split(":");
				
				// The resource uses "a" where String.format expects "%"
				String format = getString(R.string.dateFormat);
				format = format.replace("a", "%");
				String label = String.format(format, date[0], date[1], dateTime[0], time[0], time[1]);
				
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		        refreshListView();
			}
		});
        mList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!loaded) {
					
					loaded = true;
					
					// When the list is already full, loaded stays true, so no further requests are
					// sent until the next refresh.
					if (!promotionFragment.isFull()) {
						promotionFragment.nextPage();
						refreshListView();
					}
				}				
			}
        });
        mList.setOnItemClickListener(this);
	}
	
	private void refreshListView() {
    	promotionFragment.requestPromotionList();
	}
	
	/**
	 * Copies the parent's list. An empty list shows noGPSView. Otherwise the footer is shown while
	 * the list size differs from the total, for example 20 of 35 shows it and 35 of 35 hides it.
	 */
	public void refreshPromotionList() {
	  
		loaded = false;
		
		promotionList = promotionFragment.promotionList; 
		if (promotionList != null) {
			if (promotionList.size() < 1) {
				getView().findViewById(R.id.noGPSView).setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				mList.onRefreshComplete();
			}
			else { 
				getView().findViewById(R.id.noGPSView).setVisibility(View.GONE);
				if (promotionList.size() == promotionFragment.totalPromotion)
					adapter.showFooter(false);
				else
					adapter.showFooter(true);

				adapter.notifyDataSetChanged();
				mList.onRefreshComplete();
			}
			((MainMenuActivity)getActivity()).invalidateOptionsMenu();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos,
			long arg3) {
		
		// Positions are shifted by the pull-to-refresh header row
		pos--;
		// Reads from this fragment's copied list, so it reflects the state at the last broadcast.
		Promotion promotion = promotionList.get(pos);
		Intent intent = new Intent(getActivity(), PromotionDetailActivity.class);
		Bundle b = new Bundle();
		// Both the promotion id and its root category go to the detail screen.
		b.putInt("promotion_id", promotion.promotion_id);
		b.putInt("root_cat", promotion.cat_id_0);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	/**
	 * Rows read promotionList directly by position, so getItem and getItemId are not used by this
	 * screen.
	 */
	public class SimapleListViewAdapter extends BaseAdapter {
		
		private boolean showFooter;
		LayoutInflater inflator;
		private Location location;
		
		SimapleListViewAdapter(Context context) {
			inflator=LayoutInflater.from(context);
			
			showFooter = true;
			// The request location is read once here, when the adapter is built for this list.
			location = promotionFragment.getLBSPromotionListData.getLocation();
		}
		
		public void showFooter(boolean showFooter) {
			this.showFooter = showFooter;
		}
		
		@Override
		public int getCount() {
				
			return promotionList == null ? 0 : promotionList.size();
			
		}
		
		class Holder {
			public TextView txtShortDesc;
			public TextView txtDistance;
			public ImageView imgBanner;
			public View listitemFooter;			
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			
			if (convertView == null) 
			{
				holder = new Holder();
				convertView = inflator.inflate(R.layout.promotion_listview_cell, null);
				
				holder.txtShortDesc = (TextView) convertView.findViewById(R.id.txtShortDesc);
				holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
				
				holder.imgBanner = (ImageView) convertView.findViewById(R.id.imgBanner);
				holder.imgBanner.setImageResource(R.drawable.placeholder_token);
				
				holder.listitemFooter = convertView.findViewById(R.id.listitemFooter);
				
				convertView.setTag(holder);
				
				
				ViewGroup.LayoutParams params = holder.imgBanner.getLayoutParams();
				if (params != null)
					params.height = Settings.bannerHeight;
			}
			else {
				holder = (Holder) convertView.getTag();
			}
			
			// Only the last row can show the footer, and only while more promotions remain on the
			// server.
			if (position == getCount() - 1 && showFooter)
				holder.listitemFooter.setVisibility(View.VISIBLE);
			else
				holder.listitemFooter.setVisibility(View.GONE);
				
			Promotion promotion = promotionList.get(position);
			// The language ordinal is used as the index into short_desc, so the array order must
			// follow the language enum order.
			int lang = Settings.getInstance().currentLanguage.ordinal();
			
			holder.txtShortDesc.setText(promotion.short_desc[lang]);
			ImageLoader.getInstance().displayImage(promotion.banner, holder.imgBanner);
			
			double lat1 = location.getLatitude();
			double long1 = location.getLongitude();
			// Distance to the first shop of the promotion, only with a known location
			if (lat1 != 0 && long1 != 0 && promotion.shops.size() > 0) {
				double lat2 = promotion.shops.get(0).latitude;
				double long2 = promotion.shops.get(0).longitude;
				
				Location loc = new Location("");
				loc.setLatitude(lat2);
				loc.setLongitude(long2);
				// distanceTo returns meters. Anything above 1000 is shown in whole kilometres, for
				// example 2500 gives "2km". Exactly 1000 gives "1000m", and 999.6 gives "999m".
				float distance = location.distanceTo(loc);
				if (distance > 1000)
					holder.txtDistance.setText((int)(distance / 1000) + "km");
				else
					holder.txtDistance.setText((int)distance + "m");
			}
			else
				holder.txtDistance.setText("");
			
			return convertView;
		}

	}


	/**
	 * Reacts to the parent's broadcast, which is sent after each successful page parse.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals("RefreshPromotion"))
	        {
	        	refreshPromotionList();
	        }
	    }
	};
}
