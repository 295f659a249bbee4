/*
 * Shows a rotating pager of advertisement banners above a staggered grid of landing categories.
 * onCreateView inflates the pager and six indicator dots. onActivityCreated then binds the grid
 * adapter, builds the category list if the activity has finished loading, requests banners and
 * registers a receiver whose broadcast rebuilds the pager adapter. catList is shared by
 * refreshCategoryList, the grid adapter and onItemClick. bannerHandler reposts bannerRunnable to
 * advance the pager from onResume until onPause, and touch drags pause it. Tapping a category
 * stores a shop query on the Settings singleton and opens the shop list.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.etsy.android.grid.StaggeredGridView;
import com.flurry.android.FlurryAgent;
import com.dravora.ScrollViewCompatViewPager;
import com.solrovel.Advertisement;
import com.solrovel.Category;
import com.solrovel.LandingCategory;
import com.solrovel.networkpackage.GetShopUnderCatData;
import com.zaltaro.AdvertisementManager;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.TalvaRoApplication;
import com.zaltaro.Settings;
import com.zenmevel.PullToRefreshView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class MainMenuFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Grid adapter created in setViewAdapter; refreshCategoryList only notifies it when it already
	 * exists.
	 */
	private SimapleListViewAdapter adapter;
	private PagerAdapter mPagerAdapter;

	private AdvertisementManager advertisementManager;
	/**
	 * Page indicator dots, filled in onCreateView, which must run before the pager adapter or the
	 * page listener touches them.
	 */
	private ImageView[] imgDot;

	private ScrollViewCompatViewPager mPager;
	private StaggeredGridView mList;
	private PullToRefreshView mContainerView;
	private TextView mRefreshHeader;

	/**
	 * Flattened and sorted child categories; while null the grid adapter reports zero items.
	 */
	private ArrayList<LandingCategory> catList = null;

	/**
	 * Delay in milliseconds before each automatic banner advance, and before rotation resumes
	 * after a touch is released.
	 */
	private final int BANNER_ROTATE_INTERVAL = 5500;
	/**
	 * Number of indicator dots; banners at index six and beyond get no highlighted dot.
	 */
	private final int maxTotalImage = 6;
	private final int GRID_VIEW_ITEM_MARGIN = 19;
	/**
	 * Grid padding values are applied negated in setViewAdapter.
	 */
	private final int GRID_PADDING_LEFT = 22;

	private final int GRID_PADDING_RIGHT = 20;

	public MainMenuFragment() {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setViewAdapter calls getView(), so it depends on onCreateView having already returned
		// the layout.
		setViewAdapter();
		// If loading is not complete, catList stays null and the grid is empty until
		// refreshCategoryList is called.
		if (((MainMenuActivity) getActivity()).completeLoading)
			refreshCategoryList();
		advertisementManager = new AdvertisementManager();
		advertisementManager.requestBanner(getActivity(), "landingPage");

		// A "RefreshAdvertisement" broadcast rebuilds the banner pager; onDestroy unregisters this
		// receiver.
		IntentFilter mFilter02 = new IntentFilter("RefreshAdvertisement");
		getActivity().registerReceiver(mMessageReceiver, mFilter02);

		((MainMenuActivity) getActivity()).setHeader();

		// Replace the pager's scroller so page changes use a fixed duration
		try {
			// Reflection on the pager's private scroller field; if the field is missing or not
			// writable the exceptions are swallowed and the default scroller stays.
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					mPager.getContext());
			mScroller.set(mPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

		// Tutorial for the first time the user start the app
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// The default of true makes an absent key count as a first start; the flag is written
		// false before launching, so the tutorial opens once.
		if (prefs.getBoolean("firstStart", true)) {
			prefs.edit().putBoolean("firstStart", false).commit();

			Intent intent = new Intent(getActivity(),
					TutorialTransparentActivity.class);

			intent.putExtra("progress", 0);
			// Request code 1000 is not checked in onActivityResult.
			startActivityForResult(intent, 1000);
		}
	}

	/**
	 * Runs for any request and result code: toggles the sliding menu, then launches the tutorial
	 * again at progress 2.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		SlidingMenu sm = ((MainMenuActivity) getActivity()).getSlidingMenu();
		sm.toggle();

		final Intent intent = new Intent(getActivity(),
				TutorialTransparentActivity.class);

		intent.putExtra("progress", 2);
		startActivity(intent);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits this action, so the check is a guard against other intents
			// reaching the receiver.
			if (intent.getAction().equals("RefreshAdvertisement"))
				refreshBannerList();
		}
	};

	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onActivityCreated.
		getActivity().unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Both startScroll overloads ignore the requested duration and use 3000 ms, so pager page
	 * changes animate over three seconds.
	 */
	private class FixedSpeedScroller extends Scroller {

	    private final int mDuration = 3000;

	    public FixedSpeedScroller(Context context) {
	        super(context);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator) {
	        super(context, interpolator);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator,  boolean flywheel) {
	        super(context, interpolator, flywheel);
	    }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
	        super.startScroll(startX, startY, dx, dy, mDuration);
	    }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy) {
	        super.startScroll(startX, startY, dx, dy, mDuration);
	    }
	}
	
	private Handler bannerHandler = new Handler();
	/**
	 * Advances the banner one page, logs an impression for the ad now shown, then reposts itself,
	 * so it keeps running until removeCallbacks cancels it. Example: with three ads on page 2,
	 * currentpage becomes 3, which is not below 3, so it jumps to page 0 and logs ad 0.
	 */
	private Runnable bannerRunnable = new Runnable(){
	    public void run() {
	    	// With no banners loaded it only reposts itself.
	    	if(advertisementManager.advertisements != null){
		    	int currentpage = mPager.getCurrentItem();
		    	currentpage++;
		    	
		    	if(currentpage >= advertisementManager.advertisements.size()){
		    		currentpage = 0;
		    		// Jumping without animation avoids scrolling back across every page when
		    		// wrapping to the start.
		    		mPager.setCurrentItem(currentpage, false);
		    	}else{
		    		mPager.setCurrentItem(currentpage);
		    	}
		    	
		    	Map<String,String> params = new HashMap<String,String>();
		    	params.put("UserID", ""+Settings.getInstance().user.user_id);
		    	params.put("Ad_ID", ""+advertisementManager.advertisements.get(currentpage).advertisement_id);
		    	FlurryAgent.logEvent("Impression", params);
	    	}
	    	bannerHandler.postDelayed(bannerRunnable, BANNER_ROTATE_INTERVAL);
	    }
	};

	@Override
	public void onResume() {
		super.onResume();

		// Starts the rotation cycle when the fragment becomes visible.
		bannerHandler.postDelayed(bannerRunnable, BANNER_ROTATE_INTERVAL);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Stops the rotation so the pager is not advanced while paused.
		bannerHandler.removeCallbacks(bannerRunnable);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mainmenu_fragment, container,
				false);

		mPager = (ScrollViewCompatViewPager) view.findViewById(R.id.adPager);
		mPager.setFixHeight(Settings.bannerHeight);

		// The layout supplies six dot views, one per slot of maxTotalImage.
		imgDot = new ImageView[maxTotalImage];

		imgDot[0] = (ImageView) view.findViewById(R.id.dot1);
		imgDot[1] = (ImageView) view.findViewById(R.id.dot2);
		imgDot[2] = (ImageView) view.findViewById(R.id.dot3);
		imgDot[3] = (ImageView) view.findViewById(R.id.dot4);
		imgDot[4] = (ImageView) view.findViewById(R.id.dot5);
		imgDot[5] = (ImageView) view.findViewById(R.id.dot6);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Resets every dot to the unselected image, then highlights the current page's dot if
			// it has one.
			public void onPageSelected(int position) {
				for (int i = 0; i < maxTotalImage; i++)
					imgDot[i].setImageResource(R.drawable.image_dot1);

				if (position < maxTotalImage)
					imgDot[position].setImageResource(R.drawable.image_dot2);
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		return view;
	}

	@SuppressLint("NewApi")
	public void setViewAdapter() {

		adapter = new SimapleListViewAdapter(getActivity());
		// Requires the fragment's view to exist, since getView() is dereferenced here.
		mList = (StaggeredGridView) getView().findViewById(R.id.grid_view);
		
		mList.setItemMargin(GRID_VIEW_ITEM_MARGIN);
		// Negative horizontal padding widens the grid past its container by 22 and 20 on the left
		// and right, keeping the current top and bottom padding.
		mList.setGridPadding((int)-GRID_PADDING_LEFT, mList.getGridPaddingTop(), (int)-GRID_PADDING_RIGHT, mList.getGridPaddingBottom());
		
		mList.setAdapter(adapter);
		// Grid item taps go to this fragment's onItemClick, which reads catList by position.
		mList.setOnItemClickListener(this);
	}

	/**
	 * Builds a centred header label and a state listener that changes its text; mContainerView
	 * must be non-null before this is called.
	 */
	public void setPullToRefreshView() {
		mRefreshHeader = new TextView(getActivity());
		mRefreshHeader.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mRefreshHeader.setGravity(Gravity.CENTER);

		mRefreshHeader.setText("Pull to refresh...");
		mContainerView
				.setOnChangeStateListener(new PullToRefreshView.OnChangeStateListener() {
					@Override
					public void onChangeState(PullToRefreshView container,
							int state) {
						// States 0 and 1 share the pull prompt, 2 asks to release, 3 shows
						// loading; any other value leaves the text unchanged.
						switch (state) {
						case 0:
						case 1:
							mRefreshHeader.setText("Pull to refresh...");
							break;
						case 2:
							mRefreshHeader.setText("Release to refresh...");
							break;
						case 3:
							mRefreshHeader.setText("Loading...");
							// The timer fires on a background thread after one second, so the
							// refresh completion is posted to the UI thread; it is cancelled
							// there, or at once if the fragment has detached and getActivity() is
							// null.
							final Timer t = new Timer();
							t.schedule(new TimerTask() {
								@Override
								public void run() {
									if (getActivity() == null) {
										t.cancel();
										return;
									}
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {

											mContainerView.completeRefresh();
											t.cancel();
										}
									});

								}
							}, 1000, 1000);
							break;
						}
					}
				});
	}

	/**
	 * Flattens the children of each top-level category in Settings into catList, casting each to
	 * LandingCategory, then sorts them; top-level categories themselves are not added.
	 */
	public void refreshCategoryList() {
		// A new list replaces the old one, so repeated calls do not duplicate entries.
		catList = new ArrayList<LandingCategory>();

		for (int i = 0; i < Settings.getInstance().categorys.size(); i++) {
			Category cat = Settings.getInstance().categorys.get(i);

			for (int j = 0; j < cat.childs.size(); j++) {
				catList.add((LandingCategory) cat.childs.get(j));
			}
		}
		
		// Collections.sort is stable, so categories with equal landingOrder keep their flattened
		// order.
		Collections.sort(catList, new LandingCategoryComparator());

		// adapter is null if this runs before setViewAdapter.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	public class LandingCategoryComparator implements Comparator<LandingCategory> {
	    @Override
	    public int compare(LandingCategory cat1, LandingCategory cat2) {
	        // Ascending by landingOrder: orders 3 and 1 return 2, placing the second category
	        // first.
	        return cat1.landingOrder - cat2.landingOrder;
	    }
	}

	@SuppressLint("ClickableViewAccessibility")
	public void refreshBannerList() {
		// A fresh adapter over the current advertisements replaces the old one; a null list shows
		// a single banner page with no ad.
		mPagerAdapter = new ScreenSlidePagerAdapter(getActivity()
				.getSupportFragmentManager(),
				advertisementManager.advertisements);
		mPager.setAdapter(mPagerAdapter);
		
		mPagerAdapter.notifyDataSetChanged();
		
		// Pause the automatic rotation while the user drags the banner
		mPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A drag cancels the pending advance and release restarts the full 5.5 second
				// countdown; returning false lets the pager still handle the drag.
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					bannerHandler.removeCallbacks(bannerRunnable);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bannerHandler.removeCallbacks(bannerRunnable);
					bannerHandler.postDelayed(bannerRunnable, BANNER_ROTATE_INTERVAL);
				}
				return false;
			}
		});
	}

	/**
	 * Banner fragments are created per position from the list passed in, and the state adapter can
	 * drop off-screen ones.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Advertisement> advertisements = null;

		public ScreenSlidePagerAdapter(FragmentManager fm,
				ArrayList<Advertisement> advertisements) {
			super(fm);
			this.advertisements = advertisements;
			// Dots appear only when there is more than one ad, at most six, with the first
			// highlighted; four ads show dots 0 to 3, while one ad shows none.
			if (advertisements != null) {
				for (int i = 0; i < advertisements.size() && i < maxTotalImage; i++) {
					if (this.advertisements.size() > 1) {
						if (i == 0)
							imgDot[i]
									.setImageResource(R.drawable.image_dot2);
						imgDot[i].setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public Fragment getItem(int position) {
			// A null list yields the single placeholder page counted by getCount.
			return advertisements == null ? AdBannerFragment.newInstance(
					position, null) : AdBannerFragment.newInstance(
					position, advertisements.get(position));
		}

		@Override
		public int getCount() {
			return advertisements == null ? 1 : advertisements.size();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes catList directly, matching the order the grid adapter renders.
		Category cat = catList.get(position);
		int clist_id = cat.cat_id;
		int cat_id = cat.parent_id;
		// Without a GPS fix the query is built with "0" for both coordinates.
		Location location = GPSLocationManager.getInstance().getLastLocation();
		if (location != null)
			Settings.getInstance().getShopUnderCatData = new GetShopUnderCatData(
					cat_id, clist_id, location.getLongitude() + "",
					location.getLatitude() + "", 0);
		else
			Settings.getInstance().getShopUnderCatData = new GetShopUnderCatData(
					cat_id, clist_id, "0", "0", 0);

		// These static ad codes on SherlockBaseActivity are set before the shop list activity
		// starts.
		SherlockBaseActivity.adcode1x = "talvaro_android_popup_category";
		SherlockBaseActivity.adcode2x = "talvaro_android_popup_category_2x";
		SherlockBaseActivity.adcode3x = "talvaro_android_popup_category_3x";
		Intent intent = new Intent(getActivity(), ShopListActivity.class);
		Bundle b = new Bundle();
		b.putInt("pageType", ShopListActivity.PageType.UNDER_CAT_LIST.ordinal());
		// Category names are arrays indexed by the current language's ordinal.
		b.putString("title",
				catList.get(position).name[Settings.getInstance().currentLanguage
						.ordinal()]);
		b.putInt("adcodeStatus", Settings.AdCodeEnum.POP_CATEGORY.ordinal());
		b.putInt("icon", catList.get(position).icon);
		b.putInt("clist_id", clist_id);
		intent.putExtras(b);

		// The analytics event needs versionName; if the package lookup fails the event is skipped
		// but the activity still starts.
		PackageManager manager = getActivity().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", "" + Settings.getInstance().user.user_id);
			params.put("UserName", "" + Settings.getInstance().user.name);
			params.put("Name", ""
					+ catList.get(position).name[Settings.getInstance().currentLanguage
							.ordinal()]);
			params.put("AppVersionNumber", "Android v" + info.versionName);
			FlurryAgent.logEvent("MainPageCategory", params);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		startActivity(intent);

	}

	@SuppressLint("InflateParams")
	public class SimapleListViewAdapter extends BaseAdapter {
		LayoutInflater inflator;

		SimapleListViewAdapter(Context context) {

			inflator = LayoutInflater.from(context);
		}

		public int getCount() {
			return catList == null ? 0 : catList.size();
		}

		public Object getItem(int position) {
			// getItem and getItemId return constants; onItemClick reads catList by position
			// instead.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Colours indexed by icon number minus one, so icons 1 to 18 each map to an entry.
			final int COLOR_CATEGORY_ICON[] = { 0xFFF8931D, 0xFF80A653,
					0xFFF8931D, 0xFF80A653, 0xFF03A695, 0xFF80A653, 0xFF80A653,
					0xFF7F3E98, 0xFF03A695, 0xFF80A653, 0xFF80A653, 0xFF7F3E98,
					0xFF80A653, 0xFF80A653, 0xFF80A653, 0xFF80A653, 0xFF80A653,
					0xFF80A653 };

			ViewHolder holder;
			// reuse views
			if (convertView == null) {
				// The holder caches the view lookups so recycled cells skip findViewById.
				holder = new ViewHolder();
				convertView = inflator.inflate(R.layout.menu_listview_cell,
						null);

				// configure view holder
				holder.title = (TextView) convertView
						.findViewById(R.id.menuListViewTopicName);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.menuListViewImage);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.menuListViewIcon);
				holder.borderLayout = (RelativeLayout) convertView
						.findViewById(R.id.borderLayout);
				holder.bottomView = (ImageView) convertView
						.findViewById(R.id.bottomView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LandingCategory cat = catList.get(position);

			// set data
			holder.title
					.setText(cat.name[Settings.getInstance().currentLanguage
							.ordinal()]);
			// An attached click listener makes the title clickable, so taps on the title are
			// handled by the title rather than reaching the grid's item click.
			holder.title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Resets the bottom bar because a recycled cell keeps the previous row's label image
			// and colour.
			holder.bottomView.setBackgroundColor(Color.TRANSPARENT);
			holder.bottomView.setImageResource(0);
			
			holder.icon
					.setImageResource(Settings.getInstance().getIconRes(
							cat.icon,
							Settings.IconType.LIST_ICON_SELECT));
			// Icons 1 to 18 take their table colour, and 13 to 16 get a 120 unit bar instead of
			// 35, scaled by screenDPI; any other icon falls back to green with the bar height left
			// as it was.
			if(cat.icon > 0 && cat.icon <= COLOR_CATEGORY_ICON.length){
				holder.borderLayout.setBackgroundColor(COLOR_CATEGORY_ICON[cat.icon-1]);
				holder.bottomView.setBackgroundColor(COLOR_CATEGORY_ICON[cat.icon-1]);
				if(cat.icon >= 13 && cat.icon <= 16)
					holder.bottomView.getLayoutParams().height = (int)(120.0f * TalvaRoApplication.screenDPI);
				else
					holder.bottomView.getLayoutParams().height = (int)(35.0f * TalvaRoApplication.screenDPI);

			}else{
				holder.borderLayout.setBackgroundColor(0xFF80A653);
				holder.bottomView.setBackgroundColor(0xFF80A653);	
			}

			// Rows cycle in fours: positions 1 and 3 mod 4 use the small image, 0 and 2 the large;
			// position 5 gives 1 and so is small.
			if(position % 4 == 1 || position % 4 == 3){
				holder.imageView.setImageResource(R.drawable.small_landing);
				holder.imageView.getLayoutParams().height = Settings.smallLandingHeight;
			}else{
				holder.imageView.setImageResource(R.drawable.large_landing);
				holder.imageView.getLayoutParams().height = Settings.largeLandingHeight;
			}
			
			if(position % 4 == 1 || position % 4 == 3){
				// The placeholder shows until ImageLoader finishes loading the thumbnail into the
				// same view.
				holder.imageView.setImageResource(R.drawable.placeholder_222x318);
				ImageLoader.getInstance().displayImage(cat.small_thumbnail, holder.imageView);
			}else{
				holder.imageView.setImageResource(R.drawable.placeholder_500x318);
				ImageLoader.getInstance().displayImage(cat.large_thumbnail, holder.imageView);
			}

			holder.icon.setVisibility(View.VISIBLE);
			// This block overrides the colours set above: icons 13 to 16 hide the icon and show a
			// label image on a transparent bar, while 17 and 18 replace the table colours.
			if(cat.icon >= 13 && cat.icon <= 16){
				holder.borderLayout.setBackgroundColor(COLOR_CATEGORY_ICON[cat.icon-1]);
				holder.icon.setVisibility(View.INVISIBLE);
				holder.bottomView.setVisibility(View.VISIBLE);
				holder.bottomView.setBackgroundColor(Color.TRANSPARENT);
				holder.bottomView.setImageResource(R.drawable.category_label_hkbpe);

			}else if(cat.icon == 17){
				holder.borderLayout.setBackgroundColor(0xFF03A695);
				holder.bottomView.setBackgroundColor(0xFF03A695);
			}else if(cat.icon == 18){
				holder.borderLayout.setBackgroundColor(0xFF84BC41);
				holder.bottomView.setBackgroundColor(0xFF84BC41);
			}else{
				holder.icon.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * Cached child views of one grid cell, stored as the cell's tag.
		 */
		class ViewHolder {
			TextView title;
			ImageView imageView;
			ImageView icon;
			ImageView bottomView;
			RelativeLayout borderLayout;
		}
	}
}
