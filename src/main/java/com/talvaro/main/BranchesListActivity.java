/*
 * Shows the branches of one tag as vertically swiped pages of up to eight tiles, with sponsor
 * banners placed between them, plus an optional map of all loaded branches. Startup first settles
 * on a location: a stored coordinate, the first fix from mLocationListener, or the 9999/9999
 * fallback coordinate after 10 seconds. It then calls loadBranchListByTag, whose branch and banner
 * requests each lower the shared networkFlag counter, and the last one to finish lets
 * loadNetworkDataSuccess compute page limits, redraw and rebuild the interleaved lists. Three
 * stacked copies of one cell layout are reused for the previous, current and next page:
 * onTouchEvent drags them, determineStatus settles the drag and moves currentPage, and
 * setEachBranchView turns a page number into branch and banner indexes. Reaching the last loaded
 * page requests the next server page, and a tag click resets all paging state and raises
 * loadGeneration so responses for the old tag are dropped.
 */
package com.talvaro.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.talvaro.R;
import com.talvaro.main.simcard.DataUsageActivity;
import com.talvaro.helper.GlobalSettings;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.InternalMemory;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.Branch;
import com.talvaro.model.receivefromserver.BranchAdvertisement;
import com.talvaro.model.receivefromserver.BranchImage;
import com.talvaro.model.receivefromserver.BranchWithPage;
import com.talvaro.model.receivefromserver.FlurryLog;
import com.talvaro.model.receivefromserver.TagDTOList;
import com.talvaro.objInterface.ConnectionResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * State lives in fields shared by the touch handlers, animation listeners, timers and network
 * callbacks; currentPage, maxinumPage, branches and banner must agree, because setEachBranchView
 * indexes branches and banner straight from the page number.
 */
public class BranchesListActivity extends FragmentActivity {

	// GPS Location
	public Location location;
	/**
	 * Set in requestGPSLocation; onPause and onDestroy use it to detach mLocationListener.
	 */
	public LocationManager locationManager;
	/**
	 * One dialog field shared by the location wait, the first page load and the map; each new show
	 * overwrites it, and loadNetworkDataSuccess only proceeds when it is non-null.
	 */
	ProgressDialog pd;
	/**
	 * Created in gpsLocationTimeout; onResume posts the same runnable again and onPause and
	 * onDestroy remove it.
	 */
	public Handler getGPSLocationTimeOutHandler;
	public Runnable getGPSLocationTimeOutRunnable;
	/**
	 * Set by loadData, so whichever of the stored coordinate, the listener, the no-provider path
	 * or the timeout comes first is the only one to start loading.
	 */
	public boolean getFirstLocation = false;

	// Branch information
	View previousView;
	/**
	 * previousView, currentView and nextView are three inflated copies of
	 * branches_vertical_list_cell; their content is rebound to other pages rather than the views
	 * being swapped.
	 */
	View currentView;
	View nextView;

	/**
	 * allBannerObj and imageClickBannerObj hold branches with each banner inserted twice, matching
	 * the eight tap slots per page; allPageBannerObj holds each banner once and backs the
	 * ViewPager.
	 */
	ArrayList<Object> allBannerObj;
	ArrayList<Object> allPageBannerObj;
	ArrayList<Object> imageClickBannerObj;
	BranchesPageAdapter adapter;

	// Each View moving
	float movingPositionY; // record the previous position
	/**
	 * -1 means not yet decided; set by the first counted move of a drag and reset after ACTION_UP.
	 */
	int movingDirection; // 0 is up, 1 is down
	/**
	 * Page index bound to currentView; pages 0 and 1 hold 4 branches each, later pages 8 or 6.
	 */
	int currentPage;
	/**
	 * True while a settle animation runs; onTouchEvent hands events to super meanwhile.
	 */
	boolean pageMovingAniamting;
	/**
	 * Counts ACTION_MOVE events of one gesture; a release before 10 counts as a tap.
	 */
	int moveTimer;
	/**
	 * Next server page to request; raised in loadNetworkDataSuccess and lowered on a failed branch
	 * request so the same page is retried.
	 */
	int loadPage;
	/**
	 * Last page index that the server's total would fill, from the same formula as maxinumPage.
	 */
	int totolPageNum;
	/**
	 * True while a follow-up page load runs; keeps setEachBranchView from starting a second one
	 * and loadBranchListByTag from showing the progress dialog.
	 */
	boolean loadingData;

	ArrayList<Branch> branches;
	ArrayList<BranchAdvertisement> banner;
	/**
	 * Index of the next banner setAllData inserts into allBannerObj; fullBannerPageNum does the
	 * same for allPageBannerObj.
	 */
	int fullBannerNum = 0;
	int fullBannerPageNum = 0;
	/**
	 * Only the branches of the latest response, so setAllData appends each branch once to the
	 * interleaved lists.
	 */
	ArrayList<Branch> tempNetworkDataBranches;
	/**
	 * Next banner index for imageClickBannerObj.
	 */
	int tempBannerNum = 0;
	/**
	 * Number of requests still outstanding for the current load; loadNetworkDataSuccess acts only
	 * when it drops below 1.
	 */
	int networkFlag;
	/**
	 * Raised on every tag change, so callbacks of requests started for an earlier tag are ignored.
	 */
	int loadGeneration;
	/**
	 * Tags parsed from the tagDTOList intent extra; selectedTagNum indexes into it for the branch
	 * request.
	 */
	TagDTOList[] tagDTOListArray;
	/**
	 * From the categoryMasterId extra, -1 when absent; part of the banner request path.
	 */
	int categoryMasteryId;

	/**
	 * The page field of the latest BranchWithPage response, passed through the same count-to-page
	 * formula as branches.size().
	 */
	int totalPage;
	/**
	 * Highest page index the loaded branches can fill, capped at totolPageNum.
	 */
	int maxinumPage;

	ProgressBar dataUsageProgressBar;

	ViewPager branchViewPager;
	/**
	 * Index of the highlighted tag; 0 until a tag is clicked.
	 */
	int selectedTagNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.branches_list_activity);
		// initData must run before initView, because setTagView loops over the tagDTOListArray
		// parsed here.
		initData();
		// The three page views must exist before any load finishes, since loadNetworkDataSuccess
		// redraws them.
		initView();
		// May call loadData at once when a stored coordinate is reused.
		requestGPSLocation();
		// Started in every case; its runnable checks getFirstLocation and does nothing once
		// loading has begun.
		gpsLocationTimeout();
	}

	/**
	 * After 10000 ms without a location, dismisses the dialog, sets the 9999/9999 fallback
	 * coordinate and loads. Because location is then non-null, the branch request uses the geo URL
	 * with these values, while setWebViewData treats them as having no location.
	 */
	public void gpsLocationTimeout() {
		getGPSLocationTimeOutHandler = new Handler();
		getGPSLocationTimeOutRunnable = new Runnable() {

			@Override
			public void run() {
				if (!getFirstLocation) {
					if (pd != null)
						pd.dismiss();
					location = new Location("Data");
					location.setLongitude(9999.0);
					location.setLatitude(9999.0);
					loadData();
				}
			}
		};
		// The Handler is created on the main thread, so the runnable runs there.
		getGPSLocationTimeOutHandler.postDelayed(getGPSLocationTimeOutRunnable, 10000);
	}

	/**
	 * Marks loading as started so later fixes only replace location, then requests loadPage; the
	 * tagNum argument 0 does not choose the tag, as loadSmallBannerData reads selectedTagNum.
	 */
	public void loadData() {
		getFirstLocation = true;
		loadBranchListByTag(0, loadPage);
	}

	/**
	 * Reuses the coordinate saved by mLocationListener when
	 * HelperFunction.checkBranchCoordinateTime() returns true; otherwise waits for a fix behind a
	 * progress dialog, asking the network provider first and then GPS, with updates every 30 * 60
	 * * 1000 = 1,800,000 ms and no minimum distance.
	 */
	public void requestGPSLocation() {
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// check if stored location is cached..
		if (HelperFunction
				.checkBranchCoordinateTime()) {
			// use cached location..
			float latitude = InternalMemory.getFloatData(GlobalSettings.branchListCoordinateLatitudeTag);
			// Stored as floats, so the reused coordinate has float precision.
			float longitude = InternalMemory.getFloatData(GlobalSettings.branchListCoordinateLongitudeTag);
			location = new Location("Data");
			location.setLongitude(longitude);
			location.setLatitude(latitude);
			loadData();
			if (GlobalSettings.debugMsg) {
				Log.e("", "location get = " + (float) location.getLatitude());
				Log.e("", "location get = " + (float) location.getLongitude());
			}
		} else {
			// Shown once; the listener or the timeout dismisses it.
			if (pd == null) {
				pd = ProgressDialog.show(this, getString(R.string.requestingGPSLocation),
						getString(R.string.requestingGPSLocation));
			}

			// Prefer the network provider..
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30 * 60 * 1000, 0,
						mLocationListener);
			else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30 * 60 * 1000, 0,
						mLocationListener);
			else {
				// With neither provider enabled, loading starts at once with location still null,
				// so the request uses the URL without coordinates; skipped when branches are
				// already loaded.
				if (pd != null && branches.size() < 1) {
					pd.dismiss();
					loadData();
				}
			}
		}

	}

	/**
	 * The first fix, if nothing has started loading, dismisses the dialog, saves its time and
	 * coordinates for requestGPSLocation to reuse and starts loading; each later fix only replaces
	 * location, which the map and later page URLs read.
	 */
	public final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location locat) {
			if (location == null && !getFirstLocation) {
				if (pd != null)
					pd.dismiss();

				location = locat;
				InternalMemory.saveData(GlobalSettings.branchListCoordinateTag, System.currentTimeMillis());
				if (GlobalSettings.debugMsg) {
					Log.e("", "location saved = " + (float) location.getLatitude());
					Log.e("", "location saved = " + (float) location.getLongitude());
				}
				InternalMemory.saveData(GlobalSettings.branchListCoordinateLatitudeTag, (float) location.getLatitude());
				InternalMemory.saveData(GlobalSettings.branchListCoordinateLongitudeTag, (float) location.getLongitude());
				getFirstLocation = true;
				loadData();
			} else
				location = locat;
		}

		// Provider status changes are ignored; only onLocationChanged drives loading.
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {

		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Reposts the 10 s fallback while still waiting. On the first start this adds a second
		// post beside the one from onCreate; whichever runs later finds getFirstLocation true and
		// does nothing.
		if (getGPSLocationTimeOutHandler != null && !getFirstLocation)
			getGPSLocationTimeOutHandler.postDelayed(getGPSLocationTimeOutRunnable, 10000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops location updates and the pending fallback while paused; onResume reposts only the
		// fallback.
		if (locationManager != null)
			locationManager.removeUpdates(mLocationListener);

		if (getGPSLocationTimeOutHandler != null)
			getGPSLocationTimeOutHandler.removeCallbacks(getGPSLocationTimeOutRunnable);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Same cleanup as onPause, so neither the listener nor the delayed runnable fires after
		// destruction.
		if (locationManager != null)
			locationManager.removeUpdates(mLocationListener);

		if (getGPSLocationTimeOutHandler != null)
			getGPSLocationTimeOutHandler.removeCallbacks(getGPSLocationTimeOutRunnable);

	}

	// <==================Page putting action-related===================>

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches during a settle animation are left to super, so a new drag cannot start
		// mid-animation.
		if (pageMovingAniamting)
			return super.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// movingPositionY holds the last Y, so each move applies only the change since the
			// previous event.
			movingPositionY = event.getY();
			originalPositionY = event.getY();
			moveTimer = 0;

			return true;

		case MotionEvent.ACTION_MOVE:
			// Check timer..
			if (moveTimer < 10) {
				// The first 10 moves are swallowed: they neither drag a page nor stop a tap, so
				// small jitter still counts as a tap at release.
				moveTimer++;
				return true;
			}

			// Direction is fixed once per gesture by the first move after those 10: the finger
			// going up (Y decreasing) sets 0, which drags currentView up toward the next page;
			// otherwise 1, which pulls previousView down.
			if (movingDirection < 0) {
				if (movingPositionY - event.getY() > 0)
					movingDirection = 0; // up;
				else
					movingDirection = 1; // down;
			}

			// Only when a later page exists; the clamp keeps currentView from moving below 0.
			// Example: Y -50 and the finger going from 400 to 380 gives -50 - 20 = -70; at Y 0 a
			// move from 400 to 410 would give 10, so it is held at 0.
			if (movingDirection == 0 && currentPage < maxinumPage) {
				if ((currentView.getY() - (movingPositionY - event.getY())) > 0) { // Equal to no moving.
					currentView.setY(0);
				} else {
					currentView.setY(currentView.getY() - (movingPositionY - event.getY()));
				}

			} else if (movingDirection == 1 && currentPage > 0) {

				// previousView starts parked above at -(deviceHeight - 112dp) and follows the
				// finger without clamping; only allowed when an earlier page exists.
				previousView.setY(previousView.getY() - (movingPositionY - event.getY()));

			}
			movingPositionY = event.getY();
			return true;

		case MotionEvent.ACTION_UP:

			// Under 10 moves the gesture is a tap, and movingDirection stays -1 from the last
			// reset.
			if (moveTimer < 10) {
				pictureOnClick(event.getX(), event.getY());
			} else {
				// Reset so the next gesture decides its own direction.
				determineStatus();
				movingPositionY = -1;
				movingDirection = -1;
			}
			return true;

		}

		return super.onTouchEvent(event);
	}

	float originalPositionY;

	/**
	 * Maps a tap to one of eight slots (two columns, four rows) of the current page and opens what
	 * imageClickBannerObj holds there. The list area starts 73dp from the top and is deviceHeight
	 * - 112dp tall. Example with screenDPI 1 and deviceHeight 1000: a tap at y 300 gives clickY
	 * 227, the height is 888 and a quarter is 222, so row 1; on the right half column is 1, and on
	 * page 2 the index is 1 * 2 + 1 + 2 * 8 = 19.
	 */
	public void pictureOnClick(float x, float y) {
		int column;
		int clickPlacePosition;
		int clickPlacePositionXY;
		if (x <= GlobalSettings.deviceWidth / 2) // left is 0, right is 1;
			column = 0;
		else
			column = 1;

		float clickY = y - 73 * TalvaRoApplication.screenDPI;
		float dertermineDeviceHeight = GlobalSettings.deviceHeight - 112 * TalvaRoApplication.screenDPI;
		// Rows are a quarter of the list height each, anything else falls into the last row
		if (clickY > 0 && clickY <= dertermineDeviceHeight / 4)
			clickPlacePosition = 0;
		else if (clickY > dertermineDeviceHeight / 4 && clickY <= 2 * dertermineDeviceHeight / 4)
			clickPlacePosition = 1;
		else if (clickY > 2 * dertermineDeviceHeight / 4 && clickY <= 3 * dertermineDeviceHeight / 4)
			clickPlacePosition = 2;
		else
			clickPlacePosition = 3;

		// Eight slots per page, matching the two entries each banner takes in imageClickBannerObj.
		clickPlacePositionXY = clickPlacePosition * 2 + column + (currentPage * 8);
		// Taps on slots past the loaded entries are ignored.
		if (clickPlacePositionXY >= imageClickBannerObj.size())
			return;
		Object obj = imageClickBannerObj.get(clickPlacePositionXY);
		// The interleaved lists hold only Branch and BranchAdvertisement objects, so anything that
		// is not a Branch is cast as an advertisement below.
		if (obj instanceof Branch) {
			// Click on branch information

			int branchId = ((Branch) obj).branchId;

			String title = ((Branch) obj).name;

			Branch branchObj = (Branch) obj;
			// A data recharge on a branch tap needs a positive credit and SIM card data with an
			// iccid.
			if (branchObj != null && branchObj.credit > 0
					&& TalvaRoApplication.simCardData != null
					&& TalvaRoApplication.simCardData.iccid != null) {
				if (GlobalSettings.debugMsg) {
					Log.e("", "recharging now...");
				}
				HelperFunction
						.rechargeData(branchObj.credit);
			}

			// Add flurry
			addFlurryForBranch(title, branchId + "");

			// Move to the particular branch activity.
			Intent intent = new Intent(this, PostDetailActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("branchId", branchId);
			intent.putExtra("title", title);
			// The whole branch goes along as Gson JSON under oldBranch, besides its id and title.
			intent.putExtra(
					"oldBranch",
					new Gson().toJson(branchObj,
							Branch.class));
			startActivity(intent);

		} else {
			// Advertisement entries with a null or empty image do nothing on tap.
			if (((BranchAdvertisement) obj).image != null
					&& !((BranchAdvertisement) obj).image.equals("")) {
				// Calls rechargeData with the ad credit without checking simCardData.
				HelperFunction.rechargeData(((BranchAdvertisement) obj).credit);

				if (GlobalSettings.debugMsg) {
					Log.e("", "recharging now...");
				}

				String url = ((BranchAdvertisement) obj).image;
				// Move to Sponsor Advertisement page

				// Add flurry
				addFlurryForBanner(((BranchAdvertisement) obj).advertisementId + "");

				// urlSchema is added only when the ad has a link, converted by
				// inAppSchemaHandlingForFullScreenBanner; the activity opens with a fade-in.
				Intent intent = new Intent(this, FullScreenAdvertisementActivity.class);
				intent.putExtra("credit", ((BranchAdvertisement) obj).credit);
				intent.putExtra("image", url);
				if ((BranchAdvertisement) obj != null && ((BranchAdvertisement) obj).link != null) {
					intent.putExtra("urlSchema",
							HelperFunction.inAppSchemaHandlingForFullScreenBanner(((BranchAdvertisement) obj).link));
					Log.e("", "link2 = " + ((BranchAdvertisement) obj).link);
					Log.e("",
							"link = "
									+ HelperFunction.inAppSchemaHandlingForFullScreenBanner(((BranchAdvertisement) obj).link));
				}
				startActivity(intent);
				this.overridePendingTransition(android.R.anim.fade_in, 0);
			}
		}
	}

	/**
	 * Logs a Click Action event for a sponsor banner; userID is added only when
	 * TalvaRoApplication.user exists with a positive userId.
	 */
	public void addFlurryForBanner(String advertisementID) {
		/**
		 * Flurry related
		 */
		Map<String, String> mapData = new HashMap<String, String>();
		mapData.put("view", FlurryLog.OnClickAction_Advertisement_SponsorBanner.getVal());
		mapData.put("advertisementID", advertisementID);
		if (TalvaRoApplication.user != null
				&& TalvaRoApplication.user.userId > 0)
			mapData.put("userID", TalvaRoApplication.user.userId + "");
		FlurryAgent.logEvent("Click Action", mapData);
	}

	/**
	 * The same Click Action event for a branch, with its title and id.
	 */
	public void addFlurryForBranch(String title, String branchID) {
		/**
		 * Flurry related
		 */
		Map<String, String> mapData = new HashMap<String, String>();
		mapData.put("view", FlurryLog.OnClickAction_Branch.getVal());
		mapData.put("title", title);
		mapData.put("branchID", branchID);
		if (TalvaRoApplication.user != null
				&& TalvaRoApplication.user.userId > 0)
			mapData.put("userID", TalvaRoApplication.user.userId + "");
		FlurryAgent.logEvent("Click Action", mapData);
	}

	/**
	 * Finishes a drag with a 300 ms animation: past half of the page travel the page change
	 * completes, otherwise the view goes back. The travel is -(deviceHeight - 112dp); with
	 * deviceHeight 1000 and screenDPI 1 that is -888, and halfway is -444. pageMovingAniamting
	 * stays true until onAnimationEnd.
	 */
	public void determineStatus() {
		if (movingDirection == 0) {
			pageMovingAniamting = true;

			// Dragged up less than halfway (Y above -444 in the example): currentView slides back
			// to 0 and the page stays. If the drag was blocked on the last page, Y is still 0 and
			// this branch runs.
			if (currentView.getY() > (-GlobalSettings.deviceHeight + 112 * TalvaRoApplication.screenDPI) / 2) {
				AnimatorSet mAnimationSet = new AnimatorSet();

				ObjectAnimator tranisitionY = ObjectAnimator.ofFloat(currentView, "translationY", currentView.getY(),
						0 * TalvaRoApplication.screenDPI);
				tranisitionY.setDuration(300);

				mAnimationSet.play(tranisitionY);

				mAnimationSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);

						pageMovingAniamting = false;
					}
				});

				mAnimationSet.start();

			} else {
				// Dragged past halfway: currentView finishes leaving upward, then currentPage
				// rises and the views are rebound for the new page.
				AnimatorSet mAnimationSet = new AnimatorSet();

				ObjectAnimator tranisitionY = ObjectAnimator.ofFloat(currentView, "translationY", currentView.getY(),
						(-GlobalSettings.deviceHeight) + 112 * TalvaRoApplication.screenDPI);
				tranisitionY.setDuration(300);

				mAnimationSet.play(tranisitionY);

				mAnimationSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);

						currentPage++;

						refreshAllBranchViews(true);
						pageMovingAniamting = false;
					}
				});

				mAnimationSet.start();
			}

		} else if (movingDirection == 1) {
			pageMovingAniamting = true;

			// previousView pulled down past halfway settles at 0, covering the others, then
			// currentPage falls. On page 0 it never moved, stays at -888 and the else branch keeps
			// it there.
			if (previousView.getY() > (-GlobalSettings.deviceHeight + 112 * TalvaRoApplication.screenDPI) / 2) {
				AnimatorSet mAnimationSet = new AnimatorSet();

				ObjectAnimator tranisitionY = ObjectAnimator.ofFloat(previousView, "translationY",
						previousView.getY(), 0 * TalvaRoApplication.screenDPI);
				tranisitionY.setDuration(300);

				mAnimationSet.play(tranisitionY);

				mAnimationSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						currentPage--;
						refreshAllBranchViews(false);
						pageMovingAniamting = false;
					}
				});

				mAnimationSet.start();

			} else {
				// Not far enough: previousView returns to its parked position and the page stays.
				AnimatorSet mAnimationSet = new AnimatorSet();

				ObjectAnimator tranisitionY = ObjectAnimator.ofFloat(previousView, "translationY",
						previousView.getY(), (-GlobalSettings.deviceHeight) + 112 * TalvaRoApplication.screenDPI);
				tranisitionY.setDuration(300);

				mAnimationSet.play(tranisitionY);

				mAnimationSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);

						pageMovingAniamting = false;
					}
				});

				mAnimationSet.start();
			}
		}
	}

	/**
	 * Rebinds the three views to currentPage - 1, currentPage and currentPage + 1 after a page
	 * change or a load. previousView draws on top and nextView at the bottom (see
	 * setBranchesView), so a view is refilled only while another covers it or before it moves back
	 * into place. Nothing happens until both branches and banner hold data.
	 */
	public void refreshAllBranchViews(boolean actionUp) {
		if (branches != null && branches.size() > 0 && banner != null && banner.size() > 0) {
			previousView.setVisibility(View.VISIBLE);
			currentView.setVisibility(View.VISIBLE);
			nextView.setVisibility(View.VISIBLE);

			// After moving forward currentView sits off-screen above, so it is filled with the new
			// current page first and snapped back to 0 after 200 ms over nextView, which already
			// showed that page; nextView is refilled 400 ms in, once covered.
			if (actionUp) {
				if (currentPage - 1 >= 0)
					setEachBranchView(previousView, 0);

				setEachBranchView(currentView, 1);

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						previousView.setY(-GlobalSettings.deviceHeight + 112 * TalvaRoApplication.screenDPI);
						currentView.setY(0);

					}
				}, 200);

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// currentPage + 1 < maxinumPage + 1 is the same as currentPage <
						// maxinumPage: a next page exists.
						if (currentPage + 1 < maxinumPage + 1)
							setEachBranchView(nextView, 2);
					}
				}, 400);
			} else {
				// After moving back, previousView lies at 0 on top, so currentView and nextView
				// are refilled underneath; previousView is parked again after 200 ms and refilled
				// with the page before after 400 ms.
				setEachBranchView(currentView, 1);
				if (currentPage + 1 < maxinumPage + 1)
					setEachBranchView(nextView, 2);

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						previousView.setY(-GlobalSettings.deviceHeight + 112 * TalvaRoApplication.screenDPI);
						currentView.setY(0);

					}
				}, 200);

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (currentPage - 1 >= 0)
							setEachBranchView(previousView, 0);
					}
				}, 400);
			}
		}
	}

	/**
	 * Title ids per slot, numbered row * 2 + column over four rows, the same numbering
	 * pictureOnClick uses.
	 */
	int[] titleName = { R.id.branchesTitleName1, R.id.branchesTitleName2,
			R.id.branchesTitleName3, R.id.branchesTitleName4,
			R.id.branchesTitleName5, R.id.branchesTitleName6,
			R.id.branchesTitleName7, R.id.branchesTitleName8 };

	/**
	 * Distance labels, indexed like titleName.
	 */
	int[] dist = { R.id.dist1, R.id.dist2, R.id.dist3, R.id.dist4, R.id.dist5,
			R.id.dist6, R.id.dist7, R.id.dist8 };

	/**
	 * Per-slot sponsor marks, indexed like titleName.
	 */
	int[] sponsorBannerId = { R.id.branchSponsorIcon1,
            R.id.branchSponsorIcon2, R.id.branchSponsorIcon3,
            R.id.branchSponsorIcon4, R.id.branchSponsorIcon5,
            R.id.branchSponsorIcon6, R.id.branchSponsorIcon7,
            R.id.branchSponsorIcon8 };

	/**
	 * Tile image views, indexed like titleName.
	 */
	int[] imageName = { R.id.branchesImg1, R.id.branchesImg2,
			R.id.branchesImg3, R.id.branchesImg4, R.id.branchesImg5,
			R.id.branchesImg6, R.id.branchesImg7, R.id.branchesImg8 };

	// view: 0 is previous page, 1 is current page, 2 is next page
	@SuppressLint("ClickableViewAccessibility")
	public void setEachBranchView(View layout, int view) {

		// num is the page this view shows. Pages 0 and 1 take branches num * 4 to num * 4 + 3 and
		// banners num * 2 and num * 2 + 1; after that pages repeat in groups of three with 8, 8
		// and 6 branches, the third also showing banner offsetNum + 4, so 22 branches per group.
		int num = currentPage - 1 + view;
		layout.findViewById(R.id.noResultView).setVisibility(View.GONE);

		// Pages are filled only when the server total maps past page 1; otherwise the final else
		// shows noResultView.
		if (totolPageNum > 1) {
			// The next view shows a spinner when it would follow the last loaded page and the
			// server has more.
			if (view == 2 && currentPage + 1 == maxinumPage
					&& maxinumPage < totolPageNum) {
				layout.findViewById(R.id.progressBarLty).setVisibility(
						View.VISIBLE);
			} else if (view == 1 && currentPage == maxinumPage
					&& maxinumPage < totolPageNum) {
				// The current view shows the spinner on the last loaded page while more exist, and
				// starts loading the next server page; loadingData keeps repeated refreshes from
				// starting a second request.
				layout.findViewById(R.id.progressBarLty).setVisibility(
						View.VISIBLE);
				// Reached the last loaded page, load the next one
				if (!loadingData) {
					loadingData = true;
					loadBranchListByTag(0, loadPage);
				}
			} else {
				layout.findViewById(R.id.progressBarLty).setVisibility(
						View.GONE);

				// Branch sponsor marks are cleared first because the first-page branch below only
				// turns them on.
				for (int i = 0; i < sponsorBannerId.length; i++) {
					layout.findViewById(sponsorBannerId[i]).setVisibility(
                            View.GONE);
				}

				// Rows 1 and 3 show branches (smallBanner1, smallBanner3) and rows 2 and 4 show
				// banners (adBannerLty2, adBannerLty4).
				if (num == 0 || num == 1) {
					// The first two pages.. have 4 images and 2 banners..
					View smallBanner1 = layout.findViewById(R.id.smallBanner1);
					View smallBanner2 = layout.findViewById(R.id.smallBanner2);
					View smallBanner3 = layout.findViewById(R.id.smallBanner3);
					View smallBanner4 = layout.findViewById(R.id.smallBanner4);
					smallBanner1.setVisibility(View.VISIBLE);
					smallBanner2.setVisibility(View.GONE);
					smallBanner3.setVisibility(View.VISIBLE);
					smallBanner4.setVisibility(View.GONE);

					View adBanner1 = layout.findViewById(R.id.adBannerLty1);
					View adBanner2 = layout.findViewById(R.id.adBannerLty2);
					View adBanner3 = layout.findViewById(R.id.adBannerLty3);
					View adBanner4 = layout.findViewById(R.id.adBannerLty4);

					ImageView bannerImage1 = (ImageView) layout
							.findViewById(R.id.adBanner1);
					ImageView bannerImage2 = (ImageView) layout
							.findViewById(R.id.adBanner2);
					ImageView bannerImage3 = (ImageView) layout
							.findViewById(R.id.adBanner3);
					ImageView bannerImage4 = (ImageView) layout
							.findViewById(R.id.adBanner4);
					bannerImage1.setImageResource(0);
					bannerImage2.setImageResource(0);
					bannerImage3.setImageResource(0);
					bannerImage4.setImageResource(0);

					bannerImage1.setScaleType(ScaleType.CENTER_CROP);
					bannerImage2.setScaleType(ScaleType.CENTER_CROP);
					bannerImage3.setScaleType(ScaleType.CENTER_CROP);
					bannerImage4.setScaleType(ScaleType.CENTER_CROP);

					bannerImage1.setPadding(0, 0, 0, 0);
					bannerImage2.setPadding(0, 0, 0, 0);
					bannerImage3.setPadding(0, 0, 0, 0);
					bannerImage4.setPadding(0, 0, 0, 0);

					adBanner1.setVisibility(View.GONE);
					adBanner2.setVisibility(View.VISIBLE);
					adBanner3.setVisibility(View.GONE);
					adBanner4.setVisibility(View.VISIBLE);

					ImageView sponsor1 = (ImageView) layout
							.findViewById(R.id.sponsorIcon1);
					ImageView sponsor2 = (ImageView) layout
							.findViewById(R.id.sponsorIcon2);
					ImageView sponsor3 = (ImageView) layout
							.findViewById(R.id.sponsorIcon3);
					ImageView sponsor4 = (ImageView) layout
							.findViewById(R.id.sponsorIcon4);
					sponsor1.setVisibility(View.GONE);
					sponsor2.setVisibility(View.GONE);
					sponsor3.setVisibility(View.GONE);
					sponsor4.setVisibility(View.GONE);

					// Get banner information...
					for (int k = 0; k < 2; k++) {
						// Page 0 uses banners 0 and 1, page 1 banners 2 and 3.
						String url = banner.get(num * 2 + k).banner;
						if (k == 0) {
							HelperFunction.loadImageViewFromInternet(bannerImage2,
									url, R.drawable.placeholder, true, 10);
							if (banner.get(num * 2 + k).credit > 0)
								sponsor2.setVisibility(View.VISIBLE);

							// An impression is recorded only for the on-screen page and once per
							// banner object, through its impressionShown flag.
							if (view == 1
									&& !banner.get(num * 2 + k).impressionShown) {
								HelperFunction.addAdvertisementImpressionData(banner
										.get(num * 2 + k).advertisementId,
										FlurryLog.Type_SponsorBanner.getVal(),
										FlurryLog.Location_BranchList.getVal());
								banner.get(num * 2 + k).impressionShown = true;
							}
						} else if (k == 1) {
							HelperFunction.loadImageViewFromInternet(bannerImage4,
									url, R.drawable.placeholder, true, 10);
							if (banner.get(num * 2 + k).credit > 0)
								sponsor4.setVisibility(View.VISIBLE);

							if (view == 1
									&& !banner.get(num * 2 + k).impressionShown) {
								HelperFunction.addAdvertisementImpressionData(banner
										.get(num * 2 + k).advertisementId,
										FlurryLog.Type_SponsorBanner.getVal(),
										FlurryLog.Location_BranchList.getVal());
								banner.get(num * 2 + k).impressionShown = true;
							}
						}
					}

					for (int i = 0; i < 2; i++) {
						for (int j = 0; j < 2; j++) {
							TextView title = (TextView) layout
									.findViewById(titleName[i * 4 + j]);
							title.setVisibility(View.VISIBLE);
							// Branch index i * 2 + j + num * 4: page 0 gets 0 to 3 and page 1 gets
							// 4 to 7, in slots 0, 1, 4 and 5.
							title.setText(branches.get(i * 2 + j + num * 4).name);

							if (branches.get(i * 2 + j + num * 4).distance > 0) {
								TextView distText = (TextView) layout
										.findViewById(dist[i * 4 + j]);
								distText.setVisibility(View.VISIBLE);
								// distance is multiplied by 1000 and truncated, so 0.2567 shows as
								// 256m; 0 or less hides the label.
								distText.setText(((int) (branches.get(i * 2 + j
										+ num * 4).distance * 1000) + "") + "m");
							} else {
								TextView distText = (TextView) layout
										.findViewById(dist[i * 4 + j]);
								distText.setVisibility(View.GONE);
							}
							if (branches.get(i * 2 + j + num * 4) != null
									&& branches.get(i * 2 + j + num * 4).sponsor) {
								layout.findViewById(sponsorBannerId[i * 4 + j]).setVisibility(View.VISIBLE);
							}

							// The tile uses the first image flagged thumbnailImage; with none, an
							// empty URL goes to the loader.
							String imageUrl = "";
							ArrayList<BranchImage> imagePack = branches.get(i * 2 + j + num * 4).branchImage;
							for (int imagePackNum = 0; imagePackNum < imagePack
									.size(); imagePackNum++) {
								BranchImage data = imagePack.get(imagePackNum);
								if (data.thumbnailImage) {
									imageUrl = data.image;
									break;
								}
							}

							ImageView imageVew = (ImageView) layout
									.findViewById(imageName[i * 4 + j]);
							imageVew.setBackgroundColor(Color.WHITE);
							imageVew.setImageResource(0);
							imageVew.setPadding(0, 0, 0, 0);
							imageVew.setVisibility(View.VISIBLE);
							imageVew.setScaleType(ScaleType.CENTER_CROP);
							HelperFunction.loadImageViewFromInternet(imageVew,
									imageUrl, R.drawable.placeholder, true, 10);
						}
					}
					// Returns so the layouts below are not applied over this one.
					return;
				}

				// (num - 2) % 3 is 0 or 1 here: the first two pages of a three-page group, with
				// all four rows showing branches.
				if ((num - 2) % 3 != 2) {
					// Pages without a banner.. have 8 images..
					View smallBanner1 = layout.findViewById(R.id.smallBanner1);
					View smallBanner2 = layout.findViewById(R.id.smallBanner2);
					View smallBanner3 = layout.findViewById(R.id.smallBanner3);
					View smallBanner4 = layout.findViewById(R.id.smallBanner4);
					smallBanner1.setVisibility(View.VISIBLE);
					smallBanner2.setVisibility(View.VISIBLE);
					smallBanner3.setVisibility(View.VISIBLE);
					smallBanner4.setVisibility(View.VISIBLE);

					View adBanner1 = layout.findViewById(R.id.adBannerLty1);
					View adBanner2 = layout.findViewById(R.id.adBannerLty2);
					View adBanner3 = layout.findViewById(R.id.adBannerLty3);
					View adBanner4 = layout.findViewById(R.id.adBannerLty4);
					adBanner1.setVisibility(View.GONE);
					adBanner2.setVisibility(View.GONE);
					adBanner3.setVisibility(View.GONE);
					adBanner4.setVisibility(View.GONE);

					ImageView bannerImage1 = (ImageView) layout
							.findViewById(R.id.adBanner1);
					ImageView bannerImage2 = (ImageView) layout
							.findViewById(R.id.adBanner2);
					ImageView bannerImage3 = (ImageView) layout
							.findViewById(R.id.adBanner3);
					ImageView bannerImage4 = (ImageView) layout
							.findViewById(R.id.adBanner4);
					bannerImage1.setImageResource(0);
					bannerImage2.setImageResource(0);
					bannerImage3.setImageResource(0);
					bannerImage4.setImageResource(0);

					bannerImage1.setScaleType(ScaleType.CENTER_CROP);
					bannerImage2.setScaleType(ScaleType.CENTER_CROP);
					bannerImage3.setScaleType(ScaleType.CENTER_CROP);
					bannerImage4.setScaleType(ScaleType.CENTER_CROP);

					ImageView sponsor1 = (ImageView) layout
							.findViewById(R.id.sponsorIcon1);
					ImageView sponsor2 = (ImageView) layout
							.findViewById(R.id.sponsorIcon2);
					ImageView sponsor3 = (ImageView) layout
							.findViewById(R.id.sponsorIcon3);
					ImageView sponsor4 = (ImageView) layout
							.findViewById(R.id.sponsorIcon4);
					sponsor1.setVisibility(View.GONE);
					sponsor2.setVisibility(View.GONE);
					sponsor3.setVisibility(View.GONE);
					sponsor4.setVisibility(View.GONE);

					// offsetNum is the group number, and the page's first branch index is ((num -
					// 2) % 3) * 8 + 8 + offsetNum * 22. Example: num 5 gives group 1, position 0,
					// so branches 30 to 37; num 6 gives 38 to 45.
					int offsetNum = (num - 2) / 3;
					for (int i = 0; i < 8; i++) {

						TextView title = (TextView) layout
								.findViewById(titleName[i]);
						title.setVisibility(View.VISIBLE);
						// Filling stops at the first null entry, after its title was made visible.
						if (branches.get(((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i) == null)
							break;
						title.setText(branches.get(
								((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i).name);

						if (branches.get(
								((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i).distance > 0) {
							TextView distText = (TextView) layout
									.findViewById(dist[i]);
							distText.setVisibility(View.VISIBLE);
							 distText .setText(((int) (branches.get(((num - 2) %
							 3) * 8 + 8 + offsetNum * 22 + i).distance * 1000)
							 + "") + "m");
						} else {
							TextView distText = (TextView) layout
									.findViewById(dist[i]);
							distText.setVisibility(View.GONE);
						}
						if (branches.get(((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i) != null
								&& branches.get(((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i).sponsor) {
							layout.findViewById(sponsorBannerId[i]).setVisibility(View.VISIBLE);
						}

						String imageUrl = "";
						ArrayList<BranchImage> imagePack = branches.get(((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i).branchImage;

						for (int imagePackNum = 0; imagePackNum < imagePack
								.size(); imagePackNum++) {
							BranchImage data = imagePack.get(imagePackNum);
							if (data.thumbnailImage) {
								imageUrl = data.image;
								break;
							}
						}

						ImageView imageView = (ImageView) layout
								.findViewById(imageName[i]);

						imageView.setBackgroundColor(Color.WHITE);
						imageView.setImageResource(0);
						imageView.setPadding(0, 0, 0, 0);
						imageView.setScaleType(ScaleType.CENTER_CROP);

						imageView.setVisibility(View.VISIBLE);

						// Only these eight-tile pages attach a GestureDetector; SingleTapConfirm
						// only logs the taps it sees.
						GestureDetector gestureDetector = new GestureDetector(
								this, new SingleTapConfirm());
						imageView
								.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v,
                                                           MotionEvent event) {
										return gestureDetector.onTouchEvent(event);
									}
								});
						HelperFunction.loadImageViewFromInternet(imageView,
								imageUrl, R.drawable.placeholder, true,
								10);
					}
					return;
				}

				// Third page of a group: rows 1, 2 and 4 show branches and row 3 (adBannerLty3)
				// one banner, so slots 4 and 5 hold no branch.
				if ((num - 2) % 3 == 2) {
					// spread medium banner pages..
					View smallBanner1 = layout.findViewById(R.id.smallBanner1);
					View smallBanner2 = layout.findViewById(R.id.smallBanner2);
					View smallBanner3 = layout.findViewById(R.id.smallBanner3);
					View smallBanner4 = layout.findViewById(R.id.smallBanner4);
					smallBanner1.setVisibility(View.VISIBLE);
					smallBanner2.setVisibility(View.VISIBLE);
					smallBanner3.setVisibility(View.GONE);
					smallBanner4.setVisibility(View.VISIBLE);

					View adBanner1 = layout.findViewById(R.id.adBannerLty1);
					View adBanner2 = layout.findViewById(R.id.adBannerLty2);
					View adBanner3 = layout.findViewById(R.id.adBannerLty3);
					View adBanner4 = layout.findViewById(R.id.adBannerLty4);
					adBanner1.setVisibility(View.GONE);
					adBanner2.setVisibility(View.GONE);
					adBanner3.setVisibility(View.VISIBLE);
					adBanner4.setVisibility(View.GONE);

					ImageView bannerImage1 = (ImageView) layout
							.findViewById(R.id.adBanner1);
					ImageView bannerImage2 = (ImageView) layout
							.findViewById(R.id.adBanner2);
					ImageView bannerImage3 = (ImageView) layout
							.findViewById(R.id.adBanner3);
					ImageView bannerImage4 = (ImageView) layout
							.findViewById(R.id.adBanner4);
					bannerImage1.setImageResource(0);
					bannerImage2.setImageResource(0);
					bannerImage3.setImageResource(0);
					bannerImage4.setImageResource(0);

					bannerImage1.setScaleType(ScaleType.CENTER_CROP);
					bannerImage2.setScaleType(ScaleType.CENTER_CROP);
					bannerImage3.setScaleType(ScaleType.CENTER_CROP);
					bannerImage4.setScaleType(ScaleType.CENTER_CROP);

					bannerImage1.setPadding(0, 0, 0, 0);
					bannerImage2.setPadding(0, 0, 0, 0);
					bannerImage3.setPadding(0, 0, 0, 0);
					bannerImage4.setPadding(0, 0, 0, 0);

					ImageView sponsor1 = (ImageView) layout
							.findViewById(R.id.sponsorIcon1);
					ImageView sponsor2 = (ImageView) layout
							.findViewById(R.id.sponsorIcon2);
					ImageView sponsor3 = (ImageView) layout
							.findViewById(R.id.sponsorIcon3);
					ImageView sponsor4 = (ImageView) layout
							.findViewById(R.id.sponsorIcon4);
					sponsor1.setVisibility(View.GONE);
					sponsor2.setVisibility(View.GONE);
					sponsor3.setVisibility(View.GONE);
					sponsor4.setVisibility(View.GONE);

					// Get banner information...
					int offsetNum = (num - 2) / 3;
					// Banner offsetNum + 4, since pages 0 and 1 used banners 0 to 3. Example: num
					// 4 shows banner 4 with branches 24 to 29, num 7 banner 5 with branches 46 to
					// 51.
					String url = banner.get(offsetNum + 4).banner;

					HelperFunction.loadImageViewFromInternet(bannerImage3, url,
							R.drawable.placeholder);
					layout.findViewById(sponsorBannerId[2]).setVisibility(
                            View.VISIBLE);

					if (view == 1
							&& !banner.get(offsetNum + 4).impressionShown) {
						HelperFunction.addAdvertisementImpressionData(banner
								.get(offsetNum + 4).advertisementId,
                                FlurryLog.Type_SponsorBanner.getVal(),
                                FlurryLog.Location_BranchList.getVal());
						banner.get(offsetNum + 4).impressionShown = true;
					}

					// The banner's sponsor icon appears only for a positive credit.
					if (banner.get(offsetNum + 4).credit > 0)
						sponsor3.setVisibility(View.VISIBLE);

					for (int i = 0; i < 4; i++) {
						TextView title = (TextView) layout
								.findViewById(titleName[i]);
						title.setVisibility(View.VISIBLE);

						if (branches.get(((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i) == null)
							return;

						title.setText(branches.get(
								((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i).name
								+ "");

						if (branches.get(
								((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i).distance > 0) {
							TextView distText = (TextView) layout
									.findViewById(dist[i]);
							distText.setVisibility(View.VISIBLE);
							distText .setText(((int) (branches.get(((num - 2) %
									3) * 8 + 8 + offsetNum * 22 + i).distance * 1000)
									+ "") + "m");
						} else {
							TextView distText = (TextView) layout
									.findViewById(dist[i]);
							distText.setVisibility(View.GONE);
						}
						// Here the sponsor mark is set either way for each of slots 0 to 3.
						if (branches.get(((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i).sponsor)
							layout.findViewById(sponsorBannerId[i]).setVisibility(
                                    View.VISIBLE);
						else
							layout.findViewById(sponsorBannerId[i]).setVisibility(
                                    View.GONE);

						String imageUrl = "";
						ArrayList<BranchImage> imagePack = branches
								.get(((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i).branchImage;
						for (int imagePackNum = 0; imagePackNum < imagePack
								.size(); imagePackNum++) {
							BranchImage data = imagePack.get(imagePackNum);
							if (data.thumbnailImage) {
								imageUrl = data.image;
								break;
							}
						}

						ImageView imageVew = (ImageView) layout
								.findViewById(imageName[i]);
						imageVew.setBackgroundColor(Color.WHITE);
						imageVew.setImageResource(0);
						imageVew.setPadding(0, 0, 0, 0);
						imageVew.setScaleType(ScaleType.CENTER_CROP);
						imageVew.setVisibility(View.VISIBLE);

						HelperFunction.loadImageViewFromInternet(imageVew,
								imageUrl, R.drawable.placeholder, true,
								10);
					}

					// Slots 6 and 7 take the next two branches, hence i - 2: in the num 4 example,
					// branches 28 and 29.
					for (int i = 6; i < 8; i++) {
						TextView title = (TextView) layout
								.findViewById(titleName[i]);
						title.setVisibility(View.VISIBLE);

						if (branches.get(((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i
								- 2) == null)
							break;

						title.setText(branches.get(
								((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i
										- 2).name);

						if (branches.get(
								((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i
										- 2).distance > 0) {
							TextView distText = (TextView) layout
									.findViewById(dist[i]);
							distText.setVisibility(View.VISIBLE);
							distText .setText(((int) (branches.get(((num - 2) %
									3) * 8 + 8 + offsetNum * 22 + i - 2).distance * 1000)
									+ "") + "m");
						} else {
							TextView distText = (TextView) layout
									.findViewById(dist[i]);
							distText.setVisibility(View.GONE);
						}
						if (branches.get(
								((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i
										- 2) != null
								&& branches.get(
										((num - 2) % 3) * 8 + 8 + offsetNum
												* 22 + i - 2).sponsor)
							layout.findViewById(sponsorBannerId[i]).setVisibility(
                                    View.VISIBLE);

						String imageUrl = "";
						ArrayList<BranchImage> imagePack = branches
								.get(((num - 2) % 3) * 8 + 8 + offsetNum * 22 + i - 2).branchImage;
						for (int imagePackNum = 0; imagePackNum < imagePack
								.size(); imagePackNum++) {
							BranchImage data = imagePack.get(imagePackNum);
							if (data.thumbnailImage) {
								imageUrl = data.image;
								break;
							}
						}

						ImageView imageView = (ImageView) layout
								.findViewById(imageName[i]);
						imageView.setImageResource(0);
						imageView.setPadding(0, 0, 0, 0);
						imageView.setBackgroundColor(Color.WHITE);
						imageView.setScaleType(ScaleType.CENTER_CROP);
						imageView.setVisibility(View.VISIBLE);
						HelperFunction.loadImageViewFromInternet(imageView,
								imageUrl, R.drawable.placeholder, true,
								10);
					}
				}
			}
		} else {
			// noResultView covers the page when the server total gives at most page 1.
			layout.findViewById(R.id.noResultView).setVisibility(View.VISIBLE);
			if (GlobalSettings.debugMsg) {
				Log.e("", "No branch result");
			}
		}
	}

	/**
	 * Methods the map page calls through the name android (see setWebViewData). They are called
	 * off the UI thread, so the view changes below go through runOnUiThread.
	 */
	public class JavaScriptInterface {
		@JavascriptInterface
		public double getLatitude() {
			// location is non-null here, as setWebViewData loads the page only with a real
			// location.
			return location.getLatitude();
		}

		@JavascriptInterface
		public double getLongitude() {
			return location.getLongitude();
		}

		@JavascriptInterface
		public String getMapShops() {
			Gson gson = new Gson();
			// Every loaded branch, serialized by Gson, for the map's pins.
			String json = gson.toJson(branches);

			return json;
		}

		/**
		 * After 200 ms, shows a panel for the branch with this id: its thumbnail or a placeholder,
		 * its name and address; tapping the panel opens PostDetailActivity with type 0 and only
		 * branchId. An id not in branches changes nothing.
		 */
		@JavascriptInterface
		public void setLocationInformation(final int branchId) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					for (int i = 0; i < branches.size(); i++) {
						if (branches.get(i).branchId == branchId) {
							final Branch data = branches.get(i);

							String imageUrl = "";
							ArrayList<BranchImage> imagePack = data.branchImage;

							for (int imagePackNum = 0; imagePackNum < imagePack
									.size(); imagePackNum++) {
								BranchImage dataImg = imagePack
										.get(imagePackNum);
								if (dataImg.thumbnailImage) {
									imageUrl = dataImg.image;
									break;
								}
							}
							final String imageLink = imageUrl;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									findViewById(R.id.displayInformation)
											.setVisibility(View.VISIBLE);
									// A missing thumbnail may also come as the text null, which
									// gets the placeholder too.
									if (imageLink != null
											&& !imageLink.equals("")
											&& !imageLink.equals("null")) {
										findViewById(R.id.displayImgPlaceHolder)
												.setVisibility(View.GONE);
										findViewById(R.id.displayImg)
												.setVisibility(View.VISIBLE);
										HelperFunction
												.loadImageViewFromInternet(
														(ImageView) findViewById(R.id.displayImg),
														imageLink,
														R.drawable.placeholder,
														true,
														10);
									} else {
										findViewById(R.id.displayImgPlaceHolder)
												.setVisibility(View.VISIBLE);
										findViewById(R.id.displayImg)
												.setVisibility(View.GONE);

										((ImageView) findViewById(R.id.displayImgPlaceHolder))
												.setBackgroundColor(GlobalSettings.placeHolderColorCode[10]);
										((ImageView) findViewById(R.id.displayImgPlaceHolder))
												.setImageResource(R.drawable.placeholder);
									}

									((TextView) findViewById(R.id.nameDisplay))
											.setText(data.name);
									((TextView) findViewById(R.id.addressDisplay))
											.setText(data.address);

									findViewById(R.id.displayInformation)
											.setOnClickListener(
													new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															Intent intent = new Intent(
																	BranchesListActivity.this,
																	PostDetailActivity.class);
															intent.putExtra(
																	"type", 0);
															intent.putExtra(
																	"branchId",
																	branchId);
															startActivity(intent);
														}
													});
								}
							});

						}

					}
				}
			}, 200);

		}
	}

	/**
	 * Toggles the map; hiding also hides the no-location message, and each show reloads the page.
	 */
	public void showWebView() {
		View webView = findViewById(R.id.webViewLty);
		if (webView.getVisibility() == View.VISIBLE) {
			webView.setVisibility(View.GONE);
			findViewById(R.id.noGPSLocation).setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.VISIBLE);
			setWebViewData();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setWebViewData() {
		// The 9999/9999 fallback from gpsLocationTimeout counts as no location and shows
		// noGPSLocation instead of the map.
		if (location != null
				&& location.getLatitude() != 9999.0
				&& location.getLongitude() != 9999.0) {
			// Reuses the shared pd field; onPageFinished dismisses it.
			pd = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading));
			((WebView) findViewById(R.id.webViewData)).getSettings().setJavaScriptEnabled(true);
			((WebView) findViewById(R.id.webViewData)).addJavascriptInterface(
					new JavaScriptInterface(), "android");

			((WebView) findViewById(R.id.webViewData))
					.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							if (pd != null)
								pd.dismiss();
						}
					});

			((WebView) findViewById(R.id.webViewData))
					.loadUrl("file:///android_asset/map_for_all_pins.html");
		} else
			findViewById(R.id.noGPSLocation).setVisibility(View.VISIBLE);
	}

	/**
	 * Only logs taps; returning true marks them handled for the detector.
	 */
	private class SingleTapConfirm extends SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			Log.e("", "single tap");
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.e("", "single tap up");
			return true;
		}
	}

	/**
	 * Click Action event for opening search, reported with the home page location value.
	 */
	public void addFlurryForSearchKeywords() {
		/**
		 * Flurry related
		 */
		Map<String, String> mapData = new HashMap<String, String>();
		mapData.put("view", FlurryLog.OnClickAction_Search.getVal());
		mapData.put("location", FlurryLog.Location_HomePage.getVal());
		if (TalvaRoApplication.user != null
				&& TalvaRoApplication.user.userId > 0)
			mapData.put("userID", TalvaRoApplication.user.userId + "");
		FlurryAgent.logEvent("Click Action", mapData);

	}

	/**
	 * Builds the page views, the tag bar and the action bar; none of these loads data.
	 */
	public void initView() {
		setBranchesView();
		setTagView();
		setActionBar();
	}

	/**
	 * Resets paging, the three interleaved lists, branch and banner data and the banner counters,
	 * then rereads the tags and category id from the intent. Called from onCreate and on each tag
	 * click, so a tag change starts again at loadPage 0 and page 0.
	 */
	public void initData() {
		// Init variables
		movingPositionY = -1;
		movingDirection = -1;
		currentPage = 0;
		pageMovingAniamting = false;
		moveTimer = 0;
		loadingData = false;
		loadPage = 0;
		totolPageNum = 0;

		allBannerObj = new ArrayList<Object>();
		allPageBannerObj = new ArrayList<Object>();
		imageClickBannerObj = new ArrayList<Object>();
		tempNetworkDataBranches = new ArrayList<Branch>();
		if (branches != null)
			branches.clear();
		branches = new ArrayList<Branch>();
		if (banner != null)
			banner.clear();
		banner = new ArrayList<BranchAdvertisement>();
		tempBannerNum = 0;
		fullBannerNum = 0;
		fullBannerPageNum = 0;

		if (getIntent() != null) {
			// Gson turns the tagDTOList extra into the array that setTagView and
			// loadSmallBannerData index.
			tagDTOListArray = new Gson().fromJson(getIntent()
					.getStringExtra("tagDTOList"), TagDTOList[].class);

			categoryMasteryId = getIntent().getIntExtra("categoryMasterId", -1);
		}

	}

	/**
	 * Called after every load, building a fresh adapter over allPageBannerObj.
	 */
	public void setBranchScrollViewPager() {
		branchViewPager = (ViewPager) findViewById(R.id.branchPager);
		adapter = new BranchesPageAdapter(getSupportFragmentManager());
		branchViewPager.setAdapter(adapter);
	}

	/**
	 * Builds the custom action bar: back button, title from the intent, theme color, map, search
	 * and data usage buttons. The page toggle button is hidden but keeps a listener that flips
	 * branchViewPager between visible and gone.
	 */
	public void setActionBar() {
		// set layout for Action bar
		View bg = View.inflate(this, R.layout.action_bar_bg, null);
		ActionBar Actionbar = getActionBar();
		Actionbar.setCustomView(bg);

		Actionbar.setDisplayShowCustomEnabled(true);
		Actionbar.setDisplayShowHomeEnabled(false);
		Actionbar.setDisplayHomeAsUpEnabled(false);
		Actionbar.setDisplayShowHomeEnabled(false);
		Actionbar.setDisplayShowTitleEnabled(false);
		

		ImageView pageChangeBtn = (ImageView) bg
				.findViewById(R.id.changePageBtn);
		pageChangeBtn.setVisibility(View.GONE);
		pageChangeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (branchViewPager != null
						&& branchViewPager.getVisibility() == View.VISIBLE) {
					((ImageView) v).setImageResource(R.drawable.page_icon2);
					branchViewPager.setVisibility(View.GONE);
				} else if (branchViewPager != null
						&& branchViewPager.getVisibility() == View.GONE) {
					((ImageView) v).setImageResource(R.drawable.page_icon1);
					branchViewPager.setVisibility(View.VISIBLE);
				}
			}
		});

		// set title
		LinearLayout menuLty = (LinearLayout) bg.findViewById(R.id.menuLty);

		LinearLayout backBtn = (LinearLayout) bg.findViewById(R.id.backBtn);
		menuLty.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (getIntent() != null) {
			TextView actionBarTitle = (TextView) bg
					.findViewById(R.id.actionBarTitle);
			actionBarTitle.setText(getIntent().getStringExtra("title"));
		}

		// set background color
		View bgColor = bg.findViewById(R.id.actionBarBgColor);

		// detail_theme must be hex digits without the leading #, since Color.parseColor throws
		// IllegalArgumentException on text it cannot parse.
		if (TalvaRoApplication.configuration != null)
			bgColor.setBackgroundColor(Color
					.parseColor("#" + TalvaRoApplication.configuration.detail_theme));
		else
			bgColor.setBackgroundColor(Color.parseColor("#" + "aac20c"));

		// set right button to NULL
		View newsLty = bg.findViewById(R.id.newsBtn);
		newsLty.setVisibility(View.GONE);

		View gpsIcon = bg.findViewById(R.id.gpsIcon);
		gpsIcon.setVisibility(View.VISIBLE);
		gpsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWebView();
			}
		});

		bg.findViewById(R.id.circularBarLty).setVisibility(View.GONE);

		bg.findViewById(R.id.searchAction).setVisibility(View.VISIBLE);
		bg.findViewById(R.id.searchAction).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addFlurryForSearchKeywords();
						Intent intent = new Intent(
								BranchesListActivity.this,
								SearchActivity.class);
						intent.putExtra("title", getString(R.string.search));
						startActivity(intent);
					}
				});

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BranchesListActivity.this,
						DataUsageActivity.class);
				startActivity(intent);
			}
		};

		dataUsageProgressBar = (ProgressBar) bg
				.findViewById(R.id.dataUsageBtn);

		// Without SIM card data the usage bar shows 0.
		if (TalvaRoApplication.simCardData != null) {
			HelperFunction.setDataProgress(dataUsageProgressBar,
					TalvaRoApplication.simCardData.credit, this);
		} else
			HelperFunction.setDataProgress(dataUsageProgressBar, 0, this);
		dataUsageProgressBar.setOnClickListener(onClickListener);
	}

	/**
	 * Inflates the three page copies into branchesLty. Added in the order next, current, previous,
	 * so previousView draws on top and nextView at the bottom; previousView is parked one page
	 * height above at -(deviceHeight - 112dp). All stay hidden until refreshAllBranchViews has
	 * data.
	 */
	public void setBranchesView() {
		RelativeLayout mainView = (RelativeLayout) findViewById(R.id.branchesLty);
		previousView = View.inflate(this, R.layout.branches_vertical_list_cell,
				null);
		currentView = View.inflate(this, R.layout.branches_vertical_list_cell,
				null);
		nextView = View.inflate(this, R.layout.branches_vertical_list_cell,
				null);
		previousView
				.setY(-GlobalSettings.deviceHeight + 112 * TalvaRoApplication.screenDPI);
		mainView.addView(nextView);
		mainView.addView(currentView);
		mainView.addView(previousView);

		previousView.setVisibility(View.GONE);
		currentView.setVisibility(View.GONE);
		nextView.setVisibility(View.GONE);

	}

	/**
	 * One BranchPageFragment per allPageBannerObj entry, branch or banner.
	 */
	private class BranchesPageAdapter extends FragmentPagerAdapter {

		public BranchesPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			return new BranchPageFragment(allPageBannerObj.get(position));
		}

		@Override
		public int getCount() {
			return allPageBannerObj.size();
		}

	}

	// ===================Load Data and set Data...============>

	public void loadBranchListByTag(int tagNum, int pageNum) {
		// networkFlag becomes 1 for the branch request and 2 when the large banner request is also
		// made; each response lowers it, and loadNetworkDataSuccess acts only below 1. Banners are
		// requested when pageNum % 3 == 0, so for server pages 0, 3, 6 and so on. The dialog shows
		// only when loadingData is false, that is on first loads and tag changes; page loads rely
		// on the in-page spinner.
		networkFlag = 0;
		// check if loading was true first
		if (!loadingData) // first time loading
			pd = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading));

		loadSmallBannerData(tagNum, pageNum);
		networkFlag++;

		if (pageNum % 3 == 0) {
			networkFlag++;
			loadLargeBanner(tagNum, pageNum);
		}
	}

	/**
	 * Repeats the large banner request maxinumTime times, one after another, appending each result
	 * to banner; a failed round still counts. Only the last round lowers networkFlag and calls
	 * loadNetworkDataSuccess. Example: maxinumTime 2 makes rounds 0 and 1, and round 1 finishes
	 * the load.
	 */
	public void loadLargeBannerWithLoop(int loopTime, final int maxinumTime) {
		final int generation = loadGeneration;
		NetworkConnect.getWithEncryption("/advertisement/getAdvertisementListByType/"
				+ HelperFunction.networkLangCode[HelperFunction.getLanguage()]
				+ "/"
				+ categoryMasteryId + "/L", new ConnectionResponseHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				// Responses for a tag that is no longer selected are dropped.
				if (generation != loadGeneration)
					return;
				ArrayList<BranchAdvertisement> result = (ArrayList<BranchAdvertisement>) obj;

				for (int i = 0; i < result.size(); i++) {
					banner.add(result.get(i));
				}
				if (loopTime + 1 < maxinumTime)
					loadLargeBannerWithLoop(loopTime + 1, maxinumTime);
				else {
					networkFlag--;
					loadNetworkDataSuccess();
				}
			}

			@Override
			public void onFailure(String errorTitle, String errorMsg) {
				if (generation != loadGeneration)
					return;
				if (loopTime + 1 < maxinumTime)
					loadLargeBannerWithLoop(loopTime + 1, maxinumTime);
				else {
					networkFlag--;
					loadNetworkDataSuccess();
				}
			}
		});
	}

	/**
	 * Fetches the large banners and makes sure banner has entries for setEachBranchView and
	 * setAllData to index, padding or repeating when the server returns few.
	 */
	public void loadLargeBanner(int tagNum, final int pageNum) {
		final int generation = loadGeneration;
		NetworkConnect.getWithEncryption("/advertisement/getAdvertisementListByType/"
				+ HelperFunction.networkLangCode[HelperFunction.getLanguage()]
				+ "/" + categoryMasteryId + "/L",new ConnectionResponseHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				if (generation != loadGeneration)
					return;
				// No banners: six blank BranchAdvertisement entries are added so banner indexes
				// still exist.
				if ((ArrayList<BranchAdvertisement>) obj == null
						|| ((ArrayList<BranchAdvertisement>) obj).size() == 0) {
					if (banner == null)
						banner = new ArrayList<BranchAdvertisement>();
					for (int i = 0; i < 6; i++) {
						BranchAdvertisement ad = new BranchAdvertisement(0, "",
								"", 0, "", false, "", "", "", "");
						banner.add(ad);
					}
				} else if (banner != null && banner.size() >= 1) {
					// Banners already loaded: the new ones are appended, and fewer than 6 trigger
					// 6 / size more rounds; size is at least 1 here, so 4 results give 1 round and
					// 2 results give 3.
					ArrayList<BranchAdvertisement> obtainedResult = (ArrayList<BranchAdvertisement>) obj;
					for (int i = 0; i < obtainedResult.size(); i++) {
						banner.add(obtainedResult.get(i));
					}
					if (obtainedResult.size() < 6) {
						networkFlag++;
						loadLargeBannerWithLoop(0, 6 / obtainedResult.size());
					}
				} else {

					ArrayList<BranchAdvertisement> obtainedResult = (ArrayList<BranchAdvertisement>) obj;
					// First banners for this tag: the response list becomes banner. 4 results take
					// 2 more rounds and 5 take 1; 1 to 3 are padded with blank entries up to 4 and
					// then take 2 rounds.
					banner = obtainedResult;
					if (obtainedResult.size() < 6) {
						// Raised before the rounds start, so the decrement below cannot finish the
						// load before the last round does.
						networkFlag++;
						if (obtainedResult.size() == 4) {
							loadLargeBannerWithLoop(0, 2);
						} else if (obtainedResult.size() == 5)
							loadLargeBannerWithLoop(0, 1);
						else {

							int loopDataInt = 4 - obtainedResult.size();
							for (int i = 0; i < loopDataInt; i++) {
								BranchAdvertisement ad = new BranchAdvertisement(
										0, "", "", 0, "", false, "", "", "", "");
								banner.add(ad);
							}
							loadLargeBannerWithLoop(0, 2);
						}
					}
				}
				// Lowers the count for this request itself.
				networkFlag--;
				loadNetworkDataSuccess();
			}

			@Override
			public void onFailure(String errorTitle, String errorMsg) {
				if (generation != loadGeneration)
					return;

				// A failed banner request still finishes its share of the load, so the branches
				// already fetched are shown.
				networkFlag--;
				Log.e("", "failed..");
				loadNetworkDataSuccess();
				Toast.makeText(BranchesListActivity.this, errorTitle, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Requests the next page of branches for the selected tag, with the coordinates in the URL
	 * whenever location is set, the 9999 fallback included. The page number comes from loadPage,
	 * not pageNum.
	 */
	public void loadSmallBannerData(int tagNum, int pageNum) {

		String url = "";
		if (location == null)
			url = "/merchant/getBranchListByTagMasterId/"
					+ HelperFunction.networkLangCode[HelperFunction.getLanguage()]
					+ "/"
					+ tagDTOListArray[selectedTagNum].tagMasterId + "/" + loadPage;
		else
			url = "/merchant/getBranchListByTagMasterIdWithGeo/"
					+ HelperFunction.networkLangCode[HelperFunction.getLanguage()]
					+ "/"
					+ tagDTOListArray[selectedTagNum].tagMasterId + "/"
					+ location.getLatitude() + "/" + location.getLongitude()
					+ "/" + loadPage;

		final int generation = loadGeneration;
		NetworkConnect.getWithEncryption(url, new ConnectionResponseHandler() {

			@Override
			public void onSuccess(Object obj) {
				if (generation != loadGeneration)
					return;
				BranchWithPage data = (BranchWithPage) obj;

				// page from the response feeds totolPageNum in loadNetworkDataSuccess.
				totalPage = ((BranchWithPage) obj).page;

				// Later pages are appended to branches and the first one becomes branches; either
				// way tempNetworkDataBranches keeps only this page for setAllData.
				if (branches != null && branches.size() >= 1) {
					tempNetworkDataBranches = data.branches;
					for (int i = 0; i < tempNetworkDataBranches.size(); i++) {
						branches.add(tempNetworkDataBranches.get(i));
					}
				} else {
					branches = data.branches;
					tempNetworkDataBranches = branches;
				}

				if (GlobalSettings.debugMsg) {
					Log.e("", "url page = " + loadPage);
					Log.e("", "branches = " + branches.size());
				}
				networkFlag--;
				loadNetworkDataSuccess();
			}

			@Override
			public void onFailure(String errorTitle, String errorMsg) {
				if (generation != loadGeneration)
					return;
				// Nothing new to place; loadPage is lowered so the increment in
				// loadNetworkDataSuccess leaves it on the failed page for the next try.
				tempNetworkDataBranches = new ArrayList<Branch>();
				loadPage--;
				networkFlag--;
				loadNetworkDataSuccess();
				Toast.makeText(BranchesListActivity.this, errorTitle, Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Runs after each response; once every request of the load is in, it computes page limits,
	 * moves loadPage on, redraws the three views and rebuilds the interleaved lists.
	 */
	public void loadNetworkDataSuccess() {
		if (networkFlag < 1) {
			if (pd != null) {
				pd.dismiss();

				// Fewer than 4 branches give only page 0, and 4 to 7 give pages 0 and 1; 6
				// branches set maxinumPage 1.
				if (branches.size() < 4) {
					maxinumPage = 0;
				} else if (branches.size() < 8) {
					maxinumPage = 1;
				} else {
					// For example, 24 branches: (24-8)/22 = 0 and (24-8)%22 = 16, so maxinumPage = 1
					// + 0 + 1 + 1 = 3, which means pages 0 to 3 hold branches 0 to 23.
					int groupRemainder = (branches.size() - 8) % 22;
					maxinumPage = 1 + 3 * ((branches.size() - 8) / 22)
							+ (groupRemainder >= 8 ? 1 : 0) + (groupRemainder >= 16 ? 1 : 0);
				}

				// The same rules for the server's total. For example, totalPage 24: (24-8)/22 = 0
				// and (24-8)%22 = 16, so 1 + 0 + 1 + 1 = 3.
				int totalRemainder = (totalPage - 8) % 22;
				totolPageNum = totalPage < 4 ? 0 : totalPage < 8 ? 1 : 1 + 3 * ((totalPage - 8) / 22)
						+ (totalRemainder >= 8 ? 1 : 0) + (totalRemainder >= 16 ? 1 : 0);

				// Loaded pages never go past the server's last page.
				if (maxinumPage > totolPageNum)
					maxinumPage = totolPageNum;

				loadPage++;
				loadingData = false;
				// Redraws with the new data before setAllData adds the new branches to the
				// interleaved lists and rebuilds the pager.
				refreshAllBranchViews(true);
				setAllData();

			}
		}
	}

	/**
	 * Appends only the newest branches to the three lists, inserting banners where the page layout
	 * puts them, then rebuilds the pager.
	 */
	public void setAllData() {

		((TextView) findViewById(R.id.noResultView))
				.setVisibility(View.GONE);

		// set data into right place...
		for (int i = 0; i < tempNetworkDataBranches.size(); i++) {
			allBannerObj.add(tempNetworkDataBranches.get(i));
			// Counts are checked after each branch is added. At 2 items banner 0 goes in twice at
			// indexes 2 and 3, the banner row of page 0; 6, 10 and 14 do the same for banners 1 to
			// 3. From then on the next banner lands at (fullBannerNum - 4) * 24 + 36: 36 for
			// banner 4, the banner row of page 4, then 60.
			if (allBannerObj.size() == 2 || allBannerObj.size() == 6
					|| allBannerObj.size() == 10 || allBannerObj.size() == 14) {
				allBannerObj.add(banner.get(fullBannerNum));
				allBannerObj.add(banner.get(fullBannerNum));
				fullBannerNum++;
			} else if (allBannerObj.size() == (fullBannerNum - 4) * 24 + 36) {
				allBannerObj.add(banner.get(fullBannerNum));
				allBannerObj.add(banner.get(fullBannerNum));
				fullBannerNum++;
			}
		}

		for (int i = 0; i < tempNetworkDataBranches.size(); i++) {
			allPageBannerObj.add(tempNetworkDataBranches.get(i));

			// Each banner goes in once here, after 2, 5, 8 and 11 items for banners 0 to 3, and at
			// 32 for banner 4.
			if (allPageBannerObj.size() == 2 || allPageBannerObj.size() == 5
					|| allPageBannerObj.size() == 8
					|| allPageBannerObj.size() == 11) {
				allPageBannerObj.add(banner.get(fullBannerPageNum));
				fullBannerPageNum++;
			} else if (allPageBannerObj.size() == (fullBannerPageNum - 4) * 24 + 32) {
				allPageBannerObj.add(banner.get(fullBannerPageNum));
				fullBannerPageNum++;
			}
		}

		// Without any banners the tap list is left as it is and noResultView is shown.
		if (banner != null && banner.size() > 0) {
			for (int i = 0; i < tempNetworkDataBranches.size(); i++) {
				imageClickBannerObj.add(tempNetworkDataBranches.get(i));
				if (imageClickBannerObj.size() == 2
						|| imageClickBannerObj.size() == 6
						|| imageClickBannerObj.size() == 10
						|| imageClickBannerObj.size() == 14) {
					imageClickBannerObj.add(banner.get(tempBannerNum));
					imageClickBannerObj.add(banner.get(tempBannerNum));
					tempBannerNum++;
				} else if (imageClickBannerObj.size() == (tempBannerNum - 4) * 24 + 36) {
					imageClickBannerObj.add(banner.get(tempBannerNum));
					imageClickBannerObj.add(banner.get(tempBannerNum));
					tempBannerNum++;

				}
			}
		} else {
			((TextView) findViewById(R.id.noResultView))
					.setVisibility(View.VISIBLE);
		}

		setBranchScrollViewPager();
	}

	/**
	 * Adds one text tab per tag. A click highlights only that tab, resets all data, raises
	 * loadGeneration so responses for the old tag are ignored, and loads page 0 of the new tag.
	 */
	public void setTagView() {

		// Save tag info into the array
		LinearLayout tagNameLty = (LinearLayout) findViewById(R.id.tagLty);

		final ArrayList<TextView> textViewUI = new ArrayList<TextView>();

		for (int i = 0; i < tagDTOListArray.length; i++) {
			final int number = i; // so it can be used in onclicklistener

			TagDTOList eachTagDTOListArray = tagDTOListArray[i];

			TextView tagName = new TextView(this);
			tagName.setText(eachTagDTOListArray.name);// this is tag name
			tagName.setPadding(
					(int) (10 * TalvaRoApplication.screenDPI),
					(int) (10 * TalvaRoApplication.screenDPI),
					(int) (10 * TalvaRoApplication.screenDPI),
					(int) (10 * TalvaRoApplication.screenDPI));
			tagName.setTextColor(0xFFAAC20C); // The latter is ARGB
													// value.
			tagName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			tagNameLty.addView(tagName);

			// The first tag starts highlighted, matching selectedTagNum 0.
			if (i == 0) {
				tagName.setTextColor(Color.WHITE);
				tagName.setBackgroundColor(getResources().getColor(R.color.green_color));
			}

			tagName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < tagDTOListArray.length; i++) {
						if (i == number) {
							textViewUI.get(i)
									.setTextColor(Color.WHITE);
							textViewUI
									.get(i).setBackgroundColor(
											getResources().getColor(
                                                    R.color.green_color));
						} else {
							textViewUI
									.get(i)
									.setTextColor(getResources().getColor(R.color.green_color));
							textViewUI.get(i).setBackgroundColor(Color.TRANSPARENT);
						}
					}
					// initData sets loadPage back to 0 and loadingData to false, so the load below
					// starts at page 0 with the progress dialog.
					initData();
					// Raised before the new requests, which capture the value when they start.
					loadGeneration++;
					selectedTagNum = number;
					loadBranchListByTag(number, loadPage);
				}
			});
			// Added in tag order, so textViewUI.get(i) matches tagDTOListArray[i] in the click
			// handler.
			textViewUI.add(tagName);
		}
	}

}
