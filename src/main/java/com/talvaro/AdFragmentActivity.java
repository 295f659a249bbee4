/*
 * Hosts the ad carousel: a ViewPager with a state-saving adapter creates one AdFragment for each
 * index 0 to 4, a row of five dot images tracks the selected page, and a tutorial overlay fades in
 * and fades out on touch or after a timer. Setup stops early when the inherited quited flag is
 * set. Otherwise the inherited showAd flag is cleared before the pager is built.
 */
package com.talvaro;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class AdFragmentActivity extends SherlockBaseActivity{
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private View tutorialLayout;
	private static final int NUM_PAGES = 5;
	/**
	 * Guards hideTutorialLayout so the fade-out runs once even when both a touch and the delayed
	 * timer trigger it.
	 */
	private boolean hidedTutorialLayout = false;

	private ImageView dotImageView1,dotImageView2,dotImageView3,dotImageView4,dotImageView5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_fragment_activity);
		
		// When the inherited quited flag is set, return before the pager, dots and overlay are
		// wired up.
		if (quited) {
			return;
		}

		showAd = false;
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		dotImageView1 = (ImageView) findViewById(R.id.dotImageView1);
		dotImageView2 = (ImageView) findViewById(R.id.dotImageView2);
		dotImageView3 = (ImageView) findViewById(R.id.dotImageView3);
		dotImageView4 = (ImageView) findViewById(R.id.dotImageView4);
		dotImageView5 = (ImageView) findViewById(R.id.dotImageView5);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every dot is reset to visible and unselected, and then only the dot for the new
				// position gets the selected image. On the last page, index 4, all dots are hidden
				// instead. Until the first page change, the dots keep whatever state the layout
				// gives them.
				dotImageView1.setVisibility(View.VISIBLE);
				dotImageView2.setVisibility(View.VISIBLE);
				dotImageView3.setVisibility(View.VISIBLE);
				dotImageView4.setVisibility(View.VISIBLE);
				dotImageView5.setVisibility(View.VISIBLE);

				dotImageView1.setImageResource(R.drawable.image_dot1);
				dotImageView2.setImageResource(R.drawable.image_dot1);
				dotImageView3.setImageResource(R.drawable.image_dot1);
				dotImageView4.setImageResource(R.drawable.image_dot1);
				dotImageView5.setImageResource(R.drawable.image_dot1);
				if (position == 0) {
					dotImageView1.setImageResource(R.drawable.image_dot2);
				}else if (position == 1) {
					dotImageView2.setImageResource(R.drawable.image_dot2);
				}else if (position == 2) {
					dotImageView3.setImageResource(R.drawable.image_dot2);
				}else if (position == 3) {
					dotImageView4.setImageResource(R.drawable.image_dot2);
				}else if (position == 4) {
					dotImageView5.setImageResource(R.drawable.image_dot2);
					dotImageView1.setVisibility(View.GONE);
					dotImageView2.setVisibility(View.GONE);
					dotImageView3.setVisibility(View.GONE);
					dotImageView4.setVisibility(View.GONE);
					dotImageView5.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {


			}

			@Override
			public void onPageScrollStateChanged(int arg0) {


			}
		});
		
		tutorialLayout = findViewById(R.id.handbox);
		// The first touch on the overlay starts the fade-out, and returning true consumes the
		// event.
		tutorialLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideTutorialLayout();
				return true;
			}
		});
		showTutorialLayout();

	}
	
	public void hideTutorialLayout()
	 {
	   if(this.hidedTutorialLayout) return;
	   this.hidedTutorialLayout = true;
	   // Fades from opaque to transparent over 500 ms. setFillAfter keeps the overlay transparent
	   // until onAnimationEnd sets it GONE and drops the touch listener, so it no longer catches
	   // touches.
	   Animation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
	   localAlphaAnimation.setInterpolator(new AccelerateInterpolator());
	   localAlphaAnimation.setDuration(500L);
	   localAlphaAnimation.setFillAfter(true);
	   localAlphaAnimation.setAnimationListener(new Animation.AnimationListener()
	   {
	    public void onAnimationStart(Animation paramAnonymousAnimation)
	    {
	    }
	    
	    public void onAnimationRepeat(Animation paramAnonymousAnimation)
	    {
	    }
	    
	    public void onAnimationEnd(Animation paramAnonymousAnimation)
	    {
	     AdFragmentActivity.this.tutorialLayout.setVisibility(View.GONE);
	     AdFragmentActivity.this.tutorialLayout.setOnTouchListener(null);
	    }
	   });
	   tutorialLayout.startAnimation(localAlphaAnimation);
	 }
	 
	 public void showTutorialLayout()
	 {
	   // The fade-in waits 500 ms and then runs for 500 ms, finishing at about 1000 ms. The hide
	   // posted for 3000 ms therefore leaves the overlay fully shown for about 2 seconds, unless a
	   // touch hides it first.
	   Animation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
	   localAlphaAnimation.setInterpolator(new DecelerateInterpolator());
	   localAlphaAnimation.setStartOffset(500L);
	   localAlphaAnimation.setDuration(500L);
	   tutorialLayout.startAnimation(localAlphaAnimation);
	   android.os.Handler localHandler = new Handler();
	   localHandler.postDelayed(new Runnable()
	   {
	    public void run()
	    {
	     AdFragmentActivity.this.hideTutorialLayout();
	    }
	   }, 3000L);
	 }

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter may destroy and recreate pages, so each page is rebuilt
			// from its position. The position passed here becomes the fragment's mNum.
			return AdFragment.newInstance(position, true);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

}
