package com.talvaro;

import static com.talvaro.LoginTest.confirmDialog;
import static com.talvaro.LoginTest.dialogShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talvaro.helper.UserSession;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.instruction.InstructionPageActivity;
import com.talvaro.main.login.ForgetPWEmailActivity;
import com.talvaro.main.login.ForgetPWVerifyCodeActivity;
import com.talvaro.main.login.LoginActivity;
import com.talvaro.main.login.RegisterEmailActivity;
import com.talvaro.main.login.RegisterVerifyCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The intro pages: swipe, auto-advance, skip, the last page's three ways on, back, pending flows, and the older intro's pages after re-creation and its images' pop-in. */
public class InstructionPageTest extends AppTest {

    @Test
    public void pagesAdvanceAndLastPageLeadsOn() {
        InstructionPageActivity intro = launch(InstructionPageActivity.class);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.instruction_viewpager);
        assertEquals(0, pager.getCurrentItem());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.instructionPage_skip).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(4, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.instructionPage_skip).getVisibility());
        intro.findViewById(R.id.instructionPage_skip).performClick();
        assertEquals(4, pager.getCurrentItem());

        intro.findViewById(R.id.instruction_page_4_createaccount).performClick();
        next(intro, RegisterEmailActivity.class);
        intro.findViewById(R.id.instruction_page_4_login).performClick();
        next(intro, LoginActivity.class);
        intro.findViewById(R.id.instruction_page_4_guestlogin).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(intro).getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeQuitting() {
        InstructionPageActivity intro = launch(InstructionPageActivity.class);
        intro.onBackPressed();
        assertTrue(dialogShowing(intro.getString(R.string.quit_the_app_msg)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(intro.isFinishing());
        intro.onBackPressed();
        confirmDialog();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void pendingFlowsAreResumed() {
        UserSession.getInstance(app).setEmail("someone@example.com");
        UserSession.getInstance(app).setStatus(40301);
        InstructionPageActivity intro = launch(InstructionPageActivity.class);
        RegisterEmailActivity email = next(intro, RegisterEmailActivity.class);
        next(email, RegisterVerifyCodeActivity.class);

        UserSession.getInstance(app).setStatus(40303);
        intro = launch(InstructionPageActivity.class);
        LoginActivity login = next(intro, LoginActivity.class);
        ForgetPWEmailActivity forgot = next(login, ForgetPWEmailActivity.class);
        next(forgot, ForgetPWVerifyCodeActivity.class);
    }

    @Test
    public void olderIntroPagesKeepTheirPageWhenRecreated() {
        ActivityController<com.talvaro.main.InstructionPageActivity> controller =
                Robolectric.buildActivity(com.talvaro.main.InstructionPageActivity.class).setup();
        // The pager shows on the real screen; in this layout it is a hidden id holder.
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.animationBanner);
        pager.setVisibility(View.VISIBLE);
        idle();
        pager.setCurrentItem(1);
        idle();
        controller.recreate();
        idle();
        Set<Integer> shown = new HashSet<>();
        for (android.support.v4.app.Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            for (int layout : new int[]{R.id.tutLty1, R.id.tutLty2, R.id.tutLty3}) {
                if (page.getView().findViewById(layout).getVisibility() == View.VISIBLE) shown.add(layout);
            }
        }
        assertEquals(Set.of(R.id.tutLty1, R.id.tutLty2, R.id.tutLty3), shown);
    }

    @Test
    public void olderIntroImagesPopInAndSettleAtFullSize() {
        com.talvaro.main.InstructionPageActivity intro = Robolectric.buildActivity(com.talvaro.main.InstructionPageActivity.class).setup().get();
        intro.findViewById(R.id.animationBanner).setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View page = intro.getSupportFragmentManager().getFragments().get(0).getView();
        for (int image : new int[]{R.id.tutImg1, R.id.tutImg2, R.id.tutImg3, R.id.tutImg4}) {
            assertEquals(1.0f, page.findViewById(image).getScaleX(), 0.001f);
            assertEquals(1.0f, page.findViewById(image).getScaleY(), 0.001f);
        }
    }
}
