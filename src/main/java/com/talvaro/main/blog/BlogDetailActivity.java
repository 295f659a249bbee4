/*
 * Shows one blog post whose id arrives in the launching intent, fetching it from the API and
 * rendering its HTML in a WebView under an overlay action bar that hides once the page scrolls
 * past the bar's height. onCreate wires the views and click handlers, then loadBlogDetail fetches
 * the post; its success callback picks a character theme, then calls showActionButtons and
 * bindBlogDetail, which fill the views and attach the share handlers. The blogDetail field is
 * shared state: it is null until that fetch succeeds, so handlers that read it check it first or
 * are attached only after binding. Favourite toggling, phone dialing, blogger navigation and
 * Facebook or Weibo sharing each send an analytics click event.
 */
package com.talvaro.main.blog;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.BlogPost;
import com.talvaro.api.model.VirtualCharacter;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.BlogPostResponse;
import com.talvaro.theme.ThemeDrawableSet;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.DateConverter;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.NetworkHelper.ResponseCallback;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.UrlSchemeRouter;
import com.talvaro.helper.VirtualCharacterStyles;
import com.talvaro.helper.WeiboShare;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;

public class BlogDetailActivity extends CustomActionBarActivity implements ObservableScrollViewCallbacks, TextSupplier{
	
	/**
	 * The fetched post; stays null until loadBlogDetail succeeds, and stays null forever if it
	 * fails.
	 */
	private BlogPost blogDetail;
	/**
	 * Post id read from the intent extra "blogPostId", or -1 when the extra is absent; used for
	 * the favourite calls, the Weibo link and analytics.
	 */
	private int blogPostId;
	/**
	 * Style set and character chosen together in the fetch callback by the same list index;
	 * bindBlogDetail reads both, so it must not run before they are set.
	 */
	private ThemeDrawableSet postTheme;
	private VirtualCharacter bloggerCharacter;
	ObservableScrollView scrollView;
	RelativeLayout infoLayout;
	LinearLayout blogLayout;
	TextView titleView;
	TextView timeView;
	LinearLayout bloggerLayout;
	ImageView bloggerImageBg;
	ImageView bloggerImage;
	TextView bloggerNameView;
	WebView webView;
	ImageView shareView;
	ImageView favView;
	ImageView phoneView;
	TextView shareFbView;
	TextView weiboShareView;
	SimpleFacebook facebook;
	private WeiboShare weiboShare;
	
	
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set; the overlay lets the
        // scroll content sit under the action bar, which onScrollChanged then hides and shows.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // When this check fails the application is restarted and none of the views or fields below
        // are set, so later lifecycle methods may see null views.
        if (!isMemoryPreserved()) {
			restartApplication();
		}
		else {
			setContentView(R.layout.blog_detail_activity);
			blogPostId = getIntent().getIntExtra("blogPostId", -1);
			
			scrollView = (ObservableScrollView)findViewById(R.id.blog_detail_scrollview);
			infoLayout = (RelativeLayout)findViewById(R.id.blog_detail_info_layout);
			blogLayout = (LinearLayout)findViewById(R.id.blog_detail_blog_layout);
			titleView = (TextView)findViewById(R.id.blog_detail_blog_title);
			timeView = (TextView)findViewById(R.id.blog_detail_blog_time);
			bloggerLayout = (LinearLayout)findViewById(R.id.blog_detail_blog_blogger_layout);
			bloggerImageBg = (ImageView)findViewById(R.id.blog_detail_blog_blogger_imagebg);
			bloggerImage = (ImageView)findViewById(R.id.blog_detail_blog_blogger_image);
			bloggerNameView = (TextView)findViewById(R.id.blog_detail_blog_blogger_name);
			webView = (WebView)findViewById(R.id.blog_detail_webView);
			shareView = (ImageView)findViewById(R.id.blog_detail_share);
			favView = (ImageView)findViewById(R.id.blog_detail_fav);
			phoneView = (ImageView)findViewById(R.id.blog_detail_phone);
			shareFbView = (TextView)findViewById(R.id.blog_detail_share_fb);
			weiboShareView = (TextView)findViewById(R.id.blog_detail_share_weibo);
			
			// Scroll callbacks go to this activity's onScrollChanged, which drives the action bar
			// visibility.
			scrollView.setScrollViewCallbacks(this);
			
			shareView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The selected state of the share icon tracks whether the two share targets
					// are shown, so each click flips between sliding them in and sliding them out
					// over 200 ms.
					shareView.setSelected(!shareView.isSelected());
					if (shareView.isSelected()) {
						animateView(shareFbView, Techniques.SlideInUp, 0, 200, true);
						animateView(weiboShareView, Techniques.SlideInUp, 0, 200, true);
					}
					else {
						animateView(shareFbView, Techniques.SlideOutDown, 0, 200, false);
						animateView(weiboShareView, Techniques.SlideOutDown, 0, 200, false);
					}
					
				}
			});
			
			phoneView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The phone icon is hidden by showActionButtons when the post has no number,
					// but this check also guards clicks before the post has loaded.
					if (blogDetail != null && blogDetail.phoneNumber != null && blogDetail.phoneNumber.length() > 0) {
						AnalyticsTracker.getInstance(BlogDetailActivity.this).newEvent()
						.setEventType("Click")
						.setCategory("App Content")
						.setLabel("btn_phone")
						.setDeviceId(BlogDetailActivity.this.getRegionStore().getRegionCode())
						.setUserProfile(BlogDetailActivity.this.getUserProfile())
						.setSessionInfo(BlogDetailActivity.this.getAppState().getDataPlan())
						.setLanguage(getLanguage()).send();
						
						String uri = "tel:" + blogDetail.phoneNumber;
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// has to place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
						BlogDetailActivity.this.startActivity(intent);
					}
				}
				
			});
			favView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The icon's selected state mirrors whether the post is favourited, so a
					// selected icon means remove and an unselected one means add; the value sent
					// to analytics is the state being requested.
					if (isLoggedIn()) {
						if (favView.isSelected())
						{
							AnalyticsTracker.getInstance(BlogDetailActivity.this).newEvent()
							.setEventType("Click")
							.setCategory("App Content")
							.setLabel("btn_favorite")
							.setDeviceId(BlogDetailActivity.this.getRegionStore().getRegionCode())
							.setUserProfile(BlogDetailActivity.this.getUserProfile())
							.setSessionInfo(BlogDetailActivity.this.getAppState().getDataPlan())
							.setLanguage(getLanguage()).setValue("false").send();
							
							removeFavourite();
							
						}
						else
						{
							AnalyticsTracker.getInstance(BlogDetailActivity.this).newEvent()
							.setEventType("Click")
							.setCategory("App Content")
							.setLabel("btn_favorite")
							.setDeviceId(BlogDetailActivity.this.getRegionStore().getRegionCode())
							.setUserProfile(BlogDetailActivity.this.getUserProfile())
							.setSessionInfo(BlogDetailActivity.this.getAppState().getDataPlan())
							.setLanguage(getLanguage()).setValue("true").send();
							
							addFavourite();
						}
					}
				}
				
			});
			bloggerLayout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if (blogDetail != null) {
						
						AnalyticsTracker.getInstance(BlogDetailActivity.this).newEvent()
						.setEventType("Click")
						.setCategory("App Content")
						.setLabel("btn_bloggerinfo")
						.setDeviceId(BlogDetailActivity.this.getRegionStore().getRegionCode())
						.setUserProfile(BlogDetailActivity.this.getUserProfile())
						.setSessionInfo(BlogDetailActivity.this.getAppState().getDataPlan())
						.setLanguage(getLanguage()).setValue(blogDetail.bloggerId + "").send();
						
						// Passes the blogger's id, name, icon, the post title and the character id
						// to the blogger's post list.
						Intent intent = new Intent(BlogDetailActivity.this, BloggerBlogListActivity.class);
						intent.putExtra("bloggerId", blogDetail.bloggerId);
						intent.putExtra("bloggerName", blogDetail.bloggerName);
						intent.putExtra("bloggerIcon", blogDetail.bloggerIcon);
						intent.putExtra("title", blogDetail.title);
						intent.putExtra("virtualCharacterID", blogDetail.virtualCharacterID);
						BlogDetailActivity.this.startActivity(intent);
						
					}
				}
				
			});
			bloggerNameView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Tapping the name reuses the blogger layout's handler so both targets behave
					// the same.
					bloggerLayout.performClick();					
				}
				
			});
			// Created before the fetch so onActivityResult can forward Weibo results on the main
			// path.
			weiboShare = new WeiboShare(this);
			loadBlogDetail();
			setActionBarVisible(true);
		}
    }
    
    // Height of the theme's action bar in pixels, or 0 if the theme does not define it.
    public int getActionBarHeight() {
        // Resolves actionBarSize from the current theme; for example 56dp on a density 3.0 screen
        // gives 168 pixels.
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return 0;
    }
    
    public void setActionBarVisible(boolean visible) {
        ActionBar actionBar = getActionBar();
        if (visible) {
            // Checking isShowing first avoids calling show or hide again on every scroll event.
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        } else {
            if (actionBar.isShowing()) {
                actionBar.hide();
            }
        }
    }
    
    @Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Hides the bar once the content has scrolled at least one bar height; with a 168 px bar,
        // scrollY 200 hides it and scrollY 100 shows it again.
        if (scrollY >= getActionBarHeight()) {
            setActionBarVisible(false);
        } else {
        	setActionBarVisible(true);
        }
		
	}

	@Override
	public void onDownMotionEvent() {
		
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}
	
	public void loadBlogDetail() {
		// Sent as the user id when nobody is logged in; otherwise the profile's mid is parsed as
		// an integer, which throws if mid is not numeric.
		int uid = -9999;
		if (isLoggedIn()) {
			uid = Integer.parseInt(getUserProfile().mid);
		}
		
	    ApiClient.getBlogPost(this, getLanguage(), String.valueOf(blogPostId), String.valueOf(uid), new ResponseCallback() {
			
			@Override
			public void onSuccess(BaseResponse response, String message) {
				BlogDetailActivity.this.dismissProgress();
				BlogPostResponse blogPostResponse = (BlogPostResponse)response;
				blogDetail = blogPostResponse.result;
				
				// If the app has no character list, nothing is bound and the action buttons stay
				// hidden even though the post was fetched.
				List<VirtualCharacter> characters = getAppState().getVirtualCharacters();
				if (characters != null)
				{
					int isim = 0;
					// Keeps the index of the last character whose master id matches the post; when
					// none matches, index 0 is used.
					for(int i = 0; i < characters.size(); i++)
					{
						if (blogDetail.virtualCharacterID == (characters.get(i).virtualCharacterMasterId)) {
							isim = i;
						}
					}
					
					// The same index selects both the style set and the character, so the styles
					// list is expected to line up with the character list.
					postTheme = (ThemeDrawableSet) VirtualCharacterStyles.getStyles(BlogDetailActivity.this).get(isim);
					bloggerCharacter = characters.get(isim);
					
					if (bloggerCharacter.name != null && bloggerCharacter.name.length() > 0)
						BlogDetailActivity.this.setActionBarTitle(bloggerCharacter.name);
					
					showActionButtons();
					bindBlogDetail();
				}
			}
			
			@Override
			public void onError(String message, int statusCode) {
				BlogDetailActivity.this.dismissProgress();
			}
			
			@Override
			public void onStart() {
				BlogDetailActivity.this.showProgress();
			}
		});
	}
	
	/**
	 * Reveals the buttons one after another by delaying each by another 200 ms (300, 500, 700);
	 * favourite needs a positive post id and a logged-in user, phone needs a non-empty number.
	 */
	private void showActionButtons() {
		if (blogDetail != null) {
			animateView(shareView, Techniques.SlideInUp, 300, 500, true);
			if (blogDetail.blogPostId > 0 && isLoggedIn()) {
				animateView(favView, Techniques.SlideInUp, 500, 500, true);
			} else {
				favView.setVisibility(View.GONE);
			}
			if (blogDetail.phoneNumber != null && blogDetail.phoneNumber.length() > 0) {
				animateView(phoneView, Techniques.SlideInUp, 700, 500, true);
			}
			else
			{
				phoneView.setVisibility(View.GONE);
			}
		}
	}
	
	private void bindBlogDetail() {
		if (blogDetail != null) {
			// load fav icon
			if (!blogDetail.favourited) {
				favView.setSelected(false);
			} else {
				favView.setSelected(true);
			}
			
			titleView.setText(blogDetail.title);
			if (bloggerCharacter.backgroundColor != null) {
				// The colour string's characters 1 to 6 are kept and prefixed with full alpha, so
				// "#12AB34" becomes "#FF12AB34"; a string shorter than seven characters would make
				// substring throw.
				blogLayout.setBackgroundColor(Color.parseColor("#FF" + bloggerCharacter.backgroundColor.substring(1, 7)));
			} else {
				blogLayout.setBackgroundColor(getResources().getColor(postTheme.postBGColorRes));
			}
			bloggerImageBg.setImageResource(postTheme.postBubbleRes);
			bloggerNameView.setText(blogDetail.bloggerName);
			// Converts the ISO publish timestamp to a date-only string for display.
			timeView.setText(DateConverter.convertDateFormat(blogDetail.publishAt, DateConverter.isoDateTimeFormat, DateConverter.dateOnlyFormat));
			NetworkHelper.loadImageWithPlaceholder(this, blogDetail.bloggerIcon, bloggerImage, R.drawable.placeholder_isim_medium);
			
			// JavaScript and the wide viewport let the post's HTML run its scripts and lay out at
			// page width.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					logEvent("shouldOverrideUrlLoading: " + url);
					
					boolean returnValue = false;
					// Web links open outside the app via ACTION_VIEW, and returning true stops the
					// WebView from loading them itself; any other scheme goes to UrlSchemeRouter,
					// whose result decides whether the WebView still loads it.
					if (url.startsWith("http://") || url.startsWith("https://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						returnValue = true;
					} else {
						returnValue = UrlSchemeRouter.routeUrl(BlogDetailActivity.this, url);
					}
				    return returnValue;
				}
			});
			// The HTML is passed as plain UTF-8 text, so it is not treated as URL-encoded.
			webView.loadDataWithBaseURL(null, blogDetail.html, "text/html", "UTF-8", null);
			
			// Attached only after the post is bound, so blogDetail is non-null inside; it relies
			// on facebook having been set in onResume.
			shareFbView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AnalyticsTracker.getInstance(BlogDetailActivity.this).newEvent()
					.setEventType("Click")
					.setCategory("App Content")
					.setLabel("btn_share_fb")
					.setDeviceId(BlogDetailActivity.this.getRegionStore().getRegionCode())
					.setUserProfile(BlogDetailActivity.this.getUserProfile())
					.setSessionInfo(BlogDetailActivity.this.getAppState().getDataPlan())
					.setLanguage(getLanguage()).send();
					
					logEvent("share facebook: "+blogDetail.title+"---http://www.share-host.example/app/mobile/socialNetworkShareCallBack.html" + "?" + "infoID=" + blogDetail.blogPostId + "&infoType=1");
					// The caption and name are both the post title, and the link points to the
					// share callback page with the post id and infoType=1.
					Feed.Builder builder = new Feed.Builder()
					.setCaption(blogDetail.title)
					.setName(blogDetail.title)
					.setLink("http://www.share-host.example/app/mobile/socialNetworkShareCallBack.html" + "?" + "infoID=" + blogDetail.blogPostId + "&infoType=1");
					
					facebook.publish(builder.build(), true, new OnPublishListener(){

						@Override
						public void onComplete(String response) {
							completeWithMessage(response);
						}
						public void completeWithMessage(final String response) {
							super.onComplete(response);
						}

						@Override
						public void onFail(String reason) {
							logEvent(reason);
							// A failure whose reason contains "cancel" in any case is treated as
							// the user backing out, so no error toast is shown.
							if (!reason.toLowerCase().contains("cancel")) {
								Toast.makeText(BlogDetailActivity.this, BlogDetailActivity.this.getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onException(Throwable throwable) {
							Toast.makeText(BlogDetailActivity.this, BlogDetailActivity.this.getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
						}
						
					});

				}
			});
			
			weiboShareView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds the same callback link as the Facebook share, but from the intent's
					// post id rather than the fetched post's id.
					String targetUrl = "http://www.share-host.example/app/mobile/socialNetworkShareCallBack.html" + "?" + "infoID=" + blogPostId + "&infoType=1";
					weiboShare.shareWebpage(blogDetail.title, targetUrl, new WeiboShare.ShareCallback(){

						@Override
						public void onSuccess() {
							
						}

						@Override
						public void onFailure() {
							Toast.makeText(BlogDetailActivity.this, BlogDetailActivity.this.getString(R.string.error_weibo), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel() {
							
						}
						
					});
					
					// The analytics event is sent right after the share is started, before any
					// Weibo callback reports its outcome.
					AnalyticsTracker.getInstance(BlogDetailActivity.this).newEvent()
					.setEventType("Click")
					.setCategory("App Content")
					.setLabel("btn_share_wb")
					.setDeviceId(BlogDetailActivity.this.getRegionStore().getRegionCode())
					.setUserProfile(BlogDetailActivity.this.getUserProfile())
					.setSessionInfo(BlogDetailActivity.this.getAppState().getDataPlan())
					.setLanguage(getLanguage()).send();
				}
			});
		}
		
	}

	
	public void removeFavourite() {
		if (isLoggedIn()) {
			// The delete call takes a list of type and id pairs; here it holds the single entry
			// for this post.
			List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
			list.add(new Pair<String, String>("B", String.valueOf(blogPostId)));
			ApiClient.deleteBookmarks(BlogDetailActivity.this, String.valueOf(getUserProfile().mid), list, getLanguage(), new ResponseCallback() {
				
				@Override
				public void onSuccess(BaseResponse response, String message) {
					BlogDetailActivity.this.dismissProgress();
					
					// The icon is deselected only after the server confirms, so a failed request
					// leaves it selected and a later click retries the removal.
					favView.setSelected(false);
				}
				
				@Override
				public void onError(String message, int statusCode) {
					BlogDetailActivity.this.dismissProgress();
				}
				
				@Override
				public void onStart() {
					BlogDetailActivity.this.showProgress();
				}
			});
		}
	}
	
	public void addFavourite() {
		if (isLoggedIn()) {
			// Adds the post with type "B"; the icon becomes selected only in the success callback.
			ApiClient.addBookmark(BlogDetailActivity.this, getUserProfile().mid, "B", String.valueOf(blogPostId), getLanguage(), null, new ResponseCallback() {
				
				@Override
				public void onSuccess(BaseResponse response, String message) {
					BlogDetailActivity.this.dismissProgress();
					
					favView.setSelected(true);
				}
				
				@Override
				public void onError(String message, int statusCode) {
					BlogDetailActivity.this.dismissProgress();
				}
				
				@Override
				public void onStart() {
					BlogDetailActivity.this.showProgress();
				}
			});
		}
	}
	
	/**
	 * Showing waits startDelay ms, makes the view visible and plays the animation; hiding plays
	 * the animation at once and sets the view INVISIBLE after duration ms, so it stays laid out
	 * and visible until the slide-out ends.
	 */
	public void animateView(final View view, final Techniques technique, final int startDelay, final int duration, final boolean show) {
		if (show) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.VISIBLE);
					YoYo.with(technique)
		            .duration(duration)
		            .delay(0L)
		            .playOn(view);
				}
			}, startDelay);
		}
		else {
			YoYo.with(technique)
            .duration(duration)
            .delay(0L)
            .playOn(view);
			
			// hide the view once the outgoing animation has finished
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
	                view.setVisibility(View.INVISIBLE);
				}
			}, duration);
		}
	}
	
	@Override
	public void onResume() {
		// Logs a screen view with the post id as content id each time the screen comes to the
		// foreground.
		AnalyticsTracker.getInstance(this).newScreen(this).setScreenName("Post Detail").setContentId("" + blogPostId).send();
		super.onResume();
		// Fetched on every resume so the Facebook share handler and onActivityResult use an
		// instance tied to the current activity.
		facebook = SimpleFacebook.getInstance(this);
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		// webView is null when onCreate took the restart path; clearCache(true) also removes the
		// WebView's disk cache files.
		if (webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Both share helpers get every result so whichever started a login or share flow can
	    // finish it.
	    facebook.onActivityResult(requestCode, resultCode, data);
	    weiboShare.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getText() {
		return "" + blogPostId;
	}
	
	public void onBackPressed() {
		// Only delegates; back navigation behaves as in the base activity.
		super.onBackPressed();
	}
}
