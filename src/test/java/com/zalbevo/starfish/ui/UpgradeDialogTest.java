package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.AppPrefs;
import stubs.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    private static String shownMessage() {
        // The first shown dialog whose message starts with the upgrade text; null when none is
        // shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().startsWith("有新版本发布")) {
                return message.getText().toString();
            }
        }
        return null;
    }

    private static void startWithBootSync(Class<? extends Activity> mainActivity) {
        GameServer.start();
        // Sticky events left over from earlier tests would be delivered at once; cleared so any
        // dialog comes from this boot sync.
        EventBus.getDefault().removeAllStickyEvents();
        // With the pass stored, the main screen shows instead of the agreement.
        AppPrefs.setAgreementPass(RuntimeEnvironment.getApplication(), true);
        Robolectric.buildActivity(mainActivity).setup();
        // The boot sync is asynchronous; wait until the dialog shows.
        LoginActivityTest.until(() -> shownMessage() != null);
    }

    /** The phone main screen's boot sync gets an upgrade offer from the server: the update dialog shows its text. */
    @Test
    public void bootSyncOfferingAnUpgradeShowsTheDialog() {
        startWithBootSync(MainActivity.class);
        assertEquals("有新版本发布,是否下载安装更新？\n修复了若干问题", shownMessage());
    }
}
