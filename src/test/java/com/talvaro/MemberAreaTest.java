package com.talvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvaro.helper.ApiClient;
import com.talvaro.helper.UserSession;
import com.talvaro.main.MyFavouriteActivity;
import com.talvaro.main.blog.BlogDetailActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.home.MainMenuActivity;
import com.talvaro.main.me.InboxActivity;
import com.talvaro.main.me.InboxMessageDetailActivity;
import com.talvaro.main.me.UpdatePersonalInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

public class MemberAreaTest extends AppTest {

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.favourite_item_text)).getText().toString());
        }
        return out;
    }

    @Test
    public void inboxListsMessagesAndReadingOneLowersTheBadge() {
        MainActivity main = memberHome("demo@example.com", "demo123");
        TextView badge = main.findViewById(R.id.main_toolbar_bubble);
        waitUntil(() -> "3".equals(badge.getText().toString()));

        main.findViewById(R.id.main_toolbar_inbox).performClick();
        InboxActivity inbox = next(main, InboxActivity.class);
        ListView list = inbox.findViewById(R.id.inbox_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertTrue(visibleTexts(inbox).containsAll(Arrays.asList("Welcome", "New in Macau", "Summer walks", "2016-06-01")));

        shadowOf(list).performItemClick(1);
        InboxMessageDetailActivity detail = next(inbox, InboxMessageDetailActivity.class);
        assertTrue(visibleTexts(detail).containsAll(Arrays.asList("New in Macau", "2016-06-01",
                "Egg tart shops and cafes in Macau are now in the app.")));
        inbox.onResume();
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.inbox_header);
        assertEquals(Typeface.DEFAULT, row.getTypeface());

        main.onResume();
        waitUntil(() -> "2".equals(badge.getText().toString()));
    }

    @Test
    public void inboxLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        // A member with twelve messages: the server sends ten a page.
        Path data = Files.createTempFile("data", ".json");
        StringBuilder more = new StringBuilder("\"inbox\": [");
        for (int i = 1; i <= 9; i++) {
            more.append("{\"messageId\": \"1").append(i).append("\", \"messageType\": \"N\", \"inboxTitle\": \"Tip ").append(i)
                    .append("\", \"inboxContent\": \"Tip number ").append(i).append(".\", \"publishTime\": \"2016-04-0").append(i).append(" 10:00:00\"},");
        }
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        Files.write(data, text.replace("\"inbox\": [", more).getBytes(StandardCharsets.UTF_8));
        int port = server.getPort();
        server.stop();
        server = StubServer.start(port, data);

        MainActivity main = memberHome("demo@example.com", "demo123");
        main.findViewById(R.id.main_toolbar_inbox).performClick();
        InboxActivity inbox = next(main, InboxActivity.class);
        ListView list = inbox.findViewById(R.id.inbox_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

        list.setSelection(9);
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            return list.getAdapter().getCount() == 12;
        });
        TextView last = (TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.inbox_header);
        assertEquals("Tip 1", last.getText().toString());
    }

    @Test
    public void favouritesListedInBothOrdersDeletedTogetherAndOpened() {
        MainActivity main = memberHome("demo@example.com", "demo123");
        String mid = UserSession.getInstance(app).getUser().mid;
        call(done -> ApiClient.addBookmark(main, mid, "M", "101", "EN", "1", done));
        call(done -> ApiClient.addBookmark(main, mid, "B", "1008", "EN", "0", done));
        call(done -> ApiClient.addBookmark(main, mid, "M", "104", "EN", "3", done));

        main.findViewById(R.id.main_toolbar_menu).performClick();
        MainMenuActivity menu = next(main, MainMenuActivity.class);
        menu.findViewById(R.id.main_menu_favourite).performClick();
        MyFavouriteActivity favourites = next(menu, MyFavouriteActivity.class);
        GridView grid = favourites.findViewById(R.id.favourite_gridview);
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Lantern Camera Store", "Egg tarts, ranked", "Harbour Noodle House"), titles(grid));

        ((Spinner) favourites.findViewById(R.id.favourite_order_spinner)).setSelection(1);
        waitUntil(() -> titles(grid).get(0).equals("Harbour Noodle House"));
        assertEquals(Arrays.asList("Harbour Noodle House", "Egg tarts, ranked", "Lantern Camera Store"), titles(grid));

        // Confirming with nothing picked only leaves edit mode.
        favourites.findViewById(R.id.favourite_remove).performClick();
        favourites.findViewById(R.id.favourite_remove_confirm).performClick();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.favourite_remove).getVisibility());
        assertEquals(3, grid.getAdapter().getCount());

        // A pick that was cancelled is not deleted by a later confirm.
        favourites.findViewById(R.id.favourite_remove).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.favourite_item).performClick();
        favourites.findViewById(R.id.favourite_remove_cancel).performClick();

        favourites.findViewById(R.id.favourite_remove).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.favourite_item).performClick();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.favourite_item).performClick();
        favourites.findViewById(R.id.favourite_remove_confirm).performClick();
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Egg tarts, ranked"), titles(grid));

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.favourite_item).performClick();
        BlogDetailActivity post = next(favourites, BlogDetailActivity.class);
        assertEquals(1008, post.getIntent().getIntExtra("blogPostId", 0));
    }

    @Test
    public void personalInfoShownEditedAndSaved() {
        MainActivity main = memberHome("demo@example.com", "demo123");
        main.findViewById(R.id.main_toolbar_menu).performClick();
        MainMenuActivity menu = next(main, MainMenuActivity.class);
        menu.findViewById(R.id.main_menu_personal_info).performClick();
        UpdatePersonalInfoActivity info = next(menu, UpdatePersonalInfoActivity.class);
        TextView nation = info.findViewById(R.id.inbox_update_personal_info_nation_tv);
        waitUntil(() -> nation.getText().toString().equals("Chinese"));
        assertTrue(visibleTexts(info).containsAll(Arrays.asList("Tai Man Chan", "1990-05-12", "demo@example.com",
                "61234567", "+852", "1 Harbour Road", "Hong Kong")));

        View edit = info.getActionBar().getCustomView().findViewById(R.id.action_bar_update_personal_info_edit);
        View save = info.getActionBar().getCustomView().findViewById(R.id.action_bar_update_personal_info_save);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(edit.getVisibility(), save.getVisibility()));
        edit.performClick();
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(edit.getVisibility(), save.getVisibility()));
        ((EditText) info.findViewById(R.id.inbox_update_personal_info_mobile_et)).setText("98765432");
        info.findViewById(R.id.inbox_update_personal_info_nation_ly).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // British (after "please select")
        info.findViewById(R.id.inbox_update_personal_info_country_ly).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // China
        TextView state = info.findViewById(R.id.inbox_update_personal_info_state_tv);
        waitUntil(() -> state.getText().toString().equals(info.getString(R.string.register_please_select)));

        // A country with states needs a state.
        EditText address1 = info.findViewById(R.id.inbox_update_personal_info_address1_et);
        address1.setText("88 Tianhe Road");
        save.performClick();
        assertEquals(info.getString(R.string.update_personal_info_state_checking), toast());

        info.findViewById(R.id.inbox_update_personal_info_state_ly).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // Guangdong
        save.performClick();
        waitUntil(() -> info.getString(R.string.update_personal_info_update_success).equals(toast()));
        waitUntil(() -> state.getText().toString().equals("Guangdong") && nation.getText().toString().equals("British"));
        assertTrue(visibleTexts(info).containsAll(Arrays.asList("98765432", "88 Tianhe Road", "China", "1990-05-12")));
        assertEquals(info.getString(R.string.update_personal_info_update_success), toast());

        // After the save only Edit shows, and it edits again from the saved values.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(edit.getVisibility(), save.getVisibility()));
        edit.performClick();
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(edit.getVisibility(), save.getVisibility()));
        assertEquals("98765432", ((EditText) info.findViewById(R.id.inbox_update_personal_info_mobile_et)).getText().toString());
    }
}
