package com.talvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talvaro.helper.AppPreferences;
import com.talvaro.helper.DeviceIdentity;
import com.talvaro.helper.LanguageManager;
import com.talvaro.helper.RegionStore;
import com.talvaro.helper.UserSession;
import com.talvaro.main.MyFavouriteActivity;
import com.talvaro.main.SplashActivity;
import com.talvaro.main.advertisement.SplashADImageActivity;
import com.talvaro.main.blog.BlogDetailActivity;
import com.talvaro.main.branch.BranchDetailActivity;
import com.talvaro.main.branch.BranchListActivity;
import com.talvaro.main.home.InternalLinkActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.home.MainChangeRegionActivity;
import com.talvaro.main.home.MainMenuActivity;
import com.talvaro.main.home.MainTutorialActivity;
import com.talvaro.main.instruction.InstructionPageActivity;
import com.talvaro.main.login.GuestLoginActivity;
import com.talvaro.main.me.UpdatePersonalInfoActivity;
import com.talvaro.push.GcmMessageListenerService;
import com.talvaro.push.GcmRegistrationIntentService;
import com.talvaro.ui.ISimHexagonLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/** Home, region, main menu, talvaro:// links, app update offer and push. */
public class HomeTest extends AppTest {

    /** Starts the app from a VIEW intent, as another app or the browser opens a talvaro:// link. */
    private SplashActivity openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static List<TextView> cells(Activity home) {
        ISimHexagonLayout layout = home.findViewById(R.id.main_hexagon_layout);
        List<TextView> cells = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) cells.add((TextView) layout.getChildAt(i));
        return cells;
    }

    private static TextView cell(Activity home, String text) {
        for (TextView c : cells(home)) if (c.getText().toString().startsWith(text)) return c;
        throw new AssertionError("no cell " + text + " in " + visibleTexts(home));
    }

    private static AlertDialog latestDialog() {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private void expectStart(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), waitForStart(from).getComponent().getClassName());
    }

    @Test
    public void homeShowsMenuWeatherBadgeAndTutorialAndOpensEntries() {
        MainActivity home = memberHome("demo@example.com", "demo123");
        waitUntil(() -> cells(home).size() == 7);
        // First run: the tutorial comes first, and only once.
        expectStart(home, MainTutorialActivity.class);
        assertTrue(UserSession.getInstance(app).isTutorialShown());

        waitUntil(() -> cell(home, "HK").getText().toString().contains("28\u00B0"));
        TextView badge = home.findViewById(R.id.main_toolbar_bubble);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        // The member's data is refreshed: SIM cards and data plan.
        waitUntil(() -> AppPreferences.getInstance(app).getDataPlan() != null);
        assertEquals("8985201000000000011", AppPreferences.getInstance(app).getDataPlan().result.sid);
        assertNotNull(AppPreferences.getInstance(app).getSimCardList().result);

        // Entries open their links through the router, each with its own values.
        cell(home, "Cafes").performClick();
        assertEquals("2", waitForStart(home).getStringExtra("catId"));
        cell(home, "Sights").performClick();
        Intent sights = waitForStart(home);
        assertEquals(BranchListActivity.class.getName(), sights.getComponent().getClassName());
        assertEquals("4", sights.getStringExtra("catId"));

        // Back asks first; cancel stays, confirm leaves.
        home.onBackPressed();
        AlertDialog quit = latestDialog();
        assertEquals(app.getString(R.string.quit_the_app_msg), message(quit));
        press(quit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void changeRegionReloadsConfigAndComesBackHomeInThatRegion() {
        MainActivity home = memberHome("demo@example.com", "demo123");
        waitUntil(() -> cells(home).size() == 7);
        expectStart(home, MainTutorialActivity.class);
        cell(home, "HK").performClick();
        MainChangeRegionActivity regions = next(home, MainChangeRegionActivity.class);
        LinearLayout list = regions.findViewById(R.id.main_change_region_layout);
        assertEquals(2, list.getChildCount());
        assertTrue(visibleTexts(regions).containsAll(List.of("Hong Kong", "Macau")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.getChildAt(1).findViewById(R.id.main_change_region_item_image).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals("Change your region to Macau?", message(confirm));
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("HK", RegionStore.getInstance(app).getRegionCode());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.getChildAt(1).findViewById(R.id.main_change_region_item_image).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        MainActivity macau = next(regions, MainActivity.class);
        assertEquals("MO", RegionStore.getInstance(app).getRegionCode());
        assertEquals("C0392B", AppPreferences.getInstance(app).getRemoteConfig().configurationList.stream()
                .filter(c -> c.configurationKey.equals("menu_theme")).findFirst().get().configurationValue);
        waitUntil(() -> cells(macau).size() == 5);
        waitUntil(() -> cell(macau, "MO").getText().toString().contains("26\u00B0"));
        next(macau, SplashADImageActivity.class);
        cell(macau, "Data").performClick();
        assertEquals("com.talvaro.main.simcard.DataUsageActivity", waitForStart(macau).getComponent().getClassName());
    }

    @Test
    public void mainMenuEntriesWorkAndLanguageAndLogOutTakeEffect() {
        MainActivity home = memberHome("demo@example.com", "demo123");
        waitUntil(() -> cells(home).size() == 7);
        expectStart(home, MainTutorialActivity.class);
        home.findViewById(R.id.main_toolbar_menu).performClick();
        MainMenuActivity menu = next(home, MainMenuActivity.class);
        assertFalse(visibleTexts(menu).contains(app.getString(R.string.menu_login)));

        menu.findViewById(R.id.main_menu_favourite).performClick();
        Intent favourites = waitForStart(menu);
        assertEquals(MyFavouriteActivity.class.getName(), favourites.getComponent().getClassName());
        assertEquals("My Favourites", favourites.getStringExtra("actionBarTitle"));
        menu.findViewById(R.id.main_menu_personal_info).performClick();
        assertEquals(UpdatePersonalInfoActivity.class.getName(), waitForStart(menu).getComponent().getClassName());
        menu.findViewById(R.id.main_menu_terms).performClick();
        assertEquals(serverUrl() + "/web/terms", waitForStart(menu).getStringExtra("url"));
        menu.findViewById(R.id.main_menu_privacy).performClick();
        Intent privacy = waitForStart(menu);
        assertEquals(InternalLinkActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(serverUrl() + "/web/privacy", privacy.getStringExtra("url"));

        // Another language: the app starts again and the screens show it.
        menu.findViewById(R.id.main_menu_language_tw).performClick();
        assertEquals("ZH-TW", LanguageManager.getInstance(app).getLanguage());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, waitForStart(menu)).setup().get();
        MainActivity chinese = next(splash, MainActivity.class);
        waitUntil(() -> cells(chinese).size() == 7);
        waitUntil(() -> cell(chinese, "Hong Kong").getText().toString().contains("28\u00B0"));
        // Past its tutorial, this home shows the splash ad.
        next(chinese, SplashADImageActivity.class);
        assertTrue(visibleTexts(chinese).containsAll(List.of("收件匣", "我")));
        chinese.findViewById(R.id.main_toolbar_menu).performClick();
        MainMenuActivity chineseMenu = next(chinese, MainMenuActivity.class);
        assertTrue(visibleTexts(chineseMenu).containsAll(List.of("我的最愛", "隱私政策", "登出")));

        // English again brings the English texts back.
        chineseMenu.findViewById(R.id.main_menu_language_en).performClick();
        MainActivity english = next(Robolectric.buildActivity(SplashActivity.class, waitForStart(chineseMenu)).setup().get(), MainActivity.class);
        next(english, SplashADImageActivity.class);
        assertTrue(visibleTexts(english).containsAll(List.of("Inbox", "Me")));

        // Log out: asks, tells the server, and leaves the member signed out on the intro pages.
        english.findViewById(R.id.main_toolbar_menu).performClick();
        MainMenuActivity menu2 = next(english, MainMenuActivity.class);
        menu2.findViewById(R.id.main_menu_logout).performClick();
        AlertDialog ask = latestDialog();
        assertEquals(app.getString(R.string.menu_logout_confirm), message(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        next(menu2, InstructionPageActivity.class);
        assertFalse(UserSession.getInstance(app).isLoggedIn());
    }

    @Test
    public void linksFromOutsideOpenTheirScreensAndMemberLinksStopAtTheGuestGate() {
        // A guest opens a blog link: home loads, then the post opens in place of the tutorial.
        MainActivity home = next(openLink("talvaro://app/redirect?type='1'&page='blogDetail'&val='1008'"), MainActivity.class);
        Intent post = waitForStart(home);
        assertEquals(BlogDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1008, post.getIntExtra("blogPostId", -1));

        MainActivity home2 = next(openLink("talvaro://app/redirect?type='1'&page='branchDetail'&val='104'&word='3'"), MainActivity.class);
        Intent branch = waitForStart(home2);
        assertEquals(BranchDetailActivity.class.getName(), branch.getComponent().getClassName());
        assertEquals(104, branch.getIntExtra("branchId", -1));
        assertEquals("3", branch.getStringExtra("catID"));

        // A member-only link sends a guest to the guest gate.
        MainActivity home3 = next(openLink("talvaro://app/redirect?type='3'&url='" + serverUrl() + "/web/myplan'&memberonly='1'"), MainActivity.class);
        expectStart(home3, GuestLoginActivity.class);
        // So does the guest's "My Plan" button, and the menu offers logging in.
        home3.findViewById(R.id.main_toolbar_custom).performClick();
        expectStart(home3, GuestLoginActivity.class);
        home3.findViewById(R.id.main_toolbar_menu).performClick();
        MainMenuActivity menu = next(home3, MainMenuActivity.class);
        menu.findViewById(R.id.main_menu_login).performClick();
        expectStart(menu, GuestLoginActivity.class);
        menu.findViewById(R.id.main_menu_personal_info).performClick();
        expectStart(menu, GuestLoginActivity.class);
    }

    /** Serves the same data with a newer version of the app on offer. */
    private void offerUpdate(String method, String link) throws Exception {
        server.stop();
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)
                .replace("\"new_version\": \"1.0\", \"method\": \"S\"", "\"new_version\": \"2.0\", \"method\": \"" + method + "\"")
                .replace("{host}/web/download", link);
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(0, file);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("config_url", serverUrl() + "/res/ck.dom")
                .putString("fallback_domain", serverUrl())
                .commit();
    }

    private SplashActivity splashUntilDialog() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        return splash;
    }

    @Test
    public void newerVersionIsOfferedOptionallyOrForced() throws Exception {
        offerUpdate("S", "{host}/web/download");
        SplashActivity splash = splashUntilDialog();
        AlertDialog optional = latestDialog();
        assertEquals("A new version of the app is ready.", message(optional));
        // Later: the app goes on.
        press(optional, DialogInterface.BUTTON_NEGATIVE);
        next(splash, InstructionPageActivity.class);

        ShadowAlertDialog.reset();
        SplashActivity splash2 = splashUntilDialog();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent browser = waitForStart(splash2);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(serverUrl() + "/web/download", browser.getDataString());
        assertTrue(splash2.isFinishing());

        // Forced, with an .apk: no way past it; confirm downloads the file. The served file is no
        // APK of this app, so it isn't installed and the download notification goes away.
        offerUpdate("F", "{host}/img/update.apk");
        ShadowAlertDialog.reset();
        SplashActivity splash3 = splashUntilDialog();
        AlertDialog forced = latestDialog();
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        ThreadPoolExecutor downloads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = downloads.getCompletedTaskCount();
        press(forced, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> downloads.getCompletedTaskCount() > done);
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(1));
        assertFalse(splash3.isFinishing());
    }

    @Test
    public void pushTokenReachesTheServerAndEachPushMessageOpensItsOwnLink() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, service).create().startCommand(0, 1);
        next(splash, InstructionPageActivity.class);
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        waitUntil(() -> token.equals(server.pushToken(DeviceIdentity.getUuid(app))));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliverPush("Night market snacks", "talvaro://app/redirect?type='1'&page='blogDetail'&val='1003'");
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        String branch = "talvaro://app/redirect?type='1'&page='branchDetail'&val='101'";
        deliverPush("Noodles by the harbour", branch);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals(branch, shadowOf(shown.get(shown.get(0) == notification ? 1 : 0).contentIntent).getSavedIntent().getStringExtra("uriScheme"));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        SplashActivity opened = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        MainActivity home = next(opened, MainActivity.class);
        Intent post = waitForStart(home);
        assertEquals(BlogDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1003, post.getIntExtra("blogPostId", -1));
    }

    /** Hands a message to the listener that the manifest registers for the push service's RECEIVE action. */
    private void deliverPush(String description, String action) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "YOUR_GCM_SENDER_ID").putExtra("message", "TalvaRo")
                .putExtra("description", description).putExtra("action", action);
        ResolveInfo listener = app.getPackageManager().resolveService(message, 0);
        assertEquals(GcmMessageListenerService.class.getName(), listener.serviceInfo.name);
        Robolectric.buildService(GcmMessageListenerService.class, message).create().startCommand(0, 1);
    }
}
