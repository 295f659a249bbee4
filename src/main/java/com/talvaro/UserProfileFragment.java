/*
 * Shows the user's name, email, a money value against its maximum, activation and expiry dates,
 * and a rotating advertisement banner. When the activity is created, it sends a token-check
 * request; the JSON reply arrives in response (or error) and sets the text fields, the circular
 * progress animation and which reminder and cover layouts show. The banner pager is built only
 * after a "RefreshAdvertisement" broadcast arrives. While the fragment is resumed, a Handler
 * advances the banner every 5.5 seconds and logs each shown ad to Flurry. Every path ends in
 * showHideCoverLayout, which decides between the usage panel and the cover message.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.flurry.android.FlurryAgent;
import com.dravora.LoadingView;
import com.dravora.ScrollViewCompatViewPager;
import com.solrovel.Advertisement;
import com.solrovel.networkpackage.CheckUserTokenData;
import com.zaltaro.AdvertisementManager;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.zaltaro.util.TalvaRoUtil;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class UserProfileFragment extends SherlockFragment implements NetworkResponseListener{
	
	// Starts at 0 progress in onCreateView and is animated to the clamped percentage once a
	// successful reply is parsed.
	private HoloCircularProgressBar mHoloCircularProgressBar;
	private ObjectAnimator mProgressBarAnimator;
	
	private TextView coverTextView;
	private TextView txtSizeValue;
	private TextView txtMinValue;
	private TextView txtPercent;
	private TextView expiryDateTextView;
	private TextView activationDateTextView;

	private LinearLayout activationExpiryLinearLayout;
	private LinearLayout iccidBoundReminderLayout;
	private LinearLayout noDataReminderLayout;
	private LinearLayout usageLinearLayout;
	private LinearLayout coverLinearLayout;
	private LinearLayout user_profileLinearLayout;
	
	private PagerAdapter mPagerAdapter;
	private ScrollViewCompatViewPager mPager;
	private AdvertisementManager advertisementManager;
	// Registered in loadDataUsageBanner and unregistered in onDestroy; the pager is only built
	// when this receives the refresh action.
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("RefreshAdvertisement")) {
				refreshBannerList();
			}

		}
	};
	// Created with no Looper argument, so it posts to the thread that builds the fragment, which
	// is where views may be touched.
	private Handler bannerHandler = new Handler();
	// Advances the banner one page and reschedules itself, so one post keeps the rotation going
	// until onPause or a drag removes it.
	private Runnable bannerRunnable = new Runnable() {
		@Override
		public void run() {
			if (advertisementManager.advertisements != null) {
				int currentpage = mPager.getCurrentItem();
				currentpage++;
				// Wraps around without animation: with 3 ads and the pager on index 2, currentpage
				// becomes 3, which is not below 3, so it jumps straight to 0.
				if (currentpage >= advertisementManager.advertisements.size()) {
					currentpage = 0;
					mPager.setCurrentItem(currentpage, false);
				} else {
					mPager.setCurrentItem(currentpage);
				}
				// Log View Event to flurry
				Map<String, String> params = new HashMap<String, String>();
				params.put("UserID",
						"" + Settings.getInstance().user.user_id);
				params.put("Ad_ID",
						""
								+ advertisementManager.advertisements.get(
										currentpage).advertisement_id);
				FlurryAgent.logEvent("Impression", params);
			}
			// Rescheduled even when no ads are loaded yet, so rotation starts by itself once the
			// list arrives.
			bannerHandler.postDelayed(bannerRunnable, 5500L);
		}
	};
	
	// Six page-indicator dots; their count caps how many pages get a dot.
	private ImageView[] imgDot;	
	// Animates the bar's "progress" property from its current value to progress over duration
	// milliseconds, with an optional extra listener from the caller.
	private void animate(final HoloCircularProgressBar progressBar,
            final Animator.AnimatorListener listener, final float progress, final int duration) {

		// Given one value, ObjectAnimator reads the current property value as the start, so
		// repeated calls animate from wherever the bar last stopped.
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
		mProgressBarAnimator.setDuration(duration);
		
		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

		@Override
		public void onAnimationCancel(final Animator animation) {
		}

		@Override
		public void onAnimationEnd(final Animator animation) {
			// Sets the exact target at the end so the bar rests on progress and not on the last
			// frame's value.
			progressBar.setProgress(progress);
		}

		@Override
		@TargetApi(11)
		public void onAnimationRepeat(final Animator animation) {
		}

		@Override
		public void onAnimationStart(final Animator animation) {
		}
		});
		if (listener != null) {
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
		// Pushes each frame's value to the bar by hand, so the bar redraws on every frame.
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				progressBar.setProgress((Float) animation.getAnimatedValue());
			}
		});
		// Moves the marker to the target at once; the marker is disabled in onCreateView, so this
		// has no visible effect there.
		progressBar.setMarkerProgress(progress);
		mProgressBarAnimator.start();
	}
	@Override
	public void error(String error) {
		LoadingView.hideLoading();
		usageLinearLayout.setVisibility(View.INVISIBLE);
		showHideCoverLayout(error);
	}
	
	private void handleErrorView()
	{
		handleErrorView("");
	}
	
	private void handleErrorView(String error)
	{
		LoadingView.hideLoading();
		usageLinearLayout.setVisibility(View.INVISIBLE);
		showHideCoverLayout(error);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CheckUserTokenData data = new CheckUserTokenData(Settings
				.getInstance().user.user_id);
        LoadingView.showLoading(getActivity());
        // The reply comes back through response or error on this fragment, which passes itself as
        // the listener.
        NetworkSetting.sendRequest(data, "http://apps1.simservice.example/cms/index.php?r=api/checkUserToken", getActivity(), this);
		((MainMenuActivity) getActivity()).setHeader(getString(R.string.left_menu_title3));
		loadDataUsageBanner();
	}
	
	// Finds the six dot views, asks AdvertisementManager for "dataUsage" banners, and listens for
	// the broadcast that says the list is ready.
	public void loadDataUsageBanner() {
		imgDot = new ImageView[6];
		imgDot[0] = (ImageView) getView().findViewById(R.id.dot1);
		imgDot[1] = (ImageView) getView().findViewById(R.id.dot2);
		imgDot[2] = (ImageView) getView().findViewById(R.id.dot3);
		imgDot[3] = (ImageView) getView().findViewById(R.id.dot4);
		imgDot[4] = (ImageView) getView().findViewById(R.id.dot5);
		imgDot[5] = (ImageView) getView().findViewById(R.id.dot6);

		advertisementManager = new AdvertisementManager();
		advertisementManager.requestBanner(getActivity(), "dataUsage");
		IntentFilter mFilter02 = new IntentFilter("RefreshAdvertisement");
		// Registered on the activity, so it must be unregistered there, which onDestroy does.
		getActivity().registerReceiver(mMessageReceiver, mFilter02);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void refreshBannerList() {

		mPager = (ScrollViewCompatViewPager) getView().findViewById(R.id.adPager);
		mPager.setFixHeight(Settings.bannerHeight);
		mPagerAdapter = new ScreenSlidePagerAdapter(getActivity()
				.getSupportFragmentManager(), advertisementManager.advertisements);
		mPager.setAdapter(mPagerAdapter);
		mPagerAdapter.notifyDataSetChanged();
		// Dragging stops auto-rotation; lifting the finger restarts the 5.5-second wait from zero.
		// It returns false so the pager still receives the touch and can scroll.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					bannerHandler.removeCallbacks(bannerRunnable);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bannerHandler.removeCallbacks(bannerRunnable);
					bannerHandler.postDelayed(bannerRunnable,
							5500L);
				}
				return false;
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Resets all six dots to the plain image, then highlights the selected one; pages
				// at index 6 or above highlight none.
				for (int i = 0; i < 6; i++) {
					imgDot[i].setImageResource(R.drawable.image_dot1);
				}
				if (position < imgDot.length) {
					imgDot[position].setImageResource(R.drawable.image_dot2);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Swaps ViewPager's private mScroller field for a FixedSpeedScroller so page changes take
		// 3 seconds; if reflection fails, the pager keeps its default scroller.
		try {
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
	}
	
	// A Scroller that ignores any requested duration and always scrolls over mDuration
	// milliseconds.
	private class FixedSpeedScroller extends Scroller {
		private final int mDuration = 3000;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator,
				boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The duration argument is dropped, so both overloads give the same 3000 ms scroll.
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
	
	// Serves one AdBannerFragment per advertisement and sets up the indicator dots when it is
	// built.
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Advertisement> advertisements;

		public ScreenSlidePagerAdapter(FragmentManager fm,
				ArrayList<Advertisement> advertisements) {
			super(fm);
			this.advertisements = advertisements;
			if (this.advertisements != null) {
				// Dots are shown only when there are at least two ads, and at most six. The first
				// dot is highlighted to match page 0.
				for (int i = 0; i < advertisements.size() && i < imgDot.length; i++) {
					if (this.advertisements.size() > 1) {
						if (i == 0) {
							imgDot[i].setImageResource(R.drawable.image_dot2);
						}
						imgDot[i].setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		@Override
		public Fragment getItem(int position) {
			// With no list, one placeholder page is made with a null advertisement, which matches
			// getCount returning 1.
			return advertisements == null ? AdBannerFragment.newInstance(
					position, null) : AdBannerFragment.newInstance(position,
					advertisements.get(position));
		}
		
		@Override
		public int getCount() {
			return advertisements == null ? 1 : advertisements.size();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		bannerHandler.postDelayed(bannerRunnable, 5500L);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		bannerHandler.removeCallbacks(bannerRunnable);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_profile_fragment,
				container, false);
		
		/*set up progress controller*/
		mHoloCircularProgressBar = (HoloCircularProgressBar) view.findViewById(R.id.holoCircularProgressBar1);
        mHoloCircularProgressBar.setMarkerEnabled(false);
        mHoloCircularProgressBar.setThumbEnabled(false);
        mHoloCircularProgressBar.setProgressColor(getResources().getColor(R.color.action_bar_bg));
        mHoloCircularProgressBar.setProgressBackgroundColor(getResources().getColor(R.color.circle_bar_bg));
        // The marker sits at full but is hidden, because setMarkerEnabled(false) was called above.
        mHoloCircularProgressBar.setMarkerProgress(1.0f);
        mHoloCircularProgressBar.setProgress(0.0f);
		
        txtSizeValue = (TextView) view.findViewById(R.id.txtSizeValue);
        txtMinValue = (TextView) view.findViewById(R.id.txtMinValue);
        txtPercent = (TextView) view.findViewById(R.id.txtPercent);
        
        coverTextView = (TextView) view.findViewById(R.id.coverTextView);
		activationDateTextView = (TextView) view.findViewById(R.id.activationDateTextView);
		expiryDateTextView = (TextView) view.findViewById(R.id.expiryDateTextView);
		activationExpiryLinearLayout = (LinearLayout) view.findViewById(R.id.activationExpiryLinearLayout);
		iccidBoundReminderLayout = (LinearLayout) view.findViewById(R.id.iccidBoundReminderLayout);
		noDataReminderLayout = (LinearLayout) view.findViewById(R.id.noDataReminderLayout);
		usageLinearLayout = (LinearLayout) view.findViewById(R.id.usageLinearLayout);
		coverLinearLayout = (LinearLayout) view.findViewById(R.id.coverLinearLayout);
		// Starts hidden; showHideCoverLayout at the end of this method decides whether it is
		// shown.
		coverLinearLayout.setVisibility(View.INVISIBLE);
		user_profileLinearLayout = (LinearLayout) view.findViewById(R.id.user_profileLinearLayout);
		
		TextView txtNickname = (TextView) view.findViewById(R.id.txtNickname);
        TextView txtEmail = (TextView) view.findViewById(R.id.txtEmail);
        
        txtNickname.setText(Settings.getInstance().user.name);
        txtEmail.setText(Settings.getInstance().user.email);
        String activationDate = Settings.getInstance().getActivationDate();
        
        showHideActivationExpiryDateTextView(activationDate);
        showHideCoverLayout();
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mMessageReceiver);
	}
	@Override
	public void response(String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			boolean success = jsonObj.getBoolean("success");
			if(success)
			{
				int money = jsonObj.getInt("money");
				int maxMoney = jsonObj.getInt("maxMoney");
				// These keys must be present: a missing one throws and routes to handleErrorView.
				jsonObj.getInt("moneyPercent");
						
				int data = jsonObj.getInt("data");
				jsonObj.getInt("minute");
				
				String activationDate = null;
				// The substring test on the raw text makes card_activation optional; without it,
				// activationDate stays null and the date row is hidden.
				if (response.contains("card_activation")) {
					activationDate = jsonObj.getString("card_activation");
				}
                
				// money is divided by 100 and clamped against maxMoney/100: money 2500 and
				// maxMoney 2000 give 25, which is capped to 20.
				txtSizeValue.setText(String.format(getString(R.string.user_profile_text4),formatDataUsage(money/100f, maxMoney)));
		        txtMinValue.setText(String.format(getString(R.string.user_profile_text6),(int)formatDataUsage(money/100f, maxMoney)));
		        // The percentage is money/maxMoney*100, clamped to 0..100: 500 of 2000 gives 25. A
		        // maxMoney of 0 gives infinity, which clamps to 100, or NaN for 0/0, which casts
		        // to 0.
		        int percentage = (int)moneyPercentFormatDataUsage((float)money/(float)maxMoney*100f,maxMoney);
		        txtPercent.setText(new StringBuilder().append(percentage).append("%").toString());
		        
		        // Only a non-blank date replaces the stored one, so a reply without it keeps the
		        // earlier activation date.
		        if(!TalvaRoUtil.isNullOrBlank(activationDate))
					Settings.getInstance().setActivationDate(activationDate);
		        
				showHideICCIDBoundReminder();
				showHideNoDataReminder(data);
				showHideActivationExpiryDateTextView(activationDate);					
				showHideCoverLayout();
				// The same clamped percentage divided by 100 gives the bar's 0..1 range, so 25
				// becomes 0.25.
				animate(mHoloCircularProgressBar, null, (int)moneyPercentFormatDataUsage((float)money/(float)maxMoney*100f,maxMoney)/100f, 1000);
				
			}
			else
			{
				// On a false success flag, NetworkSetting handles the server's errorMessage object
				// and the fragment shows the data-error cover.
				NetworkSetting.errorHandle(getActivity(), jsonObj.getJSONObject("errorMessage"));
				coverTextView.setText(getString(R.string.data_error));
				usageLinearLayout.setVisibility(View.INVISIBLE);
		    	coverLinearLayout.setVisibility(View.VISIBLE);
			}
        	LoadingView.hideLoading();
		} catch(JSONException e)
		{
			handleErrorView();   
		}
        
	}
	
	private void showHideICCIDBoundReminder()
	{
		if(Settings.getInstance().user == null)
			Settings.getInstance().loadSetting();
		if(!TalvaRoUtil.isNullOrBlank(Settings.getInstance().user.icc_id))
			iccidBoundReminderLayout.setVisibility(View.GONE);
		else
			iccidBoundReminderLayout.setVisibility(View.VISIBLE);
	}
	
	private void showHideNoDataReminder(int data)
	{
		if(!Settings.getInstance().isICCIDExpired(Settings.getInstance().getActivationDate()) && data == 0 && !TalvaRoUtil.isNullOrBlank(Settings.getInstance().user.icc_id))
		{
			noDataReminderLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			noDataReminderLayout.setVisibility(View.GONE);
		}
	}
	
	private void showHideActivationExpiryDateTextView(String activationDate)
	{
		if(!TalvaRoUtil.isNullOrBlank(activationDate))
		{
			activationDateTextView.setText(Settings.getInstance().formatActivationDate(activationDate));	
			expiryDateTextView.setText(Settings.getInstance().getExpiryDateInDateFormat(Settings.getInstance().getExpiryDate(activationDate)));			
			activationExpiryLinearLayout.setVisibility(View.VISIBLE);
		}
		else{
			activationExpiryLinearLayout.setVisibility(View.GONE);
		    }
	}
	
	private void showHideCoverLayout()
	{
		showHideCoverLayout("");
	}
	
	private void showHideCoverLayout(String errorMessage)
	{
		if(Settings.getInstance().isICCIDExpired(Settings.getInstance().getActivationDate()))
    	{
			coverTextView.setText(getString(R.string.iccid_expired_message));
			usageLinearLayout.setVisibility(View.INVISIBLE);
			coverLinearLayout.setVisibility(View.VISIBLE);
    		user_profileLinearLayout.setBackgroundColor(Color.parseColor("#cbcbcb"));	
    	}
    	else if(!TalvaRoUtil.isNetworkAvailable(getSherlockActivity()))
    	{
    		coverTextView.setText(getString(R.string.error_network_msg));
    		usageLinearLayout.setVisibility(View.INVISIBLE);
    		user_profileLinearLayout.setBackgroundColor(Color.parseColor("#cbcbcb"));	
    		coverLinearLayout.setVisibility(View.VISIBLE);
    	}
    	else
    	{
			coverLinearLayout.setVisibility(View.INVISIBLE);
			user_profileLinearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			usageLinearLayout.setVisibility(View.VISIBLE);
    	}
	}
	
	// Clamps number to 0..maxMoney/100; both the displayed amount and the whole-number label use
	// it.
	private float formatDataUsage(float number, float maxMoney) {
		if(number < 0)
			number = 0;
		else if(number > maxMoney/100)
			number = maxMoney/100;

		return number;
	}
	
	// Clamps a percentage to 0..100, so the text and the progress bar never go past full.
	private float moneyPercentFormatDataUsage(float number, float maxMoney) {
		if(number < 0)
			number = 0;
		else if(number > 100)
			number = 100;

		return number;
	}
}
