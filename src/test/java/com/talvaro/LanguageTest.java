package com.talvaro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvaro.main.SplashActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.home.MainMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The language buttons of the "me" menu. */
public class LanguageTest extends AppTest {

    /** Presses a language button: the app starts again and comes back home. */
    private MainActivity choose(MainMenuActivity menu, int button) {
        menu.findViewById(button).performClick();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, waitForStart(menu)).setup().get();
        MainActivity home = next(splash, MainActivity.class);
        waitForStart(home); // past its tutorial, home shows the splash ad
        return home;
    }

    private MainMenuActivity menu(Activity home) {
        home.findViewById(R.id.main_toolbar_menu).performClick();
        return next(home, MainMenuActivity.class);
    }

    @Test
    public void menuSwitchesTheScreensToChineseAndBackToEnglish() {
        MainActivity home = memberHome("demo@example.com", "demo123");
        waitForStart(home); // the first-run tutorial
        assertTrue(visibleTexts(home).containsAll(List.of("Inbox", "Me")));

        MainActivity chinese = choose(menu(home), R.id.main_menu_language_tw);
        assertTrue(visibleTexts(chinese).containsAll(List.of("收件匣", "我")));
        MainMenuActivity menu = menu(chinese);
        assertTrue(visibleTexts(menu).containsAll(List.of("我的最愛", "隱私政策", "登出")));

        MainActivity english = choose(menu, R.id.main_menu_language_en);
        assertTrue(visibleTexts(english).containsAll(List.of("Inbox", "Me")));
    }
}
