/*
 * Lists three phone directory categories. A tap loads that category's JSON array and opens a phone
 * screen for it. The array comes from the copy saved in SharedPreferences when one exists and
 * telephoneListVersion is at least 1; otherwise it comes from the bundled asset. Objects with an
 * empty Tel and all three names filled become index sections. With no such sections
 * TelephoneActivity opens directly. Otherwise the sections go, serialized by Gson, to
 * TelephoneIndexActivity under request code 1000. A list that fails to parse is tried once more
 * from the asset.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.solrovel.Telephone;
import com.zaltaro.TalvaRoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsefulInformationFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener {

	enum pageType {
		EMERGENCY_PHONE_NUMBER, HOSPITALS, TRANSPORTS
	};

	String[] items;

	ListView list;
	SimapleListViewAdapter adapter;

	// Set while a click is retried with the bundled asset after the saved list failed to parse.
	private boolean useBundledOnly;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only indexes 0 to 2 are filled and read, since the adapter reports three rows.
		items = new String[4];

		items[0] = getString(R.string.telephone_title_1);
		items[1] = getString(R.string.telephone_title_2);
		items[2] = getString(R.string.telephone_title_3);

		list = (ListView) getView().findViewById(R.id.list);
		adapter = new SimapleListViewAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		((MainMenuActivity) getActivity()).setHeader(getString(R.string.left_menu_title7));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_us_fragment, container,
				false);
		return view;
	}

	public class SimapleListViewAdapter extends BaseAdapter {

		LayoutInflater inflator;

		SimapleListViewAdapter(Context context) {
			this.inflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// Fixed at three, matching the filled titles and the three file and title entries in
			// checkInternalVersion.
			return 3;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item objects or IDs; a click is handled by its position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// New rows are inflated once and their TextView is kept in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = this.inflator.inflate(
						R.layout.about_us_listview_cell, null);
				holder.txtItem = (TextView) convertView
						.findViewById(R.id.txtItem);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtItem.setText(items[position]);

			return convertView;
		}

		class ViewHolder {

			TextView txtItem;
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		checkInternalVersion(position);
	}
	
	public void checkInternalVersion(int position) {

		// Both arrays are indexed by the clicked position, 0 to 2, so each row's file and title
		// stay paired.
		String[] file = {"emergency.json","hospital.json","transport.json"};
		int[] title = {R.string.telephone_title_1,R.string.telephone_title_2,R.string.telephone_title_3};

		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
			String text ;
			// Prefer the downloaded list, fall back to the bundled asset
			if (!useBundledOnly && TalvaRoApplication.telephoneListVersion >= 1
					&& !sp.getString("jsonText_" + position, "").equals("")) {

				text = sp.getString("jsonText_" + position, "");
			} else {

				InputStream input = this.getActivity().getAssets().open(file[position]);

				// available() sizes the buffer to the whole asset, which is then read in a single
				// call.
				int size = input.available();
				byte[] buffer = new byte[size];
				input.read(buffer);
				input.close();

				text = new String(buffer);
			}

			JSONArray obj = new JSONArray(text);

			ArrayList<Telephone> indexData = new ArrayList<Telephone>();

			for (int i = 0; i < obj.length(); i++) {

				JSONObject eachObj = (JSONObject) obj.get(i);
				// A missing language key makes get() throw JSONException, which aborts parsing of
				// this list.
				String[] language = {eachObj.get("English").toString(),
						eachObj.get("Traditional Chinese").toString(),
						eachObj.get("Simplified Chinese").toString() };

				// Rows with a phone number, or with any name missing, are skipped. For example,
				// {"Tel":"", "English":"Clinics", ...} with all three names set becomes a section.
				// An entry whose Tel holds a number is skipped.
				if ((eachObj.get("Tel") != null && !eachObj.get("Tel").toString().equals(""))
						|| eachObj.get("English") == null
						|| eachObj.get("English").toString().equals("")
						|| eachObj.get("Traditional Chinese") == null
						|| eachObj.get("Traditional Chinese").toString().equals("")
						|| eachObj.get("Simplified Chinese") == null
						|| eachObj.get("Simplified Chinese").toString().equals("")) {

				}
				else{
					
					Telephone data = new Telephone(eachObj.get("Tel").toString(), language);
					indexData.add(data);
				}
			}

			
			// With no sections, the category opens directly as a plain list; sectionType 0 is
			// passed along with the position.
			if (indexData.size() < 1) {

				Intent intent = new Intent(this.getActivity(), TelephoneActivity.class);
				intent.putExtra("title", this.getString(title[position]));
				intent.putExtra("indexType", position);
				intent.putExtra("sectionType", 0);
				startActivity(intent);
			}
			else {
				
				Telephone[] index = indexData.toArray(new Telephone[indexData.size()]);

				Intent intent = new Intent(this.getActivity(), TelephoneIndexActivity.class);
				// The sections travel as a JSON string, since Telephone objects are passed through
				// Gson instead of as Parcelable extras.
				intent.putExtra("telData", new Gson().toJson(index, Telephone[].class));

				intent.putExtra("title", this.getString(title[position]));
				intent.putExtra("indexType", position);
				startActivityForResult(intent, 1000);
			}

		} catch (IOException e) {
			// Read failures are only logged, so the click opens nothing.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			// A list that fails to parse is retried once from the bundled asset.
			if (!useBundledOnly) {
				useBundledOnly = true;
				// The flag is cleared after the retry, so later clicks prefer the saved list
				// again; a second failure from the asset is only logged.
				checkInternalVersion(position);
				useBundledOnly = false;
			}
		}

	}
}
