/*
 * Plays a video advertisement full screen, with a close button that appears after a countdown.
 * onCreate reads the intent extras and sets the countdown from "ad_video_count_sec", with a
 * default of 15 seconds. It then registers the media listeners in navigateBack and sends a View
 * event. Playback follows the lifecycle: onResume sets the video URI when the network is available
 * and otherwise shows the close button at once. onPrepared starts playback and the countdown
 * together, and onPause stops playback and resets the button. Completion finishes the activity,
 * while errors reveal the close button instead.
 */
package com.talvaro.main.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.talvaro.R;
import com.talvaro.api.model.Advertisement;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.AppPreferences;
import com.talvaro.helper.DeviceInfoProvider;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.RegionStore;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.UserSession;
import com.talvaro.ui.AspectRatioVideoView;
import com.talvaro.ui.advertisement.AdCloseView;

public class SplashADVideoActivity extends com.talvaro.CustomActionBarActivity implements TextSupplier
{
	private AspectRatioVideoView videoView;
	private MediaPlayer mediaPlayer;
	private int videoWidth;
	private int videoHeight;
	private AdCloseView closeButton;
	private ProgressBar loading;
	private Advertisement advertisement;
	/**
	 * Default 15000 ms, replaced in onCreate by "ad_video_count_sec" seconds times 1000, e.g. "10"
	 * gives 10000.
	 */
	private int adCountMillis = 15000;

	private String categoryLog;
	private String labelLog;
	private String valueLog;

	/**
	 * Carries fewer extras than the image ad: there are no screen name or screen content strings.
	 */
	public static void start(Activity act, Advertisement advertisement, String categoryLog, String labelLog, String valueLog) {
		Intent i = new Intent(act, SplashADVideoActivity.class);
		i.putExtra("advertisement", advertisement);
		i.putExtra("categoryLog", categoryLog);
		i.putExtra("labelLog", labelLog);
		i.putExtra("valueLog", valueLog);
		act.startActivity(i);
		act.overridePendingTransition(android.R.anim.fade_in, 0);
	}

	public static void startForResult(Activity act, Advertisement advertisement, String categoryLog, String labelLog, String valueLog, int requestCode) {
		Intent i = new Intent(act, SplashADVideoActivity.class);
		i.putExtra("advertisement", advertisement);
		i.putExtra("categoryLog", categoryLog);
		i.putExtra("labelLog", labelLog);
		i.putExtra("valueLog", valueLog);
		act.startActivityForResult(i, requestCode);
		act.overridePendingTransition(android.R.anim.fade_in, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If memory was not preserved the app restarts and onCreate stops before any view is
		// bound.
		if (!isMemoryPreserved()) {
      restartApplication();
      return;
    }
		setContentView(R.layout.ad_splash_video_activity);

		advertisement = (Advertisement) getIntent().getSerializableExtra("advertisement");

		categoryLog = getIntent().getStringExtra("categoryLog");
		labelLog = getIntent().getStringExtra("labelLog");
		valueLog = getIntent().getStringExtra("valueLog");

		videoView = (AspectRatioVideoView) findViewById(R.id.ad_splash_video_video);
		closeButton = (AdCloseView) findViewById(R.id.ad_splash_video_close);
		loading = (ProgressBar) findViewById(R.id.ad_splash_video_loading);

		AdCloseView.CloseListener closeButtonListener = new AdCloseView.CloseListener() {
			@Override
			public void onShown() {

			}

			@Override
			public void onClose() {
				AnalyticsTracker.getInstance(getBaseContext()).newEvent().setAction("Click")
						.setCategory("App Content").setLabel("btn_close_ad").setLanguage(
						DeviceInfoProvider.getInstance(getBaseContext()).getLanguage())
						.setRegion(RegionStore.getInstance(getBaseContext()).getRegionCode())
						.setUser(UserSession.getInstance(getBaseContext()).getUser())
						.setAppState(AppPreferences.getInstance(getBaseContext())
								.getDataPlan()).send();
				closeActivity();
			}
		};

		if(getConfiguration("ad_video_count_sec")!=null&&getConfiguration("ad_video_count_sec").length()>0) {
			adCountMillis = Integer.parseInt(getConfiguration("ad_video_count_sec"))*1000;
		}
		// The countdown is only configured and reset here; it starts in onPrepared once the video
		// is ready to play.
		closeButton.setup(adCountMillis, false, closeButtonListener);
		closeButton.reset();

		// Registers the MediaPlayer listeners only; the video URI itself is set later, in
		// onResume.
		navigateBack();

		// The View event sends the fixed value "O" rather than valueLog.
		AnalyticsTracker.getInstance(this).newEvent()
				.setAction("View").setCategory("Advertisement").setLabel(labelLog).setRegion(getRegionStore().getRegionCode())
				.setUser(getUserProfile()).setLanguage(getLanguage()).setAppState(
				getAppState().getDataPlan())
				.setAdId(advertisement.adid+"").setValue("O").setAdName(advertisement.name)
				.send();



	}

	private void navigateBack() {
		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			// Close the progress bar and play the video
			public void onPrepared(MediaPlayer mp) {
				// Keeps the player for the size listener. The countdown and playback start
				// together, so the close delay is measured from the start of playback.
				mediaPlayer = mp;

				closeButton.startCountdown();

				mediaPlayer.start();
				loading.setVisibility(View.INVISIBLE);


				videoHeight = mediaPlayer.getVideoHeight();
				videoWidth = mediaPlayer.getVideoWidth();

				// Fits the video to the current display width and height in pixels.
				videoView.fitToScreen(videoWidth,videoHeight, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

				logEvent("onPrepared w:" + mediaPlayer.getVideoWidth() + " h:" + mediaPlayer.getVideoHeight());

				mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer m, int width, int height) {
						logEvent("onVideoSizeChanged w:" + width + " h:" + height);

						// Playback is started again on each size change, and the view is refitted
						// to the new dimensions.
						m.start();

						videoWidth = width;
						videoHeight = height;

						videoView.fitToScreen(videoWidth,videoHeight, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

					}
				});



			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not call
				// onCompletion. The activity therefore stays open with the close button shown.
				logEvent("onError " + what);
				closeButton.showCloseButton();
				loading.setVisibility(View.INVISIBLE);

				return true;

			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Finishing here skips the fade-out that closeActivity applies.
				SplashADVideoActivity.this.finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration _newConfig) {

		super.onConfigurationChanged(_newConfig);

		// Refits using the last known video size, which is 0 by 0 until onPrepared has run.
		videoView.fitToScreen(videoWidth, videoHeight,  getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
	}

	@Override
	public void onPause() {
		// Playback is stopped, so onResume has to set the URI again. The button is reset so that
		// the countdown starts fresh with the next onPrepared.
		videoView.stopPlayback();
		closeButton.reset();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Without network the close button shows at once and no video loads. Otherwise the URI is
		// set on every resume, and the spinner shows until onPrepared hides it.
		if(!NetworkHelper.isNetworkAvailable(this)){
			closeButton.showCloseButton();
		} else {
			closeButton.reset();
			videoView.setVideoURI(Uri.parse(advertisement.video));
			loading.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until the close button is visible, which happens after the countdown,
		// after an error or on an offline resume.
		if (closeButton.isCloseVisible()) {
			AnalyticsTracker.getInstance(getBaseContext()).newEvent()
					.setAction("Click").setCategory("System").setLabel("btn_back")
					.setLanguage(getLanguage()).setRegion(
					getRegionStore().getRegionCode())
					.setUser(getUserProfile()).setAppState(getAppState().getDataPlan())
					.send();
			closeActivity();
		}
	}

	private void closeActivity(){
		finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public String getText() {
		return null;
	}
}
