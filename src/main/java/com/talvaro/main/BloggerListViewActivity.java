/*
 * Shows one blogger's posts as a list under a header row with the blogger's name and icon, taking
 * the blogger id, name, icon URL and title from the launching Intent. onCreate reads those extras,
 * builds a custom action bar, then builds the header, the list and a sort spinner. The list is
 * filled only by getBloggerListDataByNetwork, which is called from the spinner's selection
 * callback and when a post's detail screen returns. Each successful fetch replaces blogList, which
 * the inner adapter reads on every call, and then notifies the adapter. Rows alternate a left and
 * a right thumbnail in a repeating four-row pattern joined by connecting lines.
 */
package com.talvaro.main;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvaro.R;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.LogActivity;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.BlogPost;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

public class BloggerListViewActivity extends LogActivity {

    ProgressBar dataUsageProgressBar;
    BloggerListViewAdapter adapter;
    ListView listView;


    /**
     * Posts shown in the list. The adapter reads this outer field directly, so swapping the
     * reference in onSuccess is enough for the next redraw to use the new data. It starts empty,
     * so the list shows only the header until a fetch succeeds.
     */
    ArrayList<BlogPost> blogList;
    /**
     * Stays -1 when the Intent has no bloggerId extra; the value is sent as it is in the request
     * path and to BloggerInfoActivity.
     */
    int bloggerId;
    String bloggerName = "";
    String bloggerIcon = "";
    String title = "";

    /**
     * Sort letter sent as the last path segment: L, F or O for spinner positions 0, 1 and 2. The
     * default matches position 0, the spinner's first entry.
     */
    String orderSelection = "L";

    View header;

    /**
     * Loading dialog created anew by each fetch and dismissed by either callback.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blogger_listview_activity);
        // initData must run before setListView, because the header text, the icon and the header's
        // click extras read the fields it fills.
        initData();
        setActionBar();
        setListView();

    }

    public void initData() {
        if (getIntent() != null) {
            bloggerId = getIntent().getIntExtra("bloggerId", -1);
            // getStringExtra returns null for a missing key, so these lines can replace the ""
            // defaults with null.
            bloggerName = getIntent().getStringExtra("bloggerName");
            bloggerIcon = getIntent().getStringExtra("bloggerIcon");
            title = getIntent().getStringExtra("title");
        }
        blogList = new ArrayList<BlogPost>();
    }

    /**
     * Fetches the posts for the current blogger and sort order. For example, bloggerId 42 with
     * orderSelection F requests /blog/getBlogPostListByBlogger/<language code>/42/F, where the
     * language code is taken from HelperFunction.networkLangCode at the current language index.
     */
    public void getBloggerListDataByNetwork() {
        // The dialog goes up before the request starts and stays until one of the two callbacks
        // dismisses it.
        pd = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading));
        NetworkConnect.getWithEncryption("/blog/getBlogPostListByBlogger/" + HelperFunction.networkLangCode[HelperFunction.getLanguage()] + "/" + bloggerId + "/" + orderSelection, new ConnectionResponseHandler() {
            @Override
            public void onSuccess(Object obj) {
                if (pd != null) {
                    pd.dismiss();
                }
                // The old list is emptied and then the reference is swapped for the list the
                // handler delivers, cast unchecked to ArrayList<BlogPost>.
                if (blogList != null) {
                    blogList.clear();
                }
                blogList = (ArrayList<BlogPost>) obj;
                // Makes the ListView call getCount and getView again against the new list.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorTitle, String errorMsg) {
                // On failure only the dialog is removed; blogList and the rows on screen stay as
                // they were.
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }

    public void setListView() {
        // The header is inflated without a parent and filled from the Intent fields before it is
        // added to the list.
        header = View.inflate(this, R.layout.blogger_view_header, null);
        ((TextView) header.findViewById(R.id.characterName)).setText(bloggerName);
        ((TextView) header.findViewById(R.id.characterName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BloggerListViewActivity.this, BloggerInfoActivity.class);
                intent.putExtra("bloggerId", bloggerId);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
        HelperFunction.loadImageViewFromInternet((ImageView) header.findViewById(R.id.characterImage), bloggerIcon, R.drawable.placeholder_isim_medium);

        listView = (ListView) findViewById(R.id.characterListView);
        adapter = new BloggerListViewAdapter(BloggerListViewActivity.this);
        // The header takes list position 0. Click positions therefore run one ahead of blogList
        // indexes, while getView receives positions that leave the header out.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header row
                if (position < 1) {
                    return;
                }
                Intent intent = new Intent(BloggerListViewActivity.this, PostDetailActivity.class);
                intent.putExtra("type", 1);
                // Position 3 on screen is blogList index 2. The post's blogPostId is sent under
                // the key bloggerId, together with type 1.
                intent.putExtra("bloggerId", blogList.get(position - 1).blogPostId);
                intent.putExtra("title", blogList.get(position - 1).title);
                // Request code 1000 is what onActivityResult checks before reloading the list.
                BloggerListViewActivity.this.startActivityForResult(intent, 1000);
            }
        });
        Spinner renewButton = (Spinner) findViewById(R.id.renewFunction);
        // The order of these three labels fixes the mapping to L, F and O in onItemSelected.
        String[] name = new String[]{getString(R.string.newest), getString(R.string.mostFavourite), getString(R.string.oldest)};
        ArrayAdapter<String> adptSpnCategory = new ArrayAdapter<String>(BloggerListViewActivity.this, R.layout.listview_criteria_cell, name);
        adptSpnCategory.setDropDownViewResource(R.layout.listview_criteria_cell_2);
        renewButton.setAdapter(adptSpnCategory);

        // Every selection the spinner reports sets the order letter and starts a new fetch; apart
        // from onActivityResult, this callback is the only place a fetch begins.
        renewButton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    orderSelection = "L";
                } else if (position == 1) {
                    orderSelection = "F";
                } else if (position == 2) {
                    orderSelection = "O";
                }
                getBloggerListDataByNetwork();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Handles the return from PostDetailActivity started by a row tap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            // Reloads the list with the current order whatever the resultCode is.
            getBloggerListDataByNetwork();
            Log.e("", "hihi");
            if (data != null) {
                Log.e("", "hihi 2");
                // A non-null Intent from the detail screen is passed on as this activity's own
                // RESULT_OK result, so the screen that started this one receives it when this one
                // finishes.
                setResult(RESULT_OK, data);
            }
        }
    }

    /**
     * Replaces the action bar content with a custom layout that shows only a back button and a
     * coloured background.
     */
    public void setActionBar() {
        View bg = View.inflate(this, R.layout.action_bar_bg, null);
        ActionBar action = getActionBar();
        action.setCustomView(bg);
        action.setDisplayShowCustomEnabled(true);
        action.setDisplayShowHomeEnabled(false);
        action.setDisplayHomeAsUpEnabled(false);
        action.setDisplayShowHomeEnabled(false);
        action.setDisplayShowTitleEnabled(false);

        LinearLayout menuLty = (LinearLayout) bg.findViewById(R.id.menuLty);
        LinearLayout backBtn = (LinearLayout) bg.findViewById(R.id.backBtn);
        menuLty.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BloggerListViewActivity.this.finish();
            }
        });
        ((TextView) bg.findViewById(R.id.actionBarTitle)).setText("   ");

        View bgColor = bg.findViewById(R.id.actionBarBgColor);
        if (TalvaRoApplication.configuration != null) {
            // detail_theme is expected as hex digits without '#', because one is prepended;
            // Color.parseColor throws IllegalArgumentException on a string it cannot read. Without
            // a loaded configuration, a fixed fallback colour is used.
            bgColor.setBackgroundColor(Color.parseColor("#" + TalvaRoApplication.configuration.detail_theme));
        } else {
            bgColor.setBackgroundColor(Color.parseColor("#aac20c"));
        }
        View newsLty = bg.findViewById(R.id.newsBtn);
        newsLty.setVisibility(View.GONE);
        View circularBarLty = bg.findViewById(R.id.circularBarLty);
        circularBarLty.setVisibility(View.GONE);

    }

    /**
     * Draws each post as one timeline row. Rows are recycled, and each row's child views are kept
     * in a holder stored as the row's tag.
     */
    public class BloggerListViewAdapter extends BaseAdapter {

        LayoutInflater inflator;

        /**
         * Holder of the row being drawn. It is reassigned at the start of every getView call, so
         * its value means nothing outside a single call.
         */
        BloggerCellViewHolder bloggerCellViewHolder;

        @Override
        public int getCount() {
            // Counts posts only; the ListView adds the header on top of this count.
            return blogList.size();
        }

        BloggerListViewAdapter(Context context) {
            inflator = LayoutInflater.from(context);
        }

        @Override
        public Object getItem(int position) {
            // Not used by the click handler, which indexes blogList itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row looks up its child views once and stores them in its tag; a recycled row
            // takes them back from the tag.
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.blogger_view_cell, parent, false);

                bloggerCellViewHolder = new BloggerCellViewHolder();
                bloggerCellViewHolder.line1 = (ImageView) convertView.findViewById(R.id.line_1);
                bloggerCellViewHolder.line2 = (ImageView) convertView.findViewById(R.id.line_2);
                bloggerCellViewHolder.extensionLine1 = convertView.findViewById(R.id.extensionLine_1);
                bloggerCellViewHolder.extensionLine2 = convertView.findViewById(R.id.extensionLine_2);
                bloggerCellViewHolder.extensionLine3 = convertView.findViewById(R.id.extensionLine_3);
                bloggerCellViewHolder.extensionLine4 = convertView.findViewById(R.id.extensionLine_4);

                bloggerCellViewHolder.thumbnailImageLeft = (CircularImageView) convertView.findViewById(R.id.thumbnailImageLeft);
                bloggerCellViewHolder.thumbnailImageRight = (CircularImageView) convertView.findViewById(R.id.thumbnailImageRight);
                bloggerCellViewHolder.thumbnailImageLeftBg = (ImageView) convertView.findViewById(R.id.leftImageBg);
                bloggerCellViewHolder.thumbnailImageRightBg = (ImageView) convertView.findViewById(R.id.rightImageBg);
                bloggerCellViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                bloggerCellViewHolder.ratingNum = (TextView) convertView.findViewById(R.id.ratingNum);
                bloggerCellViewHolder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(bloggerCellViewHolder);
            } else {
                bloggerCellViewHolder = (BloggerCellViewHolder) convertView.getTag();
            }


            // position % 4 picks the row's shape: 0 and 1 put the thumbnail on the left, 2 and 3
            // on the right, so positions 4 and 5 sit left and 6 and 7 sit right. Each branch sets
            // every line, extension and thumbnail visibility, because a recycled row still carries
            // the state of the row it showed before.
            if (position % 4 == 0 || position % 4 == 1) {
                //set layout
                if (position % 4 == 0) {
                    bloggerCellViewHolder.line1.setVisibility(View.VISIBLE);
                    bloggerCellViewHolder.line2.setVisibility(View.GONE);
                    bloggerCellViewHolder.extensionLine1.setVisibility(View.GONE);
                    bloggerCellViewHolder.extensionLine2.setVisibility(View.VISIBLE);
                    bloggerCellViewHolder.extensionLine3.setVisibility(View.GONE);
                    bloggerCellViewHolder.extensionLine4.setVisibility(View.GONE);
                    // Only the very first row uses line_top; later rows at multiples of four, such
                    // as 4 and 8, use line_04.
                    if (position == 0) {
                        bloggerCellViewHolder.line1.setImageResource(R.drawable.line_top);
                    } else {
                        bloggerCellViewHolder.line1.setImageResource(R.drawable.line_04);
                    }
                } else if (position % 4 == 1) {
                    bloggerCellViewHolder.line1.setVisibility(View.GONE);
                    bloggerCellViewHolder.line2.setVisibility(View.VISIBLE);
                    bloggerCellViewHolder.extensionLine1.setVisibility(View.VISIBLE);
                    bloggerCellViewHolder.extensionLine2.setVisibility(View.GONE);
                    bloggerCellViewHolder.extensionLine3.setVisibility(View.GONE);
                    bloggerCellViewHolder.extensionLine4.setVisibility(View.GONE);
                    bloggerCellViewHolder.line2.setImageResource(R.drawable.line_01);
                }
                //set data
                bloggerCellViewHolder.thumbnailImageLeft.setVisibility(View.VISIBLE);
                bloggerCellViewHolder.thumbnailImageRight.setVisibility(View.GONE);
                HelperFunction.loadImageViewFromInternet(bloggerCellViewHolder.thumbnailImageLeft, blogList.get(position).image1, 0);
                bloggerCellViewHolder.thumbnailImageLeftBg.setVisibility(View.VISIBLE);
                bloggerCellViewHolder.thumbnailImageRightBg.setVisibility(View.GONE);
            } else if (position % 4 == 2 || position % 4 == 3) {
                //set layout
                if (position % 4 == 2) {
                    bloggerCellViewHolder.line1.setVisibility(View.VISIBLE);
                    bloggerCellViewHolder.line2.setVisibility(View.GONE);
                    bloggerCellViewHolder.extensionLine1.setVisibility(View.GONE);
                    bloggerCellViewHolder.extensionLine2.setVisibility(View.GONE);
                    bloggerCellViewHolder.extensionLine3.setVisibility(View.GONE);
                    bloggerCellViewHolder.extensionLine4.setVisibility(View.VISIBLE);
                    bloggerCellViewHolder.line1.setImageResource(R.drawable.line_02);
                } else if (position % 4 == 3) {
                    bloggerCellViewHolder.line1.setVisibility(View.GONE);
                    bloggerCellViewHolder.line2.setVisibility(View.VISIBLE);
                    bloggerCellViewHolder.extensionLine1.setVisibility(View.GONE);
                    bloggerCellViewHolder.extensionLine2.setVisibility(View.GONE);
                    bloggerCellViewHolder.extensionLine3.setVisibility(View.VISIBLE);
                    bloggerCellViewHolder.extensionLine4.setVisibility(View.GONE);
                    bloggerCellViewHolder.line2.setImageResource(R.drawable.line_03);
                }
                //set data
                bloggerCellViewHolder.thumbnailImageLeft.setVisibility(View.GONE);
                bloggerCellViewHolder.thumbnailImageRight.setVisibility(View.VISIBLE);
                HelperFunction.loadImageViewFromInternet(bloggerCellViewHolder.thumbnailImageRight, blogList.get(position).image1, 0);
                bloggerCellViewHolder.thumbnailImageLeftBg.setVisibility(View.GONE);
                bloggerCellViewHolder.thumbnailImageRightBg.setVisibility(View.VISIBLE);
            }

            // the last row has no connecting line below it
            if (position == blogList.size() - 1) {
                bloggerCellViewHolder.extensionLine4.setVisibility(View.GONE);
                bloggerCellViewHolder.extensionLine2.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps line2's space in the row while drawing nothing.
                // Clearing its image does not carry over when the row is recycled, because the
                // branches that show line2 always set its image again. For example, with 6 posts
                // the last row is position 5.
                bloggerCellViewHolder.line2.setVisibility(View.INVISIBLE);
                bloggerCellViewHolder.line2.setImageResource(0);
            }
            bloggerCellViewHolder.title.setText(blogList.get(position).title);
            // Concatenating with "" hands setText text; if favouriteCount is an int, passing it
            // alone would select the int overload, which reads the number as a resource id.
            bloggerCellViewHolder.ratingNum.setText(blogList.get(position).favouriteCount + "");
            // createdAt in the form "yyyy-MM-ddTHH:mm:ss" is shown as just the part before "T".
            // Without a "T", the whole value is shown.
            if (blogList.get(position).createdAt.contains("T")) {
                // split takes a regex, but T has no special meaning there, so the value is cut at
                // each literal T and the first piece is kept.
                String[] timeToken = blogList.get(position).createdAt.split("T");
                String time = timeToken[0];
                bloggerCellViewHolder.time.setText(time);
            } else {
                bloggerCellViewHolder.time.setText(blogList.get(position).createdAt);
            }


            return convertView;
        }

        /**
         * Child views of one row, found once when the row is inflated.
         */
        class BloggerCellViewHolder {
            public ImageView line1, line2;
            public View extensionLine1, extensionLine2, extensionLine3, extensionLine4;
            public CircularImageView thumbnailImageLeft;
            public ImageView thumbnailImageLeftBg;
            public ImageView thumbnailImageRightBg;
            public CircularImageView thumbnailImageRight;
            public TextView title;
            public TextView ratingNum;
            public TextView time;

        }
    }
}
