package com.talvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvaro.api.model.Advertisement;
import com.talvaro.api.model.Branch;
import com.talvaro.main.advertisement.SplashADImageActivity;
import com.talvaro.main.branch.BranchDetailActivity;
import com.talvaro.main.branch.BranchListActivity;
import com.talvaro.main.branch.BranchTutorialActivity;
import com.talvaro.main.branch.GoogleMapActivity;
import com.talvaro.main.branch.SearchActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.instruction.InstructionPageActivity;
import com.talvaro.main.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class BranchTest extends AppTest {

    private static final double CENTRAL_LAT = 22.2819, CENTRAL_LNG = 114.1582;

    @Test
    public void searchesByHotKeywordAndByDistrictAndArea() {
        here(CENTRAL_LAT, CENTRAL_LNG);
        MainActivity home = guestHome();
        findText(home, "Food").performClick();
        BranchListActivity category = open(home, BranchListActivity.class);
        waitUntil(() -> rows(category).size() > 0);
        category.findViewById(R.id.action_bar_search).performClick();
        SearchActivity search = open(category, SearchActivity.class);

        // hot keywords from the config, and the form's rotating ads
        AutoCompleteTextView keyword = search.findViewById(R.id.search_keyword_edittext);
        keyword.setText("c");
        List<String> hot = new ArrayList<>();
        for (int i = 0; i < keyword.getAdapter().getCount(); i++) hot.add((String) keyword.getAdapter().getItem(i));
        assertEquals(Arrays.asList("noodles", "coffee", "dim sum", "camera", "bookshop"), hot);
        waitUntil(() -> search.findViewById(R.id.search_bottom_adbanner).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.search_bottom_adbanner).performClick();
        // the banner rotates between an ad for the cafes and one for a shop
        Intent routed = started(search, i -> i.getComponent() != null && (i.getComponent().getClassName().equals(BranchListActivity.class.getName())
                || i.getComponent().getClassName().equals(BranchDetailActivity.class.getName())));
        assertTrue("2".equals(routed.getStringExtra("catId")) || routed.getIntExtra("branchId", 0) == 108);

        // no keyword and all regions: refused
        keyword.setText("");
        search.findViewById(R.id.search_search_button).performClick();
        assertEquals("Please enter a keyword.", ShadowToast.getTextOfLatestToast());
        idle();
        for (Intent started; (started = shadowOf(search).getNextStartedActivity()) != null; ) {
            assertNotEquals(BranchListActivity.class.getName(), started.getComponent().getClassName());
        }

        keyword.setText(hot.get(1)); // a hot keyword picked
        search.findViewById(R.id.search_search_button).performClick();
        BranchListActivity found = open(search, BranchListActivity.class);
        waitUntil(() -> rows(found).size() > 0);
        assertEquals(Arrays.asList("Central Roasters", "Pier Books & Coffee", "Bay Street Coffee"), rows(found));
        // its listing ad opens what it links to
        assertEquals(1, adRows(found).size());
        adRows(found).get(0).performClick();
        assertEquals(110, open(found, BranchDetailActivity.class).getIntent().getIntExtra("branchId", 0));

        // by district and area, no keyword
        keyword.setText("");
        search.findViewById(R.id.search_location_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Kowloon; its areas open next
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Mong Kok
        assertEquals("Kowloon Mong Kok", ((TextView) search.findViewById(R.id.search_location_choice)).getText().toString());
        search.findViewById(R.id.search_search_button).performClick();
        BranchListActivity inArea = open(search, BranchListActivity.class);
        waitUntil(() -> rows(inArea).size() > 0);
        assertEquals(Arrays.asList("Mong Kok Night Kitchen", "Sneaker Lane Outlet"), rows(inArea));
    }

    @Test
    public void listsNearbyBranchesFromLinkAndFromSearch() {
        here(22.2955, 114.1689);
        MainActivity home = guestHome();
        findText(home, "Nearby").performClick();
        BranchListActivity nearby = open(home, BranchListActivity.class);
        waitUntil(() -> rows(nearby).size() > 0);
        List<String> expected = Arrays.asList("Pier Books & Coffee", "Clock Tower Promenade", "Harbour Noodle House",
                "Central Roasters", "Golden Steam Dim Sum", "Wan Chai Curry Corner", "Bay Street Coffee",
                "Lantern Camera Store", "Mong Kok Night Kitchen", "Sneaker Lane Outlet");
        assertEquals(expected, rows(nearby));
        assertEquals("Nearby", ((TextView) nearby.findViewById(R.id.action_bar_title)).getText().toString());

        // from the search screen, after the device has moved to Central
        here(CENTRAL_LAT, CENTRAL_LNG);
        findText(home, "Food").performClick();
        BranchListActivity category = open(home, BranchListActivity.class);
        waitUntil(() -> rows(category).size() > 0);
        category.findViewById(R.id.action_bar_search).performClick();
        SearchActivity search = open(category, SearchActivity.class);
        search.findViewById(R.id.search_nearby_button).performClick();
        BranchListActivity fromSearch = open(search, BranchListActivity.class);
        waitUntil(() -> rows(fromSearch).size() > 0);
        assertEquals(Arrays.asList("Harbour Noodle House", "Central Roasters", "Golden Steam Dim Sum", "Clock Tower Promenade",
                "Wan Chai Curry Corner", "Pier Books & Coffee", "Bay Street Coffee", "Lantern Camera Store"), rows(fromSearch));
    }

    @Test
    public void categoryPagesOnScrollShowsItsAdsAndFirstVisitTutorial() {
        here(CENTRAL_LAT, CENTRAL_LNG);
        MainActivity home = guestHome();
        findText(home, "Food").performClick();
        BranchListActivity list = open(home, BranchListActivity.class);

        // the category's splash ad first, then the tutorial when it closes
        Intent splash = started(list, i -> i.getComponent().getClassName().equals(SplashADImageActivity.class.getName())
                && "Dim sum brunch".equals(((Advertisement) i.getSerializableExtra("advertisement")).name));
        assertEquals("Restaurants", ((TextView) list.findViewById(R.id.action_bar_title)).getText().toString());
        shadowOf(list).receiveResult(splash, Activity.RESULT_OK, null);
        Intent tutorialIntent = startedOf(list, BranchTutorialActivity.class);
        assertTrue(tutorialIntent.getBooleanExtra("showFullTutorial", false));
        BranchTutorialActivity tutorial = Robolectric.buildActivity(BranchTutorialActivity.class, tutorialIntent).setup().get();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.branch_list_tutorial_page1).getVisibility());
        tutorial.findViewById(R.id.branch_list_tutorial_layout).performClick();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.branch_list_tutorial_page2).getVisibility());
        tutorial.findViewById(R.id.branch_list_tutorial_layout).performClick();
        assertTrue(tutorial.isFinishing());

        // page 0 holds four branches; reaching the list's end loads the next page
        scrollToEnd(list);
        assertEquals(Arrays.asList("Harbour Noodle House", "Golden Steam Dim Sum", "Wan Chai Curry Corner",
                "Mong Kok Night Kitchen", "Riverside Tea Garden"), rows(list));
        // the full-screen ad heads the list; the listing ad opens what it links to
        assertEquals(1, ((ListView) list.findViewById(R.id.branch_list_listview)).getHeaderViewsCount());
        assertEquals(1, adRows(list).size());
        adRows(list).get(0).performClick();
        BranchDetailActivity detail = open(list, BranchDetailActivity.class);
        assertEquals(112, detail.getIntent().getIntExtra("branchId", 0));
    }

    @Test
    public void categoryMapPinOpensTheBranch() {
        here(CENTRAL_LAT, CENTRAL_LNG);
        MainActivity home = guestHome();
        findText(home, "Food").performClick();
        BranchListActivity list = open(home, BranchListActivity.class);
        scrollToEnd(list);

        list.findViewById(R.id.action_bar_gps).performClick();
        WebView map = list.findViewById(R.id.branch_list_map_webview);
        assertEquals("file:///android_asset/map_CategoryListActivity.html", shadowOf(map).getLastLoadedUrl());
        BranchListActivity.JsMapBridge page = (BranchListActivity.JsMapBridge) shadowOf(map).getJavascriptInterface("android");
        assertEquals(CENTRAL_LAT, page.getLatitude(), 1e-9);
        Branch[] shops = new Gson().fromJson(page.getMapShops(), Branch[].class);
        assertEquals(5, shops.length);

        page.setLocationInformation(102);
        settle(300);
        assertEquals("Golden Steam Dim Sum", ((TextView) list.findViewById(R.id.branch_list_map_info_name)).getText().toString());
        page.setLocationInformation(107);
        settle(300);
        assertEquals("Mong Kok Night Kitchen", ((TextView) list.findViewById(R.id.branch_list_map_info_name)).getText().toString());
        list.findViewById(R.id.branch_list_map_info_layout).performClick();
        BranchDetailActivity detail = open(list, BranchDetailActivity.class);
        assertEquals(107, detail.getIntent().getIntExtra("branchId", 0));
        assertEquals("1", detail.getIntent().getStringExtra("catID"));
    }

    @Test
    public void memberBookmarksAndUnbookmarksBranch() {
        here(CENTRAL_LAT, CENTRAL_LNG);
        MainActivity home = memberHome();
        findText(home, "Food").performClick();
        BranchListActivity list = open(home, BranchListActivity.class);
        waitUntil(() -> rows(list).size() > 0);

        BranchDetailActivity detail = openBranch(list, "Golden Steam Dim Sum");
        View fav = detail.findViewById(R.id.branch_detail_fav);
        assertEquals(View.VISIBLE, fav.getVisibility());
        assertFalse(fav.isSelected());
        fav.performClick();
        waitUntil(fav::isSelected);
        assertTrue(openBranch(list, "Golden Steam Dim Sum").findViewById(R.id.branch_detail_fav).isSelected());
        assertFalse(openBranch(list, "Harbour Noodle House").findViewById(R.id.branch_detail_fav).isSelected());

        fav.performClick();
        waitUntil(() -> !fav.isSelected());
        assertFalse(openBranch(list, "Golden Steam Dim Sum").findViewById(R.id.branch_detail_fav).isSelected());
    }

    @Test
    public void branchDetailCallsSharesAndOpensItsMap() {
        here(CENTRAL_LAT, CENTRAL_LNG);
        MainActivity home = guestHome();
        findText(home, "Food").performClick();
        BranchListActivity list = open(home, BranchListActivity.class);
        waitUntil(() -> rows(list).size() > 0);
        BranchDetailActivity detail = openBranch(list, "Wan Chai Curry Corner");
        assertEquals("Wan Chai Curry Corner", ((TextView) detail.findViewById(R.id.branch_detail_branch_title)).getText().toString());
        // a guest has no bookmark button
        assertEquals(View.GONE, detail.findViewById(R.id.branch_detail_fav).getVisibility());

        detail.findViewById(R.id.branch_detail_phone).performClick();
        Intent dial = started(detail, i -> Intent.ACTION_DIAL.equals(i.getAction()));
        assertEquals("tel:+852 2100 0112", dial.getData().toString());

        // the share stand-ins answer that the services are not available
        detail.findViewById(R.id.branch_detail_share).performClick();
        settle(300);
        detail.findViewById(R.id.branch_detail_share_fb).performClick();
        assertEquals(detail.getString(R.string.error_fb), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.branch_detail_share_weibo).performClick();
        idle();
        assertEquals(detail.getString(R.string.error_weibo), ShadowToast.getTextOfLatestToast());

        // the page's map link
        WebView page = detail.findViewById(R.id.branch_detail_webView);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "talvaro:///openMap"));
        GoogleMapActivity mapScreen = open(detail, GoogleMapActivity.class);
        WebView map = mapScreen.findViewById(R.id.googlemap_webview);
        assertEquals("file:///android_asset/map_GoogleMapActivity.html", shadowOf(map).getLastLoadedUrl());
        GoogleMapActivity.MapJsInterface bridge = (GoogleMapActivity.MapJsInterface) shadowOf(map).getJavascriptInterface("android");
        assertTrue(bridge.getPinList().contains("Wan Chai Curry Corner"));
        assertEquals(CENTRAL_LAT, bridge.getLatitude(), 1e-9);
        bridge.onSelectedPin(0);
        idle();
        assertEquals("Wan Chai Curry Corner", ((TextView) mapScreen.findViewById(R.id.googlemap_information_name)).getText().toString());
    }

    // ---- helpers ----

    private void here(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    private MainActivity memberHome() {
        InstructionPageActivity intro = launch(InstructionPageActivity.class);
        intro.findViewById(R.id.instructionPage_skip).performClick();
        idle();
        intro.findViewById(R.id.instruction_page_4_login).performClick();
        LoginActivity login = next(intro, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("demo123");
        login.findViewById(R.id.login_confirm).performClick();
        MainActivity home = open(login, MainActivity.class);
        waitUntil(() -> findText(home, "Food") != null);
        return home;
    }

    private BranchDetailActivity openBranch(BranchListActivity list, String name) {
        ListView lv = list.findViewById(R.id.branch_list_listview);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView text = row.findViewById(R.id.branch_list_item_branch_name);
            if (text != null && name.equals(text.getText().toString())) {
                row.performClick();
                BranchDetailActivity detail = open(list, BranchDetailActivity.class);
                waitUntil(() -> name.equals(((TextView) detail.findViewById(R.id.branch_detail_branch_title)).getText().toString()));
                settle(1500); // the action buttons come in one after another
                return detail;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Runs the main looper's tasks due within the next `millis` (animations, delayed posts). */
    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first activity intent that `from` (or a screen started meanwhile) starts and that `wanted` accepts. */
    private Intent started(Activity from, Predicate<Intent> wanted) {
        while (true) {
            Intent started = waitForStart(from);
            if (wanted.test(started)) return started;
        }
    }

    private Intent startedOf(Activity from, Class<?> expected) {
        return started(from, i -> i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName()));
    }

    /** Scrolls the list to its last row and waits for the next page to come in. */
    private void scrollToEnd(BranchListActivity list) {
        waitUntil(() -> rows(list).size() == 4);
        ListView lv = list.findViewById(R.id.branch_list_listview);
        lv.setSelection(lv.getCount() - 1);
        waitUntil(() -> {
            settle(20);
            return rows(list).size() == 5;
        });
    }

    /** The listing's ad banner rows. */
    private static List<View> adRows(BranchListActivity list) {
        ListView lv = list.findViewById(R.id.branch_list_listview);
        List<View> banners = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            View banner = lv.getAdapter().getView(i, null, lv).findViewById(R.id.branch_list_item_banner_view);
            if (banner != null) banners.add(banner);
        }
        return banners;
    }

    private MainActivity guestHome() {
        InstructionPageActivity intro = launch(InstructionPageActivity.class);
        intro.findViewById(R.id.instructionPage_skip).performClick();
        idle();
        intro.findViewById(R.id.instruction_page_4_guestlogin).performClick();
        MainActivity home = next(intro, MainActivity.class);
        waitUntil(() -> findText(home, "Food") != null);
        return home;
    }

    /** Follows the first activity of class `expected` that `from` starts, passing over others (tutorials, ads). */
    private <T extends Activity> T open(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, startedOf(from, expected)).setup().get();
    }

    private static List<String> rows(BranchListActivity list) {
        ListView lv = list.findViewById(R.id.branch_list_listview);
        List<String> names = new ArrayList<>();
        if (lv.getAdapter() == null) return names;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            TextView name = v.findViewById(R.id.branch_list_item_branch_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
