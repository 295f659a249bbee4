package com.talvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvaro.main.blog.VCBlogListActivity;
import com.talvaro.main.branch.BranchListActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.home.MainChangeRegionActivity;
import com.talvaro.main.home.MainMenuActivity;
import com.talvaro.main.home.MainTutorialActivity;
import com.talvaro.main.instruction.InstructionPageActivity;
import com.talvaro.main.login.ForgetPWEmailActivity;
import com.talvaro.main.login.GuestLoginActivity;
import com.talvaro.main.login.LoginActivity;
import com.talvaro.main.login.RegisterEmailActivity;
import com.talvaro.main.me.InboxActivity;
import com.talvaro.main.simcard.DataUsageActivity;
import com.talvaro.ui.ISimHexagonLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens on a phone of 360 by 740 dp, reached by touch from the first screen: every control
 * and text that shows has a size, lies on the screen and takes the touch at its centre.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenTest extends AppTest {

    private static int screens;

    @Test
    public void screensWithinThreeTouchesOfTheStartAreUsable() {
        InstructionPageActivity intro = launch(InstructionPageActivity.class);
        assertUsable(intro);
        tap(intro, R.id.instructionPage_skip);
        assertUsable(intro);
        tapTo(intro, R.id.instruction_page_4_createaccount, RegisterEmailActivity.class);
        LoginActivity login = tapTo(intro, R.id.instruction_page_4_login, LoginActivity.class);
        tapTo(login, R.id.login_forget_pw, ForgetPWEmailActivity.class);

        MainActivity home = tapTo(intro, R.id.instruction_page_4_guestlogin, MainActivity.class);
        tapTo(home, R.id.main_toolbar_custom, GuestLoginActivity.class);
        tapTo(home, R.id.main_toolbar_menu, MainMenuActivity.class);
        ISimHexagonLayout cells = home.findViewById(R.id.main_hexagon_layout);
        assertEquals(7, cells.getChildCount());
        tapTo(home, cells.getChildAt(0), BranchListActivity.class);
        tapTo(home, cells.getChildAt(3), MainChangeRegionActivity.class);
        tapTo(home, cells.getChildAt(6), VCBlogListActivity.class);

        // A member who logs in sees the home tutorial first, in two steps.
        ((TextView) login.findViewById(R.id.login_email)).setText("demo@example.com");
        ((TextView) login.findViewById(R.id.login_password)).setText("demo123");
        MainActivity memberHome = tapTo(login, R.id.login_confirm, MainActivity.class);
        // The home's advertisement may open first.
        Intent started = waitForStart(memberHome);
        if (!started.getComponent().getClassName().equals(MainTutorialActivity.class.getName())) started = waitForStart(memberHome);
        MainTutorialActivity tutorial = Robolectric.buildActivity(MainTutorialActivity.class, started).setup().get();
        assertUsable(tutorial);
        tap(tutorial, R.id.main_tutorial_tutorial_layout);
        assertUsable(tutorial);
        tap(tutorial, R.id.main_tutorial_tutorial_layout);
        assertTrue(tutorial.isFinishing());
        tapTo(memberHome, R.id.main_toolbar_inbox, InboxActivity.class);
        DataUsageActivity usage = tapTo(memberHome, R.id.main_toolbar_data, DataUsageActivity.class);
        // The data usage screen's region list, a dialog of the app's own.
        tap(usage, R.id.datausage_change_location);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertUsable(dialog, dialog);
    }

    /** Taps the view as a finger does, at its centre, and lets the screen settle. */
    private static void tap(View view) {
        Rect r = onScreen(view);
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        // A person waits for a page to scroll into place before the next touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    private <T extends Activity> T tapTo(Activity activity, View view, Class<T> expected) {
        tap(view);
        T screen = next(activity, expected);
        assertUsable(screen);
        return screen;
    }

    private <T extends Activity> T tapTo(Activity activity, int id, Class<T> expected) {
        return tapTo(activity, activity.findViewById(id), expected);
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static void assertUsable(Activity activity) {
        View root = activity.getWindow().getDecorView();
        assertUsable(root, activity.findViewById(android.R.id.content));
        if (activity.getActionBar() != null && activity.getActionBar().getCustomView() != null)
            assertUsable(root, activity.getActionBar().getCustomView());
        screenshot(activity, "target/phone-" + ++screens + "-" + activity.getClass().getSimpleName() + ".png");
    }

    private static void assertUsable(View root, View top) {
        idle();
        List<String> faults = new ArrayList<>();
        List<TextView> texts = new ArrayList<>();
        check(root, top, false, faults, texts);
        for (TextView a : texts)
            for (TextView b : texts)
                if (a != b && Rect.intersects(textArea(a), textArea(b))) faults.add(name(a) + " lies on " + name(b));
        assertTrue(faults.toString(), faults.isEmpty());
    }

    /** Checks each control and text that shows; those in a list or a scrolling page are only checked for size. */
    private static void check(View root, View view, boolean scrolled, List<String> faults, List<TextView> texts) {
        if (view.getVisibility() != View.VISIBLE || view instanceof WebView) return;
        boolean text = view instanceof TextView && ((TextView) view).length() > 0;
        if (view.isClickable() || text) {
            Rect r = onScreen(view);
            if (r.isEmpty()) faults.add(name(view) + " is 0 px");
            else if (scrolled) return;
            else if (!new Rect(0, 0, root.getWidth(), root.getHeight()).contains(r)) faults.add(name(view) + " is off the screen at " + r);
            else if (view.isClickable()) {
                View receiver = receiver(root, r.centerX(), r.centerY());
                if (!within(receiver, view)) faults.add(name(view) + " is covered by " + receiver);
            }
            if (text) texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof AdapterView
                    || view instanceof android.support.v4.view.ViewPager;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(root, ((ViewGroup) view).getChildAt(i), scrolls, faults, texts);
        }
    }

    /** Where the text's letters lie, within the view's box. */
    private static Rect textArea(TextView view) {
        Rect box = onScreen(view);
        Layout layout = view.getLayout();
        float left = box.width(), right = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            left = Math.min(left, layout.getLineLeft(i));
            right = Math.max(right, layout.getLineRight(i));
        }
        int room = box.height() - view.getExtendedPaddingTop() - view.getExtendedPaddingBottom() - layout.getHeight();
        int gravity = view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int top = box.top + view.getExtendedPaddingTop() + (gravity == Gravity.BOTTOM ? room : gravity == Gravity.CENTER_VERTICAL ? room / 2 : 0);
        int x = box.left + view.getCompoundPaddingLeft();
        return new Rect(x + (int) left, top, x + (int) right, top + layout.getHeight());
    }

    private static String name(View view) {
        if (view.getId() != View.NO_ID) return view.getResources().getResourceEntryName(view.getId());
        return view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : view.toString();
    }

    /** The view a touch at (x, y) goes to: the topmost clickable one there. */
    private static View receiver(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || !onScreen(view).contains(x, y)) return null;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = receiver(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) return found;
            }
        }
        return view.isClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v == ancestor) return true;
        return false;
    }
}
