/*
 * Plays one video full screen from an address passed as an intent extra by openFullScreenVideo.
 * When memory is preserved, onCreate wires the close view, registers the player listeners in
 * navigateBack, shows the loading bar and only then sets the video address. The prepared and
 * size-change callbacks store the video's width and height in fields that onConfigurationChanged
 * reuses to refit the view to the screen. The activity finishes on completion or through the close
 * view, since the back key is ignored.
 */
package com.talvaro.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.AppPreferences;
import com.talvaro.helper.LanguageManager;
import com.talvaro.helper.RegionStore;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.UserSession;
import com.talvaro.ui.AspectRatioVideoView;
import com.talvaro.ui.advertisement.AdCloseView;

public class FullScreenVideoActivity extends CustomActionBarActivity implements TextSupplier
{
	private AspectRatioVideoView videoView;
	/**
	 * Set only when onPrepared runs, so it is null before the video is ready.
	 */
	private MediaPlayer mediaPlayer;
	private ProgressBar loadingBar;
	private AdCloseView closeView;
	private String videoUrl;
	/**
	 * Both stay 0 until the player reports a size, and are reused whenever the screen size
	 * changes.
	 */
	private int videoHeight;
	private int videoWidth;

	public static void openFullScreenVideo(Activity activity, String videoUrl)
	{
		Intent intent = new Intent(activity, FullScreenVideoActivity.class);
		intent.putExtra("videoUrl", videoUrl);

		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (isMemoryPreserved() == false)
		{
			restartApplication();
		}
		else
		{
			setContentView(R.layout.fullscreen_video_activity);

			videoUrl = getIntent().getStringExtra("videoUrl");

			videoView = (AspectRatioVideoView) findViewById(R.id.fullscreen_video_video);
			closeView = (AdCloseView) findViewById(R.id.fullscreen_video_close);
			loadingBar = (ProgressBar) findViewById(R.id.fullscreen_video_loading);

			closeView.setup(0, false, new AdCloseView.CloseListener()
			{
				@Override public void onShown()
				{

				}

				@Override public void onClose()
				{
					AnalyticsTracker.getInstance(getBaseContext())
							                    .newEvent()
							                    .setAction("Click")
							                    .setCategory("System")
							                    .setLabel("btn_close")
							                    .setLanguage(LanguageManager.getInstance(getBaseContext()).getLanguage())
							                    .setRegion(RegionStore.getInstance(getBaseContext()).getRegionCode())
							                    .setUser(UserSession.getInstance(getBaseContext()).getUser())
							                    .setBranchItems(AppPreferences.getInstance(getBaseContext()).getDataPlan())
							                    .send();
					closeWithFade();
				}
			});

			// Listeners are registered before setVideoURI so the prepared and error callbacks are
			// in place when loading starts.
			navigateBack();

			// Stays visible until onPrepared or onError hides it.
			loadingBar.setVisibility(View.VISIBLE);

			videoView.setVideoURI(Uri.parse(videoUrl));
		}
	}

	@Override public void onResume()
	{
		super.onResume();
	}

	private void navigateBack()
	{
		videoView.requestFocus();
		// On prepare, playback starts, the loading bar hides and the view is fitted from the video
		// size and the screen's pixel size, e.g. a 1280x720 video on a 1080x1920 screen passes
		// (1280, 720, 1080, 1920).
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override public void onPrepared(MediaPlayer mp)
			{
				mediaPlayer = mp;
				mp.start();
				loadingBar.setVisibility(View.INVISIBLE);

				videoHeight = mediaPlayer.getVideoHeight();
				videoWidth = mediaPlayer.getVideoWidth();

				videoView.adjustAspectRatio(videoWidth, videoHeight, getResources().getDisplayMetrics().widthPixels, getResources()
				                                                                                             .getDisplayMetrics().heightPixels);

				logEvent("onPrepared w:" + mediaPlayer.getVideoWidth() + " h:" + mediaPlayer.getVideoHeight());

				// The size listener is attached only after prepare; each change restarts playback
				// and refits the view with the new width and height.
				mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
				{
					@Override public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
					{
						logEvent("onVideoSizeChanged w:" + width + " h:" + height);
						mp.start();
						videoWidth = width;
						videoHeight = height;

						videoView.adjustAspectRatio(videoWidth, videoHeight, getResources().getDisplayMetrics().widthPixels, getResources()
						                                                                                             .getDisplayMetrics().heightPixels);
					}
				});
			}
		});

		// Returning true marks the error as handled by this listener; the activity stays open with
		// the loading bar hidden.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override public boolean onError(MediaPlayer mp, int what, int extra)
			{
				logEvent("onError " + what);
				loadingBar.setVisibility(View.INVISIBLE);
				return true;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override public void onCompletion(MediaPlayer mp)
			{
				// Finishes without the fade that closeWithFade applies.
				finish();
			}
		});
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Refits using the stored video size and the new screen size; before prepare both video
		// dimensions are still 0.
		videoView.adjustAspectRatio(videoWidth, videoHeight, getResources().getDisplayMetrics().widthPixels, getResources()
		                                                                                             .getDisplayMetrics().heightPixels);
	}

	/**
	 * Empty so the back key does nothing; the close view or completion ends the screen.
	 */
	@Override public void onBackPressed()
	{

	}

	private void closeWithFade()
	{
		finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override public String getText()
	{
		return null;
	}
}
