package com.talvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.talvaro.helper.UserSession;
import com.talvaro.main.SplashActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.home.MainTutorialActivity;
import com.talvaro.main.instruction.InstructionPageActivity;
import com.talvaro.main.login.BundleSocialActivity;
import com.talvaro.main.login.ForgetPWEmailActivity;
import com.talvaro.main.login.ForgetPWPasswordActivity;
import com.talvaro.main.login.ForgetPWVerifyCodeActivity;
import com.talvaro.main.login.GuestLoginActivity;
import com.talvaro.main.login.LoginActivity;
import com.talvaro.main.login.RegisterEmailActivity;
import com.talvaro.main.login.RegisterMemberActivity;
import com.talvaro.main.simcard.DataUsageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in by e-mail and by social account, the routing by registration status, password reset, the guest gate. */
public class LoginTest extends AppTest {

    @Test
    public void logInByEmailGoesHome() {
        LoginActivity login = openLogin();

        logIn(login, "", "demo123");
        assertEquals(login.getString(R.string.login_email_membernumber_checking), ShadowToast.getTextOfLatestToast());

        logIn(login, "demo@example.com", "wrong1");
        waitUntil(() -> "The e-mail address or password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login, "demo@example.com", "demo123");
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertEquals("demo@example.com", UserSession.getInstance(app).getUser().email);
        assertEquals("CR", UserSession.getInstance(app).getUser().regStatus);

        // Hits sent once logged in carry the member's id.
        MainActivity home = launch(MainActivity.class);
        home.findViewById(R.id.main_toolbar_data).performClick();
        assertEquals(UserSession.getInstance(app).getUser().mid, Tracker.SENT_HITS.get(Tracker.SENT_HITS.size() - 1).get("&uid"));
    }

    @Test
    public void logInRoutesByRegistrationStatus() {
        LoginActivity login = openLogin();

        logIn(login, "unlinked@example.com", "link123");
        next(login, BundleSocialActivity.class);

        logIn(login, "unfilled@example.com", "fill123");
        waitUntil(() -> dialogShowing(login.getString(R.string.login_migrate)));
        confirmDialog();
        next(login, RegisterMemberActivity.class);

        logIn(login, "unverified@example.com", "veri123");
        waitUntil(() -> dialogShowing(login.getString(R.string.login_migrate)));
        confirmDialog();
        RegisterEmailActivity verify = next(login, RegisterEmailActivity.class);
        assertEquals("unverified@example.com", text(verify, R.id.register_email_email));
    }

    @Test
    public void expiredPasswordIsRenewedAndLogsIn() {
        LoginActivity login = openLogin();
        logIn(login, "expired@example.com", "old123");
        ForgetPWPasswordActivity renew = next(login, ForgetPWPasswordActivity.class);
        assertEquals("expired@example.com", text(renew, R.id.forgetpw_password_email));

        setPasswords(renew, "fresh456", "fresh457");
        assertEquals(renew.getString(R.string.register_inputPasswordConfirmNotSame), ShadowToast.getTextOfLatestToast());
        setPasswords(renew, "fresh456", "fresh456");
        waitUntil(() -> dialogShowing(renew.getString(R.string.forgetpw_updated)));
        confirmDialog();
        assertEquals(MainActivity.class.getName(), waitForStart(renew).getComponent().getClassName());

        logIn(login, "expired@example.com", "old123");
        waitUntil(() -> "The e-mail address or password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, "expired@example.com", "fresh456");
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertEquals("CR", UserSession.getInstance(app).getUser().regStatus);
    }

    @Test
    public void oldUserIsSentToLogInWithTheirEmail() {
        // A device that ran an earlier version holds that version's access token.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("TalvaRo_access_token", "0a1b2c3d4e5f60718293a4b5c6d7e8f9").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        waitUntil(() -> dialogShowing(splash.getString(R.string.splash_old_user_login)));
        confirmDialog();
        LoginActivity login = next(splash, LoginActivity.class);
        assertEquals("demo@example.com", text(login, R.id.login_email));

        ((EditText) login.findViewById(R.id.login_password)).setText("demo123");
        login.findViewById(R.id.login_confirm).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    // The sign-in stand-ins answer "not available", so loginBySocial is not reached: the error path only.
    @Test
    public void socialSignInShowsTheServiceError() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_facebook).performClick();
        idle();
        assertEquals(login.getString(R.string.error_fb), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_sina).performClick();
        idle();
        assertEquals(login.getString(R.string.error_weibo), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.login_qq).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // Linking needs a sign-in reply too; the stand-ins give the error, and skip goes home.
    @Test
    public void linkSocialAccountOrSkip() {
        LoginActivity login = openLogin();
        logIn(login, "unlinked@example.com", "link123");
        BundleSocialActivity bundle = next(login, BundleSocialActivity.class);

        bundle.findViewById(R.id.bundle_social_fb).performClick();
        idle();
        assertEquals(bundle.getString(R.string.error_fb), ShadowToast.getTextOfLatestToast());
        bundle.findViewById(R.id.bundle_social_wb).performClick();
        idle();
        assertEquals(bundle.getString(R.string.error_weibo), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bundle.findViewById(R.id.bundle_social_qq).getVisibility());

        bundle.findViewById(R.id.bundle_social_skip).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(bundle).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetByEmailCode() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_forget_pw).performClick();
        ForgetPWEmailActivity email = next(login, ForgetPWEmailActivity.class);

        email.findViewById(R.id.forgetpw_email_confirm).performClick();
        assertEquals(email.getString(R.string.login_email_membernumber_checking), ShadowToast.getTextOfLatestToast());
        ((EditText) email.findViewById(R.id.forgetpw_email_email)).setText("Demo@Example.com");
        email.findViewById(R.id.forgetpw_email_confirm).performClick();
        waitUntil(() -> dialogShowing(email.getString(R.string.forgetpw_check_email_dialog)));
        confirmDialog();
        ForgetPWVerifyCodeActivity verify = next(email, ForgetPWVerifyCodeActivity.class);
        assertEquals("demo@example.com", text(verify, R.id.forgetpw_verify_code_email));

        verify.findViewById(R.id.forgetpw_verify_code_confirm).performClick();
        assertEquals(verify.getString(R.string.register_vcode_empty), ShadowToast.getTextOfLatestToast());
        String code = server.lastCode("demo@example.com");
        ((EditText) verify.findViewById(R.id.forgetpw_verify_code_vcode)).setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        verify.findViewById(R.id.forgetpw_verify_code_confirm).performClick();
        waitUntil(() -> "Verification failed: the code is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
        ((EditText) verify.findViewById(R.id.forgetpw_verify_code_vcode)).setText(code);
        verify.findViewById(R.id.forgetpw_verify_code_confirm).performClick();
        ForgetPWPasswordActivity renew = next(verify, ForgetPWPasswordActivity.class);

        setPasswords(renew, "new789", "new789");
        waitUntil(() -> dialogShowing(renew.getString(R.string.forgetpw_updated)));
        confirmDialog();
        assertEquals(MainActivity.class.getName(), waitForStart(renew).getComponent().getClassName());
        assertEquals(40300, UserSession.getInstance(app).getStatusCode());

        logIn(login, "demo@example.com", "new789");
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    @Test
    public void guestGateOffersLogInAndRegistration() {
        InstructionPageActivity intro = launch(InstructionPageActivity.class);
        intro.findViewById(R.id.instruction_page_4_guestlogin).performClick();
        MainActivity home = next(intro, MainActivity.class);
        assertEquals(MainTutorialActivity.class.getName(), waitForStart(home).getComponent().getClassName());
        home.findViewById(R.id.main_toolbar_data).performClick();
        DataUsageActivity usage = next(home, DataUsageActivity.class);
        GuestLoginActivity gate = next(usage, GuestLoginActivity.class);

        gate.findViewById(R.id.guest_create_account).performClick();
        next(gate, RegisterEmailActivity.class);
        gate.findViewById(R.id.guest_login).performClick();
        LoginActivity login = next(gate, LoginActivity.class);
        logIn(login, "demo@example.com", "demo123");
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    private LoginActivity openLogin() {
        InstructionPageActivity intro = launch(InstructionPageActivity.class);
        intro.findViewById(R.id.instruction_page_4_login).performClick();
        return next(intro, LoginActivity.class);
    }

    private static void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_confirm).performClick();
    }

    private static void setPasswords(ForgetPWPasswordActivity renew, String password, String again) {
        ((EditText) renew.findViewById(R.id.forgetpw_password_pw)).setText(password);
        ((EditText) renew.findViewById(R.id.forgetpw_password_pw_confirm)).setText(again);
        renew.findViewById(R.id.forgetpw_password_confirm).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean dialogShowing(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    static void confirmDialog() {
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
