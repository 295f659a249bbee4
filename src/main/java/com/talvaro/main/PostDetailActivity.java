/*
 * Shows the detail screen for either a merchant branch (type 0) or a blog post (type 1), chosen by
 * the launching intent. onCreate reads the ids, fetches the record over the network and only then
 * calls setDetailView, which fills the texts, description web view, map and the image pager that
 * the other members depend on. The image list feeds three structures that must agree: a long
 * repeated page list for an endless-looking banner, a row of thumbnails rotated to follow the
 * current page, and the selected photo used when sharing. Favourite toggles update the button at
 * once and send a delayed request that rolls back on failure, while Facebook and Sina Weibo
 * sharing first obtain an account id, cache it, then post.
 */
package com.talvaro.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.talvaro.R;
import com.talvaro.main.simcard.DataUsageActivity;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.InternalMemory;
import com.talvaro.helper.LogActivity;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.helper.iSimFacebook;
import com.talvaro.model.receivefromserver.BlogPost;
import com.talvaro.model.receivefromserver.Branch;
import com.talvaro.model.receivefromserver.BranchImage;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pkmmte.view.CircularImageView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends LogActivity implements IWeiboHandler.Response{
	
	/**
	 * Seconds between automatic banner advances; every postDelayed call multiplies it by 1000 to
	 * get milliseconds, so 5 means a 5000 ms step.
	 */
	int bannerLoopTime = 5;
	int bloggerId;
	int branchId;
	/**
	 * 0 selects the branch path, 1 the blog post path; -1 is the default from initData when the
	 * intent carries no type, and then no detail request is made.
	 */
	int type;
	
	String title;
	
	/**
	 * Set while a map launch is in progress so the several touch events of one gesture start
	 * GoogleMapActivity only once.
	 */
	boolean loadMapView = false;
	/**
	 * Tracks whether the share sub-buttons are shown; shareAction flips it on every press to
	 * choose the slide direction.
	 */
	boolean sharing = false;

	SessionStatusCallback fbcallback = null;
	iSimFacebook facebook;

	/**
	 * Index into imageUrls, not into the banner page list; set from the page position modulo the
	 * image count and used to pick the picture for Facebook and Weibo shares.
	 */
	int selectedPhoto = 0;

	Runnable runnableTopBanner;
	Handler topBannerHandler ;
	Handler favHandler ;

	ProgressBar dataUsageProgressBar;

	TopBannerPageAdapter pageAdapter;
	ViewPager imagePager;
	ProgressDialog pd;
	
	private UiLifecycleHelper uiHelper;

	/**
	 * Image URLs in display order, built once in setDetailView; its size n drives the banner
	 * length, the thumbnail count and the modulo in onPageSelected.
	 */
	ArrayList<String>imageUrls;
	/**
	 * A copy of imageUrls filled only when there are two or more images, so its size is 0 for a
	 * single image and checkBannerRequirement then never finds a wrap point.
	 */
	ArrayList<String>imageUrlsOrigin;
	/**
	 * The pager's backing list: imageUrls followed by 60 more copies of it, so page p always shows
	 * imageUrls[p % n]; for a single image it holds just that image.
	 */
	ArrayList<String>imageUrlsTopBanner;
	/**
	 * Number of extra copies appended to the banner list; with 3 images the pager has 3 + 60 * 3 =
	 * 183 pages and starts at 3 * 60 / 2 = 90.
	 */
	int imageUrlDulpicateSize = 60;
	/**
	 * Holds the n - 1 thumbnail views created by setCircularView so resetCircularView can reload
	 * them in place instead of rebuilding the row.
	 */
	ArrayList<CircularImageView> circularViewHolder;


	BlogPost blogData;
	Branch branch;
	
	/**
	 * The favourite state shown on the button; it is set optimistically before the server answers
	 * and reverted in the request failure callbacks.
	 */
	boolean localFavourite;

	/**
	 * The pending add or remove request; favAction replaces it on every tap and posts it one
	 * second later, so rapid taps send only the last one.
	 */
	Runnable favRunnable;

	/**
	 * Joined HTML description, set only on the blog post path; both share methods convert it to
	 * plain text in place, so later shares read the plain text.
	 */
	String infoDescription;

	//For Sina weibo
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Sina Weibo user id, loaded from InternalMemory under "weibo_id" or taken from a fresh
	 * authorisation; a non-empty value skips the login step.
	 */
	public String accountWeiboId;
	private ImageObject imageObject;
	private TextObject textObject;
	
	/**
	 * First image URL after the branch images are ordered, so the thumbnail-flagged image when
	 * there is one.
	 */
	String urlLargeLink;

	/**
	 * initData must run before getDetailViewData because the request path and the later casts
	 * depend on type and the ids; the view is filled asynchronously when the response arrives,
	 * after onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.post_detail_activity);	

		initData();

		setActionBar();

		//call api and thendo the rest
		getDetailViewData();

		fbcallback = new SessionStatusCallback();
		facebook = new iSimFacebook(this, fbcallback, savedInstanceState);
		
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		
		// Created here but registered and used only when the Weibo share button is pressed or a
		// new intent arrives.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(PostDetailActivity.this, "YOUR_WEIBO_APP_KEY");

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both Facebook helpers keep their pending session and dialog state in the bundle so a
		// recreated activity can resume a login or share in progress.
		super.onSaveInstanceState(outState);

		if(facebook != null) {
			facebook.onSaveInstanceState(outState);
		}
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The banner timer restarts only when there is more than one page; onPause removes it so
		// the pager does not advance while the screen is hidden.
		uiHelper.onResume();

		if (imageUrlsTopBanner.size() > 1 && topBannerHandler!= null) {
			topBannerHandler.postDelayed(runnableTopBanner, bannerLoopTime * 1000);
		}
	}


	@Override
	public void onPause() {
		super.onPause();

		uiHelper.onPause();


		if (imageUrlsTopBanner.size() > 1 && topBannerHandler!= null) {
			topBannerHandler.removeCallbacks(runnableTopBanner);
		}
	}

	/**
	 * Removes the pending banner step so the handler does not keep a callback that touches
	 * imagePager after the activity is gone.
	 */
	public void onDestroy(){
		super.onDestroy();
		uiHelper.onDestroy();

		if (imageUrlsTopBanner.size() > 1 && topBannerHandler!= null) {
			topBannerHandler.removeCallbacks(runnableTopBanner);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results are offered to three consumers in turn: the lifecycle helper for native share
		// dialogs, the login helper for Facebook login, and the request 1002 branch for the
		// blogger list opened by imageAction.
		super.onActivityResult(requestCode, resultCode, data);

		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				if(FacebookDialog.getNativeDialogDidComplete(data)){
					if(FacebookDialog.getNativeDialogCompletionGesture(data) == null) { 
						// User performed some other type of completion, e.g. Cancel button. 
					} else if("cancel".equals(FacebookDialog.getNativeDialogCompletionGesture(data))) { 
						// User clicked the "X" button 
					}
				}
			}
		});
		
		if(facebook != null) {
			facebook.onActivityResult(requestCode, resultCode, data);
		}

		// 1002 is the request code used by imageAction; the returned extras carry the id of the
		// item whose favourite changed and its new state, and the button is synced only when that
		// id matches the item shown here.
		if (requestCode == 1002 && data != null) {
			int blogPostId = data.getIntExtra("blogPostId", -1);
			boolean favourited = data.getBooleanExtra("favourite", false);

			// The match uses branchId for a branch and bloggerId for a blog post, the same ids the
			// favourite callbacks put into their own result intents.
			if (type == 0 &&  branch.branchId == blogPostId) {
				localFavourite = favourited;
				if (favourited) {
					((Button)findViewById(R.id.favBtn)).setBackgroundResource(R.drawable.btn_liked);
				}else {
					((Button)findViewById(R.id.favBtn)).setBackgroundResource(R.drawable.fav_btn);
				}
			}else if (type == 1 && blogData.bloggerId == blogPostId) {
				localFavourite = favourited;
				if (favourited) {
					((Button)findViewById(R.id.favBtn)).setBackgroundResource(R.drawable.btn_liked);
				}else {
					((Button)findViewById(R.id.favBtn)).setBackgroundResource(R.drawable.fav_btn);
				}				
			}
		}
	}

	/**
	 * Shows a blocking progress dialog, then requests the branch or blog post detail for the
	 * current language, item id and user id; the handler receives an already decoded object which
	 * is cast to Branch or BlogPost according to type.
	 */
	public void getDetailViewData() {
		pd = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading));

		if (type == 0 || type == 1) {
			String urlLink = "";
			  
			if (type == 0) {
				  // The path segments are language code, item id and user id in that order, for
				  // example a branch 12 for user 5 in language code "en" gives
				  // /merchant/getBranchDetail/en/12/5.
				  urlLink = "/merchant/getBranchDetail/" + HelperFunction.networkLangCode[HelperFunction.getLanguage()] + "/" + branchId + "/" + TalvaRoApplication.user.userId;	  
			} else {
				  urlLink = "/blog/getBlogPostDetail/" + HelperFunction.networkLangCode[HelperFunction.getLanguage()] + "/" + bloggerId + "/" + TalvaRoApplication.user.userId;
			}
			
			  NetworkConnect.getWithEncryption(urlLink, new ConnectionResponseHandler(){
					@Override
					public void onSuccess(Object obj) {
						if (pd != null) {
							pd.dismiss();
						}
						
						if (type == 0) {
							branch=  (Branch) obj;
						}else {
							blogData = (BlogPost) obj;
						}
								
						// Only a successful response builds the view; on failure the dialog is
						// closed and the screen keeps its empty layout.
						setDetailView();
					}

					@Override
					public void onFailure(String errorTitle, String errorMsg) {
						if (pd != null) {
							pd.dismiss();
						}
					}
					
				});
		}
	}

	/**
	 * Keeps the banner away from the ends of its long page list by jumping without animation when
	 * the position reaches 15n or 50n (n images). With n = 3, reaching 45 jumps to 120 and
	 * reaching 150 jumps to 90; every source and target is a multiple of n, so the image shown
	 * stays the same and only the page number changes.
	 */
	public void checkBannerRequirement(int arg0) {

		if (imageUrlsOrigin != null && arg0 == imageUrlsOrigin.size() * 15) {
			imagePager.setCurrentItem(imageUrlsOrigin.size() * 40, false);
		}else if (imageUrlsOrigin != null &&  arg0 == imageUrlsOrigin.size() * 50) {
			imagePager.setCurrentItem(imageUrlsOrigin.size() * 30, false);
		}

	}

	/**
	 * Must run after the detail object has been stored: it reads branch or blogData for every
	 * field, builds the image lists, and only then attaches the pager adapter, listeners and
	 * timer, since the adapter's page count comes from the banner list built here.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	public void setDetailView() {
		playButtonAnimation();
		favHandler = new Handler();
		
		TextView actionBarTitle = ((TextView)getActionBar().getCustomView().findViewById(R.id.actionBarTitle));
		
		// When the caller passed a title the action bar shows only blank spaces; otherwise it
		// shows the branch name or post title, with + "" turning null into "null".
		if (title != null && !title.equals("")) {
			actionBarTitle.setText("   ");
		}else {
			actionBarTitle.setText((type == 0 ? branch.name : blogData.title) + "");
		}
				
		if (type == 0 ) { //branch

			// A negative favouriteId means the item is not a favourite; zero or more counts as
			// favourited.
			localFavourite = branch.favouriteId < 0 ? false : true;
			
			((TextView)findViewById(R.id.postTitle)).setText(branch.name);

			if (branch.address != null && !branch.address.equals("") && !branch.address.equals("null")) {
				((TextView)findViewById(R.id.postTitle2)).setText(branch.address);
				((TextView)findViewById(R.id.postTitle2)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.pin_icon, 0, 0, 0);
			}else {
				((TextView)findViewById(R.id.postTitle2)).setVisibility(View.GONE);
			}


			if (branch.openingHour != null && !branch.openingHour.equals("") && !branch.openingHour.equals("null")) {
				((TextView)findViewById(R.id.postTitle3)).setText(branch.openingHour);
			}else {
				((TextView)findViewById(R.id.postTitle3)).setVisibility(View.GONE);
			}

			// Images are ordered with the first thumbnail-flagged image in front, followed by
			// every non-thumbnail image in server order; a second thumbnail-flagged image is never
			// added.
			ArrayList<BranchImage> imagePack = branch.branchImage;

			//add the images, thumbnail first
			for (int i = 0 ; i < imagePack.size() ; i++) {
				BranchImage data = imagePack.get(i);

				if (data.thumbnailImage) {
					imageUrls.add(data.image);
					break;
				}
			}

			for (int i = 0 ; i < imagePack.size() ; i++) {
				BranchImage data = imagePack.get(i);
				if (!data.thumbnailImage) {
					imageUrls.add(data.image);
				}
			}

			// With no images the whole image area is hidden, and setLoopingImageBanner is skipped
			// below.
			if (imageUrls.size() > 0) {
				urlLargeLink = imageUrls.get(0);
			}else { //hide the image area
				findViewById(R.id.imageViewLty).setVisibility(View.GONE);
			}
			
			setBranchDescriptionView();

			findViewById(R.id.branchDescriptionView).setVisibility(View.VISIBLE);
			
		}else {
			localFavourite = blogData.favouriteId < 0 ? false : true;
			
			((TextView)findViewById(R.id.postTitle)).setText(blogData.title);

			if (blogData != null && blogData.bloggerName != null && !blogData.bloggerName.equals("") && !blogData.bloggerName.equals("null")) {
				((TextView)findViewById(R.id.postTitle2)).setText(blogData.bloggerName);
			}else {
				((TextView)findViewById(R.id.postTitle2)).setVisibility(View.GONE);
			}

			findViewById(R.id.charachterIconLty).setVisibility(View.VISIBLE);

			HelperFunction.loadImageViewFromInternet((ImageView)findViewById(R.id.characterImage), blogData.bloggerIcon, R.drawable.placeholder_isim_medium);

			// Only the part of createdAt before the first "T" is shown; a value without a "T"
			// leaves the third title line unchanged.
			if (blogData != null && !blogData.createdAt.equals("") && !blogData.createdAt.equals("null") && blogData.createdAt.contains("T")) {
				String[] timeToken = blogData.createdAt.split("T");
				String time = timeToken[0];
				
				((TextView)findViewById(R.id.postTitle3)).setText(time);
			}

			// Each of the five image slots is added only when it is non-null, non-empty and not
			// the text "null", so the list keeps the slot order with gaps closed.
			if (blogData.image1 != null && !blogData.image1.equals("") && !blogData.image1.equals("null")) {
				imageUrls.add(blogData.image1);
			}
			if (blogData.image2 != null && !blogData.image2.equals("") && !blogData.image2.equals("null")) {
				imageUrls.add(blogData.image2);
			}
			if (blogData.image3 != null && !blogData.image3.equals("") && !blogData.image3.equals("null")) {
				imageUrls.add(blogData.image3);
			}
			if (blogData.image4 != null && !blogData.image4.equals("") && !blogData.image4.equals("null")) {
				imageUrls.add(blogData.image4);
			}
			if (blogData.image5 != null && !blogData.image5.equals("") && !blogData.image5.equals("null")) {
				imageUrls.add(blogData.image5);
			}
			
			setBlogDescriptionView();
		}



		//looping image
		if (imageUrls != null && imageUrls.size() > 0) {
			setLoopingImageBanner();
		}

		if (localFavourite) {
			((Button)findViewById(R.id.favBtn)).setBackgroundResource(R.drawable.btn_liked);
		}else {
			((Button)findViewById(R.id.favBtn)).setBackgroundResource(R.drawable.fav_btn);
		}

		imagePager = (ViewPager)findViewById(R.id.imageViewDetail);

		pageAdapter = new TopBannerPageAdapter(getSupportFragmentManager());
		imagePager.setAdapter(pageAdapter);

		//set loop
		imagePager.setCurrentItem((imageUrls.size() * imageUrlDulpicateSize) / 2);

		// Dragging stops the automatic advance; lifting or cancelling the touch restarts the
		// five-second wait from zero. Returning false lets the pager still handle the swipe.
		imagePager.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_MOVE){
					if (topBannerHandler != null)
						topBannerHandler.removeCallbacks(runnableTopBanner);
				}else if (arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_CANCEL) {
					topBannerHandler.removeCallbacks(runnableTopBanner);
					if (imageUrlsTopBanner.size() > 1) {
						topBannerHandler.postDelayed(	runnableTopBanner, bannerLoopTime * 1000);
					}
				}
				return false;
			}
		});

		// Starts the first automatic advance; with a single image the list has one page and the
		// timer is never started.
		if (imageUrlsTopBanner.size() > 1) {
			topBannerHandler.postDelayed(	runnableTopBanner, bannerLoopTime * 1000);
		}

		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Page p maps to image p % n; the thumbnails are rotated to follow it, the
				// selected photo is recorded for sharing, and the wrap check may then move the
				// pager to an equivalent page.
				if (imageUrls != null) {
					resetCircularView(arg0 % imageUrls.size());
					selectedPhoto = arg0 % imageUrls.size();
					checkBannerRequirement(arg0);
				}

			}
		});

		setCircularView();

		setSharePlatform();
	}

	/**
	 * Builds the banner page list from imageUrls. One image gives a single page; n images give n +
	 * 60n pages, each a repeat of the same order, which is what lets page % n identify the image.
	 */
	public void setLoopingImageBanner() {
		if (imageUrls.size() == 1) {
			imageUrlsTopBanner.add(imageUrls.get(0));
		}else {
			for (int i = 0 ; i < imageUrls.size() ; i++) {
				imageUrlsOrigin.add(imageUrls.get(i));
				imageUrlsTopBanner.add(imageUrls.get(i));
			}

			for (int j = 0 ; j < imageUrlDulpicateSize ; j++) {
				for (int i = 0 ; i < imageUrlsOrigin.size(); i++) {				
					imageUrlsTopBanner.add(imageUrlsOrigin.get(i));
				}
			}
		}
	}

	//opens the blogger's post list
	public void imageAction(View v) {
	
		// Opens the blogger's post list for result 1002 so onActivityResult can sync the favourite
		// button if the user changes it there; on the branch path blogData is null and nothing
		// happens.
		if (blogData != null) {
			Intent intent = new Intent(this, BloggerListViewActivity.class);
			intent.putExtra("bloggerId", blogData.bloggerId);
			intent.putExtra("bloggerName", blogData.bloggerName);
			intent.putExtra("bloggerIcon", blogData.bloggerIcon);
			intent.putExtra("title", blogData.title);
			startActivityForResult(intent, 1002);
		}
	
	}
	
	/**
	 * Only the branch path has a video; the full-screen player fades in over this screen.
	 */
	public void videoPreview(View v) {
		if (branch != null) {
			Intent intent = new Intent(this, FullScreenVideoActivity.class);
			intent.putExtra("videoUrl", branch.video);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,0);
		}
	}

	public void phoneAction(View v) {
		// ACTION_DIAL fills the number into the dialer without placing the call, so no call
		// permission is needed.
		String phone = "tel:" + (type == 0 ? branch.phoneNumber :  blogData.phoneNumber);

		Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
		startActivity(i);
	}

	/**
	 * Cancels any request still waiting from a previous tap, flips the button at once through the
	 * add or remove method, which also builds the new request, and posts that request one second
	 * later. Tapping twice within a second therefore sends nothing for the first tap and only the
	 * final state's request.
	 */
	public void favAction(View v) {

		if (favHandler != null) {
			favHandler.removeCallbacks(favRunnable);
		}

		if  (localFavourite) {
			removeFavouriteAPI();
		}else {
			addFavouriteAPI();
		}

		favHandler.postDelayed(	favRunnable,1000);
	}

	/**
	 * Flips the local state to not favourite and prepares, without sending, the request that
	 * removes it; favAction schedules it.
	 */
	public void removeFavouriteAPI() {
		localFavourite = false;
		((Button)findViewById(R.id.favBtn)).setBackgroundResource(R.drawable.fav_btn);

		favRunnable  = null;

		favRunnable = new Runnable(){
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.add("userId", TalvaRoApplication.user.userId + "");
				// The server expects a JSON array of favourite ids, for example a favouriteId of
				// 17 is sent as "[17]".
				params.add("favouriteIdJson", "[" + (type == 0 ? branch.favouriteId : blogData.favouriteId) + "]" );

				NetworkConnect.postWithEncryption(params, "/client/removeFavourite", new ConnectionResponseHandler(){
					@Override
					public void onSuccess(Object obj) {
						Intent intent = new Intent();
						// The result intent lets the activity that started this screen update its
						// own list; for a blog post the id passed is bloggerId, matching the
						// comparison in onActivityResult.
						intent.putExtra("blogPostId", (type == 0 ? branch.branchId : blogData.bloggerId));
						intent.putExtra("favourite", false);
						setResult(RESULT_OK, intent);
					}

					@Override
					public void onFailure(String errorTitle, String errorMsg) {
						// A failed removal puts the liked state and button back.
						localFavourite = true;
						((Button)findViewById(R.id.favBtn)).setBackgroundResource(R.drawable.btn_liked);
					}

				}, "");
			}
		};
	}

	/**
	 * Flips the local state to favourite and prepares the add request; favouriteTypeId is type +
	 * 1, so 1 for a branch and 2 for a blog post, and the item id is branchId or blogPostId.
	 */
	public void addFavouriteAPI() {
		localFavourite = true;
		((Button)findViewById(R.id.favBtn)).setBackgroundResource(R.drawable.btn_liked);
		favRunnable = null;

		favRunnable = new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.add("userId", TalvaRoApplication.user.userId + "");
				params.add("favouriteTypeId", (type + 1)  + "");
				params.add("favouriteItemId", (type == 0 ? branch.branchId : blogData.blogPostId) + "");

				NetworkConnect.postWithEncryption(params, "/client/addFavourite", new ConnectionResponseHandler(){
					@Override
					public void onSuccess(Object obj) {
						// The new favourite id is stored so a later remove in this screen sends
						// the id the server just created.
						setFavouriteIdFromBookmark((String)obj);

						Intent intent = new Intent();
						intent.putExtra("blogPostId", (type == 0 ? branch.branchId : blogData.bloggerId));
						intent.putExtra("favourite", true);
						setResult(RESULT_OK, intent);
					}

					@Override
					public void onFailure(String errorTitle, String errorMsg) {
						localFavourite = false;
						((Button)findViewById(R.id.favBtn)).setBackgroundResource(R.drawable.fav_btn);
					}

				}, "");
			}
		};
	}

	/**
	 * Expects a body shaped like {"result":{"favouriteId":N}} and copies N into the branch or blog
	 * post. A body that cannot be parsed leaves the old id in place.
	 */
	public void setFavouriteIdFromBookmark(String objData) {
		//retrieve the favourite id and store to the branch data
		try {
			JSONObject userJSON = new JSONObject(objData);
			userJSON = userJSON.getJSONObject("result");

			//set the id to branch
			if (type == 0) {
				branch.favouriteId = userJSON.getInt("favouriteId");
			}else {
				blogData.favouriteId = userJSON.getInt("favouriteId");
			}


		} catch (JSONException e) {

		}
	}

	/**
	 * Opening slides the Weibo and Facebook buttons up from 365 and 430 dp with 100 and 200 ms
	 * delays; closing slides them back down to those same offsets, so both directions use matching
	 * positions.
	 */
	public void shareAction(View v) {
		sharing = !sharing;
				
		if (sharing) { //indicate it is sharing
			setAnimationUp((Button)findViewById(R.id.sinaWeiboBtn), 365,100 , 500);
			setAnimationUp((Button)findViewById(R.id.fbShareBtn), 430,200 , 600);

		}else { //indicate it is close share 
			setAnimationBottom((Button)findViewById(R.id.fbShareBtn), 365,0 , 400);
			setAnimationBottom((Button)findViewById(R.id.sinaWeiboBtn), 430,100 , 500);
			
		}
	}

	/**
	 * Facebook sharing goes through getFacebookAccessToken; Weibo registers the app, handles any
	 * response carried by the launching intent, then either shares with the cached account id or
	 * asks for authorisation first.
	 */
	public void setSharePlatform() {
		((Button)findViewById(R.id.fbShareBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getFacebookAccessToken();
			}
		});

		((Button)findViewById(R.id.sinaWeiboBtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWeiboShareAPI.registerApp();
				mWeiboShareAPI.handleWeiboResponse(getIntent(), PostDetailActivity.this);

				accountWeiboId = InternalMemory.getStringData("weibo_id");

				if (accountWeiboId != null && !accountWeiboId.equals("")) {
					weiboShare();
				}else {
					getWeiboAccessToken();
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled") 
	public void setBranchDescriptionView() {
		// Joins info1 to info3 with a line break before each later part; missing or "null" parts
		// are skipped, so only info1 and info3 give "info1<br/>info3", while only info2 gives a
		// leading break.
		String data = "";

		if (branch.info1 != null && !branch.info1.equals("") && !branch.info1.equals("null")) {
			data += branch.info1;
		}

		if (branch.info2 != null && !branch.info2.equals("") && !branch.info2.equals("null")) {
			data += "<br/>";
			data += branch.info2;
		}

		if (branch.info3 != null && !branch.info3.equals("") && !branch.info3.equals("null")) {
			data += "<br/>";
			data += branch.info3;
		}

		// The description is wrapped in a minimal HTML page and loaded from a string with an empty
		// base URL.
		final String infoText = "<html><head><style type=\"text/css\">body{color: "
				+ getString(android.R.color.black)
				+ ";}</style></head><body>" + data + "</body></html>";

		WebView wv = (WebView)findViewById(R.id.webView);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadDataWithBaseURL("", infoText, "text/html", "UTF-8", "");

		// The video preview is shown only when both the video URL and its preview image are
		// usable; otherwise the preview is hidden and videoPreview cannot be tapped.
		if (branch.video != null && branch.videoPreview != null && !branch.video.equals("") && !branch.videoPreview.equals("") && !branch.video.equals("null") && !branch.videoPreview.equals("null")) {
			HelperFunction.loadImageViewFromInternet((ImageView)findViewById(R.id.videoPreview), branch.videoPreview, R.drawable.placeholder_isim_medium);
		}else {
			((ImageView)findViewById(R.id.videoPreview)).setVisibility(View.GONE);
		}


		// Touching the static map opens the full map activity with the branch serialised to JSON
		// by Gson; the flag and the 500 ms reset below block the repeated touch events of one
		// gesture from opening it again. Returning false leaves the touch to the web view.
		findViewById(R.id.mapView).setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {

				if (!loadMapView) {
					loadMapView = true;

					Intent intent = new Intent(PostDetailActivity.this, GoogleMapActivity.class);
					intent.putExtra("branch", new Gson().toJson(branch, Branch.class));
					startActivity(intent);

					//allow opening the map again after a short delay
					new Handler().postDelayed(new Runnable() {
						public void run() {loadMapView = false;	}
					}, 500);
				}

				return false;
			}

		});		
		loadWebView();
	}


	@SuppressLint("SetJavaScriptEnabled") 
	public void loadWebView() {
		// The width is deliberately oversized and the height fixed; the wide viewport and overview
		// mode settings below scale the returned image to fit the web view's width.
		int browserWidth = 9999; //just make it full

		int browserHeight = 400 ;
		
		((WebView)findViewById(R.id.mapView)).getSettings().setJavaScriptEnabled(true);
		((WebView)findViewById(R.id.mapView)).addJavascriptInterface(new JavaScriptInterface(), "android");

		((WebView)findViewById(R.id.mapView)).getSettings().setUseWideViewPort(true);
		((WebView)findViewById(R.id.mapView)).getSettings().setLoadWithOverviewMode(true);
		
		((WebView)findViewById(R.id.mapView)).setWebViewClient(new WebViewClient() {

			// The loading spinner is hidden on both success and error so it never stays visible.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);	
				((ProgressBar)findViewById(R.id.loadingMap)).setVisibility(View.GONE);
			}
		    @Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				((ProgressBar)findViewById(R.id.loadingMap)).setVisibility(View.GONE);
			      super.onReceivedError(view, errorCode, description, failingUrl);
		    }
		    
		}) ;

		((WebView)findViewById(R.id.mapView)).loadUrl("https://maps.googleapis.com/maps/api/staticmap?center=" + branch.latitude + "," + branch.longitude + "&zoom=15&scale=2&size=" + browserWidth + "x" + browserHeight
				+ "&maptype=roadmap&markers=color:0x23b4e9%7Csize:large%7C"
				+ branch.latitude + "," + branch.longitude);

	}
	
	/**
	 * Exposed to the map page under the name "android" so page scripts can read the branch
	 * coordinates.
	 */
	public class JavaScriptInterface {

		@JavascriptInterface
		public double getLatitude() {
			return branch.latitude;
		}

		@JavascriptInterface
		public double getLongitude() {
			return branch.longitude;
		}
	}	

	/**
	 * Builds the blog post description the same way as the branch one and also keeps the joined
	 * HTML in infoDescription for the share text.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	public void setBlogDescriptionView() {
		String data = "";

		if (blogData.description1 != null && !blogData.description1.equals("") && !blogData.description1.equals("null")) {
			data += blogData.description1;
		}

		if (blogData.description2 != null && !blogData.description2.equals("") && !blogData.description2.equals("null")) {
			data += "<br/>";
			data += blogData.description2;
		}

		if (blogData.description3 != null && !blogData.description3.equals("") && !blogData.description3.equals("null")) {
			data += "<br/>";
			data += blogData.description3;
		}
		
		final String infoText = "<html><head><style type=\"text/css\">body{color: "
				+ getString(android.R.color.black)
				+ ";}</style></head><body>" + data + "</body></html>";

		infoDescription = data;

		WebView wv = (WebView)findViewById(R.id.webView);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadDataWithBaseURL("", infoText, "text/html", "UTF-8", "");
	}
	
	/**
	 * Adds n - 1 round thumbnails, 50 dp square with 5 dp side margins, starting at image 1; this
	 * matches the layout resetCircularView produces for page image 0, so the current image is
	 * never among the thumbnails.
	 */
	public void setCircularView() {
		//init scroll view
		LinearLayout circularImageLty = (LinearLayout)findViewById(R.id.circularImageLty);
		circularViewHolder = new ArrayList<CircularImageView>();


		for (int i = 1 ; i < imageUrls.size(); i++) {
			LinearLayout eachCircularViewHolder = new LinearLayout(this) ;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(50 *TalvaRoApplication.screenDPI),(int)(50 *TalvaRoApplication.screenDPI));
			params.setMargins((int)(5 *TalvaRoApplication.screenDPI), 0, (int)(5 *TalvaRoApplication.screenDPI), 0);
			eachCircularViewHolder.setLayoutParams(params);

			CircularImageView circularImageView = new CircularImageView(this);

			HelperFunction.loadImageViewFromInternet(circularImageView, imageUrls.get(i), R.drawable.placeholder_isim_medium);

			eachCircularViewHolder.addView(circularImageView);

			//set a global holder so that no need to create it again in image finish loading later on
			circularViewHolder.add(circularImageView);

			eachCircularViewHolder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		
				}
			});

			circularImageLty.addView(eachCircularViewHolder);
		}
	}

	/**
	 * Loads the images after num and then those before it into the thumbnail slots, skipping num
	 * itself. With 4 images and num = 2 the slots show images 3, 0 and 1; the count is always n -
	 * 1, matching the slots made by setCircularView.
	 */
	public void resetCircularView(int num) {
		int currentNum = 0;

		for (int i = num + 1 ; i < this.imageUrls.size() ; i++) {
			HelperFunction.loadImageViewFromInternet(circularViewHolder.get(currentNum), imageUrls.get(i), R.drawable.placeholder_isim_medium);
			currentNum++;
		}

		for (int i = 0 ; i <  num; i++) {
			HelperFunction.loadImageViewFromInternet(circularViewHolder.get(currentNum), imageUrls.get(i), R.drawable.placeholder_isim_medium);
			currentNum++;
		}
	}

	/**
	 * The first five calls have zero duration and push every button off to its lower offset at
	 * once; the next three slide the share, favourite and phone buttons back up with staggered
	 * 200, 300 and 400 ms delays. The two share sub-buttons stay down until shareAction.
	 */
	public void playButtonAnimation() {
		setAnimationBottom((Button)findViewById(R.id.shareBtn), 200, 0, 0);
		setAnimationBottom((Button)findViewById(R.id.favBtn), 265, 0, 0);
		setAnimationBottom((Button)findViewById(R.id.phoneBtn), 330, 0, 0);
		
		setAnimationBottom((Button)findViewById(R.id.fbShareBtn), 365, 0, 0);
		setAnimationBottom((Button)findViewById(R.id.sinaWeiboBtn), 430, 0, 0);
		
		setAnimationUp((Button)findViewById(R.id.shareBtn), 200,200 , 500);
		setAnimationUp((Button)findViewById(R.id.favBtn), 265,300 , 600);
		setAnimationUp((Button)findViewById(R.id.phoneBtn), 330,400 , 700);
	}
	
	
	//floats the view from bottom up
	public void setAnimationUp(final View view, int position, int delay, int duration) {
		// Animates translationY from position dp (scaled by screenDPI) to 0, after delay ms and
		// over duration ms; the view is made visible when the animation ends.
		AnimatorSet  mAnimationSet1 =new AnimatorSet();
		ObjectAnimator  tranisitionY = ObjectAnimator.ofFloat(view, "translationY", new float[] { position * TalvaRoApplication.screenDPI, 0 * TalvaRoApplication.screenDPI });
		tranisitionY.setDuration(duration);
		mAnimationSet1.play(tranisitionY);
		mAnimationSet1.setStartDelay(delay);
		mAnimationSet1.start();

		mAnimationSet1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {	}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {	}

			@Override
			public void onAnimationRepeat(Animator animation) {	}
		});
	}
	
	
	public void setAnimationBottom(final View view, int position, int delay, int duration) {
		AnimatorSet  mAnimationSet1 =new AnimatorSet();
		// The reverse of setAnimationUp: moves the view from its resting place down by position
		// dp.
		ObjectAnimator  tranisitionY = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0 * TalvaRoApplication.screenDPI, position * TalvaRoApplication.screenDPI });
		tranisitionY.setDuration(duration);
		mAnimationSet1.play(tranisitionY);
		mAnimationSet1.setStartDelay(delay);
		mAnimationSet1.start();

		mAnimationSet1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {	}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {	}

			@Override
			public void onAnimationRepeat(Animator animation) {	}
		});
	}
	
	/**
	 * Reads the ids, optional title and type from the launching intent, with -1 for anything
	 * missing, and creates the lists and banner timer that onResume and setDetailView read; these
	 * must exist before onResume runs.
	 */
	public void initData() {
		bloggerId = -1;
		branchId = -1;
		type = -1;
		
		if (getIntent() != null) {
			bloggerId = getIntent().getIntExtra("bloggerId", -1);
			branchId = getIntent().getIntExtra("branchId", -1);
			
			title = getIntent().getStringExtra("title");
			type = getIntent().getIntExtra("type", -1);
		}

		imageUrls = new ArrayList<String>();
		imageUrlsOrigin = new ArrayList<String>();
		imageUrlsTopBanner = new ArrayList<String>();

		topBannerHandler = new Handler();

		// Advances one page, lets checkBannerRequirement jump back into the middle if an edge
		// marker was reached, and reposts itself, so the loop keeps running until callbacks are
		// removed.
		runnableTopBanner = new Runnable() {
			@Override
			public void run() {
				imagePager.setCurrentItem( imagePager.getCurrentItem() + 1) ;	
				checkBannerRequirement(imagePager.getCurrentItem());

				topBannerHandler.postDelayed(runnableTopBanner, bannerLoopTime * 1000);
			}
		};

	}

	/**
	 * Replaces the action bar with a custom layout showing only a back button, a themed background
	 * and the data usage bar.
	 */
	public void setActionBar() {
		View bg = View.inflate(this, R.layout.action_bar_bg, null);

		ActionBar action = getActionBar();
		action.setCustomView(bg);

		action.setDisplayShowCustomEnabled(true); //enable it to display a custom view in the action bar.
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayHomeAsUpEnabled(false);
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayShowTitleEnabled(false);

		LinearLayout menuLty = (LinearLayout)bg.findViewById(R.id.menuLty);
		LinearLayout backBtn = (LinearLayout)bg.findViewById(R.id.backBtn);

		menuLty.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		View bgColor = bg.findViewById(R.id.actionBarBgColor);

		// The theme colour is a hex string without the "#" prefix; without a loaded configuration
		// a fixed fallback colour is used.
		if (TalvaRoApplication.configuration != null) {
			bgColor.setBackgroundColor(Color.parseColor("#" + TalvaRoApplication.configuration.detail_theme ));
		}else {
			bgColor.setBackgroundColor(Color.parseColor("#aac20c"));
		}

		View newsLty = bg.findViewById(R.id.newsBtn);
		newsLty.setVisibility(View.GONE);

		findViewById(R.id.circularBarLty).setVisibility(View.GONE);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PostDetailActivity.this, DataUsageActivity.class);
				startActivity(intent);
			}
		};


		// The bar shows the SIM credit when SIM data is loaded and 0 otherwise; tapping it opens
		// the data usage screen.
		dataUsageProgressBar = (ProgressBar)bg.findViewById(R.id.dataUsageBtn);

		if (TalvaRoApplication.simCardData != null) {
			HelperFunction.setDataProgress(dataUsageProgressBar, TalvaRoApplication.simCardData.credit, this);
		}else {
			HelperFunction.setDataProgress(dataUsageProgressBar,  0, this);
		}


		dataUsageProgressBar.setOnClickListener(onClickListener);

	}

	/**
	 * A stored Facebook account id means login already happened, so it shares at once; otherwise
	 * it starts login and SessionStatusCallback calls shareFacebook after saving the id.
	 */
	public void getFacebookAccessToken() {
		String accountFbId = InternalMemory.getStringData("fb_share");

		if (accountFbId != null && !accountFbId.equals("")) {

			shareFacebook();

		}else if (facebook != null) {
			facebook.login();
		}
	}

	/**
	 * Runs the Sina Weibo OAuth flow; on a valid token it stores the user id under "weibo_id" so
	 * later shares skip this step, then shares after a 500 ms delay. Cancel and errors only end
	 * the flow.
	 */
	public void getWeiboAccessToken() {
		WeiboAuth mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mWeiboAuth.anthorize(new WeiboAuthListener() {
			@Override
			public void onCancel() {	}

			@SuppressLint("NewApi") @Override
			public void onComplete(Bundle arg0) {
				Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(arg0);
				Log.e("", "mAccessToken received");

				if (mAccessToken.isSessionValid()) {
					String userId = mAccessToken.getUid();

					accountWeiboId = userId;

					InternalMemory.saveData("weibo_id", accountWeiboId);


					new Handler().postDelayed(new Runnable() {
						public void run() {
							weiboShare();
						}
					}, 500);

				}
			}

			@Override
			public void onWeiboException(WeiboException arg0) {
				Log.e("", "e = "  +arg0);

			}				        	
		});
	}
	
	/**
	 * Builds the Weibo text and starts a background download of the selected photo; the actual
	 * send happens in sendWeiboMessage.onPostExecute once the image object is filled.
	 */
	public void weiboShare() {
		textObject = new TextObject();
		
		String link = "http://www.share.example/mobile/socialNetworkShareCallBack.html?infoID=" + (type == 0 ? branchId :  bloggerId) + "&infoType=" + type;
		String description = "";
		
		// Converts the stored HTML description to plain text and writes it back, so repeated
		// shares reuse the plain text.
		if (infoDescription != null && !infoDescription.equals("")) {
			infoDescription = Html.fromHtml(infoDescription).toString();
			
			description = infoDescription;
		}
		
		//lets put as much as we can
		if (!description.equals("") && description != null && (description + "\n" + link).length() < 140) {
			// The text is kept under 140 characters by falling back in three steps: title with
			// description and link, then title with a second line and link, then title and link
			// alone.
			textObject.text = (type == 0 ? branch.name : blogData.title) + ":\n" + description  + "\n" + link;
		}else if (((type == 0 ? branch.name : blogData.title) + ":\n" + (type == 0 ? branch.name : blogData.address) + "\n" + link).length() < 140) {
			textObject.text = (type == 0 ? branch.name : blogData.title) + ":\n" + (type == 0 ? branch.name : blogData.address) + "\n" + link;
		}else {
			textObject.text = (type == 0 ? branch.name : blogData.title) + ":\n" + link;
		}

		textObject.schema = link;
		textObject.actionUrl = link;		

		try {
			imageObject = new ImageObject();
			try {
				
				String imagesUrl = "";
				
				// The selected photo is used when there are images; otherwise the empty string
				// makes the download fall back to the app icon.
				if (imageUrls != null && imageUrls.size() > 0) {
					String imagesUrl1 = imageUrls.get(selectedPhoto);
					imagesUrl = new String(imagesUrl1.getBytes(), "UTF-8");
				}
				
				new sendWeiboMessage().execute(imagesUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e("", "e1 = " + e);
			}catch (Exception e) {
				Log.e("", "e2 = " + e);
			}
		} catch (WeiboException e) {
			Log.e("", "e3 = " + e);
		}catch (Exception e) {
			Log.e("", "e4 = " + e);
		}
	}

	/**
	 * Downloads the share image off the main thread and then sends the Weibo message on the main
	 * thread once the bitmap is set.
	 */
	private class sendWeiboMessage extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... urls) {
			return getBitmapFromUrl(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The message is sent whatever the download returned; after an IOException imageObject
			// keeps whatever state it had.
			sendSingleMessage(true, true, true, false, false);
		}

		/**
		 * Runs on the background thread and writes the bitmap into the activity's imageObject,
		 * which sendSingleMessage reads afterwards.
		 */
		public Bitmap getBitmapFromUrl(String src) {
			Bitmap bitmap = null;

			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				// weiboShare passes the literal empty string when there are no images, which takes
				// the icon branch below.
				if (src != "") {
					// Spaces are percent-encoded so URLs with spaces in file names still open.
					URL url = new URL(src.replaceAll(" ", "%20"));
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					try {
						connection.setDoInput(true);
						connection.connect();
						InputStream input = connection.getInputStream();
						try {
							bitmap = BitmapFactory.decodeStream(input);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 6, stream);
						} finally {
							input.close();
						}
					} finally {
						connection.disconnect();
					}
				}
				else
				{
					bitmap = BitmapFactory.decodeResource(PostDetailActivity.this.getResources(), R.drawable.ic_launcher);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 6, stream);
				}

				imageObject.setImageObject(bitmap);
				imageObject.schema = "";
			}catch (IOException e) {
				e.printStackTrace();
				Log.e("Bitmap Error", e.toString());
				return null;
			}

			return bitmap;
		}
	}

	/**
	 * Wraps the prepared text and image objects into one multi-message request; the transaction id
	 * is the current time in milliseconds so each request gets its own id.
	 */
	private void sendSingleMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		weiboMessage.imageObject = imageObject;
		

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		mWeiboShareAPI.sendRequest(request);
	}
	
	

	/**
	 * Prefers the native Facebook share dialog, attaching the selected photo when its URL is
	 * usable. Without the native app it falls back to the web feed dialog, opening or reopening
	 * the active session first when needed; mFacebookCallback then shows the feed once the session
	 * opens.
	 */
	public void shareFacebook() {
		String description = "";

		if (infoDescription != null && !infoDescription.equals("")) {
			infoDescription = Html.fromHtml(infoDescription).toString();
			
			description = infoDescription;
		}
		
		// The description is empty on the branch path, since only the blog path sets
		// infoDescription.
		if (FacebookDialog.canPresentShareDialog(
				getApplicationContext(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			if (imageUrls.size() > 0) {
				String imgLink = imageUrls.get(selectedPhoto);

				FacebookDialog shareDialog;
				
				if (imgLink != null && !imgLink.equals("null") ) {
					shareDialog = new FacebookDialog.ShareDialogBuilder(
							PostDetailActivity.this)	
					.setLink("http://www.share.example/mobile/socialNetworkShareCallBack.html?infoID=" + (type == 0 ? this.branchId :  bloggerId) + "&infoType=" + type)				
					.setPicture(imgLink)
					.setName(type == 0 ? branch.name : blogData.title)	
					.setDescription(description)
					.build();
				}else { //no image attached
					shareDialog = new FacebookDialog.ShareDialogBuilder(
							PostDetailActivity.this)	
					.setLink("http://www.share.example/mobile/socialNetworkShareCallBack.html?infoID=" + (type == 0 ? this.branchId :  bloggerId) + "&infoType=" + type)				
					.setName(type == 0 ? branch.name : blogData.title)	
					.setDescription(description)
					.build();				}

				// Tracking the pending call lets onActivityResult route the dialog's result back
				// through uiHelper.
				uiHelper.trackPendingDialogCall(shareDialog.present());
			}
			else {
				FacebookDialog shareDialog;
				
				//if there is no image attach
				shareDialog = new FacebookDialog.ShareDialogBuilder(
						PostDetailActivity.this)	
				.setLink("http://www.share.example/mobile/socialNetworkShareCallBack.html?infoID=" + (type == 0 ? this.branchId :  bloggerId) + "&infoType=" + type)				
				.setName(type == 0 ? branch.name : blogData.title)	
				.setDescription(description)
				.build();

				uiHelper.trackPendingDialogCall(shareDialog.present());
			}
		}
		else {
			// An open session can show the feed dialog directly; a session that is neither open
			// nor closed is opened for reading, and a closed one is replaced by a new active
			// session.
			if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
				publishFeedDialog();
			}else {
				Session session = Session.getActiveSession();
				if (!session.isOpened() && !session.isClosed()) {
					session.openForRead(new Session.OpenRequest(this).setCallback(mFacebookCallback));
				} else {
					Session.openActiveSession(this, true, mFacebookCallback);
				}
			}


		}
	}
	
	/**
	 * Waits for the session to open, requests the user's profile, and shows the feed dialog when
	 * that request completes, whether or not it succeeded.
	 */
	private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,Exception exception) {
			if (state.isOpened()) {
				Log.i("MainActivityFaceBook", "session opened");

				Request.newMeRequest(session,new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
							
							publishFeedDialog();
					}
				}).executeAsync();
			}
		}
	};
	
	/**
	 * Records a "Click Action" analytics event for a completed share: platform 0 is Facebook and 1
	 * is Sina Weibo, with the matching stored account id, the item id and type; the user id is
	 * added only when it is positive.
	 */
	public void addFlurryForSocialNetworkShare(int platformType) {
		Map<String, String> mapData = new HashMap<String, String>();
		
		//socialNetworkPlatform, socialNetworkPlatformId, postId, postType, userID
		mapData.put("socialNetworkPlatformId", (platformType == 0 ? InternalMemory.getStringData("fb_share") : InternalMemory.getStringData("weibo_id")));
		mapData.put("postId", (type == 0 ? branch.branchId :  blogData.blogPostId) + "");
		mapData.put("postType", type + "");
		mapData.put("socialNetworkPlatform", (platformType == 0 ? "Facebook" : "Sina Weibo"));
		
		if (TalvaRoApplication.user != null && TalvaRoApplication.user.userId > 0) {
			mapData.put("userID", TalvaRoApplication.user.userId + "");
		}
		
		FlurryAgent.logEvent("Click Action", mapData);
	}

	/**
	 * Shows the web feed dialog with the item name, share link, description and, if the selected
	 * index is within range, the selected photo; a completion without error logs the Facebook
	 * share event.
	 */
	private void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("caption", type == 0 ? branch.name : blogData.title);
		params.putString("link", "http://www.share.example/mobile/socialNetworkShareCallBack.html?infoID=" + (type == 0 ? this.branchId :  bloggerId) + "&infoType=" + type);

		if (this.infoDescription == null)
			this.infoDescription = "";

		params.putString("description", this.infoDescription);

		if (imageUrls.size() > selectedPhoto) {
			params.putString("picture", imageUrls.get(selectedPhoto));
		}


		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error == null) {
					addFlurryForSocialNetworkShare(0);

					final String postId = values.getString("post_id");
				}
			}
		}) .build();
		feedDialog.show();
	}


	/**
	 * Login callback for the Facebook helper; any state other than opening or closed counts as
	 * logged in, so it fetches the profile, saves its id as "fb_share" and continues to
	 * shareFacebook.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, SessionState state,Exception exception) {

			if (state.equals(SessionState.OPENING) || state.equals(SessionState.CLOSED_LOGIN_FAILED) || state.equals(SessionState.CLOSED) ) {

			}else { //this means it is logged in
				//create a progress dialog
				if (pd == null) {
					// Reuses the existing progress dialog when one was created for the detail
					// request.
					pd = ProgressDialog.show(PostDetailActivity.this, getString(R.string.loading), getString(R.string.loading));
				}else {
					pd.show();
				}



				facebook.getUserProfile(new JsonHttpResponseHandler(){
				    @Override
				    public void onSuccess(int statusCode, Header[] headers, JSONObject response){
				    	super.onSuccess(statusCode, headers, response);
				    	
				    	if (pd != null) {
							pd.dismiss();
						}

				        try {
				            String accountFbId = response.getString("id");

				            InternalMemory.saveData("fb_share", accountFbId);
				            
				            
				        }
				        catch (JSONException e) {
				            e.printStackTrace();
				        }

				    	// Sharing continues even when the profile had no id, in which case the id
				    	// is not saved and the next share asks for login again.
				    	shareFacebook();
				    }

				    @Override
				    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				        super.onFailure(statusCode, headers, throwable, errorResponse);

				        if (pd != null) {
							pd.dismiss();
						}
				        
				        Toast.makeText(getApplicationContext(), getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();//show error message
				    }
				});


			}
		}
	}

	/**
	 * The Weibo app returns its share result through a new intent, which is handed to the share
	 * API so onResponse is called.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	/**
	 * Only error code 0, a successful share, logs the Weibo analytics event; other codes are
	 * ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0: //share succeeded
			addFlurryForSocialNetworkShare(1);

			break;
		default:
			break;
		}
	}
	
	/**
	 * Serves one fragment per entry of the banner list; FragmentStatePagerAdapter keeps only
	 * fragments near the current page, so the many repeated pages do not all stay in memory.
	 */
	private class TopBannerPageAdapter extends FragmentStatePagerAdapter {
		public TopBannerPageAdapter(FragmentManager fm) { super(fm); }

		@Override
		public Fragment getItem(int position) { return new TopBannerFragment(imageUrlsTopBanner.get(position)); }

		@Override
		public int getCount() {	return imageUrlsTopBanner.size(); }
	}

}
