/*
 * Shows a four-entry list of about-us pages and opens the matching activity when an entry is
 * tapped. onCreateView inflates the layout, and onActivityCreated then fills the titles array,
 * indexed by pageType ordinals, and binds it through the inner adapter. The adapter and the click
 * handler both treat a row position as a pageType ordinal, so the enum order sets both the row
 * order and which activity each row launches.
 */
package com.talvaro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class AboutUsFragment extends SherlockFragment implements AdapterView.OnItemClickListener{

	ListView list;
	String [] items;
	SimapleListViewAdapter adapter;
	
	/**
	 * Each constant's ordinal is both an index into items and a list position; TOTAL_PAGE is not a
	 * page but the count, 4, used to size the array and the adapter.
	 */
	enum pageType{
		INSTALL_PAGE,
		CUSTOMER_SERVICE_PAGE,
		TERM_CONDITION_PAGE,
		PRIVACY_PAGE,
		TOTAL_PAGE
	}
	

	


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		items = new String[pageType.TOTAL_PAGE.ordinal()];
		items[pageType.INSTALL_PAGE.ordinal()] = getString(R.string.instruction_text3);
		items[pageType.CUSTOMER_SERVICE_PAGE.ordinal()] = getString(R.string.instruction_text4);
		items[pageType.TERM_CONDITION_PAGE.ordinal()] = getString(R.string.terms_and_conditions);
		items[pageType.PRIVACY_PAGE.ordinal()] = getString(R.string.privacy_policy);
		
		
				
		// getView() returns the layout from onCreateView here because onActivityCreated runs after
		// it.
		list = (ListView) getView().findViewById(R.id.list);
		
		adapter = new SimapleListViewAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		((MainMenuActivity)getActivity()).setHeader(getString(R.string.left_menu_title9));
	}
	
	public class SimapleListViewAdapter extends BaseAdapter{

		LayoutInflater inflator; 
		
		
		SimapleListViewAdapter(Context context) {
			inflator = LayoutInflater.from(context);
		}
		
		
		
		@Override
		public int getCount() {
			return pageType.TOTAL_PAGE.ordinal();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item or id of their own; onItemClick relies only on the position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		
		class ViewHolder{
			TextView txtItem;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// convertView is null only for cells not yet recycled; those get a new cell and a
			// ViewHolder stored as its tag, while recycled cells reuse the tag and skip
			// findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflator.inflate(R.layout.about_us_listview_cell, null);
				holder.txtItem = (TextView) convertView.findViewById(R.id.txtItem);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtItem.setText(items[position]);
			
			
			return convertView;
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_us_fragment, container, false);
		return view;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position == pageType.INSTALL_PAGE.ordinal()){
			// Only the install and customer-service entries clear the shared ad flag before
			// leaving; the terms and privacy entries leave it as it is.
			BaseSlidingActivity.showAd = false;
			Intent intent = new Intent(getActivity(), InstallGuidelineActivity.class);
			startActivity(intent);
		}
		else if(position == pageType.CUSTOMER_SERVICE_PAGE.ordinal()){
			BaseSlidingActivity.showAd = false;
			Intent intent = new Intent(getActivity(), CustomerServiceActivity.class);
			startActivity(intent);
		}
		else if(position == pageType.TERM_CONDITION_PAGE.ordinal()){
			Intent intent = new Intent(getActivity(), TermConditionActivity.class);
			startActivity(intent);
		}
		else if(position == pageType.PRIVACY_PAGE.ordinal()){
			Intent intent = new Intent(getActivity(), PrivacyActivity.class);
			startActivity(intent);
		}
	}

}
