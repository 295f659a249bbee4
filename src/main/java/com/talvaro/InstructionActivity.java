/*
 * Runs the welcome screen: a five-image background slideshow that keeps cycling, an arrow that
 * slides a content panel up or down, and buttons that open the login, registration, customer
 * service or install guideline screens. The slideshow chains itself, because each animation's end
 * listener starts the next image. Each navigation handler clears the background image's animation
 * before it starts its screen. Static ad codes on SherlockBaseActivity are written in both
 * onCreate and onResume, before the superclass call.
 */
package com.talvaro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zaltaro.Settings;

public class InstructionActivity extends SherlockBaseActivity{
	ProgressDialog pd;
	boolean isShowingContent = true;
	Handler handler = new Handler();
	
	/**
	 * Dismisses the progress dialog held in pd, if there is one, then opens the login screen; the
	 * result argument is not read.
	 */
	public void activateSimAction(String result) {
		if(pd != null){
			pd.dismiss();
		}
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Like the other button handlers, this stops the slideshow animation on the background image
	 * before it launches the next screen.
	 */
	public void customerService(View view) {
		ImageView slideShowImageView = (ImageView) findViewById(R.id.slideShowImageView);
		slideShowImageView.clearAnimation();
		
		Intent intent = new Intent(this, CustomerServiceActivity.class);
		startActivity(intent);
	}
	
	public void goToLogin(View view){
		ImageView slideShowImageView = (ImageView) findViewById(R.id.slideShowImageView);
		slideShowImageView.clearAnimation();
		
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	public void goToRegistration(View view){
		ImageView slideShowImageView = (ImageView) findViewById(R.id.slideShowImageView);
		slideShowImageView.clearAnimation();
		
		Intent intent = new Intent(this, RegMethodActivity.class);
		startActivity(intent);
	}
	
	public void installGuideline(View view){
		ImageView slideShowImageView = (ImageView) findViewById(R.id.slideShowImageView);
		slideShowImageView.clearAnimation();
		Intent intent = new Intent(this, InstallGuidelineActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//for popup
    	SherlockBaseActivity.adcode1x = "talvaro_android_popup_launch";
    	SherlockBaseActivity.adcode2x = "talvaro_android_popup_launch_2x";
    	SherlockBaseActivity.adcode3x = "talvaro_android_popup_launch_3x";
    	
		// The ad codes are assigned before the base onCreate runs; the layout, arrow listener and
		// slideshow are set up only if the inherited quited flag is still false afterwards.
		super.onCreate(savedInstanceState);
		
		if(!quited) {
			setContentView(R.layout.instruction_activity);
			
			Settings.setActionBar(getSupportActionBar(), "", true, false, R.drawable.header_logo_isim);
			
			// These views are final so that the anonymous click listener can capture the scroll
			// view.
			final ImageView arrowImageView = (ImageView) findViewById(R.id.arrowImageView);
			final ScrollView contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);
			ImageView slideShowImageView = (ImageView) findViewById(R.id.slideShowImageView);
			
			arrowImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleContentAnimation((ImageView)view, contentScrollView);
				}
			});
			
			runBackgroundSlideshow(slideShowImageView);
		}
	}
	
	/**
	 * Starts the slideshow at order 0; each later slide is started from the end listener of the
	 * one before it.
	 */
	private void runBackgroundSlideshow(ImageView slideShowImageView){
		slideShowAnimation(slideShowImageView, 0);
	}
	
	/**
	 * Picks the image and the animation from order modulo 5, then starts them. Orders 0 and 2 show
	 * bg1 and bg3 sliding leftwards, orders 1 and 3 show bg2 and bg4 sliding rightwards, and order
	 * 4 shows bg5 with scale_up. For example, order 7 gives 7 % 5 = 2, so bg3 slides leftwards.
	 * Order grows by one per slide and is never reset.
	 */
	private void slideShowAnimation(final ImageView slideShowImageView, final int order) {
		
		int currentOrder = order % 5;
		int translateAnimatonId = R.anim.translate_rightwards;
		
		int drawableResourceId = R.drawable.welcome_slideshow_bg1;
		if(currentOrder == 0 || currentOrder == 2 || currentOrder == 4){ //even
			translateAnimatonId = R.anim.translate_leftwards;
			if(currentOrder == 0){ 		//order 0
				drawableResourceId = R.drawable.welcome_slideshow_bg1;
			}else if(currentOrder == 2){//order 2
				drawableResourceId = R.drawable.welcome_slideshow_bg3;
			}else if(currentOrder == 4){//order 4
				drawableResourceId = R.drawable.welcome_slideshow_bg5;
				// scale_up replaces the leftwards slide chosen just above, but only for the fifth
				// image.
				translateAnimatonId = R.anim.scale_up;
			}
		}else if(currentOrder == 1){//order 1
			drawableResourceId = R.drawable.welcome_slideshow_bg2;
		}else {						//order 3
			drawableResourceId = R.drawable.welcome_slideshow_bg4;
		}
		
		final int drawableResourceIdFinal = drawableResourceId;
        Animation translateAnimation = AnimationUtils.loadAnimation(this, translateAnimatonId);
        translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				// The picture is swapped when its own animation starts, so the new image never
				// appears before it begins to move.
				slideShowImageView.setImageResource(drawableResourceIdFinal);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The next slide is scheduled from this callback rather than from a loop, so each
				// slide starts only after the previous one finishes.
				slideShowAnimation(slideShowImageView, order+1);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
        });
		slideShowImageView.startAnimation(translateAnimation);
	}
	
	@Override
	public void onResume() {
		
		//for popup
    	SherlockBaseActivity.adcode1x = "talvaro_android_popup_launch";
    	SherlockBaseActivity.adcode2x = "talvaro_android_popup_launch_2x";
    	SherlockBaseActivity.adcode3x = "talvaro_android_popup_launch_3x";
    	
		// The ad code fields are static on SherlockBaseActivity, so setting them on every resume
		// puts this screen's values back each time it returns to the front.
		super.onResume();
        // Any progress dialog still held when the screen comes back is dismissed.
        if(pd != null){
        	pd.dismiss();
		}
        
    }
	
	/**
	 * Flips isShowingContent first, then picks the arrow icon and either the upward (hide) or the
	 * downward (show) animation for the content panel. The end listener reads the already-flipped
	 * flag to set the final visibility: hiding leaves the panel GONE and showing leaves it
	 * VISIBLE.
	 */
	private void toggleContentAnimation(final ImageView arrowImageView, final ScrollView contentScrollView) {
		Animation translateAnimation;
		
		if (isShowingContent) {
			isShowingContent = false;
			arrowImageView.setImageResource(R.drawable.button_arrow01);
			translateAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_upwards);
		} else {
			isShowingContent = true;
			arrowImageView.setImageResource(R.drawable.button_arrow_up);
			translateAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_downwards);
		}
		
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				if (isShowingContent) {
					contentScrollView.setVisibility(View.VISIBLE);
				} else {
					contentScrollView.setVisibility(View.GONE);
				}
				arrowImageView.setClickable(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The panel is made visible at the start so that a slide-down from the GONE state
				// can be seen. The arrow is made unclickable so that a second tap cannot flip the
				// flag mid-animation; onAnimationEnd makes it clickable again.
				contentScrollView.setVisibility(View.VISIBLE);
				arrowImageView.setClickable(false);
			}
        });
		contentScrollView.startAnimation(translateAnimation);
	}
}
