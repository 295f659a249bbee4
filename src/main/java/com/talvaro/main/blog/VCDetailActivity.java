/*
 * Shows one virtual character received as serialized intent extras: its HTML description in a
 * WebView, optional link buttons, and an endlessly looping strip of blogger icons. The strip
 * reports Integer.MAX_VALUE items and maps every position back onto the blogger list with a
 * modulo, starting near the middle. A CountDownTimer nudges the strip every 50 ms unless the
 * scroll-state listener has cleared autoScrolling during a touch or fling. onDestroy cancels that
 * timer. Tapping a blogger opens BloggerBlogListActivity for that blogger and character.
 */
package com.talvaro.main.blog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.BloggerInfo;
import com.talvaro.api.model.VirtualCharacter;
import com.talvaro.theme.ThemeDrawableSet;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.DimenUtil;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.ui.datausage.HorizontalListView;

import java.util.List;

public class VCDetailActivity extends CustomActionBarActivity implements TextSupplier {

	private ImageView backgroundImage;
	private ImageView facebookButton;
	private ImageView instagramButton;
	private FrameLayout webViewWrapper;
	private WebView webView;

	private VirtualCharacter virtualCharacter;

	private HorizontalListView bloggerSlider;

	private ThemeDrawableSet vcResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!isMemoryPreserved()) {
			restartApplication();
		} else {

			setContentView(R.layout.vc_detail_activity);

			webViewWrapper = (FrameLayout) findViewById(R.id.vc_info_webview_wrapper);
			webView = (WebView) findViewById(R.id.vc_info_webview);
			facebookButton = (ImageView) findViewById(R.id.vc_info_facebook);
			instagramButton = (ImageView) findViewById(R.id.vc_info_instagram);
			backgroundImage = (ImageView) findViewById(R.id.vc_background);
			bloggerSlider = (HorizontalListView) findViewById(R.id.vc_blogger_slider);

			// Runs on every layout pass and recomputes the padding from the wrapper's current
			// size. For example, width 978 and height 1088 give 144 px on the left, top and right
			// and 254 px at the bottom.
			webViewWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					int d1 = webViewWrapper.getWidth();
					int d2 = webViewWrapper.getHeight();

					int pD1 = 72 * d1 / 489;
					int pD2 = 127 * d2 / 544;

					webViewWrapper.setPadding(pD1, pD1, pD1, pD2);
					webViewWrapper.invalidate();
				}
			});

			// Both extras must be present, since the code below reads fields of both objects.
			virtualCharacter = (VirtualCharacter) getIntent().getSerializableExtra("vcInfo");
			vcResource = (ThemeDrawableSet) getIntent().getSerializableExtra("vcResource");

			BloggerSliderAdapter bloggerSliderAdapter = new BloggerSliderAdapter(this, virtualCharacter.bloggerInfoDTO);
			bloggerSlider.setAdapter(bloggerSliderAdapter);
			// getCenteredPosition divides by the blogger count, so it is only called when the list
			// is non-empty, that is, when getCount is above zero.
			if (bloggerSliderAdapter.getCount() > 0) {
				bloggerSlider.setSelection(bloggerSliderAdapter.getCenteredPosition());
			}
			bloggerSlider.setOnItemClickListener(bloggerSliderAdapter);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.setWebViewClient(new WebViewClient() {

				// The page stays hidden while loading and becomes visible only once it has
				// finished.
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {

					webView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {

					webView.setVisibility(View.VISIBLE);
				}

			});

			webView.setWebChromeClient(new WebChromeClient());

			// With a null base URL, the description string itself is rendered as inline HTML.
			webView.loadDataWithBaseURL(null, virtualCharacter.description, "text/html", "UTF-8", null);

			backgroundImage.setImageResource(vcResource.pageBGRes);

			facebookButton.setBackgroundResource(vcResource.buttonBGRes);
			instagramButton.setBackgroundResource(vcResource.buttonBGRes);

			// Each link button appears only when its link is non-empty; a tap logs the click and
			// opens the link through an ACTION_VIEW intent.
			if (virtualCharacter.shareLink1 != null && virtualCharacter.shareLink1.length() > 0) {
				facebookButton.setVisibility(View.VISIBLE);
				facebookButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AnalyticsTracker.getInstance(VCDetailActivity.this).newEvent().setAction("Click").setCategory("App Content").setLabel("btn_facebook")
								.setDeviceId(getRegionStore().getRegionCode()).setTrackingInfo(getAppState().getDataPlan()).setUserProfile(getUserProfile())
								.setLanguage(getLanguage()).send();

						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(virtualCharacter.shareLink1));
						startActivity(browserIntent);
					}
				});
			} else {
				facebookButton.setVisibility(View.GONE);
			}

			if (virtualCharacter.shareLink2 != null && virtualCharacter.shareLink2.length() > 0) {
				instagramButton.setVisibility(View.VISIBLE);
				instagramButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AnalyticsTracker.getInstance(VCDetailActivity.this).newEvent().setAction("Click").setCategory("App Content").setLabel("btn_instagram")
								.setDeviceId(getRegionStore().getRegionCode()).setTrackingInfo(getAppState().getDataPlan()).setUserProfile(getUserProfile())
								.setLanguage(getLanguage()).send();
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(virtualCharacter.shareLink2));
						startActivity(browserIntent);
					}
				});
			} else {
				instagramButton.setVisibility(View.GONE);
			}

			bloggerSlider.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {

				@Override
				public void onScrollStateChanged(ScrollState scrollState) {

					// Touch scrolling or flinging pauses auto-scroll; any other state, including
					// idle, resumes it.
					if (scrollState == ScrollState.SCROLL_STATE_FLING || scrollState == ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
						autoScrolling = false;
					} else {
						autoScrolling = true;
					}
				}
			});

			autoScrolling = true;
			// The step is 1 dp converted to pixels, so at one step per 50 ms the strip moves about
			// 20 dp per second on any screen density.
			final int velocity = DimenUtil.dpToPx(1, this);

			// moves the slider a little every 50 ms while the user isn't scrolling it
			autoScrollTimer = new CountDownTimer(Long.MAX_VALUE, 50) {

				@Override
				public void onTick(long millisUntilFinished) {

					if (autoScrolling) {
						// Adds the step to the strip's current offset, so after the user stops
						// scrolling, movement continues from wherever the strip was left.
						bloggerSlider.scrollTo(bloggerSlider.getCurrentX() + velocity);
					}
				}

				@Override
				public void onFinish() {

				}
			}.start();

		}
	}

	/**
	 * Set by the scroll-state listener and read on each tick of the auto-scroll timer.
	 */
	private boolean autoScrolling;

	/**
	 * Held so onDestroy can cancel it; its Long.MAX_VALUE countdown would otherwise keep ticking
	 * after the screen closes.
	 */
	private CountDownTimer autoScrollTimer;

	@Override
	public void onResume() {

		AnalyticsTracker.getInstance(VCDetailActivity.this).newScreen(this).setScreenName("VC Info")
				.setContentId(virtualCharacter.virtualCharacterMasterId + "").send();
		super.onResume();
	}

	public class BloggerSliderAdapter extends ArrayAdapter<BloggerInfo> implements AdapterView.OnItemClickListener {

		List<BloggerInfo> bloggers;
		LayoutInflater inflater;

		public BloggerSliderAdapter(Context context, List<BloggerInfo> objects) {

			super(context, R.layout.vc_detail_blogger_item, objects);
			inflater = LayoutInflater.from(context);
			this.bloggers = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vc_detail_blogger_item, parent, false);
			}

			ImageView bloggerImage = (ImageView) convertView.findViewById(R.id.vc_blogger_icon);
			// Positions wrap with a modulo, so with 3 bloggers, position 7 shows blogger 1.
			BloggerInfo bloggerInfo = bloggers.get(position % bloggers.size());

			bloggerImage.setBackgroundResource(vcResource.buttonBGRes);

			NetworkHelper.loadImageWithPlaceholder(VCDetailActivity.this, bloggerInfo.bloggerIcon, bloggerImage,
					R.drawable.placeholder_isim_circular);

			return convertView;
		}

		// the list repeats endlessly, so it reports a near-infinite size
		@Override
		public int getCount() {

			return bloggers.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		public int getCenteredPosition() {

			// Rounds the midpoint down to a multiple of the blogger count, so the strip starts on
			// blogger 0 with room to scroll both ways. With 2 bloggers, 1073741823 becomes
			// 1073741822.
			return Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % bloggers.size();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The click position is wrapped the same way as in getView, so the tapped icon and the
			// opened blogger always match.
			BloggerInfo bloggerInfo = bloggers.get(position % bloggers.size());
			AnalyticsTracker.getInstance(VCDetailActivity.this).newEvent().setAction("Click").setCategory("App Content").setLabel("listitem_blogger")
					.setDeviceId(getRegionStore().getRegionCode()).setTrackingInfo(getAppState().getDataPlan()).setUserProfile(getUserProfile())
					.setLanguage(getLanguage()).setContentId(bloggerInfo.bloggerID + "").send();
			Intent intent = new Intent(VCDetailActivity.this, BloggerBlogListActivity.class);
			intent.putExtra("bloggerId", bloggerInfo.bloggerID);
			// The character id travels along with the blogger id, so the next screen knows both.
			intent.putExtra("virtualCharacterID", virtualCharacter.virtualCharacterMasterId);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public void onDestroy() {

		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public String getText() {

		// Converts the character's numeric master id to a string.
		return virtualCharacter.virtualCharacterMasterId + "";
	}
}
