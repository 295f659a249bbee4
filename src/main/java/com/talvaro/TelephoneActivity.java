/*
 * Shows one section of a telephone directory as a list whose rows open the dialer. The directory
 * JSON for indexType comes from SharedPreferences if a download was cached, otherwise from the
 * bundled asset named in file. checkInternalVersion splits that JSON into sections and returns the
 * one at sectionType. The refresh menu item asks the update service for telephone_list_version;
 * when that exceeds the stored version, dataInit downloads the file and caches it with the
 * version. Each refresh records an update time per index and section, shown in the list header,
 * and a completed download returns the section titles to the caller as JSON under indexValue.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.solrovel.Telephone;
import com.solrovel.networkpackage.Version;
import com.zaltaro.TalvaRoApplication;
import com.zaltaro.Settings;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneActivity extends SherlockBaseActivity {
	// 0:emergency.json 1:hospital.json 2:transport.json
	int indexType = -1;
	/**
	 * Selects which parsed section is shown; checkInternalVersion returns
	 * coreData.get(sectionType), so it must be below the number of sections in the file.
	 */
	int sectionType = 0;
	ArrayList<Telephone> data;
	/**
	 * Section title entries from the most recent parse; rebuilt on every checkInternalVersion call
	 * and sent back to the caller after a download.
	 */
	ArrayList<Telephone> indexData;

	/**
	 * Indexed by indexType; each name is used both for the bundled asset and for the remote file
	 * under the cms path.
	 */
	String[] file = { "emergency.json", "hospital.json", "transport.json" };

	SimapleListViewAdapter adapter;

	/**
	 * Holds the last refresh time and takes list position 0, which is why the click handler
	 * subtracts one.
	 */
	View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telephone_activity);
		// actionbar
		Settings.setActionBar(getSupportActionBar(),
				getIntent().getStringExtra("title"), false, true, 0);

		data = new ArrayList<Telephone>();
		// Both extras default to 0 when the launching intent does not carry them.
		indexType = getIntent().getIntExtra("indexType", 0);
		sectionType = getIntent().getIntExtra("sectionType", 0);

		ListView list = (ListView) findViewById(R.id.list);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The cached download for this index, or empty if none has been stored, in which case the
		// bundled asset is parsed instead.
		String jsonText = sp.getString("jsonText_" + indexType, "");
		adapter = new SimapleListViewAdapter(this, checkInternalVersion(jsonText));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position > 0) {
					// ACTION_DIAL only fills in the dialer and does not place the call; spaces are
					// stripped, so "2345 6789" becomes tel:23456789.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:"
							+ adapter
									.getData()
									.get(position - 1).tel
									.replaceAll(" ", "")));

					startActivity(callIntent);

				}
			}

		});

		header = View.inflate(this, R.layout.telephone_listview_header, null);
		// The key combines index and section, for example updateTime_1_2, so each section keeps
		// its own refresh time; the header keeps its layout text until one is stored.
		if (!sp.getString("updateTime_" + indexType + "_" + sectionType, "")
				.equals("")) {
			((TextView) header.findViewById(R.id.header)).setText(getString(R.string.update_time)+" "+sp.getString(
					"updateTime_" + indexType + "_" + sectionType, ""));
		}

		list.addHeaderView(header);

		list.setAdapter(adapter);
	};

	/**
	 * Returns the section at sectionType parsed from text, reading the bundled asset when text is
	 * null or empty; IO and JSON errors are printed and yield null.
	 */
	public ArrayList<Telephone> checkInternalVersion(String text) {
		try {

			if (text == null || text.equals("")) {
				InputStream input = getAssets().open(file[indexType]);
				// available() is taken as the whole asset size and the asset is read in a single
				// call.
				int size = input.available();
				byte[] buffer = new byte[size];
				input.read(buffer);
				input.close();
				text = new String(buffer);
			}

			JSONArray obj = new JSONArray(text);
			indexData = new ArrayList<Telephone>();
			indexData.clear();

			ArrayList<Telephone> eachCoreData = new ArrayList<Telephone>();
			ArrayList<ArrayList<Telephone>> coreData = new ArrayList<ArrayList<Telephone>>();

			// parse json array
			for (int i = 0; i < obj.length(); i++) {
				// A row with all three names but an empty Tel closes the current section and
				// becomes a title in indexData, while a row with a Tel and all three names joins
				// the current section; example [A(no tel), a1, a2, B(no tel), b1] gives sections
				// [[a1, a2], [b1]] and titles [A, B].
				JSONObject eachObj = (JSONObject) obj.get(i);

				// Each object needs all three name keys or get throws JSONException and the whole
				// parse returns null; they are stored in this order so a language ordinal can
				// index them.
				String[] language = { eachObj.get("English").toString(),
						eachObj.get("Traditional Chinese").toString(),
						eachObj.get("Simplified Chinese").toString() };

				// an entry without a number starts a new section
				if ((eachObj.get("Tel") == null || eachObj.get("Tel")
						.toString().equals(""))
						&& eachObj.get("English") != null
						&& !eachObj.get("English").toString()
								.equals("")
						&& eachObj.get("Traditional Chinese") != null
						&& !eachObj.get("Traditional Chinese")
								.toString().equals("")
						&& eachObj.get("Simplified Chinese") != null
						&& !eachObj.get("Simplified Chinese")
								.toString().equals("")) {
					// store core data
					if (eachCoreData.size() > 0)
						coreData.add(eachCoreData);

					eachCoreData = new ArrayList<Telephone>();
					eachCoreData.clear();

					Telephone data = new Telephone(eachObj.get("Tel")
							.toString(), language);
					indexData.add(data);

				} else if (eachObj.get("Tel") != null && !eachObj.get("Tel").toString().equals("") && eachObj.get("English") != null
						&& !eachObj.get("English").toString().equals("")
						&& eachObj.get("Traditional Chinese") != null &&
						!eachObj.get("Traditional Chinese").toString().equals("")
						&& eachObj.get("Simplified Chinese") != null && 
						!eachObj.get("Simplified Chinese").toString().equals("")) {

					// store core data
					Telephone data = new Telephone(eachObj.get("Tel")
							.toString(), language);
					eachCoreData.add(data);

				}

			}

			// last one
			if (eachCoreData.size() > 0)
				coreData.add(eachCoreData);

			// return data
			return coreData.get(sectionType);


		} catch (IOException e) {
			e.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Refresh is two requests: this one fetches Version, and dataInit fetches the file only when
	 * the server's list version is newer than the stored one.
	 */
	public void refreshAction() {
		final ProgressDialog pd = ProgressDialog.show(this,
				getString(R.string.loading), getString(R.string.loading));
		pd.show();

		TalvaRoApplication.client.post("http://service.example/cms/checkupdate.php",
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// Initiated the request
					}

					@Override
					public void onFinish() {
						// Request Completed
						if (pd != null)
							pd.dismiss();
					}

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] byteResponse) {
						if (pd != null) {
							pd.dismiss();
						}

						String response = new String(byteResponse);

						try {
							Version version = new Gson().fromJson(response,
									Version.class);

							String telephoneDataVersion = version.telephone_list_version;

							// The parsed number is kept in a static on TalvaRoApplication; a
							// malformed body or missing or non-numeric version lands in the
							// RuntimeException handler, which shows the failure dialog and skips
							// the timestamp.
							TalvaRoApplication.telephoneListVersion = Integer
									.parseInt(telephoneDataVersion);
						} catch (RuntimeException e) {
							e.printStackTrace();
							popFailDialog(getString(R.string.error_network_title),
									getString(R.string.error_network_msg));
							return;
						}

						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(TelephoneActivity.this);
						// Example: a server version of 5 against a stored 3 downloads the file,
						// while a stored 5 just reparses the cached text.
						int currentVersion = sp.getInt("currentVersion_" + indexType, 0);

						/** internet to database */
						if (TalvaRoApplication.telephoneListVersion > currentVersion)
							dataInit(TalvaRoApplication.telephoneListVersion, pd);
						else {
							/** using sharepreference */
							String jsonText = sp
									.getString("jsonText_" + indexType, "");
							// Reparsing also rebuilds indexData from the cached text.
							adapter.setData(checkInternalVersion(jsonText));

							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
						/** write the date */
						SimpleDateFormat sdfDate = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// The timestamp is written as soon as the version check succeeds, before
						// any download started by dataInit has finished.
						Date now = new Date();
						String strDate = sdfDate.format(now);

						sp.edit().putString(
								"updateTime_" + indexType + "_"
										+ sectionType, strDate)
								.commit();
						((TextView) header.findViewById(R.id.header))
								.setText(getString(R.string.update_time)+" "+sp.getString(
										"updateTime_" + indexType + "_"
												+ sectionType, ""));

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (pd != null) {
							pd.dismiss();
						}
						popFailDialog(getString(R.string.error_network_title),
								getString(R.string.error_network_msg));

					}
				});

	}

	/**
	 * Downloads the file for indexType, checks it by parsing, and only then caches the text and
	 * version, so later screens read the new copy from SharedPreferences.
	 */
	public void dataInit(final int version, final ProgressDialog pd) {

		String link = "http://service.example/cms/" + file[indexType];

		TalvaRoApplication.client.post(link, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// Initiated the request
			}

			@Override
			public void onFinish() {
				// Request Completed
				if (pd != null)
					pd.dismiss();

			}

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] byteResponse) {
				if (pd != null) {
					pd.dismiss();
				}

				String response = new String(byteResponse);

				ArrayList<Telephone> parsed = checkInternalVersion(response);
				// An empty body or one that fails to parse leaves the cached text and version
				// unchanged and shows the failure dialog.
				if (response.length() == 0 || parsed == null) {
					popFailDialog(getString(R.string.error_network_title),
							getString(R.string.error_network_msg));
					return;
				}

				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(TelephoneActivity.this);
				// Text and version are committed in two separate edits, the text first.
				sp.edit().putString("jsonText_" + indexType, response).commit();
				sp.edit().putInt("currentVersion_" + indexType, version)
						.commit();

				/** return data */
				adapter.setData(parsed);

				Intent i = new Intent();
				// indexData here comes from the parse of the downloaded text just above; the
				// titles are returned as a Gson array with result code 1000, and no result is set
				// if there are none.
				if (indexData != null && indexData.size() > 0) {
					Telephone[] tel = indexData
							.toArray(new Telephone[indexData.size()]);
					i.putExtra("indexValue",
							new Gson().toJson(tel, Telephone[].class));
					setResult(1000, i);
				}

				if (adapter != null)
					adapter.notifyDataSetChanged();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
				popFailDialog(getString(R.string.error_network_title),
						getString(R.string.error_network_msg));
			}
		});

	}

	/**
	 * Only dismisses the dialog; the list keeps whatever data it already shows.
	 */
	public void popFailDialog(String title, String msg) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setNegativeButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						}).create().show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu is shown, so the refresh item is inflated
		// only when it is not already present.
		if (menu.findItem(R.id.action_refresh) == null)
			getSupportMenuInflater().inflate(R.menu.refresh, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			refreshAction();
			return false;
		} else {
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Holds the section list by reference; setData swaps it without notifying, so callers call
	 * notifyDataSetChanged themselves. getItem and getItemId return fixed values, so the click
	 * handler reads getData() directly.
	 */
	public class SimapleListViewAdapter extends BaseAdapter {
		LayoutInflater inflator;
		ArrayList<Telephone> data;

		SimapleListViewAdapter(Context context, ArrayList<Telephone> pdata) {
			inflator = LayoutInflater.from(context);
			data = pdata;
		}

		public ArrayList<Telephone> getData() {
			return data;
		}

		public void setData(ArrayList<Telephone> pdata) {
			data = pdata;
		}

		@Override
		public int getCount() {
			// A null list, as after a failed parse, shows as an empty list.
			return data == null ? 0 : data.size();
		}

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
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflator.inflate(
						R.layout.telephone_listview_cell, null);
				holder.txtItem = (TextView) convertView
						.findViewById(R.id.txtItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The current language ordinal indexes the names in parse order: 0 English, 1
			// Traditional Chinese, 2 Simplified Chinese.
			holder.txtItem.setText(data.get(position).language[Settings.getInstance().currentLanguage.ordinal()]);

			return convertView;
		}

		class ViewHolder {

			TextView txtItem;
		}

	}

}
