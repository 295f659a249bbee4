/*
 * Builds one page of a five-page ad carousel: newInstance stores the page index in the fragment
 * arguments, onCreate reads it back into mNum, and onCreateView picks the banner ad code from that
 * index and sizes the banner to the screen. Only the page with index 4 shows a close button. Its
 * click marks the user as logged in, opens the main menu and finishes the host activity.
 */
package com.talvaro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zaltaro.Settings;
import com.hotmob.android.view.HotmobInAppBanner;

public class AdFragment extends Fragment implements View.OnClickListener{

	/**
	 * Page index; 0 to 4 each select their own banner ad code, and any other value leaves the
	 * banner area empty.
	 */
	int mNum;

	/**
	 * Create a new instance of AdFragment, providing "num" as an
	 * argument.
	 */
	public static AdFragment newInstance(int num,boolean showWelcome) {
		AdFragment f = new AdFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	/**
	 * When creating, retrieve this instance's number from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 1 when no arguments were set, so a fragment built without newInstance
		// shows the second banner.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	}

	/**
	 * Shows the banner for this page; the last page also gets a close button.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Banner width is half the screen width in landscape and the full width otherwise, e.g.
		// 1920x1080 gives 960 and 1080x1920 gives 1080.
		int size;
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        if (localDisplayMetrics.widthPixels > localDisplayMetrics.heightPixels)
        {
         size = localDisplayMetrics.widthPixels/2;
        }else{
        	size = localDisplayMetrics.widthPixels;
        }
        
        
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ad_item,
				container, false);
		// The close button is wired only on the last page, index 4, so earlier pages offer no
		// click path to the main menu.
		if (mNum == 4) {
			ImageButton btnClose =  (ImageButton) rootView.findViewById(R.id.btnClose);
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(this);
		}
		
		LinearLayout banner_layout = (LinearLayout) rootView.findViewById(R.id.banner_layout);
		
		// The branches differ only in the ad code string passed to the banner; each banner gets
		// its own Handler created on the thread running onCreateView.
		if (mNum == 0) {
			HotmobInAppBanner banner = new HotmobInAppBanner(getActivity(), new Handler(), size, 320, "hotmob_demo2.1", "talvaro_android_square_1", HotmobInAppBanner.FADE_OUT_DIRECTION.OUT_TO_TOP);
			banner.setDebug(true);
			banner_layout.addView(banner);
		}else if (mNum == 1) {
			HotmobInAppBanner banner = new HotmobInAppBanner(getActivity(), new Handler(), size, 320, "hotmob_demo2.1", "talvaro_android_square_2", HotmobInAppBanner.FADE_OUT_DIRECTION.OUT_TO_TOP);
			banner.setDebug(true);
			banner_layout.addView(banner);
		}else if (mNum == 2) {
			HotmobInAppBanner banner = new HotmobInAppBanner(getActivity(), new Handler(), size, 320, "hotmob_demo2.1", "talvaro_android_square_3", HotmobInAppBanner.FADE_OUT_DIRECTION.OUT_TO_TOP);
			banner.setDebug(true);
			banner_layout.addView(banner);
		}else if (mNum == 3) {
			HotmobInAppBanner banner = new HotmobInAppBanner(getActivity(), new Handler(), size, 320, "hotmob_demo2.1", "talvaro_android_square_4", HotmobInAppBanner.FADE_OUT_DIRECTION.OUT_TO_TOP);
			banner.setDebug(true);
			banner_layout.addView(banner);
		}else if (mNum == 4) {
			HotmobInAppBanner banner = new HotmobInAppBanner(getActivity(), new Handler(), size, 320, "hotmob_demo2.1", "talvaro_android_square_5", HotmobInAppBanner.FADE_OUT_DIRECTION.OUT_TO_TOP);
			banner.setDebug(true);
			banner_layout.addView(banner);
		}
			
		
		return rootView;
	}
	
	
	@Override
	public void onClick(View v) {
		// The flag is set before the main menu starts, and finishing the host activity removes the
		// carousel so back does not return to it.
		Settings.logined = true;
		Intent intent = new Intent();
		intent.setClass(getActivity(), MainMenuActivity.class);
		this.startActivity(intent);
		getActivity().finish();
	}
	
	
	
}
