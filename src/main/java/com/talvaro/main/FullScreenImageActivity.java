/*
 * Shows one image full screen, opened through openFullScreenImage with an image address and a link
 * address passed as intent extras. When memory is preserved, onCreate builds the screen: a close
 * view that logs a click and fades out, a single-tap handler that passes the link to the URL
 * router, and an image load chosen by the address ending. The back key is ignored, so the close
 * view is the way out.
 */
package com.talvaro.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bumptech.glide.Glide;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.AppPreferences;
import com.talvaro.helper.LanguageManager;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.RegionStore;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.TouchImageView;
import com.talvaro.helper.UrlSchemeRouter;
import com.talvaro.helper.UserSession;
import com.talvaro.ui.advertisement.AdCloseView;

public class FullScreenImageActivity extends CustomActionBarActivity implements TextSupplier
{
	TouchImageView imageView;
	AdCloseView closeButton;

	/**
	 * Starts the activity with both addresses as extras and fades it in; the exit animation of 0
	 * leaves the calling activity without one.
	 */
	public static void openFullScreenImage(Activity activity, String imageUrl, String linkUrl)
	{
		Intent intent = new Intent(activity, FullScreenImageActivity.class);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("linkUrl", linkUrl);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When memory isn't preserved the app restarts and none of the views below are set up, so
		// both view fields stay null.
		if (isMemoryPreserved() == false)
		{
			restartApplication();
		}
		else
		{
			setContentView(R.layout.fullscreen_image_activity);

			imageView = (TouchImageView) findViewById(R.id.fullscreen_image_image);
			closeButton = (AdCloseView) findViewById(R.id.fullscreen_image_close);

			// The listener's onClose records the close click with the user's language, region,
			// user and data plan before leaving.
			closeButton.setup(0, false, new AdCloseView.CloseListener()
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
					navigateBack();
				}
			});

			imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
			{
				// The tap is reported as consumed whether or not either router call handled the
				// link.
				@Override public boolean onSingleTapConfirmed(MotionEvent e)
				{
					logEvent("onSingleTapConfirmed");
					// Try the in-app routes first, then fall back to opening the link
					if (UrlSchemeRouter.routeUrl(FullScreenImageActivity.this, getIntent().getStringExtra(
							"linkUrl")))
					{

					}
					else if (UrlSchemeRouter.openHttpLink(FullScreenImageActivity.this, getIntent()
							                                                                    .getStringExtra(
									                                                                    "linkUrl")))
					{

					}
					return true;
				}

				// Returns false so double taps are not consumed by this listener.
				@Override public boolean onDoubleTap(MotionEvent e)
				{
					logEvent("onDoubleTap");
					return false;
				}

				@Override public boolean onDoubleTapEvent(MotionEvent e)
				{
					logEvent("onDoubleTapEvent");
					return false;
				}
			});

			// Only the last three characters are compared, case-sensitively, so an address ending
			// in "gif" goes to Glide with a placeholder and anything else, including "GIF", goes
			// through NetworkHelper.
			if (getIntent().getStringExtra("imageUrl").substring(
					getIntent().getStringExtra("imageUrl").length() - 3).equals("gif"))
			{
				Glide.with(this).load(getIntent().getStringExtra("imageUrl"))
				                   .placeholder(R.drawable.placeholder_isim_large)
				                   .into(imageView);
			}
			else
			{
				NetworkHelper.loadImage(this, getIntent().getStringExtra("imageUrl"), imageView);
			}
		}
	}

	/**
	 * Left empty so the back key does nothing; the close view is the exit wired here.
	 */
	@Override public void onBackPressed()
	{

	}

	/**
	 * Finishes and fades this screen out, matching the fade-in used to open it.
	 */
	private void navigateBack()
	{
		finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override public String getText()
	{
		return null;
	}
}
