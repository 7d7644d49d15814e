package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.zalbevo.starfish.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import stubs.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ButtonStyleSelectorActivityTest {

    @Test
    public void chosenStyleFromTheServerIsStored() {
        GameServer.start();
        Context app = RuntimeEnvironment.getApplication();
        ButtonStyleSelectorActivity selector = Robolectric.buildActivity(ButtonStyleSelectorActivity.class).setup().get();
        // The styles load from the server in the background; this settles up to 100 times, until
        // the entry with this text shows.
        for (int i = 0; i < 100 && Screens.withText(selector, "经典") == null; i++) {
            Screens.settle();
        }
        ((View) Screens.withText(selector, "经典").getParent()).performClick();
        assertEquals("1", AppPrefs.getButtonStyle(app));
        // the pad's pictures (and ButtonAssetDownloadActivity's download) come from that style's folder now
        assertEquals("1", StarfishUtils.getCurrentButtonsDir(app).getName());
        // Choosing a style also closes the selector.
        assertTrue(selector.isFinishing());
    }
}
