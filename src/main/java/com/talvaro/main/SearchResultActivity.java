/*
 * Shows shop branches in a two-column list, either as keyword/category/district search results or
 * as branches near the device. initData reads the criteria from the launching intent, sets up the
 * action bar, then asks requestGPSLocation for a position. That position is either coordinates
 * cached by an earlier fix or the first fix delivered to mLocationListener. Once a location
 * exists, nearby mode issues one GET with the coordinates in the path. Search mode builds the list
 * through setDataView and posts the criteria page by page, loading more as the user scrolls. The
 * branches list, page counter and the loadlistViewData/maxinumAchieved flags are shared by the
 * scroll listener, the two loaders and the adapter, which reads branches directly.
 */
package com.talvaro.main;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.R;
import com.talvaro.helper.GlobalSettings;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.InternalMemory;
import com.talvaro.helper.LogActivity;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.Branch;
import com.talvaro.model.receivefromserver.BranchImage;
import com.talvaro.model.receivefromserver.BranchWithPage;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class SearchResultActivity extends LogActivity {

	/**
	 * Search criteria copied from the intent in initData and sent as they are with every search
	 * page; districtId falls back to -1 when the extra is absent.
	 */
	public String keywordString;
	public String categoryMasterIdJsonString;
	public int districtId;
	public String areaMasterIdJson;

	SearchResultAdapter adapter;
	ListView listView;
	ArrayList<Branch> branches;
	View searchListFooterView;
	/**
	 * True while a search page request is in flight, so the scroll listener cannot start a second
	 * one; each loadData success or failure callback sets it back to false.
	 */
	boolean loadlistViewData;
	/**
	 * Set once a response carries no branches; after that the scroll listener stops requesting
	 * pages.
	 */
	boolean maxinumAchieved = false;

	// location service
	public LocationManager locationManager;
	/**
	 * Chooses which loader runs once a location is known, and also turns off scroll paging.
	 */
	boolean nearbyShops = false;
	public boolean getFirstLocation = false;
	/**
	 * Stays null until cached coordinates or the first listener fix arrive; onLocationChanged uses
	 * null to recognise that first fix.
	 */
	public Location location;
	/**
	 * Only the first fix triggers a load; later fixes just replace location. The first fix's time
	 * and coordinates are stored so later launches can reuse them through requestGPSLocation's
	 * cached branch.
	 */
	public final LocationListener mLocationListener = new LocationListener() {


		public void onLocationChanged(Location newLocation) {
			// Closes the "requesting location" dialog opened in requestGPSLocation.
			if (pd != null) {
				pd.dismiss();
			}

			if (location == null) {
				location = newLocation;

				InternalMemory.saveData(GlobalSettings.branchListCoordinateTag,
						System.currentTimeMillis());
				if (GlobalSettings.debugMsg) {
					Log.e("", "location saved = " + (float)location.getLatitude());
					Log.e("", "location saved = " + (float)location.getLongitude());
				}
				// Coordinates are narrowed to float before saving, so only float precision
				// survives into the cache.
				InternalMemory.saveData(GlobalSettings.branchListCoordinateLatitudeTag, (float)location.getLatitude());
				InternalMemory.saveData(GlobalSettings.branchListCoordinateLongitudeTag, (float)location.getLongitude());

				getFirstLocation = true;
				if (nearbyShops) {
					loadNearbyShopsData();
				} else {
					setDataView();
				}
			} else {
				location = newLocation;
			}

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {

		}
	};
	/**
	 * Zero-based page index sent with each search request; it advances after every successful
	 * response, including an empty one.
	 */
	int page = 0;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_activity);
		initData();

	}

	@Override
	protected void onDestroy() {
		if (locationManager != null) {
			// Stops updates so the listener, which opens dialogs and starts requests, is not
			// called after the activity is gone.
			locationManager.removeUpdates(mLocationListener);
		}
		super.onDestroy();
	}


	public void initData() {
		loadlistViewData = false;
		if (getIntent() != null) {
			keywordString = getIntent().getStringExtra("keyword");
			categoryMasterIdJsonString = getIntent().getStringExtra("categoryMasterIdJson");
			districtId = getIntent().getIntExtra("districtId", -1);
			Log.e("", "districtId = " + districtId);
			areaMasterIdJson = getIntent().getStringExtra("areaMasterIdJson");
			nearbyShops = getIntent()
					.getBooleanExtra("nearbyShops", false);
			// Both modes set the action bar, but only nearby mode builds the list here; search
			// mode builds it later in setDataView.
			if (!nearbyShops) {
				setActionBar();
			} else {
				setActionBar();
				initSettingView();
			}
			// The data load starts only from here or from the listener, because both loaders need
			// a location or a built list first.
			requestGPSLocation();
		}
	}

	public void initSettingView() {
		// Replaces branches with an empty list, so calling this again discards any results already
		// loaded.
		branches = new ArrayList<Branch>();
		listView = (ListView) findViewById(R.id.searchResultListView);
		adapter = new SearchResultAdapter(this);
		searchListFooterView = View.inflate(this,
				R.layout.blogger_listview_footer, null);
		searchListFooterView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// bottomPosition counts rows while the threshold counts branches. For example,
				// with 20 branches (10 rows), the threshold is 5, so showing rows 0–5 (first 0,
				// visible 6) gives 6 > 5 and requests the next page.
				int bottomPosition = visibleItemCount + firstVisibleItem;

				if (branches != null && branches.size() > 0) {
					// Paging applies only in search mode and only when no request is pending and
					// the last page has not been reached.
					if (bottomPosition > branches.size() / 4
							&& loadlistViewData == false && !maxinumAchieved && !nearbyShops) {
						loadlistViewData = true;
						loadData();
					}

				}

			}
		});
	}


	/**
	 * Each row shows two consecutive branches, at indexes position*2 on the left and position*2+1
	 * on the right.
	 */
	public class SearchResultAdapter extends BaseAdapter {
		LayoutInflater inflator;

		SearchResultViewHolder searchViewHolder;

		public SearchResultAdapter(Context context) {
			inflator = LayoutInflater.from(context);
		}

		// two branches per row
		@Override
		public int getCount() {
			// Rounds up: 5 branches give 2 + 1 = 3 rows, and the third row has an empty right
			// half.
			int size = (branches.size() / 2)
					+ (branches.size() % 2 == 0 ? 0 : 1);
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Rows do not map to single items, so no item or id is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new cell hides the delete buttons and placeholder images, which this screen does
			// not use, and caches the view lookups in the tag.
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.favourite_view_cell,
						parent, false);

				searchViewHolder = new SearchResultViewHolder();

				searchViewHolder.image1 = (ImageView) convertView
						.findViewById(R.id.myFavouriteImage1);
				searchViewHolder.name1 = (TextView) convertView
						.findViewById(R.id.favouriteImage1);
				searchViewHolder.deleteBtn1 = (ImageView) convertView
						.findViewById(R.id.deleteBtn1);
				searchViewHolder.deleteBtn1.setVisibility(View.GONE);

				((ImageView) convertView
						.findViewById(R.id.placeHolderImage1))
						.setVisibility(View.GONE);

				searchViewHolder.dist1 = (TextView) convertView
						.findViewById(R.id.dist1);

				searchViewHolder.image2 = (ImageView) convertView
						.findViewById(R.id.myFavouriteImage2);
				searchViewHolder.name2 = (TextView) convertView
						.findViewById(R.id.favouriteImage2);
				searchViewHolder.deleteBtn2 = (ImageView) convertView
						.findViewById(R.id.deleteBtn2);
				searchViewHolder.deleteBtn2.setVisibility(View.GONE);

				searchViewHolder.dist2 = (TextView) convertView
						.findViewById(R.id.dist2);

				((ImageView) convertView
						.findViewById(R.id.placeHolderImage2))
						.setVisibility(View.GONE);

				convertView.setTag(searchViewHolder);
			} else {
				// A recycled cell still shows its previous branches, so every field must be set
				// again below.
				searchViewHolder = (SearchResultViewHolder) convertView.getTag();
			}
			// LEFT
			if (branches.get(position * 2) != null) {
				searchViewHolder.name1.setText(
						branches.get(position * 2).name);
				searchViewHolder.name1.setGravity(Gravity.CENTER);
				searchViewHolder.name1
						.setBackgroundColor(Color.parseColor("#ffffff"));
				// Distance is multiplied by 1000 and truncated to whole metres, for example 0.2537
				// becomes "253m"; zero or negative distances hide the label.
				if (branches.get(position * 2).distance > 0.0) {
					searchViewHolder.dist1.setVisibility(View.VISIBLE);
					searchViewHolder.dist1
							.setText((int) (branches.get(position * 2).distance * 1000)
									+ "m");
				} else {
					searchViewHolder.dist1.setVisibility(View.GONE);
				}
			}

			// Each url stays empty unless a branch image is flagged as a thumbnail; the first
			// flagged image is used.
			String url = "";
			String url2 = "";
			if (branches.get(position * 2) != null
					&& branches.get(position * 2)
							.branchImage != null
					&& branches.get(position * 2)
							.branchImage.size() > 0) {
				ArrayList<BranchImage> imagePack = branches.get(
						position * 2).branchImage;
				for (int imagePackNum = 0; imagePackNum < imagePack
						.size(); imagePackNum++) {
					BranchImage data = imagePack.get(imagePackNum);
					if (data.thumbnailImage) {
						url = data.image;
						break;
					}

				}
			}


			searchViewHolder.image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			searchViewHolder.image1.setPadding(0, 0, 0, 0);
			if(branches.get(position * 2) != null)
			HelperFunction.loadImageViewFromInternet(
					searchViewHolder.image1,
					url, R.drawable.placeholder, true,
					10);
			searchViewHolder.image1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The branch is looked up when the click happens, and its id and name are
					// passed to the detail screen with type 0.
					Branch data = branches.get(position * 2);
					Intent intent = new Intent(
							SearchResultActivity.this,
							PostDetailActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("branchId", data.branchId);
					intent.putExtra("title", data.name);
					startActivity(intent);

				}
			});
			// END LEFT
			// RIGHT
			if (position * 2 + 1 < branches.size()) {
				if (branches.get(position * 2 + 1) != null && position * 2 + 1 < branches.size()) {
					searchViewHolder.name2.setText(
							branches.get((position * 2) + 1).name);
					searchViewHolder.name2.setGravity(Gravity.CENTER);
					searchViewHolder.name2
							.setBackgroundColor(Color.parseColor("#ffffff"));
					if (branches.get((position * 2) + 1).distance > 0.0) {
						searchViewHolder.dist2.setVisibility(View.VISIBLE);
						searchViewHolder.dist2
								.setText((int) (branches.get((position * 2) + 1).distance * 1000)
										+ "m");
					} else {
						searchViewHolder.dist2.setVisibility(View.GONE);
					}
					ArrayList<BranchImage> imagePack = branches.get(
							(position * 2) + 1).branchImage;
					// The loop needs no size check, because it does nothing for an empty list.
					if (imagePack != null) {
						for (int imagePackNum = 0; imagePackNum < imagePack
								.size(); imagePackNum++) {
							BranchImage data = imagePack.get(imagePackNum);
							if (data.thumbnailImage) {
								url2 = data.image;
								break;
							}
						}
					}
					searchViewHolder.image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
					searchViewHolder.image2.setPadding(0, 0, 0, 0);
					searchViewHolder.image2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Branch data = branches
									.get((position * 2) + 1);
							Intent intent = new Intent(
									SearchResultActivity.this,
									PostDetailActivity.class);
							intent.putExtra("type", 0);
							intent.putExtra("branchId", data.branchId);
							intent.putExtra("title", data.name);
							startActivity(intent);
						}
					});
					HelperFunction.loadImageViewFromInternet(
							searchViewHolder.image2,
							url2, R.drawable.placeholder, true,
							10);
				}
			} else {
				searchViewHolder.name2.setText("");
				searchViewHolder.dist2.setVisibility(View.GONE);
				searchViewHolder.image2.setImageDrawable(null);
				searchViewHolder.image2.setOnClickListener(null);
			}

			return convertView;
		}

		/**
		 * Caches one cell's views: the left branch (suffix 1) and the right branch (suffix 2).
		 */
		class SearchResultViewHolder {
			public ImageView image1;
			public TextView name1;
			public TextView dist1;
			public ImageView deleteBtn1;
			public ImageView image2;
			public TextView dist2;
			public TextView name2;
			public ImageView deleteBtn2;
		}

	}

	/**
	 * Requires location to be set and initSettingView to have run, since the callbacks use
	 * branches, adapter and the footer view. The language code and coordinates are sent in the URL
	 * path, and no page number is included.
	 */
	public void loadNearbyShopsData() {
		pd = ProgressDialog.show(SearchResultActivity.this, getString(R.string.loading),
				getString(R.string.loading));
		NetworkConnect.getWithEncryption("/merchant/getNearbyBranchList/"
				+ HelperFunction.networkLangCode[HelperFunction.getLanguage()]
				+ "/"
				+ location.getLatitude()
				+ "/"
				+ location.getLongitude()
				+ "/", new ConnectionResponseHandler() {
			@Override
			public void onSuccess(Object obj) {
				if (pd != null)
					pd.dismiss();
				BranchWithPage data = (BranchWithPage) obj;
				// An empty response marks the end; the no-result view appears only if nothing has
				// been loaded at all.
				if (data.branches != null && data.branches.size() >= 1) {
					for (int i = 0; i < data.branches.size(); i++) {
						branches.add(data.branches.get(i));
					}
					
					findViewById(R.id.noResultView).setVisibility(View.GONE);

				} else
				{
					maxinumAchieved = true;
					if(branches == null || branches.size() < 1)
					{
						findViewById(R.id.noResultView).setVisibility(View.VISIBLE);
					}
				}

				page++;
				loadlistViewData = false;
				searchListFooterView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String errorTitle, String errorMsg) {
				if (pd != null)
					pd.dismiss();
				Toast.makeText(SearchResultActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				// On failure the no-result view is shown only when the list is still empty, so
				// results already shown stay visible.
				if (branches == null || branches.size() < 1) {
					findViewById(R.id.noResultView).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void requestGPSLocation() {

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// use the cached branch coordinates while they are still valid
		if (HelperFunction.checkBranchCoordinateTime()) {
			// Reached when HelperFunction.checkBranchCoordinateTime() is true. A Location is
			// rebuilt from the stored floats, and the load starts immediately without a dialog or
			// a location request.
			float latitude = InternalMemory.getFloatData(
					GlobalSettings.branchListCoordinateLatitudeTag);
			float longitude = InternalMemory.getFloatData(
					GlobalSettings.branchListCoordinateLongitudeTag);

			location = new Location("Data");
			location.setLongitude(longitude);
			location.setLatitude(latitude);
			if (nearbyShops) {
				loadNearbyShopsData();
			} else {
				setDataView();
			}
			if (GlobalSettings.debugMsg) {
				Log.e("", "location get = " + (float)location.getLatitude());
				Log.e("", "location get = " + (float)location.getLongitude());
			}

		} else {
			pd = ProgressDialog.show(SearchResultActivity.this,
					getString(R.string.requestingGPSLocation),
					getString(R.string.requestingGPSLocation));
			// The network provider is preferred over GPS. The 1,800,000 ms minimum interval is 30
			// minutes with no minimum distance, but only the first fix causes a load.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						1800000L, 0.0f, mLocationListener);
			} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						1800000L, 0.0f, mLocationListener);
			} else {
				// With neither provider enabled, no load starts. In search mode branches is still
				// null here, because initSettingView has not run, so the dialog is dismissed and
				// the failure toast appears.
				if (pd != null && (branches == null || branches.size() < 1))
				{
					pd.dismiss();
					Toast.makeText(
							SearchResultActivity.this,
							getString(R.string.getLocationFailed),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}


	/**
	 * The list must be built before loadData, because the response callbacks write into branches
	 * and notify the adapter.
	 */
	public void setDataView() {
		initSettingView();
		pd = ProgressDialog.show(SearchResultActivity.this, getString(R.string.loading),
				getString(R.string.loading));
		loadData();
	}

	public void loadData() {
		RequestParams rq = new RequestParams();
		// All values are sent as strings; for example, a missing district is sent as "-1", and the
		// first request is sent as page "0".
		rq.put("languageCode", HelperFunction.networkLangCode[HelperFunction.getLanguage()]);
		rq.put("keyword", keywordString);
		rq.put("categoryMasterIdJson", categoryMasterIdJsonString);
		rq.put("districtId", "" + districtId);
		rq.put("areaMasterIdJson", areaMasterIdJson);
		rq.put("page", page + "");

		NetworkConnect.postWithEncryption(rq, "/merchant/search",
				new ConnectionResponseHandler() {

					@Override
					public void onSuccess(Object obj) {
						if (pd != null)
							pd.dismiss();
						BranchWithPage data = (BranchWithPage) obj;
						if (data.branches != null && data.branches.size() >= 1) {

							// New results are appended, so earlier pages stay in the list and the
							// row count grows.
							for (int i = 0; i < data.branches.size(); i++) {
								branches.add(data.branches.get(i));
							}
							
							findViewById(R.id.noResultView).setVisibility(View.GONE);

						} else
						{
							maxinumAchieved = true;
							if(branches == null || branches.size() < 1)
							{
								findViewById(R.id.noResultView).setVisibility(View.VISIBLE);
							}
						}

						// The page counter advances even on an empty page; maxinumAchieved is what
						// stops further loads.
						page++;
						loadlistViewData = false;
						searchListFooterView.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String errorTitle, String errorMsg) {
						if (pd != null)
							pd.dismiss();
						Toast.makeText(SearchResultActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
						// page is not advanced on failure, so the next qualifying scroll retries
						// the same page.
						loadlistViewData = false;
						searchListFooterView.setVisibility(View.GONE);
					}
				}, "");

	}


	/**
	 * Replaces the default action bar with a custom view whose back button finishes the activity.
	 * The title depends on nearbyShops, which initData sets before calling this.
	 */
	public void setActionBar() {
		View bg = View.inflate(this, R.layout.action_bar_bg, null);
		ActionBar action = getActionBar();
		action.setCustomView(bg);
		action.setDisplayShowCustomEnabled(true);
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayHomeAsUpEnabled(false);
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayShowTitleEnabled(false);
		LinearLayout menuLty = (LinearLayout) bg.findViewById(R.id.menuLty);
		LinearLayout backBtn = (LinearLayout) bg.findViewById(R.id.backBtn);
		menuLty.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		if(getIntent() != null)
		{
			TextView actionBarTitle = (TextView) bg.findViewById(R.id.actionBarTitle);
			if(nearbyShops == false)
				actionBarTitle.setText(getString(R.string.searchResult));
			else
				actionBarTitle.setText(getString(R.string.nearbyShops));

		}


		View bgColor = bg.findViewById(R.id.actionBarBgColor);
		// The theme colour is the configuration's detail_theme prefixed with "#"; Color.parseColor
		// throws IllegalArgumentException if that does not form a valid colour. A fixed colour is
		// used when no configuration is loaded.
		if (TalvaRoApplication.configuration != null)
			bgColor.setBackgroundColor(Color.parseColor("#"
					+ TalvaRoApplication.configuration.detail_theme));
		else
			bgColor.setBackgroundColor(Color.parseColor("#aac20c"));

		// The news button and circular bar in the shared action bar layout are hidden on this
		// screen.
		View newsLty = bg.findViewById(R.id.newsBtn);
		newsLty.setVisibility(View.GONE);
		View circularBarLty = bg.findViewById(R.id.circularBarLty);
		circularBarLty.setVisibility(View.GONE);


	}


}
