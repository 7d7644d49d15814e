package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import stubs.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    /** A signed-in user buying: the goods as radio buttons (the server's default checked); Alipay's answer is unpaid. */
    @Test
    public void goodsListedAndPaymentEndsUnpaid() {
        GameServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // With an oauth type and openid stored, the user counts as signed in, so purchaseOrLogin
        // opens the purchase screen instead of sign-in.
        AppPrefs.setOauthType(app, "WECHAT");
        AppPrefs.setOauthOpenid(app, "stub-openid");
        StarfishUtils.purchaseOrLogin(Robolectric.buildActivity(Activity.class).setup().get());
        Activity purchase = Screens.next();
        RadioGroup goods = purchase.findViewById(R.id.rg_goods);
        // The goods come from the server asynchronously, so wait until the group has rows.
        LoginActivityTest.until(() -> goods.getChildCount() > 0);
        assertEquals(3, goods.getChildCount());
        assertEquals("三个月会员 15元", ((RadioButton) goods.findViewById(goods.getCheckedRadioButtonId())).getText().toString());
        purchase.findViewById(R.id.btn_purchase_alipay).performClick();
        LoginActivityTest.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("支付失败，请重新尝试", ShadowToast.getTextOfLatestToast());
        // After the failed payment, the button is enabled again, the account stays NORMAL and the
        // screen stays open for another try.
        assertTrue(purchase.findViewById(R.id.btn_purchase_alipay).isEnabled());
        assertEquals("NORMAL", AppPrefs.getAccountType(app));
        assertFalse(purchase.isFinishing());
    }
}
