package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import stubs.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Lets the main looper and background work run until done holds (at most about 25 s). */
    static void until(BooleanSupplier done) {
        // Stops after 250 rounds without failing; the caller's asserts report a condition that
        // never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Screens.settle();
        }
    }

    /** Buying without an account asks to sign in; WeChat never answers and QQ fails: its message, nothing stored. */
    @Test
    public void signInFailsWithTheStandIns() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With no account this shows a dialog first; its positive button leads to LoginActivity.
        StarfishUtils.purchaseOrLogin(host);
        Screens.settle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Screens.settle();
        Activity login = Screens.next();
        assertTrue(login instanceof LoginActivity);
        login.findViewById(R.id.btn_login_wechat).performClick();
        // With no WeChat response queued, the WeChat button starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.btn_login_qq).performClick();
        Screens.settle();
        assertNotNull(ShadowToast.getLatestToast());
        // The openid is still empty: the failed sign-in stored nothing.
        assertEquals("", AppPrefs.getOauthOpenid(app));
        // A failed sign-in leaves the login screen open.
        assertFalse(login.isFinishing());
    }

    /** WeChat answering with a code: the server stand-in's account is stored, then the nickname fetched. */
    @Test
    public void weChatCodeStoresTheAccount() {
        GameServer.start();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "stub-code";
        // Queued so the next WeChat request is answered with this code.
        WXAPIFactory.nextResp = resp;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_wechat).performClick();
        // The answer comes back through WXEntryActivity, which the click starts.
        assertTrue(Screens.next() instanceof com.zalbevo.starfish.wxapi.WXEntryActivity);
        // The nickname is fetched only after the account is stored, so waiting for it covers both.
        until(() -> !AppPrefs.getOauthName(app).isEmpty());
        assertEquals("WECHAT", AppPrefs.getOauthType(app));
        assertEquals("stub-openid", AppPrefs.getOauthOpenid(app));
        assertEquals("海星玩家", AppPrefs.getOauthName(app));
        // A successful sign-in closes the login screen.
        assertTrue(login.isFinishing());
    }
}
