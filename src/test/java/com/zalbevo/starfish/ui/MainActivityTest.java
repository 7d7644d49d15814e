package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunShowsTheAgreement() {
        // On first run no agreement pass is stored, so the main screen opens the agreement screen
        // next.
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity agreement = Screens.next();
        assertTrue(agreement instanceof AgreementActivity);
        assertTrue(Screens.texts(agreement).contains("《服务协议》和《隐私政策》"));
    }

    @Test
    public void agreeingRestartsIntoTheMainScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity agreement = Screens.next();
        // Agreeing stores the pass and then exits the process so the app restarts. The test sees
        // that exit as EXIT_CALLED thrown out of the click.
        assertThrows(Screens.EXIT_CALLED, () -> agreement.findViewById(R.id.tvAgree).performClick());
        assertTrue(AppPrefs.isAgreementPass(agreement));
        Activity main = Screens.next();
        assertTrue(main instanceof MainActivity);
        // Only the relaunched main screen follows; the agreement does not open a second time.
        assertNull(Screens.next());
        assertTrue(main.findViewById(R.id.toolbar).isShown());
        assertTrue(main.findViewById(R.id.bottom_navigation).isShown());
    }
}
