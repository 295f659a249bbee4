/*
 * Builds and runs the home screen. It wires the search bar, two category tabs, blogger shortcuts
 * and square tiles, and it keeps a floating advertisement that slides in and out as the user
 * scrolls. Three main-thread Handlers drive the timed behaviour: the top banner and the promotion
 * banner advance by themselves, and a one-shot runnable fetches the floating advertisement. Both
 * pagers imitate endless paging by appending 60 copies of their original list, then silently
 * jumping back by a whole number of cycles when a threshold page is reached. onActivityCreated
 * fixes the setup order. setBannerLooping needs both pager adapters in place first, because its
 * runnables read highLightPromotionOrigin and blogListOrigin.
 */
package com.talvaro.main;

import static com.talvaro.helper.GlobalSettings.bannerHeight;
import static com.talvaro.helper.GlobalSettings.deviceWidth;
import static com.talvaro.helper.TalvaRoApplication.screenDPI;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.talvaro.R;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.BlogPost;
import com.talvaro.model.receivefromserver.BranchAdvertisement;
import com.talvaro.model.receivefromserver.Category;
import com.talvaro.model.receivefromserver.FlurryLog;
import com.talvaro.model.receivefromserver.FourSquare;
import com.talvaro.model.receivefromserver.HighlightPromotion;
import com.talvaro.model.receivefromserver.TagDTOList;
import com.talvaro.model.receivefromserver.TopBanner;
import com.talvaro.model.receivefromserver.VirtualCharacterList;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.talvaro.ui.GifAnimationDrawable;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment holding the home page; its state is shared between lifecycle callbacks, Handler
 * runnables, touch listeners and animation listeners, all on the main thread.
 */
public class HomePageFragment extends Fragment {
	/**
	 * Source list for the top pager, filled by callers; must be non-null and non-empty before
	 * setTopBannerAdaper, which grows it to the original items plus 60 more copies.
	 */
	public ArrayList<HighlightPromotion>highlightPromotionList;
	/**
	 * Y of the previous touch event on the main ScrollView; the difference between it and the
	 * current event's Y decides whether the floating banner moves. initData starts it at -1.
	 */
	float floatingBannerMovingPositionY;
	/**
	 * Source list for the promotion pager, filled by callers; enlargePromotionBannerFunction grows
	 * it in place and the pager shows it four posts per page.
	 */
	public ArrayList<BlogPost>blogPostList;
	public ImageView categoryViewBtn;
	int movingTimer;
	boolean listViewLoading;
	ViewPager topBannerPager,tourPromotionPager;
	/**
	 * Snapshot of highlightPromotionList before copies were added; its size is the cycle length
	 * used to map a pager position back to one distinct promotion.
	 */
	ArrayList<HighlightPromotion>highLightPromotionOrigin;
	/**
	 * Snapshot of blogPostList before copies were added; its size sets the jump thresholds of the
	 * promotion pager.
	 */
	ArrayList<BlogPost>blogListOrigin;
	ProgressDialog pd;
	/**
	 * Created in setBannerHandler; every repeating runnable posts itself again on its own handler,
	 * so removeCallbacks on that handler ends the loop.
	 */
	Handler topBannerHandler,promotionBannerHandler;
	Runnable runnableTopBanner;
	Runnable runnablePromotionBanner;
	/**
	 * The two duplicate sizes are the number of extra copies appended to each banner list;
	 * bannerLoopTime is the auto-advance interval in seconds, multiplied by 1000 wherever it is
	 * posted.
	 */
	int topBannerDulpicateSize = 60,promotionBannerDulpicateSize = 60,bannerLoopTime = 5,bloggerMaxNum,networkFlagForBlogger;
	/**
	 * bloggerContent, when true, makes the ScrollView touch listener consume every event, which
	 * stops both scrolling and banner movement.
	 */
	boolean stoppedTopBannerCallback = false,bloggerContent;
	/**
	 * Five empty TopBanner objects built by loadTopBanner.
	 */
	ArrayList<TopBanner>topBanner;
	/**
	 * Advertisements shown in every third row of BloggerListViewAdapter, indexed by row position /
	 * 3.
	 */
	ArrayList<BranchAdvertisement>bloggerAdvertisement;
	/**
	 * Posts laid out three per row by BloggerListViewAdapter.
	 */
	ArrayList<BlogPost>bloggerCharacters;
	/**
	 * The five page-indicator dots; setScrollViewPager lights the one whose index it receives.
	 */
	int[] pageBubble = new int[]{R.id.dot1,R.id.dot2,R.id.dot3,R.id.dot4,R.id.dot5};
	/**
	 * Index-aligned with bloggerBtnImage and bloggerBtnTitle: slot i of each array belongs to the
	 * same blogger shortcut, and slot i also becomes the "num" extra passed to
	 * BloggerHomePageActivity.
	 */
	int[] bloggerBtn = new int[]{R.id.bloggerBtn1,R.id.bloggerBtn2,R.id.bloggerBtn3,R.id.bloggerBtn4};
	int[] bloggerBtnImage = new int[]{R.id.specialBtnImg1,R.id.specialBtnImg2,R.id.specialBtnImg3,R.id.specialBtnImg4};
	int[] bloggerBtnTitle = new int[]{R.id.bloggingItem1,R.id.bloggingItem2,R.id.bloggingItem3,R.id.bloggingItem4};
	int[] bloggerImageDrawableOff = new int[]{R.drawable.cate_blogger_01,R.drawable.cate_blogger_02,R.drawable.cate_blogger_03,R.drawable.cate_blogger_04};
	int[] bloggerImageDrawableOn = new int[]{R.drawable.cate_blogger_01_on,R.drawable.cate_blogger_02_on,R.drawable.cate_blogger_03_on,R.drawable.cate_blogger_04_on};
	/**
	 * Index-aligned ids of the four cells inside one category_menu_cell row; cell j shows category
	 * i*4+j.
	 */
	int[] cateViewImage = new int[]{R.id.catImage1,R.id.catImage2,R.id.catImage3,R.id.catImage4};
	int[] cateViewTitle = new int[]{R.id.catTitle1,R.id.catTitle2,R.id.catTitle3,R.id.catTitle4};
	int[] cateViewBtn = new int[]{R.id.catBtn1,R.id.catBtn2,R.id.catBtn3,R.id.catBtn4};
	/**
	 * Four tile images filled in order from the first four FourSquare entries.
	 */
	int[] fourSquareImage = new int[]{R.id.specialBtn1Img,R.id.specialBtn2Img,R.id.specialBtn3Img,R.id.specialBtn4Img};
	/**
	 * staticBannerPopUp is true once the floating banner has finished sliding up and false once it
	 * has slid down; it changes only when an animation ends or is cancelled.
	 */
	boolean stateUp = false,staticBannerPopUp = false;
	Handler staticBannerHandler;
	Runnable runnableBanner;
	/**
	 * movingUpCount and movingDownCount work as latches: each direction fires once, then stays
	 * blocked until the opposite direction fires.
	 */
	int movingUpCount,movingDownCount,currentBloggerNum;
	TourPromotionPageAdapter tourPromotionBannerAdapter;
	TopBannerPageAdapter topBannerAdapter;
	/**
	 * Latest response of the floating-banner request; only its first element is displayed.
	 */
	ArrayList<BranchAdvertisement>staticAdvertisement;
	/**
	 * The order matters: setBannerHandler must create staticBannerHandler before setFloatingBanner
	 * posts to it, or the guard there skips the fetch. Views are looked up through getView(),
	 * which is already non-null because onCreateView has run.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		loadTopBanner();
		setBannerHandler();
		setFloatingBanner();
		setHomePageView();
		setScrollViewPager(0);
		setPromotionView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's own layout_* attributes are not applied; the
		// fragment manager attaches the view.
		View homepageView = View.inflate(getActivity(), R.layout.homepage_fragment, null);
		
		return homepageView;		
	}
	/**
	 * Removing the pending runnables stops the two banner loops and any queued ad fetch. Without
	 * this they would keep reposting and reach pagers of a view that no longer exists. The null
	 * checks cover a view destroyed before setBannerHandler ran.
	 */
	@Override
	public void onDestroyView() {
		if(topBannerHandler!=null)
			topBannerHandler.removeCallbacks(runnableTopBanner);
		if(promotionBannerHandler!=null)
			promotionBannerHandler.removeCallbacks(runnablePromotionBanner);
		if(staticBannerHandler!=null)
			staticBannerHandler.removeCallbacks(runnableBanner);
		super.onDestroyView();
	}
	/**
	 * Starts both auto-advance loops. The promotion loop is posted 1 s later through an extra
	 * Handler, so with a 5 s interval the top banner first moves at 5 s and the promotion banner
	 * at 6 s, and afterwards they stay 1 s apart. Each call adds another pending run to each loop.
	 */
	public void setBannerLooping()
	{
		topBannerHandler.postDelayed(runnableTopBanner, (bannerLoopTime) * 1000);	
		
		new Handler().postDelayed(new Runnable(){
			public void run() {
				promotionBannerHandler.postDelayed(runnablePromotionBanner, (bannerLoopTime) * 1000);
			}}, 1000);
	}
	/**
	 * Creates the three Handlers on the calling thread's Looper, the main thread when called from
	 * onActivityCreated, so every runnable may touch views directly.
	 */
	public void setBannerHandler()
	{
		topBannerHandler = new Handler();
		runnableTopBanner = new Runnable(){
			public void run() {
				
				// Animates to the next page; checkBannerRequirement may then jump without
				// animation to an equivalent page far from the list ends.
				topBannerPager.setCurrentItem(topBannerPager.getCurrentItem()+1);
				checkBannerRequirement(topBannerPager.getCurrentItem());
				
				// Copies share the same HighlightPromotion objects, so position modulo the
				// original size finds the real item and its flag. With 3 promotions, page 91 maps
				// to 91 % 3 = 1, the second promotion, and that promotion is logged only the first
				// time any of its copies comes up.
				if(highLightPromotionOrigin.get(topBannerPager.getCurrentItem() % highLightPromotionOrigin.size()).impressionShown == false)
				{
					highLightPromotionOrigin.get(topBannerPager.getCurrentItem() % highLightPromotionOrigin.size()).impressionShown =true;
					HelperFunction.logFlurryData(highLightPromotionOrigin.get(topBannerPager.getCurrentItem() % highLightPromotionOrigin.size()).highlightPromotionId, FlurryLog.Type_HighlightPromotion.getVal(), FlurryLog.Location_HomePage.getVal());
				}			
				// Reposting from inside run() is what turns this one-shot runnable into a loop.
				topBannerHandler.postDelayed(runnableTopBanner, (bannerLoopTime) * 1000);
				
			}};
			
			
		promotionBannerHandler = new Handler();
		runnablePromotionBanner = new Runnable(){
				public void run() {
				
				// Same advance-then-check step as the top banner, but no impression is logged for
				// promotion pages.
				tourPromotionPager.setCurrentItem(tourPromotionPager.getCurrentItem()+1);
				checkPromotionBannerRequirement(tourPromotionPager.getCurrentItem());
					promotionBannerHandler.postDelayed(runnablePromotionBanner, (bannerLoopTime) * 1000);
				
			}};
			staticBannerHandler = new Handler();
			
			// One-shot runnable, never reposted by itself; setFloatingBanner schedules it again
			// each time the banner needs fresh content.
			runnableBanner = new Runnable(){
					public void run() {
						
							
							// The request path embeds the network code for the current language,
							// taken from HelperFunction.networkLangCode at index getLanguage().
							NetworkConnect.getWithEncryption("/advertisement/getAdvertisementListByType/"+HelperFunction.networkLangCode[HelperFunction.getLanguage()]+"/-1/H", new ConnectionResponseHandler() {
								
								@Override
								public void onSuccess(Object obj) {
									if(staticAdvertisement!=null)
										staticAdvertisement.clear();
									staticAdvertisement = (ArrayList<BranchAdvertisement>)obj;	
									// The reply can arrive after the view is destroyed; getView()
									// is null then and the response is only stored.
									if(HomePageFragment.this!=null&&HomePageFragment.this.getView()!=null)
									{
									
									
									final ImageView imageView = ((ImageView)getView().findViewById(R.id.homePageFloatingBanner));
									
									imageView.setScaleType(ScaleType.CENTER_CROP);
									imageView.setPadding(0, 0, 0, 0);
									imageView.setBackgroundColor(Color.WHITE);
									
									// The sponsor badge appears only when the first advertisement
									// carries positive credit; an empty or null list hides it.
									if(staticAdvertisement!=null&&staticAdvertisement.size()>0&&staticAdvertisement.get(0).credit>0)
									{
										getView().findViewById(R.id.sponsorIcon).setVisibility(View.VISIBLE);
									}
									else
									{
										getView().findViewById(R.id.sponsorIcon).setVisibility(View.GONE);
									}
									if(staticAdvertisement!=null&&staticAdvertisement.size()>0)
									{	
										final BranchAdvertisement data = staticAdvertisement.get(0);
										HelperFunction.loadImageViewFromInternet(imageView, data.banner, R.drawable.placeholder_isim_large);
										// The impression is recorded on every successful fetch,
										// unlike the top banner, which keeps an impressionShown
										// flag.
										HelperFunction.addAdvertisementImpressionData(data.advertisementId, FlurryLog.Type_AdBannerSmall.getVal(), FlurryLog.Location_HomePage.getVal());
										
										imageView.setOnClickListener(new OnClickListener(){

											@Override
											public void onClick(View v) {
												// The recharge request is sent only when the ad
												// gives credit, a non-empty SIM ICCID is known and
												// the side menu is not loading. The analytics event
												// and the full-screen ad are opened in every case,
												// and a recharge reply is only logged.
												if(data.credit>0&&TalvaRoApplication.simCardData!=null&&TalvaRoApplication.simCardData.iccid!=null&&!TalvaRoApplication.simCardData.iccid.equals("")&&((HomePageActivity)getActivity()).sideMenuLoading==false)
												{
													RequestParams rp = new RequestParams();
													rp.put("credit", data.credit);
													rp.put("iccid", TalvaRoApplication.simCardData.iccid);
													NetworkConnect.post("/simCard/recharge", rp, new ConnectionResponseHandler(){

														@Override
														public void onSuccess(Object obj) {
															Log.e("","success recharge "+data.credit);
														}

														@Override
														public void onFailure(String errorTitle,
																String errorMsg) {		
														}								
													}, "");
												}
												addFlurryForBannerSmall(""+data.advertisementId);
												
												// Passes the ad's credit, image, link and zoom=false
												// to the full-screen screen, then fades it in.
												Intent intent = new Intent(getActivity(), FullScreenAdvertisementActivity.class);
												intent.putExtra("credit", data.credit);
												intent.putExtra("image", data.image);
												intent.putExtra("zoom", false);
												intent.putExtra("urlSchema", data.link);
												startActivity(intent);
												getActivity().overridePendingTransition(android.R.anim.fade_in, 0);
											}
											
										});
									}
									else
										HelperFunction.loadImageViewFromInternet(imageView, "", R.drawable.placeholder_isim_large);
								}
							}
								@Override
								public void onFailure(String errorTitle, String errorMsg) {
									
									// getActivity() is null once the fragment is detached, so a
									// late failure shows no toast.
									if(getActivity()!=null)
										Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
								}});
						
					}}
;
	}
	/**
	 * Removing before posting means repeated calls collapse into a single fetch 1 s after the last
	 * call. It does nothing when setBannerHandler has not run yet.
	 */
	public void setFloatingBanner()
			{
		if(staticBannerHandler!=null){
			staticBannerHandler.removeCallbacks(runnableBanner);
		staticBannerHandler.postDelayed(runnableBanner, 1000);
		}
			}
	/**
	 * Resets scroll-tracking state and creates empty blogger lists, so the adapter counts start at
	 * zero rows.
	 */
	public void initData()
			{
		bloggerContent = false;
		listViewLoading = false;
		floatingBannerMovingPositionY = -1;
		movingTimer = 0;
		bloggerMaxNum = 30;
		movingUpCount = 0;
		movingDownCount = 0;
		currentBloggerNum = 0;
		bloggerCharacters = new ArrayList<BlogPost>();
		bloggerAdvertisement = new ArrayList<BranchAdvertisement>();
			}
	/**
	 * Lights dot scrollBubble and dims the rest; an index outside 0..4, as with a sixth promotion,
	 * leaves all five dimmed. It does nothing once the view is gone.
	 */
	public void setScrollViewPager(int scrollBubble)
	{
		
		if(pageBubble!=null&&pageBubble.length>0&&HomePageFragment.this!=null&&HomePageFragment.this.getView()!=null)
		{
		
		for(int i = 0;i<pageBubble.length;i++)
		{
			ImageView image = ((ImageView)HomePageFragment.this.getView().findViewById(pageBubble[i]));
			if(scrollBubble!=i)
				image.setImageResource(R.drawable.white_dot_dim);
			else
				image.setImageResource(R.drawable.white_dot);
		}
		}
	}
	/**
	 * Requires at least four entries in data, since tile i reads data.get(i). num copies i because
	 * the listener needs a final value; an entry with a null url makes its tile ignore taps.
	 */
	public void setFourSquareDataView(final ArrayList<FourSquare> data)
			{
		for(int i = 0;i<fourSquareImage.length;i++)
		{
			HelperFunction.loadImageViewFromInternet(((ImageView)getView().findViewById(fourSquareImage[i])), data.get(i).icon, R.drawable.placeholder_isim_large);
			final int num = i;
			((ImageView)getView().findViewById(fourSquareImage[i])).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if(data.get(num).url!=null)
					{
						HelperFunction.inAppSchemaHandling("", data.get(num).url, getActivity());
					}
				}});
		}
			}
	/**
	 * The user id is added only for a logged-in user with a positive id; the same rule holds in
	 * the other analytics helpers.
	 */
	public void addFlurryForSearchKeywords()
	{
		Map<String, String> mapData = new HashMap<String,String>();
		mapData.put("view", FlurryLog.OnClickAction_Search.getVal());
		mapData.put("location", FlurryLog.Location_HomePage.getVal());
		if(TalvaRoApplication.user!=null&&TalvaRoApplication.user.userId>0)
			mapData.put("userID", ""+TalvaRoApplication.user.userId);
		FlurryAgent.logEvent("Click Action", mapData);
	}
	public void addFlurryForBannerSmall(String advertisementID)
			{
				Map<String, String> mapData = new HashMap<String,String>();
				mapData.put("view", FlurryLog.OnClickAction_Advertisement_AdBannerSmall.getVal());
				mapData.put("advertisementID", advertisementID);
				if(TalvaRoApplication.user!=null&&TalvaRoApplication.user.userId>0)
					mapData.put("userID", ""+TalvaRoApplication.user.userId);
				FlurryAgent.logEvent("Click Action", mapData);
			}
	/**
	 * Rebuilds the category grid four per row after clearing the old rows, so repeated calls do
	 * not stack. Integer division drops a partial row: 10 categories give 2 rows and 8 visible
	 * items, and an empty list gives none.
	 */
	public void refreshCategoryData()
	{
		LinearLayout cateMainView = (LinearLayout)getView().findViewById(R.id.categoryLty);
		cateMainView.removeAllViews();
		final ArrayList<Category> categories = HomePageActivity.categories;
		for(int i = 0;i<categories.size()/4;i++)
		{
			View cateView = View.inflate(getActivity(), R.layout.category_menu_cell, null);
			for(int j = 0;j<4;j++)
			{
				// Row i, cell j shows category i*4+j; with i=1, j=2 that is category 6.
				final Category eachCatgory = categories.get(i*4+j);
				HelperFunction.loadImageViewFromInternet(((ImageView)cateView.findViewById(cateViewImage[j])), eachCatgory.icon, R.drawable.placeholder_isim_large);
				TextView textView = ((TextView)cateView.findViewById(cateViewTitle[j]));
				
				textView.setText(eachCatgory.name);
				
				LinearLayout ltyBtn = ((LinearLayout)cateView.findViewById(cateViewBtn[j]));
				ltyBtn.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						ArrayList<TagDTOList> tagDTOList = eachCatgory.tagDTOList;
						// The tag list is turned into an array so Gson can serialize it with
						// TagDTOList[].class; the next screen receives it as a JSON string.
						TagDTOList[] tagDTOListArray = tagDTOList.toArray(new TagDTOList[tagDTOList.size()]);
						addFlurryForEachBranchCategoryData(
								"" + eachCatgory.categoryMasterId, eachCatgory.name);
						Intent intent = new Intent(getActivity(), BranchesListActivity.class);
						intent.putExtra("tagDTOList", new Gson().toJson(tagDTOListArray, TagDTOList[].class));
						intent.putExtra("categoryMasterId",eachCatgory.categoryMasterId);
						intent.putExtra("title",eachCatgory.name);
						startActivity(intent);
					}
					
				});
			}
			cateMainView.addView(cateView);
			
			// Reassigned on every row with the same listener, so it is attached only when at least
			// one row is built.
			getView().findViewById(R.id.nearByShopsBtn).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SearchResultActivity.class);
					intent.putExtra("nearbyShops", true);
					startActivity(intent);			
				}});
		}
		
	}
	public void addFlurryForEachBranchCategoryData(String categoryID,String titleName)
	{
		Map<String, String> mapData = new HashMap<String,String>();
		mapData.put("view", FlurryLog.OnClickAction_Category.getVal());
		mapData.put("categoryID", categoryID);
		mapData.put("title", titleName);
		mapData.put("location", FlurryLog.Location_HomePage.getVal());
		if(TalvaRoApplication.user!=null&&TalvaRoApplication.user.userId>0)
			mapData.put("userID", ""+TalvaRoApplication.user.userId);
		FlurryAgent.logEvent("Click Action", mapData);
	}
	
	
	/**
	 * Wires every static control of the page and sizes the four square tiles. It must run after
	 * the view exists, and it assumes the host is a HomePageActivity.
	 */
	public void setHomePageView()
	{
		((HomePageActivity)getActivity()).setActionBarSkin(true,0);
		getView().findViewById(R.id.searchLty).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				addFlurryForSearchKeywords();
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("title", getString(R.string.search));
				startActivity(intent);
			}});
		((TextView)getView().findViewById(R.id.searchTextHint)).setText(getString(R.string.searchTextHint));
		((TextView)getView().findViewById(R.id.topBannerTitle)).setText(getString(R.string.topBannerText));
		
		// Selecting a tab first slides the floating banner down when it is up, then swaps the tab
		// styling and shows that tab's category layout.
		getView().findViewById(R.id.cat1ButtonHomePage).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(staticBannerPopUp)
				{
					staticBannerPopUp = true;
					movingBannerDown();
				}
				
				((LinearLayout)getView().findViewById(R.id.cat1ButtonHomePage)).setBackgroundResource(R.drawable.tab1_on);
				((TextView)getView().findViewById(R.id.cat1TextView)).setTextColor(getResources().getColor(R.color.blue_color));
				((ImageView)getView().findViewById(R.id.cat1Image)).setImageResource(R.drawable.tab1_icon_on);
				
				((LinearLayout)getView().findViewById(R.id.cat2ButtonHomePage)).setBackgroundResource(R.drawable.tab2_off);
				((TextView)getView().findViewById(R.id.cat2TextView)).setTextColor(Color.WHITE);
				((ImageView)getView().findViewById(R.id.cat2Image)).setImageResource(R.drawable.tab2_icon_off);
				
				getView().findViewById(R.id.category2LtyHome).setVisibility(View.GONE);
				getView().findViewById(R.id.category1LtyHome).setVisibility(View.VISIBLE);
				
			}});
		getView().findViewById(R.id.cat2ButtonHomePage).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(staticBannerPopUp)
				{
					staticBannerPopUp = true;
					movingBannerDown();
				}
				
				((LinearLayout)getView().findViewById(R.id.cat1ButtonHomePage)).setBackgroundResource(R.drawable.tab1_off);
				((TextView)getView().findViewById(R.id.cat1TextView)).setTextColor(Color.WHITE);
				((ImageView)getView().findViewById(R.id.cat1Image)).setImageResource(R.drawable.tab1_icon_off);
				
				((LinearLayout)getView().findViewById(R.id.cat2ButtonHomePage)).setBackgroundResource(R.drawable.tab2_on);
				((TextView)getView().findViewById(R.id.cat2TextView)).setTextColor(getResources().getColor(R.color.blue_color));
				((ImageView)getView().findViewById(R.id.cat2Image)).setImageResource(R.drawable.tab2_icon_on);
				
				getView().findViewById(R.id.category1LtyHome).setVisibility(View.GONE);
				getView().findViewById(R.id.category2LtyHome).setVisibility(View.VISIBLE);
			}});
		((LinearLayout)getView().findViewById(R.id.bloggerBtnLty)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(((HomePageActivity)getActivity()).sideMenuLoading==false)
				{
					Intent intent = new Intent(getActivity(), BloggerHomePageActivity.class);
					final ArrayList<VirtualCharacterList> virtualCharacterInfoList = HomePageActivity.virtualCharacterList;
					VirtualCharacterList[] data = virtualCharacterInfoList.toArray(new VirtualCharacterList[virtualCharacterInfoList.size()]);
					intent.putExtra("num", 0);
					intent.putExtra("virtualCharacterList", new Gson().toJson(data, VirtualCharacterList[].class));
					startActivity(intent);
				}
			}
			
		});
		// Each of the four shortcut buttons opens the blogger home at its own slot, carried in the
		// "num" extra.
		for(int i = 0;i<4;i++)
		{
			final int num = i;
			((LinearLayout)getView().findViewById(bloggerBtn[i])).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(getActivity(), BloggerHomePageActivity.class);
					final ArrayList<VirtualCharacterList> virtualCharacterInfoList = HomePageActivity.virtualCharacterList;
					VirtualCharacterList[] data = virtualCharacterInfoList.toArray(new VirtualCharacterList[virtualCharacterInfoList.size()]);
					intent.putExtra("num", num);
					intent.putExtra("virtualCharacterList", new Gson().toJson(data, VirtualCharacterList[].class));
					startActivity(intent);
				}
				
			});
		}
		ScrollView scrollView = ((ScrollView)getView().findViewById(R.id.mainView));
		// Watches vertical drags on the main scroll view to move the floating banner. Returning
		// false lets the ScrollView scroll as usual; returning true, while blogger content is
		// shown or the side menu is loading, blocks both scrolling and banner movement.
		scrollView.setOnTouchListener(new OnTouchListener(){

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(bloggerContent==false&&((HomePageActivity)getActivity()).sideMenuLoading==false)
				{
					// cases fall through on purpose
					switch(event.getAction()){
	                    // On DOWN the stored Y becomes the touch point, so the MOVE code reached
	                    // by falling through sees a zero difference and moves nothing.
	                    case MotionEvent.ACTION_DOWN:
	                    	floatingBannerMovingPositionY = event.getY();
	                    case MotionEvent.ACTION_MOVE:
	                    	// Movement is measured per event against the previous event. A finger
	                    	// going from Y 300 to 290 gives 10 > 5 and hides the banner; going on
	                    	// to 296 gives -6 < -5 and shows it. Drags slower than 5 px per event
	                    	// never trigger.
	                    	if((floatingBannerMovingPositionY - event.getY()) > 5&&movingDownCount == 0)
	                    	{
	                    		movingBannerDown();	                    		
	                    		stateUp = false;
	                    		movingUpCount = 0;
	                    		movingDownCount = 1;
	                    		
	                    		//moving down
	                    	}
	                    	else if((floatingBannerMovingPositionY - event.getY()) < -5&&movingUpCount == 0)
	                    	{
	                    		movingBannerUp();	                    		
	                    		stateUp = true;
	                    		movingDownCount = 0;
	                    		movingUpCount = 1;
	                    		//moving up
	                    	}
	                    	// Storing the current Y makes the next MOVE compare against this event
	                    	// rather than the first touch.
	                    	floatingBannerMovingPositionY = event.getY();
	                    case MotionEvent.ACTION_UP:
	                    	movingTimer = -1;
	                    	break;
	                    default:
					}
					return false;
				}
				return true;
			}});
		
		// The floating button has an empty click listener and is moved 200 dp down in 1 ms, hiding
		// it at once. It is not floatingLty, so the pop-up flag is untouched.
		ImageView floatingBtn = ((ImageView)getView().findViewById(R.id.floatingBtn));
		floatingBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}});
		popDownImageBtn(1,(ImageView)getView().findViewById(R.id.floatingBtn));
		//setting size
		RelativeLayout specialItem1 = ((RelativeLayout)getView().findViewById(R.id.specialBtn1));
		// Each tile is a square half the device width, with a 1 dp inner margin on the side facing
		// its neighbour. On a 1080 px screen with screenDPI 3, that gives 540 px squares and 3 px
		// margins, 6 px between the two tiles of a pair.
		LinearLayout.LayoutParams specialParamLty1 = new LinearLayout.LayoutParams(deviceWidth/2, deviceWidth/2);
		specialParamLty1.setMargins(0, 0, (int)(1*screenDPI), 0);
		
		specialItem1.setLayoutParams(specialParamLty1);
		
		RelativeLayout specialItem2 = ((RelativeLayout)getView().findViewById(R.id.specialBtn2));
		LinearLayout.LayoutParams specialParamLty2 = new LinearLayout.LayoutParams(deviceWidth/2, deviceWidth/2);
		specialParamLty2.setMargins((int)(1*screenDPI), 0, 0, 0);
		
		specialItem2.setLayoutParams(specialParamLty2);
		
		RelativeLayout specialItem3 = ((RelativeLayout)getView().findViewById(R.id.specialBtn3));
		LinearLayout.LayoutParams specialParamLty3 = new LinearLayout.LayoutParams(deviceWidth/2, deviceWidth/2);
		specialParamLty3.setMargins(0, 0, (int)(1*screenDPI), 0);
		
		specialItem3.setLayoutParams(specialParamLty3);
		
		RelativeLayout specialItem4 = ((RelativeLayout)getView().findViewById(R.id.specialBtn4));
		LinearLayout.LayoutParams specialParamLty4 = new LinearLayout.LayoutParams(deviceWidth/2, deviceWidth/2);
		specialParamLty4.setMargins((int)(1*screenDPI), 0, 0, 0);
		
		specialItem4.setLayoutParams(specialParamLty4);
	}
	/**
	 * num must be 0 or 1, for the first or second tab; clicking goes through the tab's own
	 * listener, so the tab switch and banner hiding happen exactly as on a tap.
	 */
	public void performClickOnCat(int num)
	{
		int[] catBut = new int[]{R.id.cat1ButtonHomePage,R.id.cat2ButtonHomePage};
		getView().findViewById(catBut[num]).performClick();
	}
	/**
	 * Slides the banner down over 200 ms only when it is up; the flag turns false when that
	 * animation ends.
	 */
	public void movingBannerDown()
	{
		if(staticBannerPopUp)
		{
			popDownImageBtn(200,getView().findViewById(R.id.floatingLty));
		}
	}
	/**
	 * When the banner is down, it schedules a fresh advertisement fetch and slides the banner up
	 * over 200 ms. The flag stays false until the animation ends, so the movement latches are what
	 * stop repeated calls during the slide.
	 */
	public void movingBannerUp()
	{
		if(staticBannerPopUp==false)
		{
			setFloatingBanner();
			popUpImageBtn(200,getView().findViewById(R.id.floatingLty));
		}
	}
	/**
	 * Lays out the four blogger shortcuts from HomePageActivity.virtualCharacterList. Slot i is
	 * shown only when entry i exists and is active; its width is deviceWidth divided by the full
	 * list size, inactive entries included, and its image is 75 dp tall. With 4 entries on a 1080
	 * px screen each slot is 270 px.
	 */
	public void refreshVirtualCharacterView()
	{
		final ArrayList<VirtualCharacterList> virtualCharacterInfoList = HomePageActivity.virtualCharacterList;
		for (int i = 0; i < 4; i++) {
			
			
			final ImageView specialBtn = ((ImageView)getView().findViewById(bloggerBtnImage[i]));
			
			final LinearLayout specialBtnLty = ((LinearLayout)getView().findViewById(bloggerBtn[i]));
			if(i<virtualCharacterInfoList.size()&&virtualCharacterInfoList.get(i).isActive)
			{
				LayoutParams specialBtn2LayoutParams = new LinearLayout.LayoutParams(deviceWidth/virtualCharacterInfoList.size(),LayoutParams.WRAP_CONTENT);
				specialBtn2LayoutParams.setMargins(0,0,0,0);
					
				specialBtnLty.setLayoutParams(specialBtn2LayoutParams);
				
				LayoutParams specialBtn2LayoutParams2 = new LayoutParams(deviceWidth/virtualCharacterInfoList.size(),(int)(75*screenDPI));
				
				specialBtn.setLayoutParams(specialBtn2LayoutParams2);
		        
				
				final VirtualCharacterList data = virtualCharacterInfoList.get(i);
		 		
		 			HelperFunction.loadImageViewFromInternet(specialBtn, data.icon,R.drawable.placeholder_isim_medium);
		 		
				final TextView specialBtnText = ((TextView)getView().findViewById(bloggerBtnTitle[i]));
				specialBtnText.setText(data.name);
			}
			else
			{
				// A hidden slot stays hidden; nothing here makes a shortcut visible again.
				getView().findViewById(bloggerBtn[i]).setVisibility(View.GONE);
				
			}
			// The whole shortcut row is hidden when the list is empty or no entry is active. These
			// checks repeat on each of the four passes with the same result.
			if(virtualCharacterInfoList.size()<1)
			{
				getView().findViewById(R.id.bloggerBtnLty).setVisibility(View.GONE);
			}
			
			boolean checking = false;
			
			for(int j = 0;j<virtualCharacterInfoList.size();j++)
			{
				final VirtualCharacterList data = virtualCharacterInfoList.get(j);
				if(data.isActive)
				{
					checking = true;
				}
			}
			if(checking == false)
			{
				getView().findViewById(R.id.bloggerBtnLty).setVisibility(View.GONE);
			}
		
			}
	}
	/**
	 * Slides the view from 200 dp below its place up to its resting position. The listener is
	 * attached only for the floating banner; both end and cancel set the flag, so an interrupted
	 * slide still counts as up.
	 */
	public void popUpImageBtn(int duration,final View image)
	{
		AnimatorSet mAnimationSet = new AnimatorSet();
		ObjectAnimator tranisitionY =  ObjectAnimator.ofFloat(image, "translationY", (200 * screenDPI) ,(0 * screenDPI));
		tranisitionY.setDuration(duration);
		mAnimationSet.play(tranisitionY);
		mAnimationSet.start();
		if(image==getView().findViewById(R.id.floatingLty))
		mAnimationSet.addListener(new AnimatorListener(){

			@Override
			public void onAnimationEnd(Animator arg0) {
				staticBannerPopUp = true;
				
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
				staticBannerPopUp = true;
				
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			
			}});
		
		
	}

	/**
	 * Mirror of popUpImageBtn: slides from the resting position to 200 dp below, and clears the
	 * flag on end or cancel.
	 */
	public void popDownImageBtn(int duration,final View image)
	{
		AnimatorSet mAnimationSet = new AnimatorSet();
		ObjectAnimator tranisitionY =  ObjectAnimator.ofFloat(image,"translationY", 0,(200 * screenDPI));
		tranisitionY.setDuration(duration);
		mAnimationSet.play(tranisitionY);
		mAnimationSet.start();
		if(image==getView().findViewById(R.id.floatingLty))
		mAnimationSet.addListener(new AnimatorListener(){

			@Override
			public void onAnimationEnd(Animator arg0) {
				staticBannerPopUp = false;
				
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
				staticBannerPopUp = false;
				
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			
			}});
	}
	/**
	 * Loads the animated sun graphic from a raw resource into the weather icon; a missing resource
	 * or read error is printed, and the icon keeps whatever it showed before.
	 */
	public void startWeatherIconAnimation(){
		try {
			GifAnimationDrawable weatherGIF = new GifAnimationDrawable(getResources().openRawResource(R.drawable.weather_sun_animate),true);
			
			ImageView weatherIcon = ((ImageView)getView().findViewById(R.id.weatherIcon));
			weatherIcon.setImageDrawable(weatherGIF);
			weatherGIF.run();
			  weatherGIF.setVisible(true, true); 
	    	}
	    	catch (Resources.NotFoundException e)
	    	{
	    		e.printStackTrace();
	    		
	    	}
			catch(IOException e)
			{
				e.printStackTrace();
			}
	}
	
	/**
	 * Builds five empty TopBanner placeholders and sizes the top pager. The progress dialog is
	 * shown and dismissed within this same call.
	 */
	public void loadTopBanner()
	{	pd = ProgressDialog.show(getActivity(), getString(R.string.loading), getString(R.string.loading));
						topBanner = new ArrayList<TopBanner>();
						for(int i = 0;i<5;i++)
						{
							TopBanner eachTopBanner = new TopBanner();
							topBanner.add(eachTopBanner);
						}
						if(topBanner!=null&&topBanner.size()>0)
							setBannerView(topBanner);
						pd.dismiss();
	}
	/**
	 * Must run before setPromotionBannerAdaper, which reads tourPromotionPager; the pager gets a
	 * fixed 100 dp height.
	 */
	public void setPromotionView()
	{
		tourPromotionPager = (ViewPager) getView().findViewById(R.id.tourPromotionPager);
		tourPromotionPager.setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
			               (int)(100 * screenDPI)));
	}
	/**
	 * Needs blogPostList filled and setPromotionView already run. The start page is
	 * (60/2)*(originals/4): with 8 posts that is 30*2 = 60, well inside the 122 pages and between
	 * the jump thresholds of 32 and 96.
	 */
	public void setPromotionBannerAdaper() {
		enlargePromotionBannerFunction();
		tourPromotionBannerAdapter = new TourPromotionPageAdapter(getChildFragmentManager());
		tourPromotionPager.setAdapter(tourPromotionBannerAdapter);
		
		tourPromotionPager.setCurrentItem((promotionBannerDulpicateSize/2)*(blogListOrigin.size() / 4));
		
		// A drag cancels the pending advance; lifting or cancelling the touch restarts the full 5
		// s wait. Returning false leaves paging to the ViewPager.
		tourPromotionPager.setOnTouchListener(new OnTouchListener(){

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if(promotionBannerHandler!=null)
						promotionBannerHandler.removeCallbacks(runnablePromotionBanner);
				
				}
				else if(event.getAction() ==MotionEvent.ACTION_UP || event.getAction() ==MotionEvent.ACTION_CANCEL)
				{
					promotionBannerHandler.removeCallbacks(runnablePromotionBanner);
					promotionBannerHandler.postDelayed(runnablePromotionBanner, (bannerLoopTime) * 1000);
				}
				return false;
			}});
	}
	/**
	 * Snapshots the current list as the origin and appends 60 more copies of it, giving 61 times
	 * the original size: 3 promotions become 183 pages. Calling it again would snapshot the
	 * already enlarged list.
	 */
	public void enlargeBannerFunction()
	{
		highLightPromotionOrigin = new ArrayList<HighlightPromotion>();
		for(int i = 0;i<highlightPromotionList.size();i++)
		{
			highLightPromotionOrigin.add(highlightPromotionList.get(i));
		}
		for(int i = 0;i<topBannerDulpicateSize;i++)
		{
			for(int j = 0;j<highLightPromotionOrigin.size();j++)
			{
				highlightPromotionList.add(highLightPromotionOrigin.get(j));
			}
		}
	}
	/**
	 * Same enlargement for the promotion posts: 8 posts become 488, which is 122 four-post pages.
	 */
	public void enlargePromotionBannerFunction()
	{
		blogListOrigin = new ArrayList<BlogPost>();
		for(int i = 0;i<blogPostList.size();i++)
		{
			blogListOrigin.add(blogPostList.get(i));
		}
		for(int i = 0;i<promotionBannerDulpicateSize;i++)
		{
			for(int j = 0;j<blogListOrigin.size();j++)
			{
				blogPostList.add(blogListOrigin.get(j));
			}
		}
	}
	/**
	 * Needs highlightPromotionList non-empty and topBannerPager set by setBannerView, since
	 * positions are later taken modulo the origin size. The start page 30n maps to promotion 0:
	 * with 3 promotions the pager opens at page 90 of 183.
	 */
	public void setTopBannerAdaper() {
		
		
		enlargeBannerFunction();
		topBannerAdapter = new TopBannerPageAdapter(getChildFragmentManager());
		topBannerPager.setAdapter(topBannerAdapter);
		
		topBannerPager.setCurrentItem((topBannerDulpicateSize/2)*highLightPromotionOrigin.size());
		
		topBannerPager.setOnTouchListener(new OnTouchListener(){

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if(topBannerHandler!=null)
						topBannerHandler.removeCallbacks(runnableTopBanner);
				
				}
				else if(event.getAction() ==MotionEvent.ACTION_UP || event.getAction() ==MotionEvent.ACTION_CANCEL)
				{
					topBannerHandler.removeCallbacks(runnableTopBanner);
					topBannerHandler.postDelayed(runnableTopBanner, (bannerLoopTime) * 1000);
				}
				return false;
			}});
		// Each page change lights the matching dot and checks the jump thresholds. A jump made
		// with setCurrentItem(..., false) selects a page that is not a threshold, so it cannot
		// trigger itself again.
		topBannerPager.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				setScrollViewPager(arg0%highLightPromotionOrigin.size());
				checkBannerRequirement(arg0);
			}}
			);
		
	}
	/**
	 * Keeps the top pager away from both ends of the copied list. With n promotions, reaching page
	 * 15n jumps to 40n and reaching 50n jumps back to 30n; for n=3 that is 45 to 120 and 150 to
	 * 90. Each jump is a whole multiple of n, so the same promotion stays on screen.
	 */
	public void checkBannerRequirement(int position)
	{
		if(highLightPromotionOrigin!=null&&position==highLightPromotionOrigin.size()*15)
		{
			topBannerPager.setCurrentItem(highLightPromotionOrigin.size()*40, false);
		}
		else if(highLightPromotionOrigin!=null&&position==highLightPromotionOrigin.size()*50)
		{
			topBannerPager.setCurrentItem(highLightPromotionOrigin.size()*30, false);
		}
	}
	/**
	 * Jumps are 6 and 4 times the origin size in pages, which shifts the first post index by 24
	 * and 16 whole cycles. The four posts on screen are therefore unchanged: with 8 posts, page 32
	 * jumps to 80 and page 96 jumps to 64.
	 */
	public void checkPromotionBannerRequirement(int position)
	{
		if(blogListOrigin!=null&&position==blogListOrigin.size()*4)
		{
			tourPromotionPager.setCurrentItem(blogListOrigin.size()*10, false);
		}
		else if(blogListOrigin!=null&&position==blogListOrigin.size()*12)
		{
			tourPromotionPager.setCurrentItem(blogListOrigin.size()*8, false);
		}
	}
	/**
	 * Gives the top pager and its placeholder image the shared bannerHeight in pixels; the list
	 * argument is not read here.
	 */
	public void setBannerView(ArrayList<TopBanner>topBanner)
	{
		topBannerPager = (ViewPager) getView().findViewById(R.id.topBannerPager);
		
		topBannerPager.setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
			               bannerHeight));

		ImageView placeHolder = ((ImageView)getView().findViewById(R.id.placeHolderTopBanner)); 
		placeHolder.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,bannerHeight));
        
	}
	
	/**
	 * One page per entry of the enlarged highlightPromotionList, so the page count is 61 times the
	 * original size. As a FragmentStatePagerAdapter, it keeps live fragments only near the current
	 * page.
	 */
	private class TopBannerPageAdapter  extends FragmentStatePagerAdapter   {
		
	    public TopBannerPageAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int position) {
	        return new TopBannerFragment(highlightPromotionList.get(position));
	    }

	    @Override
	    public int getCount() {
	        return highlightPromotionList.size();
	    }

	}
	/**
	 * Lays out rows in a repeating cycle of three: a three-post row, another three-post row, then
	 * one advertisement row. The count is size/3 + size/6 + (one more row if size is not a
	 * multiple of 3); 12 posts give 4 + 2 + 0 = 6 rows, at positions 0, 1, 3, 4 for posts and 2, 5
	 * for advertisements.
	 */
	public class BloggerListViewAdapter extends BaseAdapter
	{
		LayoutInflater inflator;
		BranchFirstStyleViewHolder branchFirstStyleViewHolder;
		BranchSecondStyleViewHolder branchSecondStyleViewHolder;
		BranchThirdStyleViewHolder branchThirdStyleViewHolder;
		BloggerListViewAdapter(Context context)
		{
			inflator = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			
			return (bloggerCharacters.size()/3)+(bloggerCharacters.size()/6)+(bloggerCharacters.size()%3==0?0:1);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A first-style row at position p = 3k comes after 2k post rows, so its posts start at
			// 6k = 2p; row 3 shows posts 6, 7 and 8.
			if(position%3==0)
			{
				// The holder classes do not override equals, so a recycled view is reused only
				// when its tag is the same holder object last created for this style; otherwise a
				// new cell is inflated.
				if(convertView==null||!convertView.getTag().equals(branchFirstStyleViewHolder))
				{
					convertView = inflator.inflate(R.layout.blogger_listview_cell_style1, parent,false);
					branchFirstStyleViewHolder = new BranchFirstStyleViewHolder();
					branchFirstStyleViewHolder.bloggerFirstStyleImage1 = (ImageView)convertView.findViewById(R.id.bloggerFirstStyleImage1);
					branchFirstStyleViewHolder.bloggerFirstStyleImage2 = (ImageView)convertView.findViewById(R.id.bloggerFirstStyleImage2);
					branchFirstStyleViewHolder.bloggerFirstStyleImage3 = (ImageView)convertView.findViewById(R.id.bloggerFirstStyleImage3);
					
					branchFirstStyleViewHolder.bloggerFirstStyleRating1 = (TextView)convertView.findViewById(R.id.bloggerFirstStyleRating1);
					branchFirstStyleViewHolder.bloggerFirstStyleRating2 = (TextView)convertView.findViewById(R.id.bloggerFirstStyleRating2);
					branchFirstStyleViewHolder.bloggerFirstStyleRating3 = (TextView)convertView.findViewById(R.id.bloggerFirstStyleRating3);
					
					branchFirstStyleViewHolder.bloggerFirstStyleTitle1 = (TextView)convertView.findViewById(R.id.bloggerFirstStyleTitle1);
					branchFirstStyleViewHolder.bloggerFirstStyleTitle2 = (TextView)convertView.findViewById(R.id.bloggerFirstStyleTitle2);
					branchFirstStyleViewHolder.bloggerFirstStyleTitle3 = (TextView)convertView.findViewById(R.id.bloggerFirstStyleTitle3);
					
					branchFirstStyleViewHolder.rtyLty1 = (View)convertView.findViewById(R.id.ratingLty1);
					branchFirstStyleViewHolder.rtyLty2 = (View)convertView.findViewById(R.id.ratingLty2);
					branchFirstStyleViewHolder.rtyLty3 = (View)convertView.findViewById(R.id.ratingLty3);
					convertView.setTag(branchFirstStyleViewHolder);
				}
				else
				{
					branchFirstStyleViewHolder = (BranchFirstStyleViewHolder)convertView.getTag();
				}
				// Recycled cells may carry slots hidden by an earlier, shorter row, so all three
				// slots are made visible before filling.
				branchFirstStyleViewHolder.rtyLty1.setVisibility(View.VISIBLE);
				branchFirstStyleViewHolder.rtyLty2.setVisibility(View.VISIBLE);
				branchFirstStyleViewHolder.rtyLty3.setVisibility(View.VISIBLE);
					if((position*2)+0<bloggerCharacters.size())
					{
						((ImageView)branchFirstStyleViewHolder.bloggerFirstStyleImage1).setImageResource(0);
						((TextView)branchFirstStyleViewHolder.bloggerFirstStyleTitle1).setText(bloggerCharacters.get((position*2)+0).title);
						HelperFunction.loadImageViewFromInternet(((ImageView)branchFirstStyleViewHolder.bloggerFirstStyleImage1), bloggerCharacters.get((position*2)+0).image1, R.drawable.placeholder_isim_medium);
						((TextView)branchFirstStyleViewHolder.bloggerFirstStyleRating1).setText(""+bloggerCharacters.get((position*2)+0).favouriteCount);
					}
					if((position*2)+1<bloggerCharacters.size())
					{
						((ImageView)branchFirstStyleViewHolder.bloggerFirstStyleImage2).setImageResource(0);
						((TextView)branchFirstStyleViewHolder.bloggerFirstStyleRating2).setText(""+bloggerCharacters.get((position*2)+1).favouriteCount);
						((TextView)branchFirstStyleViewHolder.bloggerFirstStyleTitle2).setText(bloggerCharacters.get((position*2)+1).title);
						HelperFunction.loadImageViewFromInternet(((ImageView)branchFirstStyleViewHolder.bloggerFirstStyleImage2), bloggerCharacters.get((position*2)+1).image1, R.drawable.placeholder_isim_large);
					}
					else
					{
						branchFirstStyleViewHolder.rtyLty2.setVisibility(View.GONE);
					}
					if((position*2)+2<bloggerCharacters.size())
					{
						((ImageView)branchFirstStyleViewHolder.bloggerFirstStyleImage3).setImageResource(0);
						((TextView)branchFirstStyleViewHolder.bloggerFirstStyleRating3).setText(""+bloggerCharacters.get((position*2)+2).favouriteCount);
						((TextView)branchFirstStyleViewHolder.bloggerFirstStyleTitle3).setText(bloggerCharacters.get((position*2)+2).title);
						HelperFunction.loadImageViewFromInternet(((ImageView)branchFirstStyleViewHolder.bloggerFirstStyleImage3), bloggerCharacters.get((position*2)+2).image1, R.drawable.placeholder_isim_medium);
					}
					else
					{
						branchFirstStyleViewHolder.rtyLty3.setVisibility(View.GONE);
					}
			}
			else if(position%3==1)
			{
				if(convertView==null||!convertView.getTag().equals(branchSecondStyleViewHolder))
				{
					convertView = inflator.inflate(R.layout.blogger_listview_cell_style2, parent,false);
					branchSecondStyleViewHolder = new BranchSecondStyleViewHolder();
					branchSecondStyleViewHolder.bloggerSecondStyleImage1 = (ImageView)convertView.findViewById(R.id.bloggerSecondStyleImage1);
					branchSecondStyleViewHolder.bloggerSecondStyleImage2 = (ImageView)convertView.findViewById(R.id.bloggerSecondStyleImage2);
					branchSecondStyleViewHolder.bloggerSecondStyleImage3 = (ImageView)convertView.findViewById(R.id.bloggerSecondStyleImage3);
					
					branchSecondStyleViewHolder.bloggerSecondStyleRating1 = (TextView)convertView.findViewById(R.id.bloggerSecondStyleRating1);
					branchSecondStyleViewHolder.bloggerSecondStyleRating2 = (TextView)convertView.findViewById(R.id.bloggerSecondStyleRating2);
					branchSecondStyleViewHolder.bloggerSecondStyleRating3 = (TextView)convertView.findViewById(R.id.bloggerSecondStyleRating3);
					
					branchSecondStyleViewHolder.bloggerSecondStyleTitle1 = (TextView)convertView.findViewById(R.id.bloggerSecondStyleTitle1);
					branchSecondStyleViewHolder.bloggerSecondStyleTitle2 = (TextView)convertView.findViewById(R.id.bloggerSecondStyleTitle2);
					branchSecondStyleViewHolder.bloggerSecondStyleTitle3 = (TextView)convertView.findViewById(R.id.bloggerSecondStyleTitle3);
					
					branchSecondStyleViewHolder.rtyLty1 = (View)convertView.findViewById(R.id.ratingLty1Second);
					branchSecondStyleViewHolder.rtyLty2 = (View)convertView.findViewById(R.id.ratingLty2Second);
					branchSecondStyleViewHolder.rtyLty3 = (View)convertView.findViewById(R.id.ratingLty3Second);
					convertView.setTag(branchSecondStyleViewHolder);
				}
				else
				{
					branchSecondStyleViewHolder = (BranchSecondStyleViewHolder)convertView.getTag();
				}
				// A second-style row at p = 3k+1 starts at (p-1)*2+3 = 6k+3; row 4 shows posts 9,
				// 10 and 11. Slot visibility is reset only when the first of these posts exists.
				if(((position-1)*2)+3+0<bloggerCharacters.size())
				{
					branchSecondStyleViewHolder.rtyLty1.setVisibility(View.VISIBLE);
					branchSecondStyleViewHolder.rtyLty2.setVisibility(View.VISIBLE);
					branchSecondStyleViewHolder.rtyLty3.setVisibility(View.VISIBLE);
					
					branchSecondStyleViewHolder.bloggerSecondStyleImage1.setImageResource(0);
					branchSecondStyleViewHolder.bloggerSecondStyleTitle1.setText(bloggerCharacters.get(((position-1)*2)+3+0).title);
					
					HelperFunction.loadImageViewFromInternet(branchSecondStyleViewHolder.bloggerSecondStyleImage1, bloggerCharacters.get(((position-1)*2)+3+0).image1, R.drawable.placeholder_isim_large);
					branchSecondStyleViewHolder.bloggerSecondStyleRating1.setText(""+bloggerCharacters.get(((position-1)*2)+3+0).favouriteCount);
				}
				if(((position-1)*2)+3+1<bloggerCharacters.size())
				{
					branchSecondStyleViewHolder.bloggerSecondStyleImage2.setImageResource(0);
					branchSecondStyleViewHolder.bloggerSecondStyleRating2.setText(""+bloggerCharacters.get(((position-1)*2)+3+1).favouriteCount);
					branchSecondStyleViewHolder.bloggerSecondStyleTitle2.setText(bloggerCharacters.get(((position-1)*2)+3+1).title);
					HelperFunction.loadImageViewFromInternet(branchSecondStyleViewHolder.bloggerSecondStyleImage2, bloggerCharacters.get(((position-1)*2)+3+1).image1, R.drawable.placeholder_isim_medium);
					
				}
				else
				{
					branchSecondStyleViewHolder.rtyLty2.setVisibility(View.GONE);
				}
				if(((position-1)*2)+3+2<bloggerCharacters.size())
				{
					branchSecondStyleViewHolder.bloggerSecondStyleImage3.setImageResource(0);
					branchSecondStyleViewHolder.bloggerSecondStyleTitle3.setText(bloggerCharacters.get(((position-1)*2)+3+2).title);
					HelperFunction.loadImageViewFromInternet(branchSecondStyleViewHolder.bloggerSecondStyleImage3, bloggerCharacters.get(((position-1)*2)+3+2).image1, R.drawable.placeholder_isim_medium);
					branchSecondStyleViewHolder.bloggerSecondStyleRating3.setText(""+bloggerCharacters.get(((position-1)*2)+3+2).favouriteCount);
				}
				else
				{
					branchSecondStyleViewHolder.rtyLty3.setVisibility(View.GONE);
				}
				
			}
			else if(position%3==2)
			{
				if(convertView==null||!convertView.getTag().equals(branchThirdStyleViewHolder))
				{
					convertView = inflator.inflate(R.layout.blogger_listview_cell_style3, parent,false);
					branchThirdStyleViewHolder = new BranchThirdStyleViewHolder();
					branchThirdStyleViewHolder.bloggerThirdStyleImage = (ImageView)convertView.findViewById(R.id.bloggerSponsorImage);
					
					branchThirdStyleViewHolder.bloggerSponsorImageView = (ImageView)convertView.findViewById(R.id.sponsorIcon);
					convertView.setTag(branchThirdStyleViewHolder);
				}
				else
				{
					branchThirdStyleViewHolder = (BranchThirdStyleViewHolder)convertView.getTag();
				}
			
				// Advertisement row p = 3k+2 shows advertisement k = p/3; rows past the end of the
				// list get the placeholder through an empty URL.
				if(position/3<bloggerAdvertisement.size())
				{
					if(bloggerAdvertisement.get(position/3).credit>0)
					{
						branchThirdStyleViewHolder.bloggerSponsorImageView.setVisibility(View.VISIBLE);
					}
					else
					{
						branchThirdStyleViewHolder.bloggerSponsorImageView.setVisibility(View.GONE);
					}
					HelperFunction.loadImageViewFromInternet(branchThirdStyleViewHolder.bloggerThirdStyleImage, bloggerAdvertisement.get(position/3).banner, R.drawable.placeholder_isim_medium);
					
					// The flag on the shared advertisement object limits the impression record to
					// the first time that advertisement is bound.
					if(bloggerAdvertisement.get(position/3).impressionShown==false)
					{
						bloggerAdvertisement.get(position/3).impressionShown =true;
					
						HelperFunction.addAdvertisementImpressionData(bloggerAdvertisement.get(position/3).advertisementId, FlurryLog.Type_AdBannerMedium.getVal(), FlurryLog.Location_HomePage.getVal());
					}
				}
				else
					HelperFunction.loadImageViewFromInternet(branchThirdStyleViewHolder.bloggerThirdStyleImage, "", R.drawable.placeholder_isim_medium);
			}
			return convertView;
		}
		/**
		 * Holder for the first style, caching the three images, ratings, titles and rating
		 * containers so binding skips repeated findViewById lookups.
		 */
		class BranchFirstStyleViewHolder {
			  public ImageView bloggerFirstStyleImage1,bloggerFirstStyleImage2,bloggerFirstStyleImage3;
			  public TextView bloggerFirstStyleRating1,bloggerFirstStyleRating2,bloggerFirstStyleRating3,bloggerFirstStyleTitle1,bloggerFirstStyleTitle2,bloggerFirstStyleTitle3;
			  public View rtyLty1,rtyLty2,rtyLty3;
			}
		class BranchSecondStyleViewHolder {
			  public ImageView bloggerSecondStyleImage1,bloggerSecondStyleImage2,bloggerSecondStyleImage3;
			  public TextView bloggerSecondStyleRating1,bloggerSecondStyleRating2,bloggerSecondStyleRating3,bloggerSecondStyleTitle1,bloggerSecondStyleTitle2,bloggerSecondStyleTitle3;
			  public View rtyLty1,rtyLty2,rtyLty3;
			}
		class BranchThirdStyleViewHolder {
			  public ImageView bloggerThirdStyleImage,bloggerSponsorImageView;
			}
		
	}
	/**
	 * Each page shows four consecutive posts from the enlarged blogPostList.
	 */
	private class TourPromotionPageAdapter  extends FragmentStatePagerAdapter   {
		
	    public TourPromotionPageAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	// Page p holds items 4p to 4p+3. With 8 original posts, page 5 holds items 20 to 23,
	    	// which are originals 4 to 7.
	    	final ArrayList<BlogPost> data = new ArrayList<BlogPost>();
	    	for(int i = position*4;i<(position*4)+4;i++)
	    	{
	    		data.add(blogPostList.get(i));
	    	}
	        return new TourPromotionBannerFragment(data);
	    }

	    @Override
	    public int getCount() {
	        // Integer division drops a final partial page, so getItem never reads past the end of
	        // the list.
	        return blogPostList.size()/4;
	    }

	}
}
