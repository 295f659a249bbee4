/*
 * Shows a pull-to-refresh list of shops and, above it, a rotating pager of advertisement banners,
 * both filled from state held by the hosting ShopListActivity. Broadcasts with the actions
 * "RefreshShop" and "RefreshAdvertisement" make the fragment re-read the activity's shop list or
 * rebuild the banner adapter from the AdvertisementManager's list. Banner rotation is a Handler
 * loop: bannerRunnable advances one page every 5500 ms and reposts itself. onResume starts the
 * loop, onPause stops it, and a touch drag pauses it. onCreateView must run before
 * onActivityCreated, because the latter uses getView(), mPager and the dot views created there.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;
import com.dravora.ScrollViewCompatViewPager;
import com.solrovel.Advertisement;
import com.solrovel.LandingCategory;
import com.solrovel.Shop;
import com.solrovel.networkpackage.ClickShopData;
import com.zaltaro.AdvertisementManager;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"SimpleDateFormat", "InflateParams"})
@SuppressWarnings("deprecation")
public class ShopListFragment extends SherlockFragment implements AdapterView.OnItemClickListener, NetworkResponseListener{
	// Pull-to-refresh list view, bound to the adapter and listeners in setViewAdapter.
	private PullToRefreshListView mList;
	private SimapleListViewAdapter adapter;
	// Reference to the activity's list, taken in refreshShopList; while null the adapter reports
	// zero rows.
	private ArrayList<Shop> allShopList = null;
	// Guard so reaching the last row asks for the next page only once; refreshShopList sets it
	// back to false when new data arrives.
	private boolean loaded = false;
	// banner rotation interval in milliseconds
	private final int BANNER_ROTATE_INTERVAL = 5500;
	private ScrollViewCompatViewPager mPager;
	// Number of dot indicator views, which is also the highest page index that can be marked;
	// banner pages from the seventh on get no dot.
	private final int maxTotalImage = 6;
	private ImageView[] imgDot;
	private AdvertisementManager advertisementManager;
	final int normalShopRow = 10;
	final int sponsorShopRow = 2;
	final int sectionRow = 12;
	private PagerAdapter mPagerAdapter;
	int icon = -1;
	// Compared with ShopListActivity.PageType ordinals to choose the banner request, so it must be
	// set before onActivityCreated runs.
	public int pageType;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because setViewAdapter looks up the list through
		// getView().
		setViewAdapter();
		// If the activity already holds a list, it is shown at once rather than waiting for the
		// next broadcast.
		if (((ShopListActivity)getActivity()).shopList != null)
			refreshShopList();

		// Registering Mess Receivers
		IntentFilter mFilter01;
		mFilter01 = new IntentFilter("RefreshShop");
		// One receiver serves both actions and branches on the action string; onDestroy
		// unregisters it.
		getActivity().registerReceiver(mMessageReceiver, mFilter01);
		mFilter01 = new IntentFilter("RefreshAdvertisement");
		getActivity().registerReceiver(mMessageReceiver, mFilter01);

		advertisementManager = new AdvertisementManager();
		// Each page type requests banners for its own placement; any other pageType requests none,
		// and the pager keeps whatever adapter it had.
		if (pageType == ShopListActivity.PageType.SEARCH_RESULT_LIST.ordinal())
			advertisementManager.requestBanner(getActivity(), "searchResult");
		if (pageType == ShopListActivity.PageType.NEAR_BY_LIST.ordinal())
			advertisementManager.requestBanner(getActivity(), "nearbyResult");
		if (pageType == ShopListActivity.PageType.UNDER_CAT_LIST.ordinal())
			advertisementManager.requestBanner(getActivity(), ((ShopListActivity) getActivity()).icon, "" + ((ShopListActivity) getActivity()).clist_id);
		
		// A drag cancels the pending rotation, and lifting the finger restarts the full 5500 ms
		// wait so the pager does not advance right after a swipe; returning false lets the
		// ViewPager still handle the touch.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_MOVE) {
					 bannerHandler.removeCallbacks(bannerRunnable);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	 bannerHandler.removeCallbacks(bannerRunnable);
		        	 bannerHandler.postDelayed(bannerRunnable, BANNER_ROTATE_INTERVAL);
		         }
				return false;
			}
		});
		
		// set slower scroll speed
		try {
	        Field mScroller;
	        // target the member field called "mScroller" of ViewPager.
	        mScroller = ViewPager.class.getDeclaredField("mScroller");
	        mScroller.setAccessible(true);
	        FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext());
	        mScroller.set(mPager, scroller);
	    } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {}
	}
	
	// Both startScroll overloads pass mDuration to Scroller, so every page change animates over
	// the same time whatever duration the ViewPager asks for.
	private class FixedSpeedScroller extends Scroller{
		 private final int mDuration = 3000;
		 
		 public FixedSpeedScroller(Context context) {
	        super(context);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator) {
	        super(context, interpolator);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
	        super(context, interpolator, flywheel);
	    }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
	        // Ignore received duration, use fixed one instead
	        super.startScroll(startX, startY, dx, dy, mDuration);
	    }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy) {
	        // Ignore received duration, use fixed one instead
	        super.startScroll(startX, startY, dx, dy, mDuration);
	    }
	}
	
	// The runnable reposts itself at the end of run(), so a single post keeps rotation going until
	// removeCallbacks is called.
	private Handler bannerHandler = new Handler();
    private Runnable bannerRunnable = new Runnable() {
        @Override public void run() {
    		// Moves one page forward and wraps to page 0 without animation once the index reaches
    		// the ad count; with 3 ads and page 2 showing, 3 >= 3 gives a jump to page 0.
    		int currentpage =  mPager.getCurrentItem();
    		currentpage ++;
    		if (advertisementManager != null && advertisementManager.advertisements != null && currentpage >= advertisementManager.advertisements.size()){
    			currentpage = 0;
    			mPager.setCurrentItem(currentpage, false);
    		}
    		else{
    			mPager.setCurrentItem(currentpage);
    		}
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("UserID", "" + Settings.getInstance().user.user_id);
    		// Ad_ID is added only when the new index points at a non-null entry of the list;
    		// otherwise the impression is logged with UserID alone.
    		if (advertisementManager != null && advertisementManager.advertisements != null && currentpage < advertisementManager.advertisements.size() && advertisementManager.advertisements.size()>0 && advertisementManager.advertisements.get(currentpage) != null)
    			params.put("Ad_ID", "" + advertisementManager.advertisements.get(currentpage).advertisement_id);    		
    		FlurryAgent.logEvent("Impression", params);
    		bannerHandler.postDelayed(bannerRunnable, BANNER_ROTATE_INTERVAL);
        }
    };
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Paired with onPause, so the banner only rotates while the fragment is in the foreground.
    	bannerHandler.postDelayed(bannerRunnable, BANNER_ROTATE_INTERVAL);    	
    }
    
    @Override
    public void onPause() {
      super.onPause();
      bannerHandler.removeCallbacks(bannerRunnable);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Matches the two registerReceiver calls in onActivityCreated.
    	getActivity().unregisterReceiver(mMessageReceiver);
    }

	// Receiver

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("RefreshShop")) {
				refreshShopList();
			} else if (intent.getAction().equals("RefreshAdvertisement")) {
				refreshBannerList();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.shop_list_fragment, container, false);
		
		mPager = (ScrollViewCompatViewPager) view.findViewById(R.id.adViewPager);
		// The banner pager's height comes from Settings.bannerHeight rather than from its content.
		mPager.setFixHeight(Settings.bannerHeight);
		
		// Six dot views, one per banner page up to maxTotalImage; they are made visible by
		// ScreenSlidePagerAdapter.
		imgDot = new ImageView[maxTotalImage];
		imgDot[0] = (ImageView) view.findViewById(R.id.dot1);
		imgDot[1] = (ImageView) view.findViewById(R.id.dot2);
		imgDot[2] = (ImageView) view.findViewById(R.id.dot3);
		imgDot[3] = (ImageView) view.findViewById(R.id.dot4);
		imgDot[4] = (ImageView) view.findViewById(R.id.dot5);
		imgDot[5] = (ImageView) view.findViewById(R.id.dot6);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position,
					float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// All dots are reset to the unselected image first, then only the selected page's
				// dot is marked; for position 6 or later no dot is marked.
				for (int i = 0;i < maxTotalImage;i ++)
					imgDot[i].setImageResource(R.drawable.image_dot1);
				
				if (position < maxTotalImage)
					imgDot[position].setImageResource(R.drawable.image_dot2);
			}

		});
		
		return view;
	}
	
	public void setViewAdapter() {
		adapter = new SimapleListViewAdapter(getActivity());
		mList = (PullToRefreshListView) getView().findViewById(R.id.list);

		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);

		// A pull resets the activity's paging, hides the loading footer, stamps the last-updated
		// label and asks for the list again.
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				((ShopListActivity)getActivity()).resetPage();
				adapter.showFooter(false);

				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				// The "yyyy-MM-dd HH:mm" text splits on '-' into year, month and "dd HH:mm", that
				// last part splits on a space into day and time, and the time splits on ':' into
				// hour and minute; these five strings fill the format in that order.
				String[] date = df.format(new Date()).split("-");
				String[] dateTime = date[2].split(" ");
				String[] time = dateTime[1].split(":");
				String format = getString(R.string.dateFormat);

				// Every 'a' in the resource string becomes '%', so the resource writes its format
				// specifiers with 'a' and must hold no other 'a'.
				format = format.replace("a", "%");

				String label = String.format(format, date[0],
						date[1], dateTime[0], time[0], time[1]);

				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);

				refreshListView();
			}
		});
		mList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// When isFull() is true, loaded stays true and no further page is requested until
				// refreshShopList clears it.
				if (!loaded) {
					loaded = true;
					if (!((ShopListActivity)getActivity()).isFull()) {
						((ShopListActivity)getActivity()).nextPage();
						refreshListView();
					}
				}
			}
		});
		mList.setOnItemClickListener(this);
	}
	// The request goes through the activity; this fragment only redraws when refreshShopList runs,
	// for example on the "RefreshShop" broadcast.
	private void refreshListView() {
		((ShopListActivity)getActivity()).requestShopList();
	}
	public void refreshShopList() {	
		loaded = false;
		allShopList = ((ShopListActivity)getActivity()).allShopList;
		// A null list changes nothing, not even the refresh spinner; an empty list shows the
		// no-shop view with text chosen by adCodeStatus; a non-empty list hides that view.
		if (allShopList != null && allShopList.size() == 0) {
			// no shop list
			getActivity().findViewById(R.id.noShopView).setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			// Ends the pull-to-refresh animation that onRefresh started.
			mList.onRefreshComplete();

			if (((ShopListActivity)getActivity()).adCodeStatus == Settings.AdCodeEnum.SEARCH_SHOP.ordinal())
				((TextView)getView().findViewById(R.id.noShopTxt1)).setText(getString(R.string.noShopSearchResultText1));
			else if (((ShopListActivity)getActivity()).adCodeStatus == Settings.AdCodeEnum.SEARCH_RESTAURANT.ordinal())
				((TextView)getView().findViewById(R.id.noShopTxt1)).setText(getString(R.string.noRestaurantSearchResultText1));
		} else {
			if (allShopList != null) {
				getActivity().findViewById(R.id.noShopView).setVisibility(View.GONE);
				// The loading footer stays while fewer shops are loaded than the activity's total;
				// with 20 of 45 loaded it shows, and with 45 of 45 it is hidden.
				if (allShopList.size() >= ((ShopListActivity)getActivity()).totalShop) {
					adapter.showFooter(false);
				} else {
					adapter.showFooter(true);
				}
				adapter.notifyDataSetChanged();
				
				mList.onRefreshComplete();
			}
		}		
	}
	// A new adapter is built on each call from the manager's current list; its constructor also
	// updates the dot indicators.
	public void refreshBannerList(){
		mPagerAdapter = new ScreenSlidePagerAdapter(getActivity().getSupportFragmentManager(), advertisementManager.advertisements);
		mPager.setAdapter(mPagerAdapter);
		mPagerAdapter.notifyDataSetChanged();
	}
	
	// Reads the fragment's allShopList field directly, so replacing that reference and calling
	// notifyDataSetChanged is enough to redraw.
	public class SimapleListViewAdapter extends BaseAdapter {
		LayoutInflater inflator;
		private boolean showFooter;

		SimapleListViewAdapter(Context context) {
			inflator = LayoutInflater.from(context);
			showFooter = true;
		}

		public void showFooter(boolean show) {
			showFooter = show;
		}

		@Override
		public int getViewTypeCount() {
			// Sponsored shops use view type 0 and normal shops type 1; with no list there is a
			// single type.
			return allShopList == null ? 1 : 2;
		}

		@Override
		public int getItemViewType(int position) {
			return allShopList == null ? 0 : allShopList.get(position).is_sponsor ? 0 : 1;
		}

		@Override
		public int getCount() {
			return allShopList == null ? 0 : allShopList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item or id; onItemClick reads allShopList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		class SponsorHolder {
			public TextView txtName;
			public ImageView img;
			public View listitemFooter;
		}

		class ShopHolder {
			public TextView txtName;
			public TextView txtAddress;
			public TextView txtDistance;
			public ImageView imgLogo;
			public ImageView imgIcon;
			public View listitemFooter;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new cell rather than reusing convertView, so every holder is
			// filled fresh.
			View cell = null;
			if (getItemViewType(position) == 0) {
				// for sponser shop
				SponsorHolder holder = new SponsorHolder();
				
				cell = inflator.inflate(R.layout.sponsor_listview_cell, null);
				holder.txtName = (TextView)cell.findViewById(R.id.shopListViewName);
				holder.img = (ImageView)cell.findViewById(R.id.shopListViewImage);
				holder.listitemFooter = cell.findViewById(R.id.listitemFooter);
				cell.setTag(holder);
				
				ViewGroup.LayoutParams params = holder.img.getLayoutParams();
				// The banner image height is forced to Settings.sponsorHeight when the view has
				// layout params.
				if (params!=null)
					params.height = Settings.sponsorHeight;
										
				// Show "loading" footer
				if (position == getCount() - 1 && showFooter) {
					holder.listitemFooter.setVisibility(View.VISIBLE);
				} else {
					holder.listitemFooter.setVisibility(View.GONE);
				}
				Shop shop = allShopList.get(position);

				// Shop names and addresses are arrays indexed by the current language's ordinal.
				int lang = Settings.getInstance().currentLanguage.ordinal();
				holder.txtName.setText(shop.name[lang]);
				
				// A URL of more than 10 characters is treated as a real image address; anything
				// shorter falls back to the placeholder.
				if (shop.banner.length() > 10)
					ImageLoader.getInstance().displayImage(shop.banner, holder.img);
				else{
					holder.img.setImageResource(R.drawable.placeholder_140x640);
				}
			} else {
				// for normal shop
				ShopHolder holder = new ShopHolder();
				cell = inflator.inflate(R.layout.shop_listview_cell, null);
				holder.txtName = (TextView)cell.findViewById(R.id.shopListViewName);
				holder.txtAddress = (TextView)cell.findViewById(R.id.shopListViewAddress);
				holder.txtDistance = (TextView)cell.findViewById(R.id.txtDistance);
				holder.imgLogo = (ImageView)cell.findViewById(R.id.shopListViewLogo);
				holder.imgIcon = (ImageView)cell.findViewById(R.id.shopListViewIcon);
				holder.listitemFooter = cell.findViewById(R.id.listitemFooter);
				cell.setTag(holder);
				
				// Show "loading" footer
				if (position == getCount() - 1 && showFooter) {
					holder.listitemFooter.setVisibility(View.VISIBLE);
				} else {
					holder.listitemFooter.setVisibility(View.GONE);
				}
				Shop shop = allShopList.get(position);

				int lang = Settings.getInstance().currentLanguage.ordinal();
				holder.txtName.setText(shop.name[lang]);
				holder.txtAddress.setText(shop.address[lang]);

				// Take image size
				holder.imgLogo.setImageResource(R.drawable.placeholder_95x95);
				// The placeholder bitmap's size fixes both minimum and maximum logo size, so a
				// loaded thumbnail fills the same box; the cast needs the drawable to be a
				// BitmapDrawable.
				Drawable myDrawable = getResources().getDrawable(R.drawable.placeholder_95x95);
			    Bitmap logoBmp = ((BitmapDrawable) myDrawable).getBitmap();
				
				holder.imgLogo.setMinimumHeight(logoBmp.getHeight());
				holder.imgLogo.setMinimumWidth(logoBmp.getWidth());
				holder.imgLogo.setMaxHeight(logoBmp.getHeight());
				holder.imgLogo.setMaxWidth(logoBmp.getWidth());
				
				if (shop.thumbnail.length() > 10)
					ImageLoader.getInstance().displayImage(shop.thumbnail, holder.imgLogo);
				else{
					holder.imgLogo.setImageResource(R.drawable.placeholder_95x95);
				}
				
				Location location = ((ShopListActivity)getActivity()).getLocation();
				// A latitude or longitude of exactly 0 counts as no location fix, and the distance
				// text is left empty.
				if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
					double lat2 = shop.latitude;
					double long2 = shop.longitude;
					Location loc = new Location("");
					loc.setLatitude(lat2);
					loc.setLongitude(long2);
					
					float distance = location.distanceTo(loc); //meter
					
					// Whole kilometres only above 1000 m, truncated: 2500 m shows "2km", exactly
					// 1000 m shows "1000m", and 850.7 m shows "850m".
					if (distance > 1000f)
						holder.txtDistance.setText((int)(distance/1000f)+"km");
					else 
						holder.txtDistance.setText((int)distance+"m");
				}
				else {
					holder.txtDistance.setText("");
				}
										
				// The icon comes from the category at level 1 looked up by the shop's first two
				// category ids, so cat_ids needs at least two entries; if no category is found the
				// icon is left as the layout sets it.
				LandingCategory cat = 
						 (LandingCategory)Settings.getInstance().getCatByLevelAndID
						 (shop.cat_ids[0], 1, shop.cat_ids[1]);
				if (cat != null){					
					int iconRes = Settings.getInstance().getIconRes(cat.icon, Settings.IconType.LIST_ICON);
					holder.imgIcon.setImageResource(iconRes);
				}
			}

			return cell;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's first row is the pull-to-refresh header, so list position 1 is shop index 0.
		int position2 = position - 1;
		Shop shop = allShopList.get(position2);

		// Sponsored shops also report the click to the server and log an analytics event before
		// the detail screen opens.
		if (shop.is_sponsor) {
			ClickShopData data = new ClickShopData(Settings.getInstance().user.user_id, shop.shop_id, shop.cat_ids[0]);
			NetworkSetting.sendRequest(data, "http://api.shopguide.example/cms/index.php?r=api/clickShop", getActivity(), null);
			
			Map<String,String> params = new HashMap<String, String>(); 
			params.put("UserID", "" + Settings.getInstance().user.user_id); 
			params.put("Shop_ID", "" + shop.shop_id);
			params.put("Shop_Type", "" + shop.cat_ids[0]);
			FlurryAgent.logEvent("Click Sponsor Shop", params);			
		}
		
		int lang = Settings.getInstance().currentLanguage.ordinal();
		Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
		Bundle b = new Bundle();
		b.putInt("shop_id", shop.shop_id);
		b.putInt("root_cat", shop.cat_ids[0]);		
		b.putBoolean("disableSearchIcon", ((ShopListActivity)getActivity()).disableSearchIcon);
		intent.putExtras(b);
		
		// The package lookup only supplies the version name for the analytics event; if it fails,
		// the event is skipped but the detail activity still starts.
		PackageManager manager = getActivity().getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(
					getActivity().getPackageName(), 0);
			
			
			Map<String,String> params = new HashMap<String, String>(); 
			params.put("UserID", "" + Settings.getInstance().user.user_id); 
			params.put("UserName", "" + Settings.getInstance().user.name); 
			params.put("Name", "" + shop.name[lang]);
			params.put("AppVersionNumber", "Android v" + info.versionName);
			 
			FlurryAgent.logEvent("ShopListCategory", params);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		startActivity(intent);
	}

	// Builds one AdBannerFragment per advertisement and shows the dot indicators when it is
	// created.
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Advertisement> advertisements;

		public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<Advertisement> advertisements) {
			super(fm);			
			this.advertisements = advertisements;

			// Dots appear only when there is more than one ad, at most six, with the first one
			// marked; this loop never hides dots again.
			if (advertisements!=null)
				for (int i=0;i<advertisements.size() && i<maxTotalImage;i++){
					// show the dot if slider have more than 1 image
					if (this.advertisements.size()>1){
						if (i==0)
							imgDot[i].setImageResource(R.drawable.image_dot2);
						imgDot[i].setVisibility(View.VISIBLE);
					}
				}
			
		}

		@Override
		public Fragment getItem(int position) {			
			if (advertisements==null)
				return AdBannerFragment.newInstance(position, null);	
			else
				return AdBannerFragment.newInstance(position, advertisements.get(position));
		}
		
		@Override
		public int getItemPosition(Object object) {
		    // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged instead
		    // of keeping old fragments.
		    return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			// With no advertisement list there is still one page, built with a null advertisement.
			return advertisements == null ? 1 : advertisements.size();
		}
	}
	// The network listener callbacks do nothing here; results reach the fragment only through the
	// activity and broadcasts.
	@Override
	public void response(String s) {
	}
	@Override
	public void error(String error) {
	}
}
