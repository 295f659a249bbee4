package com.talvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.talvaro.helper.DeviceIdentity;
import com.talvaro.helper.UrlSchemeRouter;
import com.talvaro.api.model.Member;
import com.talvaro.helper.UserSession;
import com.talvaro.main.FullScreenImageActivity;
import com.talvaro.main.FullScreenVideoActivity;
import com.talvaro.main.InternalBrowserActivity;
import com.talvaro.main.advertisement.SplashADImageActivity;
import com.talvaro.main.advertisement.SplashADVideoActivity;
import com.talvaro.main.branch.BranchDetailActivity;
import com.talvaro.main.branch.BranchListActivity;
import com.talvaro.main.home.InternalLinkActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.home.MainMenuActivity;
import com.talvaro.main.home.MainTutorialActivity;
import com.talvaro.main.instruction.InstructionPageActivity;
import com.talvaro.ui.advertisement.AdCloseView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/** Splash ads, full-screen media, the internal browser and the terms pages. */
public class AdvertisementTest extends AppTest {

    /** A guest past the intro pages and the home tutorial. */
    private MainActivity guestHome() {
        InstructionPageActivity intro = launch(InstructionPageActivity.class);
        intro.continueAsGuest();
        MainActivity home = next(intro, MainActivity.class);
        Intent tutorial = waitForStart(home);
        assertEquals(MainTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        shadowOf(home).receiveResult(tutorial, Activity.RESULT_OK, null);
        return home;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(1);
    }

    private static MediaPlayer preparedPlayer(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.prepare();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return player;
    }

    private <T extends Activity> T route(Activity from, String link, Class<T> expected) {
        assertTrue(UrlSchemeRouter.routeUrl(from, link));
        return next(from, expected);
    }

    @Test
    public void homeSplashAdsCountDownCloseAndTapThroughToTheirLinks() {
        MainActivity home = guestHome();
        // The server takes its home ads in turn: first one without credit, then a paid one.
        SplashADImageActivity free = next(home, SplashADImageActivity.class);
        AdCloseView freeClose = free.findViewById(R.id.ad_splash_image_close);
        assertTrue(freeClose.isCloseVisible());
        tap(free.findViewById(R.id.ad_splash_image_image));
        Intent branch = waitForStart(free);
        assertEquals(BranchDetailActivity.class.getName(), branch.getComponent().getClassName());
        assertEquals(101, branch.getIntExtra("branchId", -1));
        freeClose.performClick();
        assertTrue(free.isFinishing());

        // Back on home (after the ad, and again after another screen), the next ad is asked for.
        home.onResume();
        home.onResume();
        SplashADImageActivity paid = next(home, SplashADImageActivity.class);
        AdCloseView close = paid.findViewById(R.id.ad_splash_image_close);
        assertEquals("5", close.getText().toString());
        close.performClick();
        assertFalse(paid.isFinishing());
        paid.onBackPressed();
        assertFalse(paid.isFinishing());
        idleFor(5);
        assertTrue(close.isCloseVisible());
        tap(paid.findViewById(R.id.ad_splash_image_image));
        assertEquals(104, waitForStart(paid).getIntExtra("branchId", -1));
        close.performClick();
        assertTrue(paid.isFinishing());
    }

    @Test
    public void videoAdAndFullScreenMediaOpenFromLinksAndClose() {
        MainActivity home = guestHome();
        next(home, SplashADImageActivity.class);
        String host = serverUrl();

        // A video link from an ad opens the video ad screen; it may close after the countdown.
        com.talvaro.api.model.Advertisement ad = new com.talvaro.api.model.Advertisement();
        ad.adid = 20;
        ad.name = "Harbour film";
        ad.link = "talvaro://app/redirect?type='1'&page='video'&val='" + host + "/img/film.mp4'";
        assertTrue(UrlSchemeRouter.routeAdvertisement(home, ad, "Advertisement", "listing", "O", "", "Home"));
        SplashADVideoActivity videoAd = next(home, SplashADVideoActivity.class);
        VideoView player = videoAd.findViewById(R.id.ad_splash_video_video);
        assertEquals(host + "/img/film.mp4", shadowOf(player).getVideoURIString());
        AdCloseView adClose = videoAd.findViewById(R.id.ad_splash_video_close);
        shadowOf(player).getOnPreparedListener().onPrepared(preparedPlayer(host + "/img/film.mp4"));
        videoAd.onBackPressed();
        assertFalse(videoAd.isFinishing());
        assertEquals("15", adClose.getText().toString());
        idleFor(16);
        assertTrue(adClose.isCloseVisible());
        adClose.performClick();
        assertTrue(videoAd.isFinishing());

        // The same links without an ad open the plain full-screen screens.
        FullScreenVideoActivity video = route(home, "talvaro://app/redirect?type='1'&page='video'&val='" + host + "/img/clip.mp4'",
                FullScreenVideoActivity.class);
        assertEquals(host + "/img/clip.mp4", shadowOf((VideoView) video.findViewById(R.id.fullscreen_video_video)).getVideoURIString());
        video.findViewById(R.id.fullscreen_video_close).performClick();
        assertTrue(video.isFinishing());

        FullScreenImageActivity image = route(home, "talvaro://app/redirect?type='1'&page='image'&val='" + host
                + "/img/ad-9-large.png'&url='" + host + "/web/terms'", FullScreenImageActivity.class);
        tap(image.findViewById(R.id.fullscreen_image_image));
        Intent web = waitForStart(image);
        assertEquals(InternalBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(host + "/web/terms", web.getStringExtra("url"));
        image.findViewById(R.id.fullscreen_image_close).performClick();
        assertTrue(image.isFinishing());
    }

    private static String read(WebResourceResponse response) {
        try (InputStream in = response.getData(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** As the WebView does, asks the page's client for a request on a thread of its own. */
    private WebResourceResponse intercept(WebViewClient client, WebView view, String url) throws Exception {
        WebResourceResponse[] out = new WebResourceResponse[1];
        boolean[] done = new boolean[1];
        Thread t = new Thread(() -> {
            out[0] = client.shouldInterceptRequest(view, url);
            done[0] = true;
        });
        t.start();
        waitUntil(() -> done[0]);
        return out[0];
    }

    @Test
    public void memberPagesInTheBrowserGoThroughTheMemberApiAndTheBridgeSigns() throws Exception {
        logIn("demo@example.com", "demo123");
        Member member = UserSession.getInstance(app).getUser();
        UserSession.getInstance(app).setTutorialShown(true);
        MainActivity home = launch(MainActivity.class);
        next(home, SplashADImageActivity.class);

        // "My Plan" is a member-only page.
        home.findViewById(R.id.main_toolbar_custom).performClick();
        InternalBrowserActivity browser = next(home, InternalBrowserActivity.class);
        WebView web = browser.findViewById(R.id.internalWebViewBrowser);
        String page = serverUrl() + "/web/myplan";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, page, null);

        String json = read(intercept(client, web, serverUrl() + "/web/gimem/checkmemout"));
        JSONObject answer = new JSONObject(json);
        assertEquals(1, answer.getInt("resultCode"));
        assertEquals(member.memberNumber, answer.getJSONObject("result").getString("memberNumber"));
        assertEquals("8985201000000000011", answer.getJSONObject("result").getJSONArray("plans").getJSONObject(0).getString("sid"));
        // Other requests are left to the WebView.
        assertEquals(null, intercept(client, web, serverUrl() + "/img/vc-1.png"));

        client.onPageFinished(web, page);
        assertEquals("javascript:setValue('UserId', '" + member.mid + "')", shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("android");
        java.lang.reflect.Method gisppg = bridge.getClass().getMethod("gisppg", String.class, String.class, String.class);
        String url = serverUrl() + "/ISSMEM-API/mem/v1/plans";
        JSONObject signed = new JSONObject((String) gisppg.invoke(bridge, "GET", url, null));
        assertEquals(1, signed.getInt("resultCode"));
        assertEquals(DeviceIdentity.getUuid(app), signed.getString("dd"));
        assertEquals(17, signed.getString("ts").length());
        assertFalse(signed.getString("vk").isEmpty());
        JSONObject put = new JSONObject((String) gisppg.invoke(bridge, "PUT", url, "a=1"));
        assertEquals(1, put.getInt("resultCode"));
        assertFalse(put.getString("vk").isEmpty());
        // A POST without a body cannot be signed.
        assertEquals(0, new JSONObject((String) gisppg.invoke(bridge, "POST", url, null)).getInt("resultCode"));
    }

    @Test
    public void termsAndPrivacyPagesOpenAndTheirLinksAreRouted() {
        MainActivity home = guestHome();
        next(home, SplashADImageActivity.class);
        home.findViewById(R.id.main_toolbar_menu).performClick();
        MainMenuActivity menu = next(home, MainMenuActivity.class);
        menu.findViewById(R.id.main_menu_terms).performClick();
        InternalLinkActivity terms = next(menu, InternalLinkActivity.class);
        WebView web = terms.findViewById(R.id.internallink_webview);
        assertEquals(serverUrl() + "/web/terms", shadowOf(web).getLastLoadedUrl());
        assertTrue(visibleTexts(terms).contains(app.getString(R.string.register_terms_and_conditions)));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "talvaro://app/redirect?type='1'&page='branchList'&val='3'"));
        Intent list = waitForStart(terms);
        assertEquals(BranchListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("3", list.getStringExtra("catId"));
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        assertEquals(Uri.parse("mailto:help@example.com"), waitForStart(terms).getData());
        assertFalse(client.shouldOverrideUrlLoading(web, serverUrl() + "/web/privacy"));

        menu.findViewById(R.id.main_menu_privacy).performClick();
        InternalLinkActivity privacy = next(menu, InternalLinkActivity.class);
        assertEquals(serverUrl() + "/web/privacy",
                shadowOf((WebView) privacy.findViewById(R.id.internallink_webview)).getLastLoadedUrl());
    }
}
