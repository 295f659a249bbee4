/*
 * Shows the blog posts of one virtual character, picked from the app state by the id passed in the
 * intent, with a spinner that filters those posts by the character's blogger tags. onCreate binds
 * the views and theming. bindVirtualCharacter then chooses the character and its matching style
 * set, and navigateBack installs the tag adapter and makes the first unfiltered request. Each
 * request through loadBlogPosts first swaps in an empty list, then fills the ListView with a
 * BlogPostAdapter built from the response, and arms pull-to-refresh to repeat the same character
 * and tag query. Tapping a post opens BlogDetailActivity, and tapping the character icon opens
 * VCDetailActivity.
 */
package com.talvaro.main.blog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.BlogPost;
import com.talvaro.api.model.BloggerTag;
import com.talvaro.api.model.VirtualCharacter;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.BlogPostListResponse;
import com.talvaro.theme.ThemeDrawableSet;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.VirtualCharacterStyles;
import com.talvaro.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VCBlogListActivity extends CustomActionBarActivity implements TextSupplier {

	ListView listView;
	Spinner tagSpinner;
	ImageView boardImage;
	ImageView backgroundTop;
	TextView tagText;
	TextView headerText;
	ImageView icon;
	RelativeLayout background;
	SwipeRefreshLayout refreshLayout;
	VirtualCharacter virtualCharacter;
	ThemeDrawableSet vcResource;
	String virtualCharacterId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// If the app state was lost, the app is restarted instead of building this screen, so
		// nothing below runs against missing character data.
		if (!isMemoryPreserved()) {
			restartApplication();
		} else {

			List<VirtualCharacter> data = getAppState().getVirtualCharacters();
			// May be null, in which case bindVirtualCharacter falls back to the first character in
			// the list.
			virtualCharacterId = getIntent().getStringExtra("virtualCharacterMasterId");
			setActionBarTitle(getString(R.string.main_bloggerText));
			setContentView(R.layout.vc_bloglist_activity);
			tagSpinner = (Spinner) findViewById(R.id.vc_bloglist_tag_spinner);
			listView = (ListView) findViewById(R.id.vc_bloglist_listview);
			tagText = (TextView) findViewById(R.id.vc_bloglist_tag_text);
			icon = (ImageView) findViewById(R.id.vc_bloglist_icon);
			boardImage = (ImageView) findViewById(R.id.vc_bloglist_board);
			headerText = (TextView) findViewById(R.id.vc_bloglist_header);
			refreshLayout = (SwipeRefreshLayout) findViewById(R.id.vc_bloglist_listview_wrapper);
			background = (RelativeLayout) findViewById(R.id.vc_bloglist_background);
			backgroundTop = (ImageView) findViewById(R.id.vc_bloglist_background_top);
			// The remote background is only requested when the "vc_bg_img" configuration value is
			// non-empty.
			if (getConfiguration("vc_bg_img") != null && getConfiguration("vc_bg_img").length() > 0) {
				NetworkHelper
						.loadImageWithPlaceholder(this, getConfiguration("vc_bg_img"), backgroundTop, R.drawable.blogger_background);
			}
			backgroundTop.setImageResource(R.drawable.blogger_background);

			if (getConfiguration("main_menu_bg_color") != null
					&& getConfiguration("main_menu_bg_color").length() > 0) {
				// The configured colour has "#" prepended before parsing, so it is read without
				// one; Color.parseColor throws IllegalArgumentException if the result is not a
				// valid colour string.
				background.setBackgroundColor(Color.parseColor("#" + getConfiguration("main_menu_bg_color")));
			}
			// Must run before navigateBack, which reads the virtualCharacter and vcResource fields
			// set here.
			bindVirtualCharacter(data);
			navigateBack();
		}
	}

	/**
	 * Picks the character whose master id, compared as a string, equals virtualCharacterId, and
	 * uses index 0 when the id is null or matches nothing. Because of that fallback, data must
	 * hold at least one entry. The style set is taken from the same index, so the style list is
	 * read as parallel to the character list.
	 */
	private void bindVirtualCharacter(List<VirtualCharacter> data) {
		int selected = 0;
		for (int i = 0; i < data.size(); ++i) {
			if (virtualCharacterId != null && (data.get(i).virtualCharacterMasterId + "").equals(virtualCharacterId)) {
				selected = i;
				break;
			}
		}
		virtualCharacter = data.get(selected);
		vcResource = VirtualCharacterStyles.getStyles(this).get(selected);
		if (virtualCharacter.icon != null && virtualCharacter.icon.length() > 0) {
			Picasso.with(this).load(virtualCharacter.icon).transform(CircleTransform.getInstance(this)).into(icon);
		}
		if (virtualCharacter.name != null && virtualCharacter.name.length() > 0) {
			headerText.setText(virtualCharacter.name);
			if (virtualCharacter.textColor != null) {
				// Keeps characters 1 to 6 of textColor, dropping its first character, and prefixes
				// full alpha. For example, "#1A2B3C" becomes "#FF1A2B3C", so the string must be at
				// least seven characters long.
				headerText.setTextColor(Color.parseColor("#FF" + virtualCharacter.textColor.substring(1, 7)));
			} else {
				// Without a character colour, the header falls back to the theme's blogger text
				// colour resource.
				headerText.setTextColor(getResources().getColor(vcResource.bloggerTextColorRes));
			}

		}
		boardImage.setBackgroundResource(vcResource.bloglistHeaderRes);
		icon.setBackgroundResource(vcResource.vcImageRes);
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the tap with the character id from the intent as content id, then opens the
				// detail screen.
				AnalyticsTracker.getInstance(VCBlogListActivity.this).newEvent().setAction("Click").setCategory("App Content").setLabel("btn_vcinfo")
						.setUserProfile(getUserProfile()).setTrackingInfo(getAppState().getDataPlan()).setDeviceId(getRegionStore().getRegionCode())
						.setLanguage(getLanguage()).setContentId(virtualCharacterId).send();
				openVcDetail(virtualCharacter, vcResource);
			}
		});

	}

	/**
	 * Both objects travel as intent extras, and VCDetailActivity reads them back with
	 * getSerializableExtra, so their types must stay serializable.
	 */
	private void openVcDetail(VirtualCharacter virtualCharacter, ThemeDrawableSet vcResource) {
		Intent intent = new Intent(VCBlogListActivity.this, VCDetailActivity.class);
		intent.putExtra("vcInfo", virtualCharacter);
		intent.putExtra("vcResource", vcResource);
		startActivity(intent);
	}

	private void navigateBack() {
		// The same adapter instance also serves as the spinner's selection listener, so one object
		// holds both the entries and the selected position.
		TagSpinnerAdapter tagSpinnerAdapter = new TagSpinnerAdapter(virtualCharacter, vcResource);
		tagSpinner.setAdapter(tagSpinnerAdapter);
		tagSpinner.setOnItemSelectedListener(tagSpinnerAdapter);
		// A tag id of -1 requests the posts of all tags, the same value used when "All" is picked
		// in the spinner.
		loadBlogPosts(virtualCharacter.virtualCharacterMasterId, -1);
	}

	/**
	 * Lays posts out in a repeating pattern of one full-width row followed by one two-column row,
	 * so every three posts fill two list rows.
	 */
	class BlogPostAdapter extends BaseAdapter {

		// Either a single full-width post or a left/right pair
		class Row {

			BlogPost singlePost;
			BlogPost leftPost;
			BlogPost rightPost;
		}

		List<BlogPost> blogPosts;
		List<Row> rows;
		LayoutInflater inflater;

		public BlogPostAdapter(Context context, List<BlogPost> blogPosts) {

			this.blogPosts = blogPosts;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// Rows are rebuilt on every getCount call, and getView reads the rows last built here.
			// getView therefore depends on getCount having run first, since rows stays null until
			// then.
			rows = new ArrayList<Row>();
			// For 5 posts, index 0 gives a single row, 1 and 2 a pair, 3 a single row, and 4 a
			// pair with only a left post, for 4 rows.
			for (int position = 0; position < blogPosts.size(); position += 3) {

				Row row = new Row();
				row.singlePost = blogPosts.get(position);
				rows.add(row);
				if (position + 1 < blogPosts.size()) {
					row = new Row();
					row.leftPost = blogPosts.get(position + 1);
					if (position + 2 < blogPosts.size()) {
						row.rightPost = blogPosts.get(position + 2);
					}
					rows.add(row);

				}

			}
			return rows.size();
		}

		@Override
		public Object getItem(int arg0) {

			// getItem and getItemId carry no data; rows are resolved by position directly in
			// getView.
			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			logEvent("getView");
			View result;
			final Row row = rows.get(position);

			// A row with singlePost set uses the full-width layout. Any other row always has a
			// left post, because getCount only creates a pair row when position + 1 exists.
			if (row.singlePost != null) {

				// convertView is ignored; each call inflates a fresh layout of the kind this row
				// needs.
				result = inflater.inflate(R.layout.vc_bloglist_item, null);
				ImageView mainImage = (ImageView) result.findViewById(R.id.vc_bloglist_item_full_image);
				ImageView bloggerImage = (ImageView) result.findViewById(R.id.vc_bloglist_item_full_blogger);
				TextView title = (TextView) result.findViewById(R.id.vc_bloglist_item_full_title);
				ImageView favoriteImage = (ImageView) result.findViewById(R.id.vc_bloglist_item_full_favorite);
				BlogPost post = row.singlePost;
				title.setText(post.title);

				NetworkHelper.loadImageWithPlaceholder(VCBlogListActivity.this, post.bloggerIcon, bloggerImage,
						R.drawable.placeholder_isim_medium);
				NetworkHelper.loadImageWithPlaceholder(VCBlogListActivity.this, post.image1, mainImage, R.drawable.placeholder_isim_medium);

				// INVISIBLE rather than GONE keeps the favourite marker's space in the layout
				// whether or not it shows.
				if (post.favourited) {
					favoriteImage.setVisibility(View.VISIBLE);
				} else {
					favoriteImage.setVisibility(View.INVISIBLE);
				}

				result.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The click resolves the post through the final row captured for this
						// view, not through the position.
						openBlogPost(row.singlePost);
					}
				});

			} else {

				result = inflater.inflate(R.layout.vc_bloglist_item_double, null);
				RelativeLayout leftRTLayout = (RelativeLayout) result.findViewById(R.id.vc_bloglist_item_left_layout);
				ImageView leftMainImage = (ImageView) result.findViewById(R.id.vc_bloglist_item_left_image);
				ImageView leftBloggerImage = (ImageView) result.findViewById(R.id.vc_bloglist_item_left_blogger);
				TextView leftTitle = (TextView) result.findViewById(R.id.vc_bloglist_item_left_title);
				ImageView leftFavoriteImage = (ImageView) result.findViewById(R.id.vc_bloglist_item_left_favorite);

				RelativeLayout rightRTLayout = (RelativeLayout) result.findViewById(R.id.vc_bloglist_item_right_layout);
				ImageView rightMainImage = (ImageView) result.findViewById(R.id.vc_bloglist_item_right_image);
				ImageView rightBloggerImage = (ImageView) result.findViewById(R.id.vc_bloglist_item_right_blogger);
				TextView rightTitle = (TextView) result.findViewById(R.id.vc_bloglist_item_right_title);
				ImageView rightFavoriteImage = (ImageView) result.findViewById(R.id.vc_bloglist_item_right_favorite);

				BlogPost leftpost = row.leftPost;

				leftTitle.setText(leftpost.title);

				NetworkHelper.loadImageWithPlaceholder(VCBlogListActivity.this, leftpost.bloggerIcon, leftBloggerImage,
						R.drawable.placeholder_isim_medium);
				NetworkHelper.loadImageWithPlaceholder(VCBlogListActivity.this, leftpost.image1, leftMainImage,
						R.drawable.placeholder_isim_medium);

				if (leftpost.favourited) {
					leftFavoriteImage.setVisibility(View.VISIBLE);
				} else {
					leftFavoriteImage.setVisibility(View.INVISIBLE);
				}

				leftRTLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						openBlogPost(row.leftPost);
					}
				});

				// When the last pair row has no right post, the right half is left as inflated,
				// with no content or click handler set.
				if (row.rightPost != null) {
					rightRTLayout.setVisibility(View.VISIBLE);

					BlogPost rightPost = row.rightPost;
					rightTitle.setText(rightPost.title);

					NetworkHelper.loadImageWithPlaceholder(VCBlogListActivity.this, rightPost.bloggerIcon, rightBloggerImage,
							R.drawable.placeholder_isim_medium);
					NetworkHelper.loadImageWithPlaceholder(VCBlogListActivity.this, rightPost.image1, rightMainImage,
							R.drawable.placeholder_isim_medium);

					if (rightPost.favourited) {
						rightFavoriteImage.setVisibility(View.VISIBLE);
					} else {
						rightFavoriteImage.setVisibility(View.INVISIBLE);
					}

					rightRTLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							openBlogPost(row.rightPost);
						}
					});

				}
			}

			return result;
		}
	}

	/**
	 * Spinner entries are "All" at position 0, followed by the character's tags, so tag i of the
	 * list sits at position i + 1 and every lookup subtracts one. As its own selection listener,
	 * it issues a new query for each pick and stores the pick in selectedPosition for dropdown
	 * highlighting.
	 */
	class TagSpinnerAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, SpinnerAdapter {

		List<BloggerTag> tags;
		int selectedPosition = 0;
		LayoutInflater inflater;
		boolean firstSelection = true;
		VirtualCharacter virtualCharacter;
		ThemeDrawableSet vcResource;

		public TagSpinnerAdapter(VirtualCharacter virtualCharacter, ThemeDrawableSet vcResource) {

			inflater = LayoutInflater.from(VCBlogListActivity.this);
			this.tags = virtualCharacter.bloggerTagDTO;
			this.virtualCharacter = virtualCharacter;
			this.vcResource = vcResource;
		}

		@Override
		public int getCount() {

			// A null tag list still yields the single "All" entry.
			return tags == null ? 1 : tags.size() + 1;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int id) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The closed spinner shows only a tag button icon; the chosen tag's name appears in
			// the separate tagText view, whose colour is set here on each call.
			logEvent("getView");

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.blogger_vc_spinner_item, parent, false);
			}
			ImageView isimButton = (ImageView) convertView.findViewById(R.id.vc_bloglist_vc_tag_button);
			// The button is square at 7% of the screen width, e.g. 75 px on a 1080 px wide screen
			// after integer division.
			isimButton.setLayoutParams(new RelativeLayout.LayoutParams(7 * getScreenWidth(VCBlogListActivity.this) / 100,
					7 * getScreenWidth(VCBlogListActivity.this) / 100));
			isimButton.setImageResource(vcResource.bloglistTagBtnRes);

			if (virtualCharacter.textColor != null) {
				tagText.setTextColor(Color.parseColor("#FF" + virtualCharacter.textColor.substring(1, 7)));
			} else {
				tagText.setTextColor(getResources().getColor(vcResource.bloggerTextColorRes));
			}
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.blogger_spinner_item, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.blogger_spinner_text);
			textView.setBackgroundResource(vcResource.tagBGRes);
			if (virtualCharacter.textColor != null) {
				textView.setTextColor(Color.parseColor("#FF" + virtualCharacter.textColor.substring(1, 7)));
			} else {
				textView.setTextColor(vcResource.tagTextColor);
			}
			// The selected entry overrides the normal background and colour with the selected
			// background and white text.
			if (position == selectedPosition) {
				textView.setBackgroundResource(vcResource.tagSelectedBGRes);
				textView.setTextColor(Color.WHITE);
			}
			if (position == 0) {
				textView.setText(R.string.all);
			} else {
				textView.setText(tags.get(position - 1).name);
			}

			return convertView;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// the spinner fires once on setup; skip that call
			if (firstSelection) {
				firstSelection = false;
			} else {
				// Position 0 queries every tag with id -1; any other position maps to
				// tags.get(position - 1) and sends that tag's master id.
				if (position == 0) {
					loadBlogPosts(virtualCharacter.virtualCharacterMasterId, -1);
					tagText.setText(R.string.all);
					AnalyticsTracker.getInstance(VCBlogListActivity.this).newEvent().setAction("Click").setCategory("App Content").setLabel("selection_tag")
							.setDeviceId(getRegionStore().getRegionCode()).setUserProfile(getUserProfile()).setTrackingInfo(getAppState().getDataPlan())
							.setLanguage(getLanguage()).setContentId(-1 + "").send();
				} else {
					loadBlogPosts(virtualCharacter.virtualCharacterMasterId, tags.get(position - 1).tagMasterID);
					tagText.setText(tags.get(position - 1).name);
					AnalyticsTracker.getInstance(VCBlogListActivity.this).newEvent().setAction("Click").setCategory("App Content").setLabel("selection_tag")
							.setDeviceId(getRegionStore().getRegionCode()).setUserProfile(getUserProfile()).setTrackingInfo(getAppState().getDataPlan())
							.setLanguage(getLanguage()).setContentId(tags.get(position - 1).tagMasterID + "").send();
				}
				// Updated only for user picks, so the dropdown highlights the last chosen entry
				// and "All" is highlighted at start.
				selectedPosition = position;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Logs the post id as content id, then opens BlogDetailActivity with only the post id as an
	 * extra.
	 */
	private void openBlogPost(BlogPost blogPost) {

		logEvent("showBlogPost");
		AnalyticsTracker.getInstance(VCBlogListActivity.this).newEvent().setAction("Click").setCategory("App Content").setLabel("listitem_post")
				.setDeviceId(getRegionStore().getRegionCode()).setUserProfile(getUserProfile()).setTrackingInfo(getAppState().getDataPlan())
				.setLanguage(getLanguage()).setContentId(blogPost.blogPostId + "").send();
		Intent intent = new Intent(this, BlogDetailActivity.class);
		intent.putExtra("blogPostId", blogPost.blogPostId);
		startActivity(intent);
	}

	@Override
	public void onResume() {

		AnalyticsTracker.getInstance(VCBlogListActivity.this).newScreen(this).setScreenName("VC Post List").setContentId(virtualCharacterId)
				.send();
		super.onResume();
	}

	/**
	 * Requests posts for the given character and tag, sending the logged-in user's mid, or "-9999"
	 * when no user is logged in. Each request replaces the list adapter three ways: empty while
	 * loading, the result list on success, and empty again on a null result. On error, the empty
	 * adapter set in onStart stays and a toast shows the message.
	 */
	public void loadBlogPosts(final int vcMasterId, final int tagId) {

		logEvent("getBlogPostListByPostTag");
		ApiClient
				.getBlogPostsByVirtualCharacterTag(this, getLanguage(), getRegionStore().getRegionCode(), vcMasterId + "", tagId + "",
						getUserManager().isLoggedIn() ? getUserProfile().mid + "" : "-9999",
						new NetworkHelper.ResponseCallback() {

							@Override
							public void onStart() {

								// Clearing the list first keeps posts from the previous tag from
								// showing while the new request runs.
								BlogPostAdapter empty = new BlogPostAdapter(VCBlogListActivity.this, new ArrayList<BlogPost>());
								listView.setAdapter(empty);
								showProgress();
							}

							@Override
							public void onSuccess(BaseResponse response, String title) {

								dismissProgress();
								// Stops the pull-to-refresh indicator whether this load came from
								// a swipe or from a tag pick.
								refreshLayout.setRefreshing(false);

								BlogPostListResponse listResponse = (BlogPostListResponse) response;
								if (listResponse.result != null) {

									BlogPostAdapter adapter = new BlogPostAdapter(VCBlogListActivity.this, listResponse.result);
									listView.setAdapter(adapter);

									// The refresh listener is replaced on each successful load and
									// captures this call's ids, so a pull repeats the query
									// currently on screen. Until the first success, no listener is
									// set here.
									refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

										@Override
										public void onRefresh() {

											loadBlogPosts(vcMasterId, tagId);
											// Shows the indicator while the repeated request runs;
											// onSuccess or onError turns it off again.
											refreshLayout.setRefreshing(true);
										}
									});

								} else {

									BlogPostAdapter adapter = new BlogPostAdapter(VCBlogListActivity.this, new ArrayList<BlogPost>());
									listView.setAdapter(adapter);

								}
							}

							@Override
							public void onError(String message, int errorCode) {

								dismissProgress();
								refreshLayout.setRefreshing(false);
								Toast.makeText(VCBlogListActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						});

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public String getText() {

		// Returns the raw id from the intent, which is null when the extra was not passed.
		return virtualCharacterId;
	}
}
