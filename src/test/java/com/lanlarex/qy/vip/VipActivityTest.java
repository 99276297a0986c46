/*
 * Drives the VIP centre against the Play Billing test doubles and the fake backend. setUp
 * registers two subscription products whose single pricing phase the page must show, and open()
 * rebuilds the activity on the month card. A click on the buy button creates a server order. A
 * test purchase whose account id carries that order's number then stands for a completed
 * subscription, which a later open() must acknowledge, verify and turn into a VIP level. tearDown
 * ends the billing connection and clears the doubles, so no product or purchase carries into the
 * next test.
 */
package com.lanlarex.qy.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.pay.activity.PayActivityTest;
import com.qy.vicq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import app.util.DataCleaner;
import backend.BackendServer;
import backend.Pay;
import pay.PayManager;

/** The VIP centre: plans with store prices, a subscription the store cancels, one it completed. */
public class VipActivityTest extends AppTest {
    static final String MONTH = "vicq_vip_month";
    private BackendServer.User user;
    private ActivityController<VipActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Billing and install state are both reset before signIn(), so the test user and the store
        // products start from nothing.
        BillingClient.clearTestState();
        PayActivityTest.freshInstall();
        user = signIn();
        for (String id : new String[] {"vicq_vip_year", MONTH}) {
            // Both products share one offer with a monthly base plan. priceAmountMicros 4990000 is
            // 4.99 × 1,000,000, matching the formatted "$4.99" the page is expected to show.
            BillingClient.addTestProduct(new ProductDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\","
                    + "\"subscriptionOfferDetails\":[{\"offerIdToken\":\"o-" + id + "\",\"basePlanId\":\"base\","
                    + "\"pricingPhases\":[{\"formattedPrice\":\"$4.99\",\"priceAmountMicros\":4990000,"
                    + "\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"P1M\"}]}]}"));
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PayManager.getInstance().endConnection();
        BillingClient.clearTestState();
    }

    /** Opens the VIP centre on the month card, as ChatMessagePanel's VIP tip does. */
    VipActivity open() throws InterruptedException {
        if (controller != null) {
            // A second open() in one test destroys the first activity, so only one VIP page is
            // alive and controller always refers to the latest.
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(VipActivity.class, new Intent(app, VipActivity.class).putExtra("position", 1)).setup();
        settle(1500);
        return controller.get();
    }

    Integer vipLevel() {
        // The server keeps VIP levels per user id under "pay.vip"; a null from get means the user
        // has no level.
        Map<Long, Integer> vip = server.state("pay.vip", HashMap::new);
        return vip.get(user.uid);
    }

    @Test
    public void subscribingThatTheStoreCancelsLeavesVipClosed() throws Exception {
        VipActivity a = open();
        assertTrue(visibleTexts(a).toString(), visibleTexts(a).contains("$4.99"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.vip_card_list).getVisibility());

        // No test purchase is registered at this point, so the store flow ends without a purchase,
        // yet the server still records one order for the month product.
        a.findViewById(R.id.tv_btnMsg).performClick();
        settle(1500);

        assertEquals(1, Pay.orders(server).size());
        assertEquals(MONTH, Pay.orders(server).values().iterator().next().productId);
        assertNull(vipLevel());
        assertEquals(View.GONE, a.findViewById(R.id.activity_vip_user).getVisibility());
    }

    @Test
    public void subscriptionOwnedAtStartIsAcknowledgedVerifiedAndShown() throws Exception {
        open().findViewById(R.id.tv_btnMsg).performClick();
        settle(1500);
        String chargeNo = Pay.orders(server).keySet().iterator().next();
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\""
                + MONTH + "\",\"purchaseToken\":\"sub-1\",\"obfuscatedAccountId\":\"" + chargeNo + "\"}", "sig"));

        VipActivity a = open();
        settle(1500);
        // the page reloads 2.5 s after the purchase is verified
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2600));
        settle(1500);

        // The verified purchase sets level 2, marks the order paid and leaves no DataCleaner
        // record under that order; the page then swaps the plan list for the member panel.
        assertEquals(Integer.valueOf(2), vipLevel());
        assertTrue(Pay.orders(server).get(chargeNo).paid);
        assertNull(DataCleaner.findByOrderId(chargeNo));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_vip_user).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.vip_card_list).getVisibility());

        // the me tab's recent visitors open for the new VIP
        com.lanlarex.qy.main.activity.MainActivity main = launch(com.lanlarex.qy.main.activity.MainActivity.class,
                new Intent(app, com.lanlarex.qy.main.activity.MainActivity.class));
        main.findViewById(R.id.home_my).performClick();
        settle(1500);
        // Discards earlier started intents, so the next read is the one the recent-visitors click
        // started.
        while (nextStarted() != null) {
            // the pages the screens opened so far
        }
        main.findViewById(R.id.my_RecentVisitors).performClick();
        assertEquals(com.lanlarex.qy.me.activity.RecentVisitorsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
