package com.talvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvaro.main.blog.BlogDetailActivity;
import com.talvaro.main.blog.BloggerBlogListActivity;
import com.talvaro.main.blog.BloggerInfoActivity;
import com.talvaro.main.blog.VCBlogListActivity;
import com.talvaro.main.blog.VCDetailActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.home.MainTutorialActivity;
import com.talvaro.main.instruction.InstructionPageActivity;
import com.talvaro.ui.datausage.HorizontalListView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class BlogTest extends AppTest {

    @Test
    public void characterPostsFilterByTagRefreshAndOpenPostAndProfile() {
        MainActivity main = guestHome();
        VCBlogListActivity list = openBlogButton(main);
        assertTrue(visibleTexts(list).contains("Hip"));
        waitUntil(() -> rowTexts(list).size() == 3);
        assertEquals(List.of("Night market snacks", "Clay-pot rice after midnight", "Five wonton noodle shops in Central"),
                rowTexts(list));

        // filter by the second tag, "Late night", then by the first, "Food"
        Spinner tags = list.findViewById(R.id.vc_bloglist_tag_spinner);
        tags.setSelection(2);
        waitUntil(() -> rowTexts(list).equals(List.of("Night market snacks", "Clay-pot rice after midnight")));
        assertEquals("Late night", ((TextView) list.findViewById(R.id.vc_bloglist_tag_text)).getText().toString());
        tags.setSelection(1);
        waitUntil(() -> rowTexts(list).equals(List.of("Clay-pot rice after midnight", "Five wonton noodle shops in Central")));

        // pull to refresh repeats the "Food" filter
        ListView posts = list.findViewById(R.id.vc_bloglist_listview);
        Object before = posts.getAdapter();
        pullDown(list.findViewById(R.id.vc_bloglist_listview_wrapper));
        SwipeRefreshLayout swipe = list.findViewById(R.id.vc_bloglist_listview_wrapper);
        waitUntil(() -> posts.getAdapter() != before && rowTexts(list).size() == 2 && !swipe.isRefreshing());
        assertEquals(List.of("Clay-pot rice after midnight", "Five wonton noodle shops in Central"), rowTexts(list));

        // open a post
        posts.getAdapter().getView(0, null, posts).performClick();
        assertEquals(1002, waitForStart(list).getIntExtra("blogPostId", 0));

        // open the character's profile: its text, its two links and its blogger carousel
        list.findViewById(R.id.vc_bloglist_icon).performClick();
        VCDetailActivity profile = next(list, VCDetailActivity.class);
        WebView page = profile.findViewById(R.id.vc_info_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Hip knows every noodle shop in town."));
        profile.findViewById(R.id.vc_info_facebook).performClick();
        assertEquals("https://www.example.com/hip", waitForStart(profile).getDataString());
        profile.findViewById(R.id.vc_info_instagram).performClick();
        assertEquals("https://www.example.org/hip", waitForStart(profile).getDataString());
        // the carousel moves by itself; a tap on its second icon opens that blogger
        HorizontalListView carousel = profile.findViewById(R.id.vc_blogger_slider);
        int x = carousel.getCurrentX();
        settle();
        assertTrue(carousel.getCurrentX() > x);
        tap(carousel, carousel.getChildAt(1));
        Intent blogger = waitForStart(profile);
        assertEquals(BloggerBlogListActivity.class.getName(), blogger.getComponent().getClassName());
        assertEquals(2, blogger.getIntExtra("bloggerId", 0));
        assertEquals(1, blogger.getIntExtra("virtualCharacterID", 0));

        // a link to an unknown character shows the first one
        shadowOf(main).clearNextStartedActivities();
        com.talvaro.helper.UrlSchemeRouter.routeUrl(main, "talvaro://app/redirect?type='1'&page='blogList'&val='9'");
        VCBlogListActivity other = next(main, VCBlogListActivity.class);
        assertTrue(visibleTexts(other).contains("Hip"));
    }

    @Test
    public void bloggerPostsNewestOrOldestFirstAndBloggerInfo() {
        MainActivity main = guestHome();
        VCBlogListActivity list = openBlogButton(main);
        list.findViewById(R.id.vc_bloglist_icon).performClick();
        VCDetailActivity profile = next(list, VCDetailActivity.class);
        // Hip's second blogger, Mei Chan, also writes for Fat
        HorizontalListView carousel = profile.findViewById(R.id.vc_blogger_slider);
        tap(carousel, carousel.getChildAt(1));
        BloggerBlogListActivity blogger = next(profile, BloggerBlogListActivity.class);

        ListView posts = blogger.findViewById(R.id.blogger_bloglist_listview);
        waitUntil(() -> posts.getAdapter().getCount() == 3);
        List<String> header = visibleTexts(blogger);
        assertTrue(header.toString(), header.contains("Mei Chan") && header.contains("Hip"));
        assertEquals(List.of("Quiet cafes to work in", "Night market snacks"), bloggerRows(posts));
        assertEquals("2016-06-12", ((TextView) posts.getAdapter().getView(1, null, posts)
                .findViewById(R.id.blogger_bloglist_item_time)).getText().toString());

        Spinner order = blogger.findViewById(R.id.blogger_bloglist_header_spinner);
        order.setSelection(1);
        waitUntil(() -> bloggerRows(posts).equals(List.of("Night market snacks", "Quiet cafes to work in")));
        order.setSelection(0);
        waitUntil(() -> bloggerRows(posts).equals(List.of("Quiet cafes to work in", "Night market snacks")));

        blogger.findViewById(R.id.blogger_bloglist_header_bloggername).performClick();
        BloggerInfoActivity info = next(blogger, BloggerInfoActivity.class);
        List<String> texts = visibleTexts(info);
        // one post of hers is Hip's
        assertTrue(texts.toString(), texts.containsAll(List.of("Mei Chan", "Night owl", "Writes about food after dark.", "1")));

        shadowOf(posts).performItemClick(2);
        assertEquals(1003, waitForStart(blogger).getIntExtra("blogPostId", 0));
    }

    @Test
    public void readPostBookmarkCallShareAndOpenBlogger() {
        MainActivity main = memberHome("demo@example.com", "demo123");
        VCBlogListActivity list = openBlogButton(main);
        waitUntil(() -> rowTexts(list).size() == 3);
        ListView rows = list.findViewById(R.id.vc_bloglist_listview);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.vc_bloglist_item_left_layout).performClick();
        BlogDetailActivity post = next(list, BlogDetailActivity.class);

        TextView title = post.findViewById(R.id.blog_detail_blog_title);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Clay-pot rice after midnight", title.getText().toString());
        assertEquals("Kit Lam", ((TextView) post.findViewById(R.id.blog_detail_blog_blogger_name)).getText().toString());
        assertEquals("2016-04-11", ((TextView) post.findViewById(R.id.blog_detail_blog_time)).getText().toString());
        settle();
        WebView body = post.findViewById(R.id.blog_detail_webView);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("crispiest rice crust"));

        // bookmark and un-bookmark
        View fav = post.findViewById(R.id.blog_detail_fav);
        assertFalse(fav.isSelected());
        fav.performClick();
        waitUntil(fav::isSelected);
        assertTrue(bookmarkedOnServer(post.getIntent()));
        fav.performClick();
        waitUntil(() -> !fav.isSelected());
        assertFalse(bookmarkedOnServer(post.getIntent()));

        // call
        post.findViewById(R.id.blog_detail_phone).performClick();
        Intent dial = waitForStart(post);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+852 2100 0107", dial.getData().toString());

        // share: the Facebook and Weibo stand-ins answer "not available"
        post.findViewById(R.id.blog_detail_share).performClick();
        post.findViewById(R.id.blog_detail_share_fb).performClick();
        idle();
        assertEquals(post.getString(R.string.error_fb), ShadowToast.getTextOfLatestToast());
        post.findViewById(R.id.blog_detail_share_weibo).performClick();
        idle();
        assertEquals(post.getString(R.string.error_weibo), ShadowToast.getTextOfLatestToast());

        // open its blogger
        post.findViewById(R.id.blog_detail_blog_blogger_name).performClick();
        BloggerBlogListActivity blogger = next(post, BloggerBlogListActivity.class);
        ListView posts = blogger.findViewById(R.id.blogger_bloglist_listview);
        waitUntil(() -> posts.getAdapter().getCount() == 3);
        assertEquals(List.of("Clay-pot rice after midnight", "Five wonton noodle shops in Central"), bloggerRows(posts));

        // a post without a phone number offers no call
        rows.getAdapter().getView(0, null, rows).performClick();
        BlogDetailActivity noPhone = next(list, BlogDetailActivity.class);
        TextView otherTitle = noPhone.findViewById(R.id.blog_detail_blog_title);
        waitUntil(() -> otherTitle.getText().length() > 0);
        settle();
        assertEquals("Night market snacks", otherTitle.getText().toString());
        assertEquals(View.GONE, noPhone.findViewById(R.id.blog_detail_phone).getVisibility());
        assertEquals(View.VISIBLE, post.findViewById(R.id.blog_detail_phone).getVisibility());
    }

    // ---- helpers ----

    private MainActivity guestHome() {
        InstructionPageActivity intro = launch(InstructionPageActivity.class);
        intro.findViewById(R.id.instructionPage_skip).performClick();
        idle();
        intro.findViewById(R.id.instruction_page_4_guestlogin).performClick();
        return next(intro, MainActivity.class);
    }
    /** Taps the home menu's "Blog" hexagon (after the first-run tutorial has opened). */
    private VCBlogListActivity openBlogButton(MainActivity main) {
        ViewGroup hexagons = main.findViewById(R.id.main_hexagon_layout);
        waitUntil(() -> find(hexagons, "Blog") != null);
        Intent tutorial = waitForStart(main);
        assertEquals(MainTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        find(hexagons, "Blog").performClick();
        return next(main, VCBlogListActivity.class);
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
        }
        return null;
    }

    /** Post titles of the character's list, in the order the rows show them. */
    private static List<String> rowTexts(Activity list) {
        ListView posts = list.findViewById(R.id.vc_bloglist_listview);
        List<String> titles = new ArrayList<>();
        if (posts.getAdapter() == null) return titles;
        for (int i = 0; i < posts.getAdapter().getCount(); i++) {
            View row = posts.getAdapter().getView(i, null, posts);
            for (int id : new int[]{R.id.vc_bloglist_item_full_title, R.id.vc_bloglist_item_left_title, R.id.vc_bloglist_item_right_title}) {
                TextView t = row.findViewById(id);
                if (t != null && t.getText().length() > 0 && ((View) t.getParent()).getVisibility() == View.VISIBLE) {
                    titles.add(t.getText().toString());
                }
            }
        }
        return titles;
    }

    /** Post titles of a blogger's list (position 0 is its header). */
    private static List<String> bloggerRows(ListView posts) {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < posts.getAdapter().getCount(); i++) {
            View row = posts.getAdapter().getView(i, null, posts);
            titles.add(((TextView) row.findViewById(R.id.blogger_bloglist_item_title)).getText().toString());
        }
        return titles;
    }

    /** Drags a finger down over the layout, as a pull to refresh does, and lets its animation end. */
    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 1000; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 1000, 0));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) layout;
        assertTrue(swipe.isRefreshing());
        // The layout tells its listener once the spinner's animation ends, which needs a drawn window;
        // Robolectric doesn't draw it, so the listener is told here.
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger's tap on a child of the view. */
    private static void tap(View parent, View child) {
        long t = SystemClock.uptimeMillis();
        float x = (child.getLeft() + child.getRight()) / 2f, y = (child.getTop() + child.getBottom()) / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the post again and tells whether the server now answers it as bookmarked. */
    private boolean bookmarkedOnServer(Intent postIntent) {
        BlogDetailActivity again = Robolectric.buildActivity(BlogDetailActivity.class, postIntent).setup().get();
        TextView title = again.findViewById(R.id.blog_detail_blog_title);
        waitUntil(() -> title.getText().length() > 0);
        return again.findViewById(R.id.blog_detail_fav).isSelected();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
