/*
 * Shows a full-screen advertisement image whose address, zoom flag, tap link and credit arrive as
 * intent extras, with a spinner that is hidden however loading ends. A positive credit starts a
 * five-second countdown: an animator fills a circular bar, while a Handler runnable later hides
 * the bar and clears closeBtnOn. That runnable is cancelled in onPause and reposted in onResume.
 * While closeBtnOn is true, both quitAction and the back key are ignored, so the screen cannot be
 * left. Tapping the image sends the urlSchema link either to the internal browser or to
 * HelperFunction's in-app handler, and zooming is attached only after a successful load.
 */
package com.talvaro.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talvaro.R;
import com.talvaro.helper.GlobalSettings;
import com.talvaro.helper.HelperFunction;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenAdvertisementActivity extends Activity {

	ProgressBar pb;
	String url;
	String externalUrl;
	String internalUrl;
	boolean zoom;
	/**
	 * Starts true and becomes false when the countdown runnable runs, or at once in onCreate when
	 * credit is not positive; while it is true the screen cannot be closed.
	 */
	boolean closeBtnOn = true;
	/**
	 * Defaults to -1 when the extra is missing, which counts as no credit.
	 */
	int credit;
	String urlSchema = "";

	HoloCircularProgressBar mHoloCircularProgressBar;

	Handler handlerTimer;
	Runnable runnableTimer;

	PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_advertisement_activity);

		if (getIntent()!=null){
			url = getIntent().getStringExtra("image");
			zoom = getIntent().getBooleanExtra("zoom", false);
			urlSchema = getIntent().getStringExtra("urlSchema");
			credit = getIntent().getIntExtra("credit", -1);
		}

		((ImageView)findViewById(R.id.fullScreenImage)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A null link, an empty string or the literal text "null" make the tap do nothing.
				if (urlSchema != null && !urlSchema.equals("") && !urlSchema.equals("null")){
					Log.e("", "link 1 = " + urlSchema);
					String link =HelperFunction.inAppSchemaHandlingForFullScreenBanner(urlSchema);
					boolean containsInAppSchemePrefix = false;	
					// The internal browser opens at most once per tap, when the link starts
					// with none of the prefixes. Otherwise, or when the prefix array is empty,
					// the link goes to inAppSchemaHandling.
					for(int i = 0 ; i < GlobalSettings.inAppSchemePrefix.length ; i++){
						if(link!=null && link.startsWith(GlobalSettings.inAppSchemePrefix[i])){
							containsInAppSchemePrefix = true;
						}				
					}
					if(link!=null && !link.equals("") && GlobalSettings.inAppSchemePrefix.length > 0 && !containsInAppSchemePrefix){
						Intent intent = new Intent(FullScreenAdvertisementActivity.this, InternalBrowserActivity.class);
						intent.putExtra("url", link);
						intent.putExtra("actionBarHeader", "");
						startActivity(intent);
					} else {
						HelperFunction.inAppSchemaHandling("", link, FullScreenAdvertisementActivity.this);
					}
				}
				else {
					return ;
				}
			}
		});
		
		// Example: credit 3 starts the countdown, while credit 0 or a missing extra (-1) hides the
		// bar and allows closing immediately.
		if (credit > 0 ){
			setCloseBtnViewAndAnimation();
		} else{
			mHoloCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar1);
			mHoloCircularProgressBar.setVisibility(View.GONE);
			closeBtnOn = false;
		}
		
		pb = (ProgressBar)findViewById(R.id.loading) ;
		HelperFunction.loadImageViewFromInternet((ImageView)findViewById(R.id.fullScreenImage), url, R.drawable.placeholder_isim_large, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				pb.setVisibility(View.GONE);

				// Zoom is attached only once the bitmap is in place, so a failed or cancelled load
				// leaves the image unzoomable.
				if (zoom)
					setPhotoView();
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				pb.setVisibility(View.GONE);
			}
		});
	}
		
	@Override
	public void onResume() {
		super.onResume();
		// Reposts with a fresh 5000 ms delay, so a countdown interrupted by onPause starts over in
		// full rather than resuming where it stopped.
		if (handlerTimer != null)
			handlerTimer.postDelayed(runnableTimer, 5000);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Removes every pending post of the runnable, so it cannot hide the bar while the activity
		// is paused.
		if (handlerTimer != null)
			handlerTimer.removeCallbacks(runnableTimer);
	}

	public void setCloseBtnViewAndAnimation() {
		// The Handler and runnable are kept in fields so that onPause and onResume can cancel and
		// repost the same runnable.
		handlerTimer = new Handler();
		runnableTimer = new Runnable() {

			@Override
			public void run() {
				mHoloCircularProgressBar.setVisibility(View.GONE);
				closeBtnOn = false;
			}
		};
		if (handlerTimer != null)
			handlerTimer.postDelayed(runnableTimer, 5000);

		mHoloCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar1);

		mHoloCircularProgressBar.setMarkerEnabled(false);
		mHoloCircularProgressBar.setThumbEnabled(false);

		mHoloCircularProgressBar.setProgressColor(Color.WHITE);
		mHoloCircularProgressBar.setProgressBackgroundColor(0xcc505050);
		mHoloCircularProgressBar.setProgress(0.0f);

		mHoloCircularProgressBar.setWheelSize(4);
		mHoloCircularProgressBar.setLeft(5);
		mHoloCircularProgressBar.setRight(5);

		// Animates the bar's progress property from the 0 set above to 1 over the same 5000 ms as
		// the runnable's delay.
		ObjectAnimator mProgressBarAnimator = ObjectAnimator.ofFloat(mHoloCircularProgressBar, "progress", 1);
		mProgressBarAnimator.setDuration(5000);

		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) { }

			@Override
			@TargetApi(11)
			public void onAnimationRepeat(Animator animation) { }

			@Override
			public void onAnimationEnd(Animator animation) { 
				// If the runnable has not yet cleared closeBtnOn when the animation ends, the bar
				// is reset to empty; otherwise it is left full.
				if(closeBtnOn)mHoloCircularProgressBar.setProgress(0f);
				else mHoloCircularProgressBar.setProgress(1f);
			}

			@Override
			public void onAnimationCancel(Animator animation) { }
		});

		mProgressBarAnimator.start();
	}

	public void setPhotoView()
	{
		mAttacher = new PhotoViewAttacher((ImageView)  findViewById(R.id.fullScreenImage));
		// Limits pinch zoom to three times the fitted size.
		mAttacher.mMaxScale = 3.0F;
	}

	public void quitAction(View view)
	{
		if (!closeBtnOn)
			quitActivityAnimation();
	}
	
	public void quitActivityAnimation()
	{
		this.finish();
		// Passing 0 gives the screen underneath no entry animation, while this one fades out.
		this.overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		if (!closeBtnOn)
			quitActivityAnimation();
	}
}
