/*
 * Shows one branch's detail screen. onCreate reads the category and branch ids from the launching
 * intent, wires the share, favourite and phone buttons, then calls navigateBack to request the
 * branch from the API. On success the response fills the shared branch field; updateActionButtons
 * then slides in the buttons that apply, and bindBranch renders the branch HTML in a WebView and
 * attaches the share handlers. Scrolling hides the action bar once the content passes its height.
 * Favourite toggles go through bookmark API calls whose success sets the button's selected state,
 * and results from external share screens are forwarded to the Facebook and Weibo helpers.
 */
package com.talvaro.main.branch;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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
import com.talvaro.api.model.Branch;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.BranchResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.UrlSchemeRouter;
import com.talvaro.helper.WeiboShare;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the scroll callbacks to drive action bar visibility and TextSupplier to expose the
 * branch id as text.
 */
public class BranchDetailActivity extends CustomActionBarActivity implements ObservableScrollViewCallbacks, TextSupplier {
    private WeiboShare weiboShare;
    /**
     * Refetched in every onResume, so it is already set before any share button can be tapped.
     */
    SimpleFacebook facebook;

    // View
    RelativeLayout infoLayout;
    TextView branchTitle;
    WebView webView;
    ImageView shareButton;
    ImageView favButton;
    ImageView phoneButton;
    TextView shareFbButton;
    TextView shareWeiboButton;
    ObservableScrollView scrollView;

    // Data
    int branchId;
    String catName;
    String catId;
    Branch branch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features can only be
        // requested before content is set. Overlay mode draws the action bar over the content, so
        // hiding it on scroll does not resize the layout.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // When memory is not preserved the app restarts and nothing below runs, which leaves every
        // view field null.
        if(!isMemoryPreserved()){
            restartApplication();
        }
        else{
            setContentView(R.layout.branch_detail_activity);
            setActionBarTitle(getString(R.string.shop_detail_title));

            // Intent
            catId = getIntent().getStringExtra("catID");
            // Defaults to -1 when the extra is absent. This intent id, not the fetched branch's
            // id, is what the favourite calls, analytics and getText use.
            branchId = getIntent().getIntExtra("branchId", -1);
            catName = getIntent().getStringExtra("catName");
            if(catName == null) catName = "";

            // View
            scrollView = (ObservableScrollView) findViewById(R.id.branch_detail_scrollview);
            infoLayout = (RelativeLayout) findViewById(R.id.branch_detail_info_layout);
            branchTitle = (TextView) findViewById(R.id.branch_detail_branch_title);
            webView = (WebView) findViewById(R.id.branch_detail_webView);
            shareButton = (ImageView) findViewById(R.id.branch_detail_share);
            favButton = (ImageView) findViewById(R.id.branch_detail_fav);
            phoneButton = (ImageView) findViewById(R.id.branch_detail_phone);
            shareFbButton = (TextView) findViewById(R.id.branch_detail_share_fb);
            shareWeiboButton = (TextView) findViewById(R.id.branch_detail_share_weibo);

            // Init
            scrollView.setScrollViewCallbacks(this);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's selected state doubles as the open flag for the share row: each
                    // tap flips it and slides both share buttons in or out together.
                    shareButton.setSelected(!shareButton.isSelected());
                    if(shareButton.isSelected()){
                        animateView(shareFbButton, Techniques.SlideInUp, 0, 200, true);
                        animateView(shareWeiboButton, Techniques.SlideInUp, 0, 200, true);
                    }
                    else{
                        animateView(shareFbButton, Techniques.SlideOutDown, 0, 200, false);
                        animateView(shareWeiboButton, Techniques.SlideOutDown, 0, 200, false);
                    }
                }
            });

            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.getInstance(BranchDetailActivity.this).newEvent()
                            .setCategory("Click")
                            .setAction("App Content")
                            .setLabel("btn_phone")
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setLanguage(getLanguage())
                            .setUserProfile(getUserProfile())
                            .setAppState(getAppState().getDataPlan())
                            .send();

                    // Dialing happens only after the branch has loaded and only when it has a
                    // non-empty number; the click is logged either way. ACTION_DIAL opens the
                    // dialer with the number filled in rather than placing the call.
                    if(branch != null && branch.phoneNumber != null && branch.phoneNumber.length() > 0){
                        String PhoneNumberStr = "tel:"+branch.phoneNumber;
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(PhoneNumberStr));
                        startActivity(intent);
                    }
                }
            });

            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing for guests; updateActionButtons also hides this button for
                    // them once the branch loads.
                    if(isLoggedIn()){
                        // Selected means the branch is currently a favourite, so tapping a
                        // selected button removes it and logs "false". The selected state itself
                        // changes only when the API call succeeds.
                        if(favButton.isSelected()){
                            AnalyticsTracker.getInstance(BranchDetailActivity.this).newEvent()
                                    .setCategory("Click")
                                    .setAction("App Content")
                                    .setLabel("btn_favorite")
                                    .setDeviceId(getRegionStore().getRegionCode())
                                    .setLanguage(getLanguage())
                                    .setUserProfile(getUserProfile())
                                    .setAppState(getAppState().getDataPlan())
                                    .setValue("false")
                                    .send();
                            removeFavourite();
                        }
                        else{
                            AnalyticsTracker.getInstance(BranchDetailActivity.this).newEvent()
                                    .setCategory("Click")
                                    .setAction("App Content")
                                    .setLabel("btn_favorite")
                                    .setDeviceId(getRegionStore().getRegionCode())
                                    .setLanguage(getLanguage())
                                    .setUserProfile(getUserProfile())
                                    .setAppState(getAppState().getDataPlan())
                                    .setValue("true")
                                    .send();
                            addFavourite();
                        }
                    }
                }
            });

            // Created before the detail request, so it exists by the time bindBranch wires the
            // Weibo button.
            weiboShare = new WeiboShare(this);
            // Starts the detail request; buttons and content appear only in its success callback.
            navigateBack();
            setActionBarVisible(true);
        }
    }

    /**
     * Resolves the theme's actionBarSize to pixels, or returns 0 if the theme lacks it. For
     * example, 56dp on a density-3 screen gives 168.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Checks isShowing first, so repeated scroll events don't call show or hide when the state
     * already matches.
     */
    private void setActionBarVisible(boolean visible){
        ActionBar actionBar = getActionBar();
        if (visible) {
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
        // With a 168 px action bar, scrollY 170 hides it and scrollY 100 shows it again. A zero
        // height hides it at every scroll position, including 0.
        if(scrollY >= getActionBarHeight()){
            setActionBarVisible(false);
        }
        else{
            setActionBarVisible(true);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Fetches the branch for the intent's category and branch id. Guests send "-9999" as the
     * member id; logged-in users send their profile mid. On error, branch stays null, so no
     * buttons animate in and no content is bound.
     */
    public void navigateBack(){
        ApiClient.getBranchDetail(this, getLanguage(), catId, "" + branchId,
                isLoggedIn() ? "" + getUserProfile().mid : "-9999", new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String plainText) {
                dismissProgress();
                // The cast relies on this endpoint's callback receiving a BranchResponse. Its
                // result becomes the branch that every handler reads.
                BranchResponse castedResponse = (BranchResponse) response;
                branch = castedResponse.result;
                updateActionButtons();
                bindBranch();
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                dismissProgress();
            }

            @Override
            public void onStart() {
                showProgress();
            }
        });
    }

    /**
     * Staggers the entries: share after 300 ms, favourite after 500, phone after 700, each lasting
     * 500 ms. Favourite needs a positive branchId and a login, and phone needs a non-empty number;
     * otherwise the button is set GONE so it takes no space.
     */
    public void updateActionButtons(){
        if(branch != null){
            animateView(shareButton, Techniques.SlideInUp, 300, 500, true);

            if(branch.branchId > 0 && isLoggedIn()){
                animateView(favButton, Techniques.SlideInUp, 500, 500, true);
            }
            else{
                favButton.setVisibility(View.GONE);
            }

            if(branch.phoneNumber != null && branch.phoneNumber.length() > 0){
                animateView(phoneButton, Techniques.SlideInUp, 700, 500, true);
            }
            else{
                phoneButton.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindBranch(){
        if(branch != null) {
            // Seeds the toggle from the server flag, so the first tap picks the right add or
            // remove call.
            if (!branch.favourited) favButton.setSelected(false);
            else favButton.setSelected(true);

            // Bind Text
            branchTitle.setText(branch.name);

            // WebView
            webView.getSettings().setJavaScriptEnabled(true);
            // Wide viewport lets the HTML's viewport meta tag set the layout width instead of the
            // screen width.
            webView.getSettings().setUseWideViewPort(true);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean urlHandled;
                    logEvent("shouldOverrideUrlLoading: " + url);
                    if(url.startsWith("http://") || url.startsWith("https://")){
                        urlHandled = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    else if(url.contains("talvaro:///") && url.contains("openMap")){
                        AnalyticsTracker.getInstance(BranchDetailActivity.this).newEvent()
                                .setCategory("Click")
                                .setAction("App Content")
                                .setLabel("btn_map")
                                .setDeviceId(getRegionStore().getRegionCode())
                                .setLanguage(getLanguage())
                                .setUserProfile(getUserProfile())
                                .setAppState(getAppState().getDataPlan())
                                .send();

                        Intent intent = new Intent(BranchDetailActivity.this, GoogleMapActivity.class);
                        intent.putExtra("Branch", branch);
                        intent.putExtra("catID",catId);
                        startActivity(intent);
                        urlHandled = true;
                    }
                    else{
                        urlHandled = UrlSchemeRouter.routeUrl(BranchDetailActivity.this, url);
                    }
                    return urlHandled;
                }
            });
            // With a null base URL the page has no origin for relative links to resolve against.
            webView.loadDataWithBaseURL(null, branch.html, "text/html", "UTF-8", null);

            // FB
            shareFbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.getInstance(BranchDetailActivity.this).newEvent()
                            .setCategory("Click")
                            .setAction("App Content")
                            .setLabel("btn_share_fb")
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setLanguage(getLanguage())
                            .setUserProfile(getUserProfile())
                            .setAppState(getAppState().getDataPlan())
                            .send();

                    // Caption and name are both the branch name, and the link carries the branch
                    // id with infoType 0. A picture is added only when shareImage is non-empty.
                    Feed.Builder feedBuilder = new Feed.Builder()
                            .setCaption(branch.name)
                            .setName(branch.name)
                            .setLink("http://www.share.example/app/mobile/socialNetworkShareCallBack.html?infoID=" + branch.branchId + "&infoType=0");

                    if(branch.shareImage != null && branch.shareImage.length() > 0)
                        feedBuilder.setPicture(branch.shareImage);

                    Feed feed = feedBuilder.build();

                    OnPublishListener onPublishListener = new OnPublishListener() {

                        @Override
                        public void onComplete(String plainText) {
                            handleComplete(plainText);
                        }

                        public void handleComplete(String plainText) {
                            super.onComplete(plainText);
                        }

                        @Override
                        public void onFail(String reason) {
                            logEvent(reason);
                            // Reasons containing "cancel" in any letter case count as the user
                            // backing out and get no error toast.
                            if (!reason.toLowerCase().contains("cancel"))
                                Toast.makeText(BranchDetailActivity.this, getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            Toast.makeText(BranchDetailActivity.this, getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
                        }

                    };

                    // publish the feed
                    facebook.publish(feed, true, onPublishListener);
                }
            });

            // Weibo
            shareWeiboButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same link format as the Facebook share. Success and cancel are
                    // silent and only failure shows a toast; the click is logged after the share
                    // has started.
                    String shareLink = "http://www.share.example/app/mobile/socialNetworkShareCallBack.html?infoID=" + branch.branchId + "&infoType=0";
                    weiboShare.shareWebpage(branch.name, shareLink, new WeiboShare.ShareCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(BranchDetailActivity.this, getString(R.string.error_weibo), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    AnalyticsTracker.getInstance(BranchDetailActivity.this).newEvent()
                            .setCategory("Click")
                            .setAction("App Content")
                            .setLabel("btn_share_wb")
                            .setLanguage(getLanguage())
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setAppState(getAppState().getDataPlan())
                            .send();
                }
            });
        }
    }

    /**
     * Deletes a bookmark of type "M" keyed by the intent's branchId. Only success clears the
     * selected state, so after an error the button still shows the branch as a favourite.
     */
    public void removeFavourite(){
        if(isLoggedIn()){
            List<Pair<String, String>> idList = new ArrayList<>();
            idList.add(new Pair<>("M", "" + branchId));

            ApiClient.deleteBookmarks(this, "" + getUserProfile().mid, idList, getLanguage(), new NetworkHelper.ResponseCallback() {
                @Override
                public void onSuccess(BaseResponse response, String plainText) {
                    dismissProgress();
                    favButton.setSelected(false);
                }

                @Override
                public void onError(String errorMessage, int errorCode) {
                    dismissProgress();
                }

                @Override
                public void onStart() {
                    showProgress();
                }
            });
        }
    }

    /**
     * Mirrors removeFavourite but also sends the category id. Only success marks the button
     * selected.
     */
    public void addFavourite(){
        if(isLoggedIn()){
            ApiClient.addBookmark(this, getUserProfile().mid,
                    "M", ""+branchId, getLanguage(),
                    catId, new NetworkHelper.ResponseCallback() {
                @Override
                public void onSuccess(BaseResponse response, String plainText) {
                    dismissProgress();
                    favButton.setSelected(true);
                }

                @Override
                public void onError(String errorMessage, int errorCode) {
                    dismissProgress();
                }

                @Override
                public void onStart() {
                    showProgress();
                }
            });
        }
    }

    /**
     * The show path waits delayOffset ms, makes the view VISIBLE, then plays the animation. The
     * hide path plays at once and sets INVISIBLE only after duration ms, so the slide-out finishes
     * on screen. INVISIBLE keeps the view's layout space, unlike GONE.
     */
    public void animateView(final View view, final Techniques animation, int delayOffset, final int duration, boolean isShow){
        if(isShow){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    YoYo.with(animation)
                            .duration(duration)
                            .delay(0)
                            .playOn(view);
                }
            }, delayOffset);
        }
        else{
            YoYo.with(animation)
                    .duration(duration)
                    .delay(0)
                    .playOn(view);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            }, duration);
        }
    }

    @Override
    public void onResume(){
        // Logs the screen with the intent's branch id before the superclass resume runs.
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenName("Branch Detail")
                .setScreenDetail(branchId+"")
                .send();
        super.onResume();
        // Refetched with this activity on each resume for the Facebook share and activity results.
        facebook = SimpleFacebook.getInstance(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The null check covers the restart path in onCreate, where the layout was never inflated.
        // Passing true also clears the cache's disk files.
        if(webView != null){
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards every result to both helpers so the share flows launched from the share buttons
        // can complete.
        facebook.onActivityResult(requestCode, resultCode, intent);
        weiboShare.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

    }

    @Override
    public String getText() {
        // The text is the intent's branch id as a decimal string, for example "-1" when the extra
        // was missing.
        String extra = branchId + "";
        return extra;
    }
}
