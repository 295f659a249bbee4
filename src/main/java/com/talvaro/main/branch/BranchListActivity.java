/*
 * Shows a list of shop branches in one of three modes picked by the launching intent: branches
 * near a coordinate, a keyword search, or a category that loads more pages as the user scrolls.
 * The static start methods write the mode and its parameters into the intent. navigateBack copies
 * them into a fresh ActivityState, and onCreate wires one BranchListAdapter to that state's branch
 * and listing-ad lists before starting the load chain for the mode. Search and category modes
 * fetch advertisements first and branches second, so the fullscreen banner header and any splash
 * ad are known when the first results arrive. Category mode also offers a WebView map that reads
 * branches and location through a JavaScript bridge, plus a splash ad that leads on to a tutorial.
 */
package com.talvaro.main.branch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.Advertisement;
import com.talvaro.api.model.Branch;
import com.talvaro.api.response.AdvertisementResponse;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.BranchCategoryResponse;
import com.talvaro.api.response.BranchListResponse;
import com.talvaro.api.response.BranchPagedResponse;
import com.talvaro.helper.ActivityHolder;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.DimenUtil;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.UrlSchemeRouter;
import com.talvaro.main.advertisement.SplashADImageActivity;
import com.talvaro.main.advertisement.SplashADVideoActivity;
import com.talvaro.ui.advertisement.AdBannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List all branches, either:
 * 1. Nearby shops
 * 2. Search result
 * 3. List by category
 */
public class BranchListActivity extends CustomActionBarActivity implements TextSupplier {

    /**
     * Holds the list, the no-result text and the banner. The GPS action button toggles its
     * visibility against mapLayout, and it is made visible when a load finishes or fails.
     */
    private RelativeLayout listLayout;
    private TextView noResultText;
    /**
     * Stays null until showFullscreenBanner finds fullscreen ads, so each lifecycle call on it
     * checks for null first.
     */
    private AdBannerView adBanner;
    private ListView listView;
    /**
     * Created once in onCreate over state.listingAds and state.branches. The loaders fill those
     * same lists in place and then call notifyDataSetChanged.
     */
    private BranchListAdapter listingAdapter;
    private RelativeLayout mapLayout;
    private WebView mapWebView;

    /**
     * Panel shown over the map when the page script reports a tapped branch through
     * JsMapBridge.setLocationInformation.
     */
    private LinearLayout mapInfoLayout;
    private TextView mapInfoName;
    private TextView mapInfoAddress;

    /**
     * Set in onResume according to the mode and passed to UrlSchemeRouter when an ad is opened. In
     * nearby and search modes the param is an empty string.
     */
    private String screenName;
    private String screenParam;

    /**
     * Rebuilt by navigateBack in onCreate. Every loader, listener and the map bridge read and
     * write this one object.
     */
    private ActivityState state;

    /**
     * onCreate only uses these coordinates when both are greater than zero; otherwise it falls
     * back to getLocation().
     */
    public static void startNearby(Activity caller, double latitude, double longitude) {
        Intent intent = new Intent(caller, BranchListActivity.class);
        intent.putExtra("type", ActivityState.MODE_NEARBY);
        intent.putExtra("latForNearby", latitude);
        intent.putExtra("lonForNearby", longitude);
        caller.startActivity(intent);
    }

    /**
     * The area and district IDs are forwarded to the search request, with the area wrapped in
     * brackets.
     */
    public static void startSearch(Activity caller, String keyword, int areaID, int districtID) {
        Intent intent = new Intent(caller, BranchListActivity.class);
        intent.putExtra("type", ActivityState.MODE_SEARCH);
        intent.putExtra("keyword", keyword);
        intent.putExtra("areaId", areaID);
        intent.putExtra("districtId", districtID);
        caller.startActivity(intent);
    }

    /**
     * Category mode is the only mode that gets scroll paging, the map toggle and the search
     * button.
     */
    public static void startCategory(Activity caller, String catID) {
        Intent intent = new Intent(caller, BranchListActivity.class);
        intent.putExtra("catId", catID);
        intent.putExtra("type", ActivityState.MODE_CATEGORY);
        caller.startActivity(intent);
    }

    /**
     * Supplies the category ID as this screen's text in category mode. In the other modes it
     * returns null, which includes an intent that carried no recognised type.
     */
    @Override
    public String getText() {
        if (state.mode == ActivityState.MODE_CATEGORY) {
            return state.categoryState.catId;
        } else {
            return null;
        }
    }

    /**
     * Builds a new ActivityState from the launch intent, so each onCreate starts with empty lists,
     * page 0 and the tutorial not yet shown. All three parameter holders are created whatever the
     * mode, which lets code such as the branch click handler read categoryState without a null
     * check. A missing "type" extra gives mode 0, which matches none of the constants, so nothing
     * is loaded and no screen is tracked.
     */
    private void navigateBack() {
        state = new ActivityState();
        state.categoryState = state.new CategoryState();
        state.nearbyParams = state.new NearbyParams();
        state.searchParams = state.new SearchParams();

        state.mode = getIntent().getIntExtra("type", 0);
        if (state.mode == ActivityState.MODE_CATEGORY) {
            state.categoryState.catId = getIntent().getStringExtra("catId");

        } else if (state.mode == ActivityState.MODE_NEARBY) {
            // Missing extras default to -1. That fails the greater-than-zero check in onCreate, so
            // the request uses the current location instead.
            state.nearbyParams.latitude = getIntent().getDoubleExtra("latForNearby", -1);
            state.nearbyParams.longitude = getIntent().getDoubleExtra("lonForNearby", -1);

        } else if (state.mode == ActivityState.MODE_SEARCH) {
            state.searchParams.keyword = getIntent().getStringExtra("keyword");
            state.searchParams.areaId = getIntent().getIntExtra("areaId", -1);
            state.searchParams.districtId = getIntent().getIntExtra("districtId", -1);
        }

        // These list objects are handed to the adapter as soon as this method returns, so later
        // updates must clear and refill them rather than assign new lists.
        state.branches = new ArrayList<Branch>();
        state.fullscreenAds = new ArrayList<Advertisement>();
        state.listingAds = new ArrayList<Advertisement>();

        state.categoryState.page = 0;
        state.categoryState.lastPage = false;
        state.tutorialShown = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isMemoryPreserved is false, this calls restartApplication and returns before
        // setContentView, so none of the views, state or requests below are created.
        if (!isMemoryPreserved()) {
            restartApplication();
            return;
        }
        setContentView(R.layout.branch_list_activity);

        listLayout = (RelativeLayout) findViewById(R.id.branch_list_list_layout);
        noResultText = (TextView) findViewById(R.id.branch_list_noresult);
        listView = (ListView) findViewById(R.id.branch_list_listview);
        mapLayout = (RelativeLayout) findViewById(R.id.branch_list_map_layout);
        mapWebView = (WebView) findViewById(R.id.branch_list_map_webview);
        mapInfoLayout = (LinearLayout) findViewById(R.id.branch_list_map_info_layout);
        mapInfoName = (TextView) findViewById(R.id.branch_list_map_info_name);
        mapInfoAddress = (TextView) findViewById(R.id.branch_list_map_info_address);

        // Must run before the adapter is built, because the adapter takes state.listingAds and
        // state.branches.
        navigateBack();

        // Listing ads inside the list report their position as their index in state.listingAds.
        // All three modes send the same view event and, on click, route the ad with the same
        // arguments.
        listingAdapter = new BranchListAdapter(this, state.listingAds, state.branches, new AdBannerView.BannerListener() {
            @Override
            public void onBannerShown(Advertisement ad) {
                int index = findAdIndex(state.listingAds, ad);
                if (state.mode == ActivityState.MODE_CATEGORY)
                    AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("View").setCategory("Advertisement").setLabel("listing").setDeviceId(getRegionStore().getRegionCode()).setLanguage(getLanguage()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").
                            send();
                else if (state.mode == ActivityState.MODE_NEARBY)
                    AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("View").setCategory("Advertisement").setLabel("listing").setDeviceId(getRegionStore().getRegionCode()).setLanguage(getLanguage()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").
                            send();
                else if (state.mode == ActivityState.MODE_SEARCH)
                    AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("View").setCategory("Advertisement").setLabel("listing").setDeviceId(getRegionStore().getRegionCode()).setLanguage(getLanguage()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").
                            send();
            }

            @Override
            public void onBannerClicked(Advertisement ad) {
                int index = findAdIndex(state.listingAds, ad);
                if (state.mode == ActivityState.MODE_CATEGORY) {
                    UrlSchemeRouter.routeAdvertisement(BranchListActivity.this, ad, "Advertisement", "listing", "L", screenName, screenParam);
                    AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("Click").setCategory("Advertisement").setLabel("listing").setDeviceId(getRegionStore().getRegionCode()).setLanguage(getLanguage()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").
                            send();

                } else if (state.mode == ActivityState.MODE_NEARBY) {
                    UrlSchemeRouter.routeAdvertisement(BranchListActivity.this, ad, "Advertisement", "listing", "L", screenName, screenParam);
                    AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("Click").setCategory("Advertisement").setLabel("listing").setDeviceId(getRegionStore().getRegionCode()).setLanguage(getLanguage()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").
                            send();

                } else if (state.mode == ActivityState.MODE_SEARCH) {
                    UrlSchemeRouter.routeAdvertisement(BranchListActivity.this, ad, "Advertisement", "listing", "L", screenName, screenParam);
                    AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("Click").setCategory("Advertisement").setLabel("listing").setDeviceId(getRegionStore().getRegionCode()).setLanguage(getLanguage()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").
                            send();
                }
            }
        }, new BranchListAdapter.OnBranchClickListener() {
            @Override
            public void onBranchClick(Branch b) {
                AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("Click").setCategory("App Content").setLabel("listitem_branch").setDeviceId(getRegionStore().getRegionCode()).setLanguage(getLanguage()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setItemId(b.branchId + "").
                        send();

                Intent intent = new Intent(BranchListActivity.this, BranchDetailActivity.class);
                intent.putExtra("branchId", b.branchId);
                // This check always passes, because navigateBack always creates categoryState.
                // Outside category mode the catID and catName extras are therefore null.
                if (state.categoryState != null) {
                    intent.putExtra("catID", state.categoryState.catId);
                    intent.putExtra("catName", state.categoryState.catName);
                }
                startActivity(intent);
            }
        });

        // Waits for the first layout pass so the list has a real height, then sizes each row to
        // one eighth of it using integer division. For example, a 1000 px list gives 125 px rows.
        // The listener removes itself, so this runs only once.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                logEvent("onGlobalLayout");
                listingAdapter.setItemHeight(listView.getHeight() / 8);
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        if (state.mode == ActivityState.MODE_CATEGORY) {
            // Pages through category results: it asks for the next page when the last item is
            // visible. totalItemCount includes the banner header, so first visible 3 plus 5
            // visible against a total of 8 triggers a load. The page > 0 check keeps this idle
            // until loadCategoryListings has delivered the first page. The loading flag stops a
            // second request while one is still in flight.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount && !state.categoryState.lastPage && !state.categoryState.loading && state.categoryState.page > 0) {
                        loadBranchPage(state.categoryState.catId, state.categoryState.page,
                                getLocation().getLatitude(), getLocation().getLongitude());
                    }
                }
            });
        }

        if (state.mode == ActivityState.MODE_CATEGORY) {
            // Toggles between the map and the list. The banner stops scrolling while it is hidden,
            // and each switch to the map reloads the map page from the app assets.
            setActionBarButtonListener(R.id.action_bar_gps, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("Click").setCategory("App Content").setLabel("btn_map").setDeviceId(getRegionStore().getRegionCode()).setLanguage(getLanguage()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).
                            send();
                    if (mapLayout.getVisibility() == View.VISIBLE) {
                        mapLayout.setVisibility(View.INVISIBLE);
                        listLayout.setVisibility(View.VISIBLE);
                        if (adBanner != null) {
                            adBanner.startAutoScroll();
                        }
                    } else {
                        mapLayout.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.INVISIBLE);
                        if (adBanner != null) {
                            adBanner.stopAutoScroll();
                        }
                        loadMapPage();
                    }
                }
            });
            setActionBarButtonListener(R.id.action_bar_search, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("Click").setCategory("App Content").setLabel("btn_search").setDeviceId(getRegionStore().getRegionCode()).setLanguage(getLanguage()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).
                            send();
                    Intent intent = new Intent(BranchListActivity.this, SearchActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Each mode starts its own load chain. Category and search fetch ads first, while nearby
        // fetches branches directly.
        if (state.mode == ActivityState.MODE_CATEGORY) {
            loadCategoryListings();

        } else if (state.mode == ActivityState.MODE_NEARBY) {
            setActionBarTitle(getString(R.string.nearby_title));
            // Only strictly positive coordinates from the intent are used. Zero, negative or
            // missing values (default -1) fall back to the current location.
            if (state.nearbyParams.latitude > 0 && state.nearbyParams.longitude > 0) {
                loadNearbyPage(state.nearbyParams.latitude, state.nearbyParams.longitude);
            } else {
                loadNearbyPage(getLocation().getLatitude(), getLocation().getLongitude());
            }

        } else if (state.mode == ActivityState.MODE_SEARCH) {
            setActionBarTitle(getString(R.string.searchresult_title));
            loadSearchResults();
        }
    }

    /**
     * Finds an ad's position by comparing adid. It returns 0 for a null list or ad and also when
     * nothing matches, so an unmatched ad is reported at the same position as the first one.
     */
    private int findAdIndex(List<Advertisement> lst, Advertisement target) {
        if (lst == null || target == null)
            return 0;

        for (int i = 0; i < lst.size(); i++) {
            if (lst.get(i).adid == target.adid)
                return i;
        }
        return 0;
    }

    /**
     * Per-screen state shared by the loaders, listeners and map bridge. The MODE constants are the
     * values the start methods write into the "type" extra. The inner classes are not static, so
     * navigateBack creates them through the state instance.
     */
    private class ActivityState {
        public static final int MODE_CATEGORY = 8001;
        public static final int MODE_NEARBY = 8002;
        public static final int MODE_SEARCH = 8003;

        /**
         * Paging state for category mode. page is the next page to request, lastPage comes from
         * the latest response, and loading is true between a request's start and its result.
         */
        public class CategoryState {
            public String catId;
            public String catName;
            public int page;
            public boolean lastPage;
            public boolean loading;
        }

        public class NearbyParams {
            public double latitude;
            public double longitude;
        }

        public class SearchParams {
            public String keyword;
            public int areaId;
            public int districtId;
        }

        public CategoryState categoryState;
        public NearbyParams nearbyParams;
        public SearchParams searchParams;

        //shared data
        public int mode;
        /**
         * Filled in place by the loaders. Read by the adapter, by getMapShops and by the branch
         * lookup in setLocationInformation.
         */
        public List<Branch> branches;
        /**
         * Set only when the category ad response carries one. Whether it is present decides
         * between the splash ad and the tutorial after the first page.
         */
        public Advertisement splashAd;
        public List<Advertisement> fullscreenAds;
        public List<Advertisement> listingAds;

        /**
         * Guards showTutorial so the tutorial launches at most once per activity instance.
         */
        public boolean tutorialShown;
    }

    /**
     * Shows progress until the page finishes loading. The bridge is registered under the name
     * "android", so script in the asset page reaches JsMapBridge methods through that object. If
     * no location is available when the page finishes, a long toast is shown.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadMapPage() {
        showProgress();

        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.addJavascriptInterface(new JsMapBridge(), "android");
        mapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();

                if (getLocation() == null || getLocation().getLatitude() == 9999) {
                    Toast.makeText(BranchListActivity.this, getString(R.string.noGPSLocation), Toast.LENGTH_LONG).show();

                }
            }
        });
        mapWebView.loadUrl("file:///android_asset/map_CategoryListActivity.html");
    }

    /**
     * Records the screen for analytics and sets screenName and screenParam, which ad routing
     * passes on. If ActivityHolder reports this activity as current, any stored splash ad is
     * launched; exceptions there are printed and do not stop the resume. The banner resumes
     * scrolling after super.onResume.
     */
    @Override
    public void onResume() {
        //Track current screen Visit
        if (state.mode == ActivityState.MODE_CATEGORY) {
            screenName = "Branch List";
            screenParam = state.categoryState.catId;
            AnalyticsTracker.getInstance(this).newScreen(this).setScreenName("Branch List").setScreenParam(state.categoryState.catId).send();

        } else if (state.mode == ActivityState.MODE_NEARBY) {
            screenName = "Branch Nearby";
            screenParam = "";
            AnalyticsTracker.getInstance(this).newScreen(this).setScreenName("Branch Nearby").send();

        } else if (state.mode == ActivityState.MODE_SEARCH) {
            screenName = "Search Result";
            screenParam = "";
            AnalyticsTracker.getInstance(this).newScreen(this).setScreenName("Search Result").send();
        }

        try {
            if (ActivityHolder.isCurrentActivity(this))
                showSplashAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
        if (adBanner != null) {
            adBanner.startAutoScroll();
        }
    }

    /**
     * Stops the banner's auto-scroll while the screen is not in front; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adBanner != null) {
            adBanner.stopAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adBanner != null) {
            adBanner.stopAutoScroll();
        }
    }

    /**
     * Copies ad data from the response into state. Each field is replaced only when the response
     * carries it, so a null list keeps the previous content and a null result changes nothing. The
     * lists are cleared and refilled in place so the objects shared with the adapter and banner
     * stay the same.
     */
    private void applyListingResult(AdvertisementResponse resp) {
        if (resp.result != null) {
            //save splash-ad
            if (resp.result.categorySplashAdvertisement != null) {
                state.splashAd = resp.result.categorySplashAdvertisement;
            }

            //save fullscreen banner list
            if (resp.result.fullScreenAdvertisementList != null) {
                state.fullscreenAds.clear();
                state.fullscreenAds.addAll(resp.result.fullScreenAdvertisementList);
            }

            //save paid-ads list for listing
            if (resp.result.listingAdvertisementList != null) {
                state.listingAds.clear();
                state.listingAds.addAll(resp.result.listingAdvertisementList);
            }
        }
    }

    /**
     * Builds the looping fullscreen banner only when fullscreen ads exist, sized to the list
     * view's current width and height. It is added as the list's first header row, and every
     * caller runs this before setAdapter. Viewed and clicked ads report their index in
     * state.fullscreenAds. Clicks route with an empty category string, unlike the listing ads.
     */
    private void showFullscreenBanner() {
        if (state.fullscreenAds != null && state.fullscreenAds.size() > 0) {
            adBanner = new AdBannerView(this);
            adBanner.setSize(listView.getWidth(), listView.getHeight(), false, false);
            adBanner.setAdBannerListener(new AdBannerView.BannerListener() {
                @Override
                public void onBannerShown(Advertisement ad) {
                    int index = findAdIndex(state.fullscreenAds, ad);
                    if (state.mode == ActivityState.MODE_CATEGORY) {
                        AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("View").setCategory("Advertisement").setLabel("fullscreen").setDeviceId(getRegionStore().getRegionCode()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setLanguage(
                                getLanguage()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").send();
                    } else if (state.mode == ActivityState.MODE_NEARBY) {
                        AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("View").setCategory("Advertisement").setLabel("fullscreen").setDeviceId(getRegionStore().getRegionCode()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setLanguage(
                                getLanguage()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").send();
                    } else if (state.mode == ActivityState.MODE_SEARCH) {
                        AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("View").setCategory("Advertisement").setLabel("fullscreen").setDeviceId(getRegionStore().getRegionCode()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setLanguage(
                                getLanguage()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").send();
                    }
                }

                @Override
                public void onBannerClicked(Advertisement ad) {
                    int index = findAdIndex(state.fullscreenAds, ad);
                    if (state.mode == ActivityState.MODE_CATEGORY) {
                        UrlSchemeRouter.routeAdvertisement(BranchListActivity.this, ad, "", "fullscreen", "L", screenName, screenParam);
                        AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("Click").setCategory("Advertisement").setLabel("fullscreen").setDeviceId(getRegionStore().getRegionCode()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setLanguage(
                                getLanguage()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").send();
                    } else if (state.mode == ActivityState.MODE_NEARBY) {
                        UrlSchemeRouter.routeAdvertisement(BranchListActivity.this, ad, "", "fullscreen", "L", screenName, screenParam);
                        AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("Click").setCategory("Advertisement").setLabel("fullscreen").setDeviceId(getRegionStore().getRegionCode()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setLanguage(
                                getLanguage()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").send();
                    } else if (state.mode == ActivityState.MODE_SEARCH) {
                        UrlSchemeRouter.routeAdvertisement(BranchListActivity.this, ad, "", "fullscreen", "L", screenName, screenParam);
                        AnalyticsTracker.getInstance(BranchListActivity.this).newEvent().setAction("Click").setCategory("Advertisement").setLabel("fullscreen").setDeviceId(getRegionStore().getRegionCode()).setUserProfile(getUserProfile()).setSession(getAppState().getDataPlan()).setLanguage(
                                getLanguage()).setItemId(ad.adid + "").setItemType("O").setItemName(ad.name).setPosition(index + "").send();
                    }
                }
            });
            // The banner is given state.fullscreenAds itself, the same list applyListingResult
            // refills.
            adBanner.setLoopingBanner(state.fullscreenAds);
            adBanner.startAutoScroll();
            listView.addHeaderView(adBanner);
        }
    }

    /**
     * Requests the category's ads, using the session ID from the data plan or an empty string when
     * any part of that chain is null. Success and failure both go on to load the first branch
     * page, so a failed ad call only leaves the banner, splash ad and listing ads empty. The
     * progress shown at the start is dismissed before the branch request shows its own.
     */
    private void loadCategoryListings() {
        String sid = "";
        if (getAppState().getDataPlan() != null && getAppState().getDataPlan().result != null && getAppState().getDataPlan().result.sid != null)
            sid = getAppState().getDataPlan().result.sid;
        ApiClient.getCategoryAdvertisement(this, getLanguage(), getRegionStore().getRegionCode(), state.categoryState.catId, sid,
                new NetworkHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(BaseResponse response, String requestURL) {
                        dismissProgress();

                        AdvertisementResponse resp = (AdvertisementResponse) response;
                        applyListingResult(resp);
                        loadBranchPage(state.categoryState.catId, state.categoryState.page,
                                getLocation().getLatitude(), getLocation().getLongitude());
                    }

                    @Override
                    public void onError(String errorMsg, int errCode) {
                        dismissProgress();

                        loadBranchPage(state.categoryState.catId, state.categoryState.page,
                                getLocation().getLatitude(), getLocation().getLongitude());
                    }

                    @Override
                    public void onStart() {
                        showProgress();
                    }
                }
        );
    }

    /**
     * Follows the same chain as loadCategoryListings, but for the "SRR" placement. It is followed
     * by one search request using the keyword, district and area from the intent.
     */
    private void loadSearchResults() {
        String sid = "";
        if (getAppState().getDataPlan() != null && getAppState().getDataPlan().result != null && getAppState().getDataPlan().result.sid != null)
            sid = getAppState().getDataPlan().result.sid;
        ApiClient.getAdvertisement(this, getLanguage(), getRegionStore().getRegionCode(), "SRR", sid,
                new NetworkHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(BaseResponse response, String requestURL) {
                        dismissProgress();

                        AdvertisementResponse resp = (AdvertisementResponse) response;
                        applyListingResult(resp);
                        loadSearchPage(state.searchParams.keyword, state.searchParams.districtId, state.searchParams.areaId,
                                getLocation().getLatitude(), getLocation().getLongitude());
                    }

                    @Override
                    public void onError(String errorMsg, int errCode) {
                        dismissProgress();

                        loadSearchPage(state.searchParams.keyword, state.searchParams.districtId, state.searchParams.areaId,
                                getLocation().getLatitude(), getLocation().getLongitude());
                    }

                    @Override
                    public void onStart() {
                        showProgress();
                    }
                }
        );
    }

    /**
     * Loads one page of a category's branches for the given coordinates and appends it to
     * state.branches. The page number is sent as a string and captured as final so the callbacks
     * can tell the first page apart from later ones.
     */
    private void loadBranchPage(String catId, final int page, double latitude, double longitude) {
        ApiClient.getBranchesByCategory(this, getLanguage(), getRegionStore().getRegionCode(), catId, latitude, longitude, page + "",
                new NetworkHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(BaseResponse response, String requestURL) {
                        dismissProgress();

                        BranchCategoryResponse resp = (BranchCategoryResponse) response;

                        if (resp.result != null) {
                            state.branches.addAll(resp.result.branchList);
                            state.categoryState.catName = resp.result.catName;
                            setActionBarTitle(state.categoryState.catName);
                        }

                        // page advances on every successful response, even one without a result.
                        // For example, the first reply moves page from 0 to 1, which also enables
                        // the scroll listener. lastPage from the response then stops further
                        // requests.
                        state.categoryState.page++;
                        state.categoryState.lastPage = resp.page.lastPage;

                        // One-time setup on the first page: header banner, adapter, then splash ad
                        // or tutorial, and the list is revealed. Later pages only refresh the
                        // adapter.
                        if (page == 0) {
                            showFullscreenBanner();
                            listView.setAdapter(listingAdapter);

                            showSplashOrTutorial();
                            listLayout.setVisibility(View.VISIBLE);
                        }
                        listingAdapter.notifyDataSetChanged();
                        state.categoryState.loading = false;

                        // The no-result text depends on the accumulated list, so a later empty
                        // page does not show it once earlier pages returned branches.
                        if (state.branches.size() == 0) {
                            noResultText.setVisibility(View.VISIBLE);
                        } else {
                            noResultText.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(String errorMsg, int errCode) {
                        dismissProgress();
                        // Clearing the flag lets the scroll listener request the same page again,
                        // since page was not advanced on failure.
                        state.categoryState.loading = false;

                        listLayout.setVisibility(View.VISIBLE);

                        if (errorMsg == null || errorMsg.length() <= 0) {
                            Toast.makeText(BranchListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BranchListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        // loading is set before the request goes out so the scroll listener does
                        // not start a duplicate. Only the first page shows the progress indicator.
                        state.categoryState.loading = true;

                        if (page == 0) {
                            showProgress();
                        }
                    }
                }
        );
    }

    /**
     * Runs one search with no paging and appends all results. The district is sent as plain text
     * and the area as a one-element bracketed list: areaId 12 gives "[12]", and the default -1
     * gives "[-1]".
     */
    private void loadSearchPage(String keyword, int districtId, int areaId, double latitude, double longitude) {
        ApiClient.searchBranches(this, getLanguage(), keyword, "[-1]", districtId + "", "[" + areaId + "]", "0",
                getRegionStore().getRegionCode(), latitude, longitude, new NetworkHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(BaseResponse response, String requestURL) {
                        dismissProgress();

                        BranchListResponse resp = (BranchListResponse) response;
                        if (resp.result != null)
                            state.branches.addAll(resp.result);
                        listLayout.setVisibility(View.VISIBLE);
                        showFullscreenBanner();
                        listView.setAdapter(listingAdapter);
                        listingAdapter.notifyDataSetChanged();

                        if (state.branches.size() == 0) {
                            noResultText.setVisibility(View.VISIBLE);
                        } else {
                            noResultText.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(String errorMsg, int errCode) {
                        dismissProgress();

                        listLayout.setVisibility(View.VISIBLE);

                        if (errorMsg == null || errorMsg.length() <= 0) {
                            Toast.makeText(BranchListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BranchListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        showProgress();
                    }
                }
        );
    }

    /**
     * Makes one request for branches near the point, with no paging and no ad request.
     * state.fullscreenAds is still empty in this mode, so showFullscreenBanner adds no header
     * here.
     */
    private void loadNearbyPage(double latitude, double longitude) {
        ApiClient.getNearbyBranches(this, getLanguage(), getRegionStore().getRegionCode(), latitude, longitude, new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String requestURL) {
                dismissProgress();

                BranchPagedResponse resp = (BranchPagedResponse) response;

                if (resp.result != null)
                    state.branches.addAll(resp.result);

                listLayout.setVisibility(View.VISIBLE);
                showFullscreenBanner();
                listView.setAdapter(listingAdapter);
                listingAdapter.notifyDataSetChanged();

                if (state.branches.size() == 0) {
                    noResultText.setVisibility(View.VISIBLE);
                } else {
                    noResultText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(String errorMsg, int errCode) {
                dismissProgress();

                listLayout.setVisibility(View.VISIBLE);

                if (errorMsg == null || errorMsg.length() <= 0) {
                    Toast.makeText(BranchListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BranchListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                showProgress();
            }
        });
    }

    /**
     * Runs after the first category page. A stored splash ad wins over the tutorial, which then
     * waits for onActivityResult.
     */
    private void showSplashOrTutorial() {
        //show splash-screen / tutorial
        if (state.splashAd != null) {
            showSplashAd();
        } else {
            showTutorial();
        }
    }

    /**
     * Launches the tutorial at most once per instance. A user who has not seen it gets the full
     * version; otherwise the short version is shown only when fullscreen ads exist. If neither
     * applies it returns without setting tutorialShown, so a later call can try again. The user
     * manager is marked as seen only after a launch.
     */
    private void showTutorial() {
        if (!state.tutorialShown) {
            Intent intent = new Intent(this, BranchTutorialActivity.class);
            if (!getUserManager().hasSeenTutorial()) {
                intent.putExtra("showFullTutorial", true);
            } else if (state.fullscreenAds != null && state.fullscreenAds.size() > 0) {
                intent.putExtra("showFullTutorial", false);
            } else {
                return;
            }
            startActivity(intent);
            getUserManager().setTutorialSeen(true);
            state.tutorialShown = true;
        }
    }

    /**
     * An image splash is preferred over a video one, and only the image variant also receives the
     * screen name and param. With neither, nothing starts and no result comes back, so the
     * tutorial is not shown for that splash.
     */
    private void showSplashAd() {
        if (state.splashAd != null) {
            if (state.mode == ActivityState.MODE_CATEGORY) {
                String pageName = null;
                if (state.categoryState != null)
                    pageName = state.categoryState.catName;
            }

            // request code 5000: show the tutorial once the splash ad returns
            if (state.splashAd.image != null && state.splashAd.image.length() > 0) {
                SplashADImageActivity.startForResult(this, state.splashAd, "Advertisement", "cat_splash", "O", 5000, screenName, screenParam);
            } else if (state.splashAd.video != null && state.splashAd.video.length() > 0) {
                SplashADVideoActivity.startForResult(this, state.splashAd, "Advertisement", "cat_splash", "O", 5000);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the splash request code leads on to the tutorial; other request codes are passed to
        // super only.
        if (requestCode == 5000) {
            showTutorial();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Methods exposed to the map page's script. WebView calls them on its own background thread,
     * so setLocationInformation hands UI work to the main looper.
     */
    public class JsMapBridge {
        @JavascriptInterface
        public int getMarkerWidthPX() {
            // The logged value is the pixel conversion of 20; the page receives the fixed return
            // value instead.
            logEvent("js: getMarkerWidthPX--" + DimenUtil.toPixels(20, BranchListActivity.this));
            return 42;
        }

        @JavascriptInterface
        public int getMarkerHeightPX() {
            logEvent("js: getMarkerHeightPX--" + DimenUtil.toPixels(20, BranchListActivity.this));
            return 42;
        }

        @JavascriptInterface
        public void log(String msg) {
            logEvent("js: Log " + msg);
        }

        @JavascriptInterface
        public String getCurrPinImageLink() {
            return "map_pin_user_person.png";
        }

        /**
         * Both coordinate getters return 0 when no location is available.
         */
        @JavascriptInterface
        public double getLatitude() {
            return (getLocation() == null) ? 0 : getLocation().getLatitude();
        }

        @JavascriptInterface
        public double getLongitude() {
            return (getLocation() == null) ? 0 : getLocation().getLongitude();
        }

        /**
         * Serializes the whole current branch list to JSON with Gson on every call, so the page
         * sees all the pages appended so far.
         */
        @JavascriptInterface
        public String getMapShops() {
            return new Gson().toJson(state.branches);
        }

        @JavascriptInterface
        public void setLocationInformation(final int branchId) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < state.branches.size(); i++) {
                        if (state.branches.get(i).branchId == branchId) {
                            final Branch b = state.branches.get(i);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mapInfoLayout.setVisibility(View.VISIBLE);
                                    mapInfoName.setText(b.name);
                                    mapInfoAddress.setText(b.address);

                                    mapInfoLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(BranchListActivity.this, BranchDetailActivity.class);
                                            if (state.categoryState != null) {
                                                intent.putExtra("catID", state.categoryState.catId);
                                                intent.putExtra("catName", state.categoryState.catName);
                                            }
                                            intent.putExtra("branchId", branchId);
                                            startActivity(intent);
                                        }
                                    });

                                }
                            });
                        }
                    }
                }
            }, 200);
        }
    }

}
