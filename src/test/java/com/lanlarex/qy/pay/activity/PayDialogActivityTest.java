/*
 * Drives PayDialogActivity with the same setup as PayActivityTest, reusing its freshInstall,
 * offerPack and tapFirstPack. The first tap creates a server order without a purchase. The test
 * then adds a store purchase bound to that charge number, waits out the double-tap guard and taps
 * again. The owned purchase is verified, 100 coins are credited and a PaySuccessDialog shows the
 * amount. Its OK button finishes the activity with RESULT_OK.
 */
package com.lanlarex.qy.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.pay.view.PaySuccessDialog;
import com.qy.vicq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import backend.Pay;
import pay.PayManager;

/** The recharge dialog: a pack already paid for in the store is credited, shown and the dialog closes. */
public class PayDialogActivityTest extends AppTest {
    private BackendServer.User user;
    /**
     * Built inside the test and destroyed in tearDown.
     */
    private ActivityController<PayDialogActivity> controller;

    @Before
    public void setUp() throws Exception {
        BillingClient.clearTestState();
        // freshInstall empties stored orders and resets the double-tap guard before sign-in, as in
        // the wallet tests.
        PayActivityTest.freshInstall();
        user = signIn();
        PayActivityTest.offerPack();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        PayManager.getInstance().endConnection();
        BillingClient.clearTestState();
    }

    @Test
    public void packPaidInTheStoreIsCreditedShownAndClosesTheDialog() throws Exception {
        controller = Robolectric.buildActivity(PayDialogActivity.class, new Intent(app, PayDialogActivity.class)).setup();
        settle(1500);
        PayDialogActivity a = controller.get();
        PayActivityTest.tapFirstPack(a);
        String chargeNo = Pay.orders(server).keySet().iterator().next();
        assertEquals(0, Pay.coins(server, user.uid));

        // The store answered the flow late: the user owns the pack, and taps it again.
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP, new Purchase("{\"orderId\":\"GPA.3\",\"productId\":\""
                + PayActivityTest.PACK + "\",\"purchaseToken\":\"tok-3\",\"obfuscatedAccountId\":\"" + chargeNo + "\"}", "sig"));
        // Moves the clock past the guard window, so the second tap is not dropped as a double tap.
        PayActivityTest.freshTap();
        PayActivityTest.tapFirstPack(a);
        // Runs main-looper tasks posted up to 600 ms ahead before the general settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle(500);

        assertEquals(100, Pay.coins(server, user.uid));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof PaySuccessDialog && shown.isShowing());
        // The amount text starts with the 100 coins the pack credited.
        assertTrue(((TextView) shown.findViewById(R.id.tv_monkey)).getText().toString().startsWith("100"));

        // The dialog's OK button is what closes the activity; the result code is set by then.
        shown.findViewById(R.id.dialog_pay_pkg_detail_ok).performClick();
        settle(300);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
