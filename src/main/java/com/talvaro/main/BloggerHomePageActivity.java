/*
 * Shows a tab bar of up to four virtual characters and, under a swipe-to-refresh list, the blog
 * posts of the selected one mixed with advertisement banners. The character list arrives as a JSON
 * intent extra together with the starting tab, and that tab is highlighted and loaded after a 500
 * ms delay. Every reload goes through refreshBloggerListView, which clears both lists, bumps a
 * request id so stale callbacks are dropped, and fires a post request and an ad request that count
 * down networkFlagForBlogger. refreshBloggerView redraws only when that counter reaches zero,
 * possibly after one extra round of ad requests. The adapter lays rows out in a repeating cycle of
 * two post rows and one ad row, and the click handler maps a tap back to a single post from the
 * row position and the recorded touch point.
 */
package com.talvaro.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.talvaro.R;
import com.talvaro.helper.GlobalSettings;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.LogActivity;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.BlogPost;
import com.talvaro.model.receivefromserver.BranchAdvertisement;
import com.talvaro.model.receivefromserver.FlurryLog;
import com.talvaro.model.receivefromserver.VirtualCharacterList;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BloggerHomePageActivity extends LogActivity {
	/**
	 * Tab container ids; index i here, in bloggerBtnImage and in bloggerBtnTitle all refer to the
	 * same tab, and that index is also the position in virtualCharacterList and the value held in
	 * currentBloggerNum.
	 */
	int [] bloggerBtn = new int[]{
			R.id.bloggerBtn1,
			R.id.bloggerBtn2,
			R.id.bloggerBtn3,
			R.id.bloggerBtn4,
	};
	
	int [] bloggerBtnImage = new int[]{
			R.id.specialBtnImg1,
			R.id.specialBtnImg2,
			R.id.specialBtnImg3,
			R.id.specialBtnImg4,
	};
	
	int [] bloggerBtnTitle = new int[]{
			R.id.bloggingItem1,
			R.id.bloggingItem2,
			R.id.bloggingItem3,
			R.id.bloggingItem4,
	};
	
	int[] bloggerImageDrawableOff = new int[]{
			R.drawable.cate_blogger_01,
			R.drawable.cate_blogger_02,
			R.drawable.cate_blogger_03,
			R.drawable.cate_blogger_04,
			
	};
	
	int[] bloggerImageDrawableOn = new int[]{
			R.drawable.cate_blogger_01_on,
			R.drawable.cate_blogger_02_on,
			R.drawable.cate_blogger_03_on,
			R.drawable.cate_blogger_04_on,
			
	};
	
	/**
	 * Corner badge drawable for each tab, picked in getView with currentBloggerNum, so every post
	 * cell shows the badge of the selected tab; currentBloggerNum must stay within 0..3 to index
	 * this array.
	 */
	int[] angleColor = new int[]{
			R.drawable.blue_angle,
			R.drawable.green_angle,
			R.drawable.purple_angle,
			R.drawable.orange_angle,
	};
	
	ListView bloggerListView;
	/**
	 * Index of the selected tab; read by getView, by the reload after a swipe or a returning
	 * activity, and by the extra ad requests.
	 */
	int currentBloggerNum = 0;
	/**
	 * Starting tab taken from the intent extra "num" (0 when absent); used once by the delayed
	 * first load.
	 */
	int num=0;
	
	BloggerListViewAdapter bloggerListViewAdapter;
	
	/**
	 * Posts of the selected character in response order; each successful post response replaces
	 * the whole list object, so the reference changes between reloads.
	 */
	ArrayList<BlogPost> bloggerCharacters;
	/**
	 * Banners appended by every ad response of the current reload; ad row k of the list shows
	 * entry k.
	 */
	ArrayList<BranchAdvertisement> bloggerAdvertisement;
	ArrayList<VirtualCharacterList> virtualCharacterList;
	
	/**
	 * Last touch point on the list, in list-relative pixels, stored by the touch listener just
	 * before the click listener reads it to tell which post of a multi-post row was hit.
	 */
	int touchBloggerPositionX;
	int touchBloggerPositionY;
	
	View bloggerListFooterView;
	int bloggerMaxNum;
	/**
	 * Number of requests still outstanding in the current reload; refreshBloggerView acts only
	 * once it drops below 1.
	 */
	int networkFlagForBlogger;
	/**
	 * Generation number bumped at each reload; callbacks compare it with the value they captured
	 * and return early once a newer reload has started.
	 */
	int bloggerRequestId;
	/**
	 * Set when the extra round of ad requests has been issued, so refreshBloggerView issues it at
	 * most once per reload.
	 */
	boolean bloggerAdMoreRequested;
	
	SwipeRefreshLayout swipeBloggerRefreshLayout;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.blogger_homepage_activity);		
		
		// Runs after setContentView because setView looks up views of this layout.
		initData();
	}
	
	
	
	/**
	 * Creates the empty lists before setView attaches the adapter, since getCount reads them as
	 * soon as the list asks for rows, then reads the character list and starting tab from the
	 * intent.
	 */
	public void initData(){
		bloggerCharacters = new ArrayList<BlogPost>();
		bloggerAdvertisement = new ArrayList<BranchAdvertisement>();
		virtualCharacterList = new ArrayList<VirtualCharacterList>();
		
		VirtualCharacterList[] tempData = null;
		
		if(getIntent() != null){
			
			// Gson returns null for a null JSON string, so a missing extra leaves tempData null
			// and the tab list empty.
			Gson gson = new Gson();
			tempData = gson.fromJson(getIntent().getStringExtra("virtualCharacterList"), VirtualCharacterList[].class);
			num = getIntent().getIntExtra("num", 0);
			
			// The starting tab also becomes the selected tab, so a swipe before any tab tap
			// reloads it.
			currentBloggerNum = num;
		}
		
		if(tempData != null){
			// Arrays.asList gives a fixed-size view; copying it into an ArrayList gives the field
			// a resizable list.
			virtualCharacterList=new ArrayList<VirtualCharacterList>(Arrays.asList(tempData));
		}
		
		setView();
	}
	
	/**
	 * Wires the swipe refresh, the list and its touch and click handlers, and the four tab
	 * buttons, then fills the tab bar, schedules the first load and builds the action bar.
	 */
	public void setView(){
		swipeBloggerRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.bloggerContent);
		swipeBloggerRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull reloads the currently selected tab, not the starting one.
				refreshBloggerListView(currentBloggerNum);
			}
		});
		
		swipeBloggerRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		
		bloggerListView = (ListView) findViewById(R.id.bloggerListView);
		
		bloggerListFooterView = (View) View.inflate(this, R.layout.blogger_listview_footer, null);
		bloggerListFooterView.setVisibility(View.GONE);

		bloggerListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				int bottomPosition = visibleItemCount+firstVisibleItem;
				
				if (bloggerCharacters != null && bloggerCharacters.size() > 0 && bottomPosition > bloggerCharacters.size()/2){
				}
			}
		});

		// The adapter must exist before any refreshBloggerListView call, because that call
		// notifies it straight away.
		bloggerListViewAdapter = new BloggerListViewAdapter(BloggerHomePageActivity.this);
		bloggerListView.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchBloggerPositionX = (int)event.getX();
				touchBloggerPositionY = (int)event.getY();
				// Returning false leaves the event to the list so the item click still fires; only
				// the coordinates are kept.
				return false;
			}
		});
		
		bloggerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Finds which post in the tapped row was hit: the row type comes from position % 3,
			// the column from the stored x against a fraction of the screen width, and the upper
			// or lower slot from the stored y. The y is first turned into an offset from the top
			// of the list content by treating each three-row group as 540 dp and a post row as 216
			// dp, then adding the touch y and the scroll of the first visible child.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//calculate Position Y
				int positionY = (int) ((bloggerListView.getFirstVisiblePosition() / 3 * 540 * TalvaRoApplication.screenDPI) + (bloggerListView.getFirstVisiblePosition() % 3 * 216 * TalvaRoApplication.screenDPI) - bloggerListView.getChildAt(0).getTop() + touchBloggerPositionY);

				// Reduces the content offset to an offset inside one post row: modulo the 540 dp
				// group height, then minus 216 dp when it lies past the first row. Example with
				// screenDPI 2, first visible row 4, first child top -50 and touch y 300: positionY
				// = 1*1080 + 1*432 + 50 + 300 = 1862, 1862 - 1080 = 782, over 432, so
				// remainingPosition is 350, not under 216 (108 dp), so the lower slot is chosen.
				int remainingPosition = (int) (positionY - (int)(positionY/(540* TalvaRoApplication.screenDPI)) * (540* TalvaRoApplication.screenDPI));

				if(remainingPosition > 216* TalvaRoApplication.screenDPI) remainingPosition -= 216 * TalvaRoApplication.screenDPI;

				Log.e("", "pos = " +position % 3);

				//Style 1
				if(position%3 == 0){
					// A first-style row p holds posts 2p, 2p+1 and 2p+2 (row 3 holds posts 6, 7
					// and 8); a tap in the left 30 percent picks 2p in the upper 108 dp of the row
					// and 2p+2 below that, anything further right picks 2p+1.
					if(touchBloggerPositionX< GlobalSettings.deviceWidth*0.3){
						if(remainingPosition< 108* TalvaRoApplication.screenDPI){
							// Each index is checked against the list size because the last post
							// row may hold fewer than three posts.
							if(position*2 < bloggerCharacters.size()){
								addFlurryForBlogPost(bloggerCharacters.get(position*2).blogPostId+"", bloggerCharacters.get(position*2).title);
								Intent intent = new Intent(BloggerHomePageActivity.this, PostDetailActivity.class);
								intent.putExtra("bloggerId", bloggerCharacters.get(position*2).blogPostId);
								intent.putExtra("title", bloggerCharacters.get(position*2).title);
								intent.putExtra("type", 1);
								// Request code 1000 is not checked later; onActivityResult reloads
								// the current tab whenever any started activity returns.
								startActivityForResult(intent, 1000);
							}
						}else{
							if(position*2 + 2 < bloggerCharacters.size()){
								addFlurryForBlogPost(bloggerCharacters.get(position*2 + 2).blogPostId+"", bloggerCharacters.get(position*2 + 2).title);
								Intent intent = new Intent(BloggerHomePageActivity.this, PostDetailActivity.class);
								intent.putExtra("bloggerId", bloggerCharacters.get(position*2 + 2).blogPostId);
								intent.putExtra("title", bloggerCharacters.get(position*2 + 2).title);
								intent.putExtra("type", 1);
								startActivityForResult(intent, 1000);
							}
						}
					}else{
						if(position*2 + 1 < bloggerCharacters.size()){
							addFlurryForBlogPost(bloggerCharacters.get(position*2 + 1).blogPostId+"", bloggerCharacters.get(position*2 + 1).title);
							Intent intent = new Intent(BloggerHomePageActivity.this, PostDetailActivity.class);
							intent.putExtra("bloggerId", bloggerCharacters.get(position*2 + 1).blogPostId);
							intent.putExtra("type", 1);
							intent.putExtra("title", bloggerCharacters.get(position*2 + 1).title);
							startActivityForResult(intent, 1000);
						}
					}
				}
				//Style 2
				else if(position%3 == 1){
					// A second-style row p holds posts 2(p-1)+3 to 2(p-1)+5, that is 6k+3 to 6k+5
					// for p = 3k+1 (row 4 holds 9, 10 and 11); the left 70 percent opens the first
					// of them, and the right strip splits into upper and lower halves for the next
					// two.
					if(touchBloggerPositionX < GlobalSettings.deviceWidth*0.7){
						if((position-1)*2 + 3 < bloggerCharacters.size()){
							addFlurryForBlogPost(bloggerCharacters.get((position-1)*2 + 3).blogPostId+"", bloggerCharacters.get((position-1)*2 + 3).title);
							Intent intent = new Intent(BloggerHomePageActivity.this, PostDetailActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("bloggerId", bloggerCharacters.get((position-1)*2 + 3).blogPostId);
							intent.putExtra("title", bloggerCharacters.get((position-1)*2 + 3).title);
							startActivityForResult(intent, 1000);
						}
					}else{
						// Same 108 dp split of the row as in the first style, applied to the
						// right-hand strip.
						if(remainingPosition< 108* TalvaRoApplication.screenDPI){
							if((position-1)*2 + 3 + 1 < bloggerCharacters.size()){
								addFlurryForBlogPost(bloggerCharacters.get((position-1)*2 + 3 + 1).blogPostId+"", bloggerCharacters.get((position-1)*2 + 3 + 1).title);
								Intent intent = new Intent(BloggerHomePageActivity.this, PostDetailActivity.class);
								intent.putExtra("bloggerId", bloggerCharacters.get((position-1)*2 + 3 + 1).blogPostId);
								intent.putExtra("type", 1);
								intent.putExtra("title", bloggerCharacters.get((position-1)*2 + 3 + 1).title);
								startActivityForResult(intent, 1000);
							}
						}else{
							if((position-1)*2 + 3 + 2 < bloggerCharacters.size()){
								addFlurryForBlogPost(bloggerCharacters.get((position-1)*2 + 3 + 2).blogPostId+"", bloggerCharacters.get((position-1)*2 + 3 + 2).title);
								Intent intent = new Intent(BloggerHomePageActivity.this, PostDetailActivity.class);
								intent.putExtra("type", 1);
								intent.putExtra("bloggerId", bloggerCharacters.get((position-1)*2 + 3 + 2).blogPostId);
								intent.putExtra("title", bloggerCharacters.get((position-1)*2 + 3 + 2).title);
								startActivityForResult(intent, 1000);
							}
						}
					}
				}//Advertisement
				else if(position%3 == 2 && position/3 < bloggerAdvertisement.size()){

					// Ad row p shows banner p/3 (row 5 shows banner 1); the guard above ignores ad
					// rows with no banner behind them. A positive credit together with a known
					// non-empty SIM ICCID first posts a recharge request, whose outcome is only
					// logged and does not hold back opening the ad.
					if(bloggerAdvertisement.get(position/3).credit > 0 &&  TalvaRoApplication.simCardData!=null &&
							TalvaRoApplication.simCardData.iccid!=null && !TalvaRoApplication.simCardData.iccid.equals("")){
						RequestParams rp = new RequestParams();
						rp.put("credit", bloggerAdvertisement.get(position / 3).credit);
						rp.put("iccid", TalvaRoApplication.simCardData.iccid);
						NetworkConnect.post("/simCard/recharge", rp, new ConnectionResponseHandler(){
							@Override
							public void onSuccess(Object obj) {
								Log.e("", "success recharge "+bloggerAdvertisement.get(position / 3).credit);

							}
							@Override
							public void onFailure(String errorTitle, String errorMsg) {

							}
						},"");
					}

					// The analytics event and the full-screen ad are started whether or not a
					// recharge request was sent.
					addFlurryForBannerMedium(bloggerAdvertisement.get(position/3).advertisementId+"");
					Intent intent = new Intent(BloggerHomePageActivity.this, FullScreenAdvertisementActivity.class);
					intent.putExtra("image", bloggerAdvertisement.get(position / 3).image);
					intent.putExtra("credit", bloggerAdvertisement.get(position/3).credit);
					intent.putExtra("zoom", true);
					startActivity(intent);
					// Fade-in replaces the default opening animation, and 0 leaves this screen's
					// exit unanimated.
					overridePendingTransition(android.R.anim.fade_in, 0);
				}
			}
		});

		bloggerListView.setAdapter(bloggerListViewAdapter);

		// Wires all four tab containers, hidden ones included.
		for(int i = 0; i < 4; i++){
			// The copy into a final local (shadowing the num field) gives each listener its own
			// tab index.
			final int num = i;
			LinearLayout specialBtnLty = (LinearLayout) findViewById(bloggerBtn[i]);
			specialBtnLty.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentBloggerNum = num;
					setBloggerEnableBtn(currentBloggerNum);
					// The tab is highlighted before the reload so that setBloggerEnableBtn logs
					// the newly chosen title.
					refreshBloggerListView(currentBloggerNum);
				}
			});
		}

		// The tab bar is sized and filled at once; highlighting and the first load follow 500 ms
		// later on the UI thread, since the Handler is created on it, using the starting tab num.
		refreshVirtualCharacterView();
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run(){
				setBloggerEnableBtn(num);
				refreshBloggerListView(num);
			}
		}, 500);

		setActionBar();
	}
		
	/**
	 * For each of the four slots, shows it only when the list has an active entry at that index,
	 * giving it a width of deviceWidth divided by the whole list size, inactive entries included,
	 * and an icon 75 dp high; other slots are hidden. Example: 3 characters on a 1080 px wide
	 * screen give each shown slot 360 px.
	 */
	public void refreshVirtualCharacterView(){
		for(int i=0 ; i<4; i++){
			ImageView specialBtn = (ImageView) findViewById(bloggerBtnImage[i]);
			LinearLayout specialBtnLty = (LinearLayout) findViewById(bloggerBtn[i]);
			if(i < virtualCharacterList.size() && virtualCharacterList.get(i).isActive){
				
				LayoutParams specialBtn2LayoutParams = new LinearLayout.LayoutParams(GlobalSettings.deviceWidth/(virtualCharacterList.size()), LayoutParams.WRAP_CONTENT);
				specialBtn2LayoutParams.setMargins(0, 0, 0, 0);
				specialBtnLty.setLayoutParams(specialBtn2LayoutParams);
				
				LayoutParams specialBtn2LayoutParams2 = new LinearLayout.LayoutParams(GlobalSettings.deviceWidth/(virtualCharacterList.size()), (int)(75*TalvaRoApplication.screenDPI));
				specialBtn.setLayoutParams(specialBtn2LayoutParams2); 
				
				VirtualCharacterList data = virtualCharacterList.get(i);
				
				// The placeholder drawable is shown until the icon image is set.
				HelperFunction.loadImageViewFromInternet(specialBtn, data.icon, R.drawable.placeholder_isim_medium);
				
				TextView specialBtnText = (TextView) findViewById(bloggerBtnTitle[i]);
				specialBtnText.setText(data.name);
			}
			else{
				findViewById(bloggerBtn[i]).setVisibility(View.GONE);
			}
			
			// The whole bar is hidden when there are no characters, and below also when none of
			// them is active.
			if(virtualCharacterList.size() < 1){
				findViewById(R.id.bloggerBtnLty).setVisibility(View.GONE);
			}
			
			boolean checking = false;
			for(int i2=0; i2<virtualCharacterList.size(); i2++){
				VirtualCharacterList data = virtualCharacterList.get(i2);
				if(data.isActive){
					checking = true;
				}
			}
			//check all false
			if(!checking){
				findViewById(R.id.bloggerBtnLty).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Any returning activity, whatever its request or result code, triggers a reload of the
	 * selected tab.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		refreshBloggerListView(currentBloggerNum);
	}
	
	/**
	 * Restyles every tab for selection num: each slot gets width deviceWidth divided by the list
	 * size and a 75 dp icon height; the selected slot loads the focused icon with no padding, the
	 * others load the normal icon inset by 20 dp of side padding, and -1 shows every slot unpadded
	 * with normal icons. Ends by logging one tab event for num.
	 */
	public void setBloggerEnableBtn(int num){
		for(int i = 0; i < virtualCharacterList.size(); i++){
			ImageView specialBtn = (ImageView) findViewById(bloggerBtnImage[i]);
			LinearLayout specialBtnLty = (LinearLayout) findViewById(bloggerBtn[i]);
			TextView specialBtnText = (TextView) findViewById(bloggerBtnTitle[i]);

			VirtualCharacterList data = virtualCharacterList.get(i);
			// Titles are written here so that addFlurryBlogButton, which reads the title text,
			// gets the character name.
			specialBtnText.setText(data.name);
			
			// With -1 no tab is highlighted, and an event for tab 0 is logged once per list entry.
			if(num == -1){
				addFlurryBlogButton(0);
				LayoutParams specialBtn2LayoutParams = new LinearLayout.LayoutParams(GlobalSettings.deviceWidth/virtualCharacterList.size(), LayoutParams.WRAP_CONTENT);
				specialBtn2LayoutParams.setMargins(0, 0, 0, 0);
				specialBtnLty.setLayoutParams(specialBtn2LayoutParams);
				
				LayoutParams specialBtn2LayoutParams2 = new LinearLayout.LayoutParams(GlobalSettings.deviceWidth/virtualCharacterList.size(), (int)(75*TalvaRoApplication.screenDPI));
				specialBtn.setLayoutParams(specialBtn2LayoutParams2);
				
				specialBtn2LayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				specialBtn.setPadding(0, 0, 0, 0); 
				HelperFunction.loadImageViewFromInternet(specialBtn, data.icon, R.drawable.placeholder_isim_medium);
			}
			else if(num != i){
				LayoutParams specialBtn2LayoutParams = new LinearLayout.LayoutParams(GlobalSettings.deviceWidth/virtualCharacterList.size(), LayoutParams.WRAP_CONTENT);
				specialBtn2LayoutParams.setMargins(0, 0, 0, 0);
				specialBtnLty.setLayoutParams(specialBtn2LayoutParams);
				
				LayoutParams specialBtn2LayoutParams2 = new LinearLayout.LayoutParams(GlobalSettings.deviceWidth/virtualCharacterList.size(), (int)(75*TalvaRoApplication.screenDPI));
				specialBtn2LayoutParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				specialBtn.setLayoutParams(specialBtn2LayoutParams2); 
				
				// The side padding shrinks the drawn icon inside its fixed-size view, setting
				// unselected tabs apart from the selected one.
				specialBtn.setPadding((int)(20* TalvaRoApplication.screenDPI), 0, (int)(20* TalvaRoApplication.screenDPI), 0);
				HelperFunction.loadImageViewFromInternet(specialBtn, data.icon,R.drawable.placeholder_isim_medium);
			}
			else{
				LayoutParams specialBtn2LayoutParams = new LinearLayout.LayoutParams(GlobalSettings.deviceWidth/(virtualCharacterList.size()), LayoutParams.WRAP_CONTENT);
				specialBtn2LayoutParams.setMargins(0, 0, 0, 0);
				specialBtnLty.setLayoutParams(specialBtn2LayoutParams);
				
				LayoutParams specialBtn2LayoutParams2 = new LinearLayout.LayoutParams(GlobalSettings.deviceWidth/(virtualCharacterList.size()), (int)(75* TalvaRoApplication.screenDPI));
				specialBtn.setLayoutParams(specialBtn2LayoutParams2);
				specialBtn2LayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				specialBtn.setPadding(0, 0, 0, 0);
				// Only the selected slot uses iconFocused.
				HelperFunction.loadImageViewFromInternet(specialBtn, data.iconFocused,R.drawable.placeholder_isim_medium);
			}
		}
		// The event for the chosen tab is logged after the loop, once its title text is set; an
		// empty list skips it.
		if(num != -1 && virtualCharacterList.size() > 0){
			addFlurryBlogButton(num);
		}
	}
		
	/**
	 * Presents posts and banners in a cycle of three rows: a first-style post row, a second-style
	 * post row and an ad row, so each group of three rows uses six posts and one banner.
	 */
	public class BloggerListViewAdapter extends BaseAdapter {
		
		LayoutInflater inflator;
		BranchFirstStyleViewHolder branchFirstStyleViewHolder;
		BranchThirdStyleViewHolder branchThirdStyleViewHolder;
		BranchSecondStyleViewHolder branchSecondStyleViewHolder;
		
		BloggerListViewAdapter(Context context){
			inflator = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Row count is ceil(posts / 3) post rows plus one ad row per full six posts, capped by
			// the banners held. Example: 14 posts and 5 banners give advSize = min(5, 2) = 2 and 4
			// + 1 = 5 post rows, 7 rows in all, the last a first-style row with posts 12 and 13.
			// Zero posts give 0 rows.
			int advSize = 0;
			if(bloggerAdvertisement.size() > bloggerCharacters.size()/6){
				advSize = bloggerCharacters.size()/6;
			}else{
				advSize = bloggerAdvertisement.size();
			}
			return (advSize + bloggerCharacters.size()/3 + (bloggerCharacters.size()%3 == 0 ? 0 : 1));
		}

		/**
		 * No item objects are kept; the click handler indexes the lists from the position itself.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Picks the layout by position % 3 and fills it with the same index formulas the click
		 * handler uses, so what is drawn and what a tap opens stay in step.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Style 1
			if(position%3==0) {
				// A recycled view is reused only when its tag is the very holder last created for
				// this style (Object equality, as the holders do not override equals); otherwise a
				// fresh cell is inflated, which also keeps a holder of another style from being
				// cast.
				if(convertView == null ||  !convertView.getTag().equals(branchFirstStyleViewHolder)) {
					convertView = inflator.inflate(R.layout.blogger_listview_cell_style1, parent, false);
					branchFirstStyleViewHolder = new BranchFirstStyleViewHolder();
					branchFirstStyleViewHolder.bloggerFirstStyleImage1 = (ImageView) convertView.findViewById(R.id.bloggerFirstStyleImage1);
					branchFirstStyleViewHolder.bloggerFirstStyleImage2 = (ImageView) convertView.findViewById(R.id.bloggerFirstStyleImage2);
					branchFirstStyleViewHolder.bloggerFirstStyleImage3 = (ImageView) convertView.findViewById(R.id.bloggerFirstStyleImage3);
					
					branchFirstStyleViewHolder.bloggerFirstStyleRating1 = (TextView) convertView.findViewById(R.id.bloggerFirstStyleRating1);
					branchFirstStyleViewHolder.bloggerFirstStyleRating2 = (TextView) convertView.findViewById(R.id.bloggerFirstStyleRating2);
					branchFirstStyleViewHolder.bloggerFirstStyleRating3 = (TextView) convertView.findViewById(R.id.bloggerFirstStyleRating3);
					
					branchFirstStyleViewHolder.bloggerFirstStyleTitle1 = (TextView) convertView.findViewById(R.id.bloggerFirstStyleTitle1);
					branchFirstStyleViewHolder.bloggerFirstStyleTitle2 = (TextView) convertView.findViewById(R.id.bloggerFirstStyleTitle2);
					branchFirstStyleViewHolder.bloggerFirstStyleTitle3 = (TextView) convertView.findViewById(R.id.bloggerFirstStyleTitle3);
					
					branchFirstStyleViewHolder.bloggerFirstStyleAngle1 = (ImageView) convertView.findViewById(R.id.bloggerFirstStyleAngle1);
					branchFirstStyleViewHolder.bloggerFirstStyleAngle2 = (ImageView) convertView.findViewById(R.id.bloggerFirstStyleAngle2);
					branchFirstStyleViewHolder.bloggerFirstStyleAngle3 = (ImageView) convertView.findViewById(R.id.bloggerFirstStyleAngle3);
					
					branchFirstStyleViewHolder.rtyLty1 = convertView.findViewById(R.id.ratingLty1);
					branchFirstStyleViewHolder.rtyLty2 = convertView.findViewById(R.id.ratingLty2);
					branchFirstStyleViewHolder.rtyLty3 = convertView.findViewById(R.id.ratingLty3);
					
					convertView.setTag(branchFirstStyleViewHolder);
				}else{
					branchFirstStyleViewHolder = (BranchFirstStyleViewHolder) convertView.getTag();
				}
				
				// Corner badges follow the selected tab.
				branchFirstStyleViewHolder.bloggerFirstStyleAngle1.setImageResource(angleColor[currentBloggerNum]);
				branchFirstStyleViewHolder.bloggerFirstStyleAngle2.setImageResource(angleColor[currentBloggerNum]);
				branchFirstStyleViewHolder.bloggerFirstStyleAngle3.setImageResource(angleColor[currentBloggerNum]);
				
				// Visibility is reset because a reused cell may have had slots hidden when it last
				// showed a short final row.
				branchFirstStyleViewHolder.rtyLty1.setVisibility(View.VISIBLE);
				branchFirstStyleViewHolder.rtyLty2.setVisibility(View.VISIBLE);
				branchFirstStyleViewHolder.rtyLty3.setVisibility(View.VISIBLE);
				
				if(position*2 < bloggerCharacters.size()){
					// The image is cleared before loadImageViewFromInternet so a reused cell does
					// not keep the previous post's picture.
					branchFirstStyleViewHolder.bloggerFirstStyleImage1.setImageResource(0);

					branchFirstStyleViewHolder.bloggerFirstStyleTitle1.setText(bloggerCharacters.get((position*2) + 0).title);
					HelperFunction.loadImageViewFromInternet(branchFirstStyleViewHolder.bloggerFirstStyleImage1, bloggerCharacters.get((position*2) + 0).image1, R.drawable.placeholder_isim_medium);
					branchFirstStyleViewHolder.bloggerFirstStyleRating1.setText(bloggerCharacters.get((position*2) + 0).favouriteCount+"");
					
				}
				// A slot past the end of the list hides its rating block.
				if(position*2 + 1 <bloggerCharacters.size()){
					branchFirstStyleViewHolder.bloggerFirstStyleImage2.setImageResource(0);
					branchFirstStyleViewHolder.bloggerFirstStyleRating2.setText(bloggerCharacters.get((position*2) + 1).favouriteCount+"");
					branchFirstStyleViewHolder.bloggerFirstStyleTitle2.setText(bloggerCharacters.get((position*2) + 1).title);
					HelperFunction.loadImageViewFromInternet(branchFirstStyleViewHolder.bloggerFirstStyleImage2, bloggerCharacters.get((position*2) + 1).image1, R.drawable.placeholder_isim_large);
				}else{
					branchFirstStyleViewHolder.rtyLty2.setVisibility(View.GONE);
				}
				if(position*2 + 2< bloggerCharacters.size()){
					branchFirstStyleViewHolder.bloggerFirstStyleImage3.setImageResource(0);
					branchFirstStyleViewHolder.bloggerFirstStyleRating3.setText(bloggerCharacters.get((position*2) + 2).favouriteCount+"");
					branchFirstStyleViewHolder.bloggerFirstStyleTitle3.setText(bloggerCharacters.get((position*2) + 2).title);
					HelperFunction.loadImageViewFromInternet(branchFirstStyleViewHolder.bloggerFirstStyleImage3, bloggerCharacters.get((position*2) + 2).image1, R.drawable.placeholder_isim_medium);
				}else{
					branchFirstStyleViewHolder.rtyLty3.setVisibility(View.GONE);
				}
			}
			//Style 2
			else if(position%3==1) {
				if(convertView == null || !convertView.getTag().equals(branchSecondStyleViewHolder)) {
					convertView = inflator.inflate(R.layout.blogger_listview_cell_style2, parent, false);
					branchSecondStyleViewHolder = new BranchSecondStyleViewHolder();
					branchSecondStyleViewHolder.bloggerSecondStyleImage1 = (ImageView) convertView.findViewById(R.id.bloggerSecondStyleImage1);
					branchSecondStyleViewHolder.bloggerSecondStyleImage2 = (ImageView) convertView.findViewById(R.id.bloggerSecondStyleImage2);
					branchSecondStyleViewHolder.bloggerSecondStyleImage3 = (ImageView) convertView.findViewById(R.id.bloggerSecondStyleImage3);
					
					branchSecondStyleViewHolder.bloggerSecondStyleRating1 = (TextView) convertView.findViewById(R.id.bloggerSecondStyleRating1);
					branchSecondStyleViewHolder.bloggerSecondStyleRating2 = (TextView) convertView.findViewById(R.id.bloggerSecondStyleRating2);
					branchSecondStyleViewHolder.bloggerSecondStyleRating3 = (TextView) convertView.findViewById(R.id.bloggerSecondStyleRating3);
					
					branchSecondStyleViewHolder.bloggerSecondStyleTitle1 = (TextView) convertView.findViewById(R.id.bloggerSecondStyleTitle1);
					branchSecondStyleViewHolder.bloggerSecondStyleTitle2 = (TextView) convertView.findViewById(R.id.bloggerSecondStyleTitle2);
					branchSecondStyleViewHolder.bloggerSecondStyleTitle3 = (TextView) convertView.findViewById(R.id.bloggerSecondStyleTitle3);
					
					branchSecondStyleViewHolder.bloggerSecondStyleAngle1 = (ImageView) convertView.findViewById(R.id.bloggerSecondStyleAngle1);
					branchSecondStyleViewHolder.bloggerSecondStyleAngle2 = (ImageView) convertView.findViewById(R.id.bloggerSecondStyleAngle2);
					branchSecondStyleViewHolder.bloggerSecondStyleAngle3 = (ImageView) convertView.findViewById(R.id.bloggerSecondStyleAngle3);

					branchSecondStyleViewHolder.rtyLty1 = convertView.findViewById(R.id.ratingLty1Second);
					branchSecondStyleViewHolder.rtyLty2 = convertView.findViewById(R.id.ratingLty2Second);
					branchSecondStyleViewHolder.rtyLty3 = convertView.findViewById(R.id.ratingLty3Second);
					
					convertView.setTag(branchSecondStyleViewHolder);
				}else{
					branchSecondStyleViewHolder = (BranchSecondStyleViewHolder) convertView.getTag();
				}

				// Badges follow the selected tab, as in the first style.
				branchSecondStyleViewHolder.bloggerSecondStyleAngle1.setImageResource(angleColor[currentBloggerNum]);
				branchSecondStyleViewHolder.bloggerSecondStyleAngle2.setImageResource(angleColor[currentBloggerNum]);
				branchSecondStyleViewHolder.bloggerSecondStyleAngle3.setImageResource(angleColor[currentBloggerNum]);
				
				// The three rating blocks are made visible only when the row's first post exists.
				if((position-1)*2+3 < bloggerCharacters.size()){
					branchSecondStyleViewHolder.rtyLty1.setVisibility(View.VISIBLE);
					branchSecondStyleViewHolder.rtyLty2.setVisibility(View.VISIBLE);
					branchSecondStyleViewHolder.rtyLty3.setVisibility(View.VISIBLE);
					
					branchSecondStyleViewHolder.bloggerSecondStyleImage1.setImageResource(0);
					branchSecondStyleViewHolder.bloggerSecondStyleTitle1.setText(bloggerCharacters.get((position-1)*2+3 + 0).title);
					HelperFunction.loadImageViewFromInternet(branchSecondStyleViewHolder.bloggerSecondStyleImage1, bloggerCharacters.get((position-1)*2+3 + 0).image1, R.drawable.placeholder_isim_large);
					branchSecondStyleViewHolder.bloggerSecondStyleRating1.setText(bloggerCharacters.get((position-1)*2+3 + 0).favouriteCount+"");
				}
				if((position-1)*2+3 + 1 < bloggerCharacters.size()){
					branchSecondStyleViewHolder.bloggerSecondStyleImage2.setImageResource(0);
					branchSecondStyleViewHolder.bloggerSecondStyleTitle2.setText(bloggerCharacters.get((position-1)*2+3 + 1).title);
					HelperFunction.loadImageViewFromInternet(branchSecondStyleViewHolder.bloggerSecondStyleImage2, bloggerCharacters.get((position-1)*2+3 + 1).image1, R.drawable.placeholder_isim_medium);
					branchSecondStyleViewHolder.bloggerSecondStyleRating2.setText(bloggerCharacters.get((position-1)*2+3 + 1).favouriteCount+"");
				}else{
					branchSecondStyleViewHolder.rtyLty2.setVisibility(View.GONE);
				}
				if((position-1)*2+3 +2< bloggerCharacters.size()){
					branchSecondStyleViewHolder.bloggerSecondStyleImage3.setImageResource(0);
					branchSecondStyleViewHolder.bloggerSecondStyleTitle3.setText(bloggerCharacters.get((position-1)*2+3 + 2).title);
					HelperFunction.loadImageViewFromInternet(branchSecondStyleViewHolder.bloggerSecondStyleImage3, bloggerCharacters.get((position-1)*2+3 + 2).image1, R.drawable.placeholder_isim_medium);
					branchSecondStyleViewHolder.bloggerSecondStyleRating3.setText(bloggerCharacters.get((position-1)*2+3 + 2).favouriteCount+"");
				}else{
					branchSecondStyleViewHolder.rtyLty3.setVisibility(View.GONE);
				}
			}
			//Advertisement
			else if(position%3==2) {
				// Third-style cell: a banner image and a sponsor icon.
				if(convertView == null ||  !convertView.getTag().equals(branchThirdStyleViewHolder)) {
					convertView = inflator.inflate(R.layout.blogger_listview_cell_style3, parent, false);
					branchThirdStyleViewHolder = new BranchThirdStyleViewHolder();
					branchThirdStyleViewHolder.bloggerThirdStyleImage = (ImageView) convertView.findViewById(R.id.bloggerSponsorImage);
					branchThirdStyleViewHolder.bloggerSponsorImageView = (ImageView) convertView.findViewById(R.id.sponsorIcon);
		
					convertView.setTag(branchThirdStyleViewHolder);
				}else{
					branchThirdStyleViewHolder = (BranchThirdStyleViewHolder) convertView.getTag();
				}
				
				// Ad row k = position/3 shows banner k; rows beyond the banners held are given an
				// empty address together with the placeholder drawable.
				if(position/3  < bloggerAdvertisement.size()) {
					// The sponsor icon marks banners with credit, the same condition under which a
					// tap can send a recharge.
					if(bloggerAdvertisement.get(position / 3).credit > 0){
						branchThirdStyleViewHolder.bloggerSponsorImageView.setVisibility(View.VISIBLE);
					}else{
						branchThirdStyleViewHolder.bloggerSponsorImageView.setVisibility(View.GONE);
					}

					branchThirdStyleViewHolder.bloggerThirdStyleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					branchThirdStyleViewHolder.bloggerThirdStyleImage.setPadding(0, 0, 0, 0);
					HelperFunction.loadImageViewFromInternet(branchThirdStyleViewHolder.bloggerThirdStyleImage, bloggerAdvertisement.get(position / 3).banner, R.drawable.placeholder_isim_medium);

					// The flag is set on the banner object before reporting, so scrolling the row
					// back into view does not report the impression again.
					if (!bloggerAdvertisement.get(position / 3).impressionShown) {
						bloggerAdvertisement.get(position / 3).impressionShown = true;
						HelperFunction.addAdvertisementImpressionData(bloggerAdvertisement.get(position / 3).advertisementId, FlurryLog.Type_AdBannerMedium.getVal(), FlurryLog.Location_HomePage.getVal());
					}
				}else{
					HelperFunction.loadImageViewFromInternet(branchThirdStyleViewHolder.bloggerThirdStyleImage, "", R.drawable.placeholder_isim_medium);
				}
			}

			return convertView;
		}
	
		class BranchFirstStyleViewHolder {
			public ImageView bloggerFirstStyleImage1;
			public ImageView bloggerFirstStyleImage2;
			public ImageView bloggerFirstStyleImage3;
			public TextView bloggerFirstStyleRating1;
			public TextView bloggerFirstStyleRating2;
			public TextView bloggerFirstStyleRating3;
			public TextView bloggerFirstStyleTitle1;
			public TextView bloggerFirstStyleTitle2;
			public TextView bloggerFirstStyleTitle3;
			public ImageView bloggerFirstStyleAngle1;
			public ImageView bloggerFirstStyleAngle2;
			public ImageView bloggerFirstStyleAngle3;
			public View rtyLty1;
			public View rtyLty2;
			public View rtyLty3;
		}
		
		class BranchSecondStyleViewHolder {
			public ImageView bloggerSecondStyleImage1;
			public ImageView bloggerSecondStyleImage2;
			public ImageView bloggerSecondStyleImage3;
			public TextView bloggerSecondStyleRating1;
			public TextView bloggerSecondStyleRating2;
			public TextView bloggerSecondStyleRating3;
			public TextView bloggerSecondStyleTitle1;
			public TextView bloggerSecondStyleTitle2;
			public TextView bloggerSecondStyleTitle3;
			public ImageView bloggerSecondStyleAngle1;
			public ImageView bloggerSecondStyleAngle2;
			public ImageView bloggerSecondStyleAngle3;
			public View rtyLty1;
			public View rtyLty2;
			public View rtyLty3;
		}
		
		class BranchThirdStyleViewHolder {
			public ImageView bloggerThirdStyleImage;
			public ImageView bloggerSponsorImageView;
		}
	}
	


	/**
	 * Logs an ad banner tap as a "Click Action" event with the advertisement id, adding the user
	 * id only for a signed-in user with a positive id.
	 */
	public void addFlurryForBannerMedium(String advertisementID){
		Map<String, String> mapData = new HashMap<String,String>();
		mapData.put("view", FlurryLog.OnClickAction_Advertisement_AdBannerMedium.getVal());
		mapData.put("advertisementID",advertisementID);
		if(TalvaRoApplication.user !=null && TalvaRoApplication.user.userId>0){
			mapData.put("userID",TalvaRoApplication.user.userId+"");
		}
		FlurryAgent.logEvent("Click Action",mapData);
	}
	/**
	 * Logs a post tap as a "Click Action" event with its title and id, adding the user id under
	 * the same rule.
	 */
	public void addFlurryForBlogPost(String blogPostID,String blogPostTitle){
		Map<String, String> mapData = new HashMap<String,String>();
		mapData.put("view", FlurryLog.OnClickAction_BlogPost.getVal());
		mapData.put("title",blogPostTitle);
		mapData.put("blogPostID",blogPostID);
		if(TalvaRoApplication.user !=null && TalvaRoApplication.user.userId>0){
			mapData.put("userID",TalvaRoApplication.user.userId+"");
		}
		FlurryAgent.logEvent("Click Action",mapData);
	}
	/**
	 * Logs a tab selection using the text now shown in that tab's title view, so it must run after
	 * the title has been set; blogNum must be within 0..3 to index bloggerBtnTitle.
	 */
	public void addFlurryBlogButton(int blogNum){
		Map<String, String> mapData = new HashMap<String,String>();
		mapData.put("view", FlurryLog.OnClickAction_iSimBlog.getVal());
		TextView specialBtnText = (TextView) findViewById(bloggerBtnTitle[blogNum]);
		mapData.put("title",specialBtnText.getText().toString());
		if(TalvaRoApplication.user !=null && TalvaRoApplication.user.userId>0){
			mapData.put("userID",TalvaRoApplication.user.userId+"");
		}
		FlurryAgent.logEvent("Click Action",mapData);
	}
	
	/**
	 * Starts a full reload: bumping bloggerRequestId makes callbacks of any earlier reload return
	 * without touching state, the counter is set to 2 for the post and ad requests, both lists are
	 * cleared and the adapter told at once so old rows vanish, and the spinner runs until
	 * refreshBloggerView finishes.
	 */
	public void refreshBloggerListView(int num){
		bloggerRequestId++;
		bloggerAdMoreRequested = false;
		networkFlagForBlogger = 2;
		bloggerCharacters.clear();
		bloggerAdvertisement.clear();
		bloggerListViewAdapter.notifyDataSetChanged();
		swipeBloggerRefreshLayout.setRefreshing(true);
		getBloggerData(num);
		getBloggerAdData(num);
	}
	
	/**
	 * Fetches one batch of banners for the current language; num is not used, so every tab gets
	 * the same ad request. Each call captures the request id current when it was issued.
	 */
	public void getBloggerAdData(int num){
		final int requestId = bloggerRequestId;
		NetworkConnect.getWithEncryption("/advertisement/getAdvertisementListByType/" + HelperFunction.networkLangCode[HelperFunction.getLanguage()] + "/-1/L",new ConnectionResponseHandler(){
			@Override
			public void onSuccess(Object obj) {
				if(requestId != bloggerRequestId) return;
				networkFlagForBlogger--;
				// Responses are appended, so several ad requests within one reload add up in one
				// list.
				if(bloggerAdvertisement==null){
					bloggerAdvertisement = (ArrayList<BranchAdvertisement>) obj;
				}else{
					ArrayList<BranchAdvertisement> data = (ArrayList<BranchAdvertisement>) obj;
					for(int i=0; i<data.size(); i++){
						bloggerAdvertisement.add(data.get(i));
					}
				}
				refreshBloggerView();
			}
			
			@Override
			public void onFailure(String errorTitle, String errorMsg) {
				if(requestId != bloggerRequestId) return;
				networkFlagForBlogger--;
				refreshBloggerView();
				// A failure still counts down so the reload can finish, and its message is shown
				// as a toast.
				Toast.makeText(BloggerHomePageActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void getBloggerData(int num){
		// An index with no character, for example num 0 with an empty list, sends no request but
		// still counts down, so the ad response alone can finish the reload.
		if(num >= virtualCharacterList.size()){
			networkFlagForBlogger--;
			refreshBloggerView();
			return;
		}
		// Captured so a response arriving after a newer reload is ignored.
		final int requestId = bloggerRequestId;
		NetworkConnect.getWithEncryption("/blog/getBlogPostListByVirtualCharacter/"+HelperFunction.networkLangCode[HelperFunction.getLanguage()]+"/"+ virtualCharacterList.get(num).virtualCharacterMasterId+"/latest", new ConnectionResponseHandler(){
			@Override
			public void onSuccess(Object obj) {//ArrayList<BlogPost>
				if(requestId != bloggerRequestId) return;
				networkFlagForBlogger--;
				// The response list replaces the field rather than being copied into it; the
				// adapter reads the field, so it sees the new list.
				bloggerCharacters = (ArrayList<BlogPost>) obj;
				refreshBloggerView();
		    }
			
			@Override
			public void onFailure(String errorTitle, String errorMsg) {
				if(requestId != bloggerRequestId) return;
				networkFlagForBlogger--;
				refreshBloggerView();
				Toast.makeText(BloggerHomePageActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	/**
	 * Runs after every response and acts only once none are outstanding. With at least 36 posts
	 * and fewer than one banner per six posts, it issues posts/36 more ad requests once per
	 * reload, sets the counter to their number and waits; otherwise it stops the spinner and
	 * redraws. Example: 80 posts and 5 banners give 80/36 = 2 and 5 < 13, so two requests go out;
	 * after both answer, the flag sends it to the redraw.
	 */
	public void refreshBloggerView(){
		if(networkFlagForBlogger<1){

			if (bloggerCharacters.size()/36 > 0  && bloggerAdvertisement.size() < bloggerCharacters.size()/6 && !bloggerAdMoreRequested){

				int loopnum = (int) (bloggerCharacters.size()/36);
				networkFlagForBlogger = loopnum;
				bloggerAdMoreRequested = true;
				for(int i = 0; i < loopnum; i++){
					// These requests reuse the current bloggerRequestId, so their callbacks are
					// accepted unless a new reload starts first.
					getBloggerAdData(currentBloggerNum);
				}
			}else{
				// The list shows the new data only here, after all requests of the reload have
				// answered.
				swipeBloggerRefreshLayout.setRefreshing(false);
				bloggerListViewAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Replaces the action bar with the custom layout, keeping only a back button that finishes
	 * this screen, a blank title and the data usage indicator.
	 */
	public void setActionBar(){
		View bg = View.inflate(this, R.layout.action_bar_bg, null);
		ActionBar action = getActionBar();
		action.setCustomView(bg);
		action.setDisplayShowCustomEnabled(true);
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayHomeAsUpEnabled(false);
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayShowTitleEnabled(false);
		
		// circularBarLty is looked up in the activity layout, not in the action bar view.
		View circularBarLty = (View) findViewById(R.id.circularBarLty);
		circularBarLty.setVisibility(View.GONE);
		
		LinearLayout menuLty = (LinearLayout) bg.findViewById(R.id.menuLty);
		LinearLayout backBtn = (LinearLayout) bg.findViewById(R.id.backBtn);
		
		menuLty.setVisibility(View.GONE);

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView actionBarTitle = (TextView) bg.findViewById(R.id.actionBarTitle);
		actionBarTitle.setText("   ");
		
		View bgColor = (View) bg.findViewById(R.id.actionBarBgColor);
		// detail_theme is a hex colour string without the leading '#'; Color.parseColor throws
		// IllegalArgumentException when the joined string is not a valid colour. Without a
		// configuration a fixed colour is used.
		if(TalvaRoApplication.configuration!=null)
			bgColor.setBackgroundColor(Color.parseColor("#"+TalvaRoApplication.configuration.detail_theme));
		else
			bgColor.setBackgroundColor(Color.parseColor("#aac20c"));
		
		View newsLty = (View) bg.findViewById(R.id.newsBtn);
		newsLty.setVisibility(View.GONE);
		
		ProgressBar dataUsageProgressBar = (ProgressBar) bg.findViewById(R.id.dataUsageBtn);
		dataUsageProgressBar.setVisibility(View.VISIBLE);
	}
}
