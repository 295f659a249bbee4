/*
 * Builds the slide-out menu: a list whose header shows the user's greeting and email, nine rows
 * made from parallel title, subtitle and icon arrays, and a version label. onActivityCreated sets
 * the order of setup: the rows are built, the header is added, the adapter is set, and then user
 * data fills the header that initListView created. A receiver for the "LanguageChange" broadcast
 * rebuilds the rows and the adapter; it is registered in onActivityCreated and unregistered in
 * onDestroy. Tapping a row opens the matching MainMenuActivity page and toggles the menu.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import com.solrovel.LeftMenuCellObj;
import com.zaltaro.Settings;

import java.util.ArrayList;

public class LeftMenuFragment extends SherlockFragment {
	/**
	 * Header view added to the list; LanguageFragment also reaches into it to reset the nickname
	 * text.
	 */
	View header;
	ArrayList<LeftMenuCellObj> menuArray;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initListView();
		initListViewData();	
		initUserData();
		
		// The receiver is registered on the activity, so refresh runs whenever any component sends
		// this action.
		IntentFilter mFilter01 = new IntentFilter("LanguageChange");
		getActivity().registerReceiver(mMessageReceiver, mFilter01);
		
		updateVersionNumber();
	}
	
	/**
	 * Sets the label to the versionNum text, a space, the installed versionName and a suffix
	 * chosen by the host string. For the host set here the suffix is empty, so a versionName of
	 * 2.1 gives the versionNum text followed by 2.1. If the package lookup fails, the label is
	 * hidden. This needs the fragment's view, so it must run after onCreateView.
	 */
	public void updateVersionNumber(){
		try {
			// server the app is built against; decides the suffix shown after the version
			String serverHost = "http://apps1.server.example";
			String severDomain = "";
			if(serverHost.equals("http://apps1.server.example")){
				severDomain = "";
			}else if(serverHost.equals("http://192.168.1.31")){
				severDomain = "_TESTING";
			}else if(serverHost.equals("http://192.168.1.113")){
				severDomain = "_STAGING";
			}else {
				severDomain = "_UNDEFINDED";
			}
			
			((TextView) this.getView().findViewById(R.id.versionNumber)).setText(getActivity().getString(R.string.versionNum) + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + severDomain);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			((TextView) this.getView().findViewById(R.id.versionNumber)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the rows from the current string resources and installs a new adapter; the header
	 * is not added again and stays on the list.
	 */
	public void refresh() {
		initData();
		initListViewData();
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
			refresh();
        }
	};
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        // Pairs with the registration in onActivityCreated, so the receiver does not outlive the
        // fragment.
        getActivity().unregisterReceiver(mMessageReceiver);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.left_menu_fragment, null);
	}
	
	/**
	 * Must run before initListViewData, because older Android versions need the header added
	 * before setAdapter. It must also run before initUserData, which reads the header created
	 * here.
	 */
	public void initListView() {
		header = View.inflate(getActivity(), R.layout.left_menu_header, null);
		((ListView) this.getView().findViewById(R.id.list)).addHeaderView(header);
	}
	
	public void initListViewData() {
		SimapleListViewAdapter adapter = new SimapleListViewAdapter(getActivity());
		((ListView) this.getView().findViewById(R.id.list)).setAdapter(adapter);
		((ListView) this.getView().findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so rows are shifted by one: position 3 opens
				// PageIndex.values()[2].
				if (position != 0) {
					MainMenuActivity mainActivity = (MainMenuActivity) getActivity();
					mainActivity.setFrontFragment(MainMenuActivity.PageIndex.values()[position-1]);
					mainActivity.toggle();
				}
			}
		});
	}
	
	/**
	 * Fills the header with the name and email of the Settings user; header must already exist, so
	 * this runs after initListView.
	 */
	private void initUserData(){
		TextView txtNickname 	= ((TextView) header.findViewById(R.id.txtNickname));
		TextView txtEmail 		= ((TextView) header.findViewById(R.id.txtEmail));
		txtNickname.setText(getString(R.string.welcomeMessage) + " " + Settings.getInstance().user.name);
		txtEmail.setText(Settings.getInstance().user.email);
	}
	public void initData(){
		
		menuArray = new ArrayList<LeftMenuCellObj>();
		
		// The three arrays are parallel by index, and since the loop runs over title.length,
		// subTitle and imageRes must be at least as long as title. A non-empty subtitle (entries 4
		// and 7 here) makes the adapter show a section header above that row.
		final String[] subTitle = new String[] {
				"",
				"",
				"",
				"",
				getString(R.string.left_menu_subtitle1),
				"",
				"",
				getString(R.string.left_menu_subtitle2),
				""
		};
		final String[] title = new String[] {
				getString(R.string.left_menu_title1),
				getString(R.string.left_menu_title2),
				getString(R.string.left_menu_title3),
				getString(R.string.left_menu_title4),
				getString(R.string.left_menu_title6),
				getString(R.string.useful_information_title1),
				getString(R.string.left_menu_title7),
				getString(R.string.left_menu_title8),
				getString(R.string.left_menu_title9)
				
		};
		final int[] imageRes = new int[] {
				R.drawable.home,
				R.drawable.favourite,
				R.drawable.data,
				R.drawable.qr,
				R.drawable.lbs,
				R.drawable.weather,
				R.drawable.phone,
				R.drawable.settings,
				R.drawable.about2
		};
		
		for(int i = 0; i < title.length; i++){
			LeftMenuCellObj eachCell = new LeftMenuCellObj(title[i], subTitle[i], imageRes[i]);
			menuArray.add(eachCell);
		}
	}
	@SuppressLint("InflateParams") 
	public class SimapleListViewAdapter extends BaseAdapter {
		LayoutInflater inflator;
		
		SimapleListViewAdapter(Context context) {
			inflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return menuArray.size();
		}

		/**
		 * getView reads menuArray directly, so item objects and ids are not used.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
            // New rows are inflated once and their child views are cached in a ViewHolder tag;
            // recycled rows reuse those cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflator.inflate(R.layout.left_menu_listview_cell, null);
                holder.subTitle = (TextView) convertView.findViewById(R.id.menuListViewSubTitle);
                holder.title 	= (TextView) convertView.findViewById(R.id.menuListViewTitle);
                holder.imageView= (ImageView) convertView.findViewById(R.id.menuListViewImage);
                holder.subTitleHeader = (View) convertView.findViewById(R.id.subTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
			// Reset on every call, because a recycled row may still show the header left over from
			// an earlier row that had a subtitle.
			holder.subTitleHeader.setVisibility(View.GONE);
			
			LeftMenuCellObj eachCell = menuArray.get(position); 
			
			
			if(!eachCell.subTitle.equals("")){
				holder.subTitleHeader.setVisibility(View.VISIBLE);
				holder.subTitle.setText(eachCell.subTitle);
			}
			holder.title.setText(eachCell.title);
			holder.imageView.setImageResource(eachCell.placeHolderResource);
			return convertView;
		}
		
		class ViewHolder {
	        TextView subTitle;
	        TextView title;
	        ImageView imageView;
	        View subTitleHeader;
	    }
	}
}
