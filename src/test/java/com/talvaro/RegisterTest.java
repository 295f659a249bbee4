package com.talvaro;

import static com.talvaro.LoginTest.confirmDialog;
import static com.talvaro.LoginTest.dialogShowing;
import static com.talvaro.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.talvaro.api.model.Member;
import com.talvaro.helper.UserSession;
import com.talvaro.main.home.InternalLinkActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.instruction.InstructionPageActivity;
import com.talvaro.main.login.RegisterEmailActivity;
import com.talvaro.main.login.RegisterMemberActivity;
import com.talvaro.main.login.RegisterVerifyCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register: terms, e-mail code, verify, member form with its pickers, then home. */
public class RegisterTest extends AppTest {

    @Test
    public void registerByEmailCodeAndMemberForm() {
        InstructionPageActivity intro = launch(InstructionPageActivity.class);
        intro.findViewById(R.id.instruction_page_4_createaccount).performClick();
        RegisterEmailActivity email = next(intro, RegisterEmailActivity.class);

        // The terms and privacy links open their pages.
        ClickableSpan[] links = spans(email.findViewById(R.id.register_email_tnc_text));
        assertEquals(2, links.length);
        links[0].onClick(email.findViewById(R.id.register_email_tnc_text));
        Intent terms = shadowOf(email).getNextStartedActivity();
        assertEquals(InternalLinkActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(serverUrl() + "/web/terms", terms.getStringExtra("url"));
        links[1].onClick(email.findViewById(R.id.register_email_tnc_text));
        assertEquals(serverUrl() + "/web/privacy", shadowOf(email).getNextStartedActivity().getStringExtra("url"));
        email.findViewById(R.id.register_email_tnc).performClick();

        email.findViewById(R.id.register_email_confirm).performClick();
        assertEquals(email.getString(R.string.register_inputEmail), ShadowToast.getTextOfLatestToast());
        ((EditText) email.findViewById(R.id.register_email_email)).setText("New.Member@example.com");
        email.findViewById(R.id.register_email_confirm).performClick();
        waitUntil(() -> dialogShowing(email.getString(R.string.register_check_email_dialog) + "\n\n"
                + email.getString(R.string.register_check_email_dialog2)));
        confirmDialog();
        RegisterVerifyCodeActivity verify = next(email, RegisterVerifyCodeActivity.class);
        assertEquals("new.member@example.com", text(verify, R.id.register_verify_code_email));

        String code = server.lastCode("new.member@example.com");
        ((EditText) verify.findViewById(R.id.register_verify_code_vcode)).setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.register_verify_code_confirm).performClick();
        waitUntil(() -> "Verification failed: the code is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) verify.findViewById(R.id.register_verify_code_vcode)).setText(code);
        verify.findViewById(R.id.register_verify_code_confirm).performClick();
        RegisterMemberActivity form = next(verify, RegisterMemberActivity.class);
        assertEquals("new.member@example.com", text(form, R.id.register_member_email));

        type(form, R.id.register_member_surname, "Ho");
        type(form, R.id.register_member_given_name, "Siu Ming");
        type(form, R.id.register_member_password, "pass1234");
        type(form, R.id.register_member_retype_password, "pass1234");
        type(form, R.id.register_member_birth_year, "1992");
        type(form, R.id.register_member_birth_month, "3");
        type(form, R.id.register_member_birth_day, "7");
        type(form, R.id.register_member_mobile, "98765432");
        type(form, R.id.register_member_address1, "5 Ocean Drive");
        // The pickers: area code, country, then its state, and nationality.
        waitUntil(() -> pick(form, R.id.register_member_area_code, "Hong Kong +852"));
        assertEquals("+852", text(form, R.id.register_member_area_code));
        assertTrue(pick(form, R.id.register_member_country, "United States"));
        waitUntil(() -> text(form, R.id.register_member_state).equals(form.getString(R.string.register_please_select)));
        assertTrue(pick(form, R.id.register_member_state, "New York"));
        waitUntil(() -> pick(form, R.id.register_member_nation, "British"));
        form.findViewById(R.id.register_member_18age).performClick();

        form.findViewById(R.id.register_member_submit).performClick();
        assertEquals(form.getString(R.string.register_terms_and_conditions2), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.register_member_email_tnc).performClick();
        form.findViewById(R.id.register_member_submit).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(form).getComponent().getClassName());

        Member member = UserSession.getInstance(app).getUser();
        assertEquals("new.member@example.com", member.email);
        assertEquals("CR", member.regStatus);
        // A finished registration leaves no flow to resume: the next start goes home.
        assertEquals(MainActivity.class.getName(), waitForStart(launchSplash()).getComponent().getClassName());
    }

    private android.app.Activity launchSplash() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return org.robolectric.Robolectric.buildActivity(com.talvaro.main.SplashActivity.class, intent).setup().get();
    }

    private static ClickableSpan[] spans(android.view.View view) {
        Spanned text = (Spanned) ((TextView) view).getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the picker behind the field and picks the row with this label; false when no picker opens. */
    private static boolean pick(android.app.Activity activity, int id, String label) {
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(id).performClick();
        idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || dialog == before || !dialog.isShowing()) return false;
        CharSequence[] rows = shadowOf(dialog).getItems();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].toString().equals(label)) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return true;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
