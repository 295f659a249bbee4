/*
 * Shows a full-screen image advertisement that callers open through start or startForResult, which
 * pack the ad and its analytics strings into the intent. onCreate reads those extras, binds the
 * views, sends a View analytics event and loads the image. GIFs load through Glide and other
 * images through NetworkHelper, and the spinner is hidden once loading ends. A single tap sends a
 * Click event and hands the ad link to UrlSchemeRouter. The close button runs a countdown only for
 * ads with positive credit, and onResume restarts it. The share icon opens a panel with Facebook
 * and Weibo buttons, and onActivityResult forwards results to both helpers.
 */
package com.talvaro.main.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.R;
import com.talvaro.api.model.Advertisement;
import com.talvaro.helper.ActivityHolder;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.AppPreferences;
import com.talvaro.helper.DeviceInfoProvider;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.RegionStore;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.TouchImageView;
import com.talvaro.helper.UrlSchemeRouter;
import com.talvaro.helper.UserSession;
import com.talvaro.helper.WeiboShare;
import com.talvaro.ui.advertisement.AdCloseView;
import com.bumptech.glide.Glide;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.squareup.picasso.Callback;

public class SplashADImageActivity extends com.talvaro.CustomActionBarActivity implements TextSupplier
{
	private TouchImageView image;
	private AdCloseView closeButton;
	private Advertisement advertisement;
	private SimpleFacebook facebook;
	private RelativeLayout shareLayout;
	private TextView shareIcon;
	private LinearLayout facebookButton;
	private LinearLayout weiboButton;
	private WeiboShare weiboShare;
	private ImageView sponsorIcon;
	private ProgressBar loading;
	/**
	 * Delay before the close button appears, in milliseconds; 5000 unless onCreate overrides it
	 * from the "ad_count_sec" configuration for credited ads.
	 */
	private int adCountMillis = 5000;

	private String categoryLog;
	private String labelLog;
	private String valueLog;
	private String screenName;
	private String screenContentLog;

	/**
	 * The extra keys must match the ones onCreate reads. The ad goes in as a Serializable extra,
	 * matching the getSerializableExtra cast on the receiving side, and the fade-in replaces the
	 * default enter animation.
	 */
	public static void start(Activity act, Advertisement advertisement, String categoryLog, String labelLog, String valueLog, String screenNameLog, String screenContentLog) {
		Intent i = new Intent(act, SplashADImageActivity.class);
		i.putExtra("advertisement", advertisement);
		i.putExtra("categoryLog", categoryLog);
		i.putExtra("labelLog", labelLog);
		i.putExtra("valueLog", valueLog);
		i.putExtra("screenNameLog", screenNameLog);
		i.putExtra("screenContentLog", screenContentLog);
		act.startActivity(i);
		act.overridePendingTransition(android.R.anim.fade_in, 0);
	}

	/**
	 * Same extras as start, but launched with requestCode so the caller's onActivityResult runs
	 * when this activity finishes.
	 */
	public static void startForResult(Activity act, Advertisement advertisement, String categoryLog, String labelLog, String valueLog, int requestCode, String screenNameLog, String screenContentLog) {
		Intent i = new Intent(act, SplashADImageActivity.class);
		i.putExtra("advertisement", advertisement);
		i.putExtra("categoryLog", categoryLog);
		i.putExtra("labelLog", labelLog);
		i.putExtra("valueLog", valueLog);
		i.putExtra("screenNameLog", screenNameLog);
		i.putExtra("screenContentLog", screenContentLog);
		act.startActivityForResult(i, requestCode);
		act.overridePendingTransition(android.R.anim.fade_in, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    // When isMemoryPreserved reports false the app is restarted and onCreate returns before
    // setContentView, so none of the setup below runs.
    if (!isMemoryPreserved()) {
      restartApplication();
      return;
    }

		setContentView(R.layout.ad_splash_image_activity);
    // The advertisement extra is required: its fields are dereferenced right away, so an intent
    // built without start or startForResult fails here.
    advertisement = (Advertisement) getIntent().getSerializableExtra("advertisement");
    logEvent("image: " + advertisement.image);
    logEvent("link: " + advertisement.link);

		categoryLog = getIntent().getStringExtra("categoryLog");
		labelLog = getIntent().getStringExtra("labelLog");
		valueLog = getIntent().getStringExtra("valueLog");
		screenName = getIntent().getStringExtra("screenNameLog");
		screenContentLog = getIntent().getStringExtra("screenContentLog");

    image = (TouchImageView) findViewById(R.id.ad_splash_image_image);
		closeButton = (AdCloseView) findViewById(R.id.ad_splash_image_close);
    shareLayout = (RelativeLayout) findViewById(R.id.ad_splash_image_share_layout);
		shareIcon = (TextView) findViewById(R.id.ad_splash_image_share_icon);
		facebookButton = (LinearLayout) findViewById(R.id.ad_splash_image_facebook_btn);
    weiboButton = (LinearLayout) findViewById(R.id.ad_splash_image_weibo_btn);
		loading = (ProgressBar) findViewById(R.id.ad_splash_image_loading);
    sponsorIcon = (ImageView) findViewById(R.id.ad_splash_image_sponsor_icon);


    weiboShare = new WeiboShare(this);

    // Only single taps act; the double-tap callbacks just log and return false, leaving those
    // events unconsumed.
    image.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
				logEvent("onSingleTapConfirmed");
				// Records the Click with the ad id, name and valueLog first. Then
				// UrlSchemeRouter.routeUrl is tried, and openHttpLink runs only when routeUrl
				// returns false, because || short-circuits.
				AnalyticsTracker.getInstance(SplashADImageActivity.this).newEvent()
						.setAction("Click").setCategory("Advertisement").setLabel(labelLog).setRegion(getRegionStore().getRegionCode())
						.setLanguage(getLanguage()).setUser(
								getUserProfile())
						.setAppState(getAppState().getDataPlan())
						.setAdId(advertisement.adid+"").setValue(valueLog).setAdName(advertisement.name)
						.send();
				// the outcome of both checks is not acted on
				if (UrlSchemeRouter.routeUrl(SplashADImageActivity.this, advertisement.link)
						|| !UrlSchemeRouter.openHttpLink(SplashADImageActivity.this, advertisement.link)) {
				}
				return true;
			}

      @Override
      public boolean onDoubleTap(MotionEvent motionEvent) {
        logEvent("onDoubleTap");
        return false;
      }

      @Override
      public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        logEvent("onDoubleTapEvent");
        return false;
      }
    });


    shareIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showShareOptions();
      }
    });

		// Used by both branches below; onClose logs a btn_close_ad click and leaves through
		// navigateBack.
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
				navigateBack();
			}
		};

		// Only ads with credit above zero get a countdown; the others set up the button with 0 ms.
		// Example: ad_count_sec "8" gives 8 * 1000 = 8000 ms. A non-numeric value makes parseInt
		// throw NumberFormatException.
		if(advertisement.credit>0) {
			if(getConfiguration("ad_count_sec")!=null&&getConfiguration("ad_count_sec").length()>0) {
				adCountMillis = Integer.parseInt(getConfiguration("ad_count_sec"))*1000;
			}
			closeButton.setup(adCountMillis, false, closeButtonListener);
			closeButton.reset();
			closeButton.startCountdown();
		} else {
			closeButton.setup(0,false,closeButtonListener);
		}

		// One View event per onCreate, sent before the image starts loading.
		AnalyticsTracker.getInstance(this).newEvent()
				.setAction("View").setCategory("Advertisement").setLabel(labelLog).setRegion(getRegionStore().getRegionCode())
				.setLanguage(getLanguage()).setUser(
						getUserProfile())
				.setAppState(getAppState().getDataPlan())
				.setAdId(advertisement.adid+"").setValue(valueLog).setAdName(advertisement.name)
				.send();

		// GIFs go through Glide, so the spinner is hidden at once. The check is
		// case-sensitive and needs an image URL of at least three characters, or substring throws.
		if(advertisement.image.substring(advertisement.image.length()-3).equals("gif")){
			loading.setVisibility(View.GONE);
			Glide.with(this).load(advertisement.image).placeholder(R.drawable.placeholder_isim_large).into(image);
		} else {
			// Both callbacks hide the spinner, so a failed load leaves the placeholder drawable on
			// screen without a spinning bar.
			NetworkHelper.loadImageWithCallback(this, advertisement.image, image, R.drawable.placeholder_isim_large,
					new Callback() {
						@Override
						public void onSuccess() {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							loading.setVisibility(View.GONE);
						}
					});
		}

  }

	/**
	 * The fade-out exit pairs with the fade-in that start and startForResult apply on entry.
	 */
	private void navigateBack() {
		finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		// Back only closes the share panel when it is open. Otherwise nothing happens and super is
		// not called, so the close button is the way out of this screen.
		if(shareLayout.getVisibility() == View.VISIBLE){
			AnalyticsTracker.getInstance(getBaseContext()).newEvent()
					.setAction("Click").setCategory("System").setLabel("btn_back")
					.setLanguage(getLanguage()).setRegion(
					getRegionStore().getRegionCode())
					.setUser(getUserProfile()).setAppState(getAppState().getDataPlan())
					.send();
			shareLayout.setVisibility(View.INVISIBLE);
			return;
		}
	}

  /**
   * Each call sets the listeners again; tapping the panel itself hides it. The facebook field is
   * assigned in onResume, so publishing relies on onResume having run.
   */
  private void showShareOptions() {
    shareLayout.setVisibility(View.VISIBLE);
    shareLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        shareLayout.setVisibility(View.INVISIBLE);
      }
    });
    facebookButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AnalyticsTracker.getInstance(SplashADImageActivity.this).newEvent().setAction("Click")
            .setCategory("App Content").setLabel("btn_share_fb").setRegion(getRegionStore().getRegionCode())
            .setUser(getUserProfile()).setAppState(getAppState().getDataPlan()).setLanguage(getLanguage()).send();

        // make post
        Feed.Builder feedBuilder = new Feed.Builder()
            .setCaption(advertisement.name)
            .setName(advertisement.name)
            .setDescription(advertisement.name)
						.setPicture(advertisement.image) // To appear in thumbnail
						.setLink(advertisement.image); // Real image

        facebook.publish(feedBuilder.build(), true, new OnPublishListener() {
          @Override
          public void onComplete(String response) {
            super.onComplete(response);
          }

          @Override
          public void onFail(String reason) {
            logEvent(reason);
            // A reason containing "cancel" in any letter case counts as the user cancelling and is
            // only logged; any other reason also shows the error toast.
            if (!reason.toLowerCase().contains("cancel")) {
              Toast.makeText(SplashADImageActivity.this, getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
            }
          }

          @Override
          public void onException(Throwable throwable) {
            Toast.makeText(SplashADImageActivity.this, getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
          }
        });

      }

    });
    weiboButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
				AnalyticsTracker.getInstance(SplashADImageActivity.this).newEvent().setAction("Click")
						.setCategory("App Content").setLabel("btn_share_wb").setRegion(getRegionStore().getRegionCode())
						.setUser(getUserProfile()).setAppState(getAppState().getDataPlan())
						.setLanguage(getLanguage()).send();
        // Shares the ad name together with the image URL; only a failure is reported to the user,
        // while success and cancel stay silent.
        weiboShare.shareText(advertisement.name, advertisement.image, new WeiboShare.ShareCallback() {
          @Override
          public void onSuccess() {

          }

          @Override
          public void onFailure() {
            Toast.makeText(SplashADImageActivity.this, getString(R.string.error_weibo), Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onCancel() {

          };
        });
      }
    });
  }

	@Override
	public void onResume() {
		// The countdown restarts on each resume of a credited ad, but only when ActivityHolder
		// reports this as the current activity and the share panel is closed.
		if(advertisement.credit>0&&ActivityHolder.isCurrentActivity(this)&&shareLayout.getVisibility()!=View.VISIBLE) {
			closeButton.reset();
			closeButton.startCountdown();
		}
		super.onResume();
    // Fetched after super.onResume on every resume; both facebook.publish and onActivityResult use
    // this instance.
    facebook = SimpleFacebook.getInstance(this);
	}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results go to both share helpers so that Facebook and Weibo flows started from the share
    // panel can complete.
    facebook.onActivityResult(requestCode, resultCode, data);
    weiboShare.onActivityResult(requestCode, resultCode, data);
  }

	@Override
	public String getText() {
		return null;
	}
}
