package com.talvaro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.MemberResponse;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.UserSession;
import com.talvaro.main.SplashActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.instruction.InstructionPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Base of the tests: starts the stand-in server on this machine, points the app's server setting
 * at it, and drives the app as its host does (launcher intent, then each started activity).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // The app's singletons outlive one test in Robolectric's sandbox: start each test afresh.
        for (String name : new String[]{"helper.AppPreferences", "helper.UserSession", "helper.LanguageManager",
                "helper.LocationTracker", "helper.DeviceInfoProvider", "helper.RegionStore", "helper.PushManager2"}) {
            Field f = Class.forName("com.talvaro." + name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("config_url", serverUrl() + "/res/ck.dom")
                .putString("fallback_domain", serverUrl())
                .commit();
        // A device has an ANDROID_ID; Robolectric's has none until set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String serverUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Starts the app from the launcher and returns the first screen after the splash. */
    protected <T extends Activity> T launch(Class<T> expected) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return next(splash, expected);
    }

    /** Waits (idling the main looper while the server answers) for `from` to start `expected`, and starts it. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent started = waitForStart(from);
        if (!started.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + started.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    protected Intent waitForStart(Activity from) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null) return started;
            sleep();
        }
        throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
    }

    /** Idles the main looper until `done` holds (server replies come back on other threads). */
    protected void waitUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            sleep();
            idle();
        }
    }

    /** Runs one of the app's server calls and waits for its answer. */
    protected BaseResponse call(Consumer<NetworkHelper.ResponseCallback> request) {
        final BaseResponse[] answer = new BaseResponse[1];
        request.accept(new NetworkHelper.ResponseCallback() {
            public void onStart() {
            }

            public void onSuccess(BaseResponse response, String json) {
                answer[0] = response;
            }

            public void onError(String message, int code) {
                throw new AssertionError(message);
            }
        });
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** Logs the member in with the app's own login call and keeps it as the login screens do. */
    protected void logIn(String email, String password) {
        Activity intro = launch(InstructionPageActivity.class);
        MemberResponse member = (MemberResponse) call(done -> ApiClient.loginByEmail(intro, email, password, "EN", done));
        UserSession.getInstance(app).setMember(member.result);
    }

    /** Logs the member in, then starts the app from the launcher again: it reaches home. */
    protected MainActivity memberHome(String email, String password) {
        logIn(email, password);
        return launch(MainActivity.class);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Draws the activity's window into a PNG file. */
    protected static void screenshot(Activity activity, String file) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("Screenshot: " + file);
    }

    /** The texts a person sees on the screen, in layout order. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
