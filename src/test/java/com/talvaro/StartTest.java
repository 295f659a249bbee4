package com.talvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvaro.helper.AppPreferences;
import com.talvaro.main.instruction.InstructionPageActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void firstOpenPassesStartUpCallsAndShowsIntroPages() {
        InstructionPageActivity intro = launch(InstructionPageActivity.class);

        AppPreferences state = AppPreferences.getInstance(app);
        assertEquals(serverUrl(), state.getServerDomain());
        assertTrue(state.getAccessToken().length() > 0);
        assertTrue(state.getZoneResponse().result.size() > 0);
        assertTrue(state.getRemoteConfig().regionList.size() > 0);
        System.out.println("First screen: " + visibleTexts(intro));
        screenshot(intro, "target/start-screen.png");
    }
}
