/*
 * Shows one blogger's posts as a themed timeline list under a header with the blogger's name,
 * icon, background and virtual-character icon. onCreate reads the blogger and virtual-character
 * ids from the Intent and wires the list, header and scroll-up button, then calls loadBlogger.
 * When that request succeeds it picks the virtual-character index and theme, binds the header,
 * builds the sort spinner and calls loadPosts. Both adapters read the shared theme, posts and
 * vcIndex fields, so theme must be set before the spinner is built or any post row is drawn.
 * Choosing a spinner entry changes sortOrder and fetches the posts again.
 */
package com.talvaro.main.blog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.BlogPost;
import com.talvaro.api.model.BloggerInfo;
import com.talvaro.api.model.VirtualCharacter;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.BlogPostSearchResponse;
import com.talvaro.api.response.BloggerResponse;
import com.talvaro.theme.ThemeColorSet;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.DateConverter;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.ThemeProvider;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * getText supplies bloggerId as a decimal string to whatever consumes TextSupplier.
 */
public class BloggerBlogListActivity extends CustomActionBarActivity implements TextSupplier {

    private BloggerInfo blogger;
    /**
     * Index into both getVirtualCharacters() and ThemeProvider.getThemes(); it stays 0 when no
     * virtual character matches the blogger.
     */
    private int vcIndex;
    private int bloggerId;
    /**
     * Sort key sent to getBloggerPosts: "L" matches spinner position 0 (newest) and "O" matches
     * position 1 (oldest).
     */
    private String sortOrder;
    private ListView listView;
    private Spinner tagSpinner;
    private TextView spinnerTextView;
    /**
     * Backing list for BlogListAdapter; loadPosts replaces the reference rather than adding to it,
     * and it starts empty so the list shows no rows before the first response.
     */
    private List<BlogPost> posts;
    private List<VirtualCharacter> virtualCharacters;
    private ThemeColorSet theme;
    private BlogListAdapter postAdapter;
    private TagSpinnerAdapter tagAdapter;
    /**
     * Swallows the first onItemSelected callback, which a Spinner delivers once its adapter is
     * set; without it every load would fetch the posts a second time right after loadBlogger's own
     * loadPosts call.
     */
    private boolean firstSelection = true;
    // Header
    private View headerView;
    TextView bloggerNameView;
    CircularImageView iconView;
    ImageView backgroundView;
    ImageView topLineView;
    ImageView iconBgView;
    ImageView vcIconView;
    View centerLineView;
    /**
     * Created on the first scroll callback and used only to delay hiding the scroll-up button.
     */
    private Handler handler;
    private RelativeLayout scrollUpButton;
    /**
     * Sent to the API as text; becomes "-1" when the Intent has no "virtualCharacterID" extra.
     */
    String virtualCharacterId = "0";

    /**
     * Entry order must match the sortOrder mapping in setupSpinner: index 0 gives "L", index 1
     * gives "O".
     */
    private static final int[] tagLabels = {
            R.string.newest,
            R.string.oldest
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When app memory was not preserved the app restarts and none of the setup below runs.
        if (!isMemoryPreserved())
            restartApplication();
        else {
            setContentView(R.layout.blogger_listview_activity);

            // Get UI references
            listView = (ListView)findViewById(R.id.blogger_bloglist_listview);
            // The header is inflated without a parent because the ListView adopts it at
            // addHeaderView, so it scrolls with the posts and takes list position 0.
            headerView = View.inflate(this, R.layout.blogger_bloglist_header, null);
            tagSpinner = (Spinner) headerView.findViewById(R.id.blogger_bloglist_header_spinner);
            bloggerNameView = (TextView) headerView.findViewById(R.id.blogger_bloglist_header_bloggername);
            iconView = (CircularImageView) headerView.findViewById(R.id.blogger_bloglist_header_icon);
            backgroundView = (ImageView) headerView.findViewById(R.id.blogger_bloglist_header_bg);
            topLineView = (ImageView) headerView.findViewById(R.id.blogger_bloglist_header_topline);
            iconBgView = (ImageView) headerView.findViewById(R.id.blogger_bloglist_header_icon_bg);
            centerLineView = headerView.findViewById(R.id.blogger_bloglist_header_centerline);
            vcIconView = (ImageView) headerView.findViewById(R.id.blogger_bloglist_header_vc_icon);
            scrollUpButton = (RelativeLayout) findViewById(R.id.blogger_bloglist_scroll_up_btn);

            // These defaults are overwritten when an Intent is present; a missing "bloggerId"
            // extra then gives -1, not 0.
            vcIndex = 0;
            bloggerId = 0;
            sortOrder = "L";
            if(getIntent() != null){
                bloggerId = getIntent().getIntExtra("bloggerId", -1);
                virtualCharacterId = "" + getIntent().getIntExtra("virtualCharacterID", -1);
            }
            // Without the virtual-character list the header cannot be themed, so the activity
            // finishes and no listeners are attached.
            virtualCharacters = getAppState().getVirtualCharacters();
            if(virtualCharacters == null)
                this.finish();
            else{
                // Setup
                posts = new ArrayList<BlogPost>();
                postAdapter = new BlogListAdapter(this);
                // The header is added before setAdapter, which older Android versions require for
                // header views.
                listView.addHeaderView(headerView);
                listView.setAdapter(postAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i counts the header as 0, so the post is at i - 1; tapping the
                        // first post gives i = 1 and posts.get(0), while a tap on the header is
                        // ignored.
                        if (i > 0 && posts != null && posts.size() > 0) {
                            AnalyticsTracker.getInstance(BloggerBlogListActivity.this).newEvent().setAction("Click")
                                    .setCategory("App Content")
                                    .setLabel("listitem_post")
                                    .setDeviceId(getRegionStore().getRegionCode())
                                    .setUserProfile(getUserProfile())
                                    .setLanguage(getLanguage())
                                    .setValue("" + posts.get(i - 1).blogPostId)
                                    .setTrackingInfo(getAppState().getDataPlan()).send();
                            Intent intent = new Intent(BloggerBlogListActivity.this, BlogDetailActivity.class);
                            intent.putExtra("blogPostId", posts.get(i - 1).blogPostId);
                            startActivity(intent);
                        }
                    }
                });
                scrollUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position 0 is the header, so this returns to the very top.
                        listView.smoothScrollToPosition(0);
                    }
                });
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstItemPosition, int visibleItemCount, int totalItemCount) {
                        // Back to top button
                        if(handler == null)
                            handler = new Handler();
                        // Showing only from GONE stops the slide-in animation from replaying on
                        // every scroll callback while the user stays below the header.
                        if(firstItemPosition > 0 && scrollUpButton.getVisibility() == View.GONE){
                            // Show scroll up button
                            scrollUpButton.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.SlideInUp).delay(0).duration(250).playOn(scrollUpButton);
                        }
                        // Hiding slides the button out over 250 ms and sets it GONE only after the
                        // same 250 ms, so the animation finishes before the view leaves the
                        // layout; the button can slide in again only once it is GONE.
                        if(firstItemPosition == 0 && scrollUpButton.getVisibility() == View.VISIBLE){
                            // Hide scroll up button
                            YoYo.with(Techniques.SlideOutDown).delay(0).duration(250).playOn(scrollUpButton);
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    scrollUpButton.setVisibility(View.GONE);
                                }
                            }, 250);
                        }
                    }
                });
                loadBlogger();
            }
        }
    }

    @Override
    public void onResume() {
        // Logs the screen with the blogger id as content id before the superclass resume runs.
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenName("Blogger Post List")
                .setContentId(bloggerId + "")
                .send();
        super.onResume();
    }

    /**
     * Requests the blogger for the current bloggerId and virtualCharacterId; the progress
     * indicator shows in onStart and is dismissed on success or error.
     */
    public void loadBlogger(){
        ApiClient.getBloggerVirtualCharacterPosts(this, getLanguage(), getRegionStore().getRegionCode(), bloggerId + "", virtualCharacterId, new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String message) {
                dismissProgress();
                final BloggerResponse bloggerResponse = (BloggerResponse)response;
                // A null result leaves the header unbound and no posts requested, with only the
                // progress indicator dismissed.
                if(bloggerResponse.result != null) {
                    blogger = bloggerResponse.result;
                    // The loop has no break, so the last matching index wins; for example master
                    // ids [3, 7, 9] and a blogger with 7 give vcIndex 1 and therefore theme 1.
                    for (int j = 0; j < virtualCharacters.size(); j++)
                        if (blogger.virtualCharacterMasterId == virtualCharacters.get(j).virtualCharacterMasterId)
                            vcIndex = j;
                    if (virtualCharacters.get(vcIndex).name != null && virtualCharacters.get(vcIndex).name.length() > 0) {
                        setActionBarTitle(virtualCharacters.get(vcIndex).name);
                    }
                    // theme must be assigned before bindHeader and setupSpinner, because both read
                    // it.
                    theme = ThemeProvider.getThemes().get(vcIndex);
                    bindHeader();
                    setupSpinner();
                    // Posts are requested only after the blogger loads, and this request shows its
                    // own progress indicator again.
                    loadPosts();
                }
            }

            @Override
            public void onError(String message, int code){
                // On failure the header keeps its layout defaults and no posts are requested.
                dismissProgress();
            }

            @Override
            public void onStart(){
                showProgress();
            }
        });
    }

    /**
     * Called once per successful blogger load; its adapter reads theme, so theme must already be
     * set.
     */
    private void setupSpinner(){
        tagAdapter = new TagSpinnerAdapter(this);
        tagSpinner.setAdapter(tagAdapter);
        tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(firstSelection)
                    firstSelection = false;
                else{
                    // Positions outside 0 and 1 keep the previous sortOrder; tagLabels has only
                    // these two entries.
                    if(i == 0)
                        sortOrder = "L";
                    else if(i == 1)
                        sortOrder = "O";
                    AnalyticsTracker.getInstance(BloggerBlogListActivity.this).newEvent().setAction("Click")
                            .setCategory("App Content")
                            .setLabel("selection_tag")
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setLanguage(getLanguage())
                            .setTrackingInfo(getAppState().getDataPlan())
                            .setValue(sortOrder).send();
                    // Reloads the list with the new order; the previous posts stay on screen until
                    // the response replaces them.
                    loadPosts();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Needs blogger and theme set; empty or null text and image fields are skipped, leaving the
     * layout's default content.
     */
    public void bindHeader(){
        if(blogger.name != null && !blogger.name.equals(""))
            bloggerNameView.setText(blogger.name);
        if(blogger.icon != null && !blogger.icon.equals(""))
            NetworkHelper.loadImageWithPlaceholder(this, blogger.icon, iconView, R.drawable.placeholder_isim_medium);
        if(blogger.bloggerBackground != null && !blogger.bloggerBackground.equals(""))
            NetworkHelper.loadImage(this, blogger.bloggerBackground, backgroundView);
        // Both theme lines start hidden, and getView reveals them when it draws a row, so they
        // appear only once at least one post is shown.
        topLineView.setVisibility(View.INVISIBLE);
        topLineView.setImageResource(theme.topLine1);
        iconBgView.setImageResource(theme.bloggerIconBg);
        centerLineView.setVisibility(View.INVISIBLE);
        centerLineView.setBackgroundResource(theme.centerLineColor);
        if(virtualCharacters.get(vcIndex).icon != null && virtualCharacters.get(vcIndex).icon.length() > 0)
            NetworkHelper.loadImage(this, virtualCharacters.get(vcIndex).icon, vcIconView);
        // The extra keys must match those BloggerInfoActivity reads; note "bloggerID" there versus
        // "bloggerId" in this activity's own Intent. The blogger object travels as a Serializable
        // extra and vcIndex as "vcPosition".
        bloggerNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance(BloggerBlogListActivity.this).newEvent().setAction("Click")
                        .setCategory("App Content")
                        .setLabel("btn_bloggerinfo")
                        .setDeviceId(getRegionStore().getRegionCode())
                        .setUserProfile(getUserProfile())
                        .setLanguage(getLanguage())
                        .setTrackingInfo(getAppState().getDataPlan())
                        .setValue("" + bloggerId).send();
                Intent intent = new Intent(BloggerBlogListActivity.this, BloggerInfoActivity.class);
                intent.putExtra("bloggerInfo", blogger);
                intent.putExtra("bloggerID", bloggerId);
                intent.putExtra("vcPosition", vcIndex);
                startActivity(intent);
            }
        });
    }

    public void loadPosts(){
        // Uses the current sortOrder; the response list replaces posts and notifyDataSetChanged
        // redraws the rows.
        ApiClient.getBloggerPosts(this, getLanguage(), bloggerId + "", sortOrder, new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String message) {
                dismissProgress();
                BlogPostSearchResponse searchResponse = (BlogPostSearchResponse)response;
                posts = searchResponse.result;
                postAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, int code) {
                dismissProgress();
            }

            @Override
            public void onStart() {
                showProgress();
            }
        });
    }

    /**
     * Returns the same blogger id that is used as the analytics content id.
     */
    @Override
    public String getText() {
        return bloggerId + "";
    }

    /**
     * getItem and getItemId return placeholders, so the click listener reads posts directly
     * instead of asking the adapter.
     */
    public class BlogListAdapter extends BaseAdapter {

        LayoutInflater inflater;
        BlogListAdapter(Context parent){
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BlogItemHolder holder;
            if(view == null){
                view = inflater.inflate(R.layout.blogger_bloglist_item, viewGroup, false);
                holder = new BlogItemHolder();
                holder.lineView = (ImageView) view.findViewById(R.id.blogger_bloglist_item_line);
                holder.leftIcon = (CircularImageView) view.findViewById(R.id.blogger_bloglist_item_left_icon);
                holder.rightIcon = (CircularImageView) view.findViewById(R.id.blogger_bloglist_item_right_icon);
                holder.titleView = (TextView) view.findViewById(R.id.blogger_bloglist_item_title);
                holder.timeView = (TextView) view.findViewById(R.id.blogger_bloglist_item_time);
                holder.timeIcon = (ImageView) view.findViewById(R.id.blogger_bloglist_item_time_icon);
                holder.leftIconBg = (ImageView) view.findViewById(R.id.blogger_bloglist_item_left_icon_bg);
                holder.rightIconBg = (ImageView) view.findViewById(R.id.blogger_bloglist_item_right_icon_bg);
                holder.leftIconBg.setImageResource(theme.blogPostIconBg);
                holder.rightIconBg.setImageResource(theme.blogPostIconBg);
                view.setTag(holder);
            } else
                holder = (BlogItemHolder)view.getTag();
            // Reveals the header lines hidden in bindHeader once there is a row to draw.
            topLineView.setVisibility(View.VISIBLE);
            centerLineView.setVisibility(View.VISIBLE);
            // Rows cycle in groups of four: remainders 0 and 1 show the left icon and 2 and 3 show
            // the right icon, and the line image depends on the remainder and on whether the row
            // is first or last. With six posts: 0 topLine2, 1 line1, 2 line2, 3 line3, 4 line4, 5
            // bottomLine3.
            if(i % 4 == 0 || i % 4 == 1){
                // Left Layout
                holder.rightIcon.setVisibility(View.INVISIBLE);
                holder.rightIconBg.setVisibility(View.INVISIBLE);
                holder.leftIcon.setVisibility(View.VISIBLE);
                holder.leftIconBg.setVisibility(View.VISIBLE);
                if(i % 4 == 0){
                    // Only position 0 gets topLine2; a single post is both first and last, and the
                    // first-row check wins, so it still gets topLine2.
                    if(i == 0)
                        holder.lineView.setImageResource(theme.topLine2);
                    else if(i == posts.size() - 1)
                        holder.lineView.setImageResource(theme.bottomLine2);
                    else
                        holder.lineView.setImageResource(theme.line4);
                } else if(i % 4 == 1){
                    if(i == posts.size() - 1)
                        holder.lineView.setImageResource(theme.bottomLine3);
                    else
                        holder.lineView.setImageResource(theme.line1);
                }
                // The image goes into whichever icon is visible for this row, leaving the hidden
                // one untouched.
                NetworkHelper.loadImage(BloggerBlogListActivity.this, posts.get(i).image1, holder.leftIcon);
            } else if(i % 4 == 2 || i % 4 == 3){
                //Right Layout
                holder.leftIcon.setVisibility(View.INVISIBLE);
                holder.leftIconBg.setVisibility(View.INVISIBLE);
                holder.rightIcon.setVisibility(View.VISIBLE);
                holder.rightIconBg.setVisibility(View.VISIBLE);
                if(i % 4 == 2){
                    if(i == posts.size() - 1)
                        holder.lineView.setImageResource(theme.bottomLine1);
                    else
                        holder.lineView.setImageResource(theme.line2);
                } else if(i % 4 == 3){
                    if(i == posts.size() - 1)
                        holder.lineView.setImageResource(theme.bottomLine4);
                    else
                        holder.lineView.setImageResource(theme.line3);
                }
                NetworkHelper.loadImage(BloggerBlogListActivity.this, posts.get(i).image1, holder.rightIcon);
            }
            holder.titleView.setText(posts.get(i).title);
            // Converts the ISO date-time to a date-only string; when createdAt is null the icon is
            // hidden and the text cleared, because a recycled view may still show another row's
            // date.
            if(posts.get(i).createdAt != null) {
                holder.timeIcon.setVisibility(View.VISIBLE);
                holder.timeView.setText(DateConverter.convertDateFormat(posts.get(i).createdAt,
                        DateConverter.isoDateTimeFormat,
                        DateConverter.dateOnlyFormat));
            } else{
                holder.timeIcon.setVisibility(View.INVISIBLE);
                holder.timeView.setText("");
            }
            return view;
        }

        /**
         * Caches one row's child views so recycled rows skip findViewById.
         */
        class BlogItemHolder{
            public ImageView lineView;
            public CircularImageView leftIcon;
            public CircularImageView rightIcon;
            public ImageView leftIconBg;
            public ImageView rightIconBg;
            public TextView titleView;
            public TextView timeView;
            public ImageView timeIcon;
        }
    }

    /**
     * The open drop-down draws entries with the unselected tag drawable and the theme's tag text
     * colour, while the closed spinner shows the selected drawable with white text.
     */
    public class TagSpinnerAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;
        TagSpinnerAdapter(Context parent){
            context = parent;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return tagLabels.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            if(view == null)
                view = inflater.inflate(R.layout.blogger_spinner_item, viewGroup, false);
            // spinnerTextView is overwritten on every call, so it only refers to the text view
            // bound most recently.
            spinnerTextView = (TextView) view.findViewById(R.id.blogger_spinner_text);
            spinnerTextView.setText(getString(tagLabels[i]));
            spinnerTextView.setBackgroundResource(theme.bloggerTagDrawable);
            // The theme holds a colour resource id, which is resolved through the context passed
            // in at construction.
            spinnerTextView.setTextColor(context.getResources().getColor(theme.bloggerTagTextColor));
            return view;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null)
                view = inflater.inflate(R.layout.blogger_spinner_item, viewGroup, false);
            spinnerTextView = (TextView) view.findViewById(R.id.blogger_spinner_text);
            spinnerTextView.setText(getString(tagLabels[i]));
            spinnerTextView.setBackgroundResource(theme.bloggerTagSelectedDrawable);
            spinnerTextView.setTextColor(Color.WHITE);
            return view;
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

}
