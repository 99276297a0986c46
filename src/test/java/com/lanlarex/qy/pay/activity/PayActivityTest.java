/*
 * Drives PayActivity against BackendServer, the Pay helpers and the test hooks of BillingClient:
 * clearTestState, addTestProduct and addTestPurchase. setUp clears billing state, empties the
 * stored orders, resets the double-tap guard and signs in. Every activity opened through open is
 * kept in opened and torn down in tearDown, along with the PayManager billing connection. PACK,
 * freshInstall, offerPack, freshTap and tapFirstPack are static so PayDialogActivityTest reuses
 * them. The tests cover balances, points exchange and its errors, recharge through the store,
 * replay of owned or stored purchases on start, gold agents and the help links.
 */
package com.lanlarex.qy.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.bean.db.PayValue;
import com.qy.vicq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.dialog.GooglePayInfoDialog;
import app.util.DataCleaner;
import backend.BackendServer;
import backend.Pay;
import pay.PayManager;

/** The wallet: balances, points exchange, recharge through Google Play and its replay on start. */
public class PayActivityTest extends AppTest {
    /**
     * Product id used both for the offered product and for each test purchase's productId; the two
     * must match for a purchase to be tied to the pack.
     */
    public static final String PACK = "vicq_topup_100";
    private BackendServer.User user;
    /**
     * Each controller opened through open is kept here so tearDown can destroy it. A test that
     * destroys one itself removes it first, so tearDown does not destroy it twice.
     */
    private final List<ActivityController<PayActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Billing state is cleared before anything else, so no product or purchase from an earlier
        // test is seen by this one.
        BillingClient.clearTestState();
        freshInstall();
        user = signIn();
    }

    /** A new app process: no stored orders, and no earlier tap for the double-tap guard to see. */
    public static void freshInstall() throws Exception {
        // The order store (a Room singleton) outlives the test before: empty it as on a fresh install.
        for (PayValue v : DataCleaner.findAll()) {
            DataCleaner.delete(v);
        }
        // lastClick is static, so it is read through reflection and set with a null target. Zero
        // puts any first tap well outside the guard window.
        java.lang.reflect.Field last = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @After
    public void tearDown() {
        for (ActivityController<PayActivity> c : opened) {
            // Lifecycle steps run in the platform order pause, stop, destroy.
            c.pause().stop().destroy();
        }
        // PayManager is obtained through getInstance. Ending its connection keeps one test's
        // billing session out of the next.
        PayManager.getInstance().endConnection();
        BillingClient.clearTestState();
    }

    /** The Play Store knows the coin pack at this price. */
    public static void offerPack() throws Exception {
        // priceAmountMicros 990000 is 990000 / 1,000,000 = 0.99 USD, matching formattedPrice
        // "$0.99", the text the tests look for on screen.
        BillingClient.addTestProduct(new ProductDetails("{\"productId\":\"" + PACK + "\",\"type\":\"inapp\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,"
                + "\"priceCurrencyCode\":\"USD\",\"offerToken\":\"t1\"}}"));
    }

    /** Opens the wallet as MyBoyFragment does. */
    PayActivity open() throws InterruptedException {
        return open(new Intent(app, PayActivity.class));
    }

    PayActivity open(Intent intent) throws InterruptedException {
        // setup runs create, start and resume. settle then lets the wallet's background loads land
        // before the caller reads views.
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, intent).setup();
        opened.add(c);
        settle(1500);
        return c.get();
    }

    static String text(PayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    Pay.Wallet wallet() {
        return Pay.wallet(server, user.uid);
    }

    /** Lets the double-tap guard's two seconds pass. */
    static void freshTap() {
        // Three seconds is more than the guard's two, so the next tap counts as new.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    }

    /** Taps the first coin pack on the recharge page. */
    static void tapFirstPack(RePayBaseActivity a) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.pay_recyclerview);
        // Width is exact and height is at most 1280, so the RecyclerView lays out its rows.
        // getChildAt(0) is the first pack, and the call fails when no pack row exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        settle(1500);
    }

    static List<PayValue> storedOrders() {
        return DataCleaner.findAll();
    }

    @Test
    public void walletShowsBalancesAndExchangesPoints() throws Exception {
        // The worked numbers run as follows: 5 coins and 120 points go in. At the 12-coin preview
        // for 120 points, the exchange yields 5 + 12 = 17 coins and 0 points.
        Pay.addCoins(server, user.uid, 5);
        wallet().bean = 120;
        // The tab extra of 2 is used by each exchange test to open the wallet on its exchange
        // page.
        PayActivity a = open(new Intent(app, PayActivity.class).putExtra("tab", 2));
        assertEquals("5", text(a, R.id.pay_my_energy_num));
        assertEquals("120", text(a, R.id.pay_my_love_num));

        ((EditText) a.findViewById(R.id.pay_convert_edittext)).setText("120");
        a.findViewById(R.id.pay_convert_btn).performClick();
        settle(1000);

        // Both the screen and the server balance are checked, so the UI is seen to refresh from
        // the server's answer.
        assertEquals("17", text(a, R.id.pay_my_energy_num));
        assertEquals("0", text(a, R.id.pay_my_love_num));
        assertEquals(17, Pay.coins(server, user.uid));
    }

    @Test
    public void exchangePreviewShowsThePointsTimesTheRateInCoins() throws Exception {
        wallet().bean = 120;
        PayActivity a = open(new Intent(app, PayActivity.class).putExtra("tab", 2));

        ((EditText) a.findViewById(R.id.pay_convert_edittext)).setText("120");

        // The stand-in's rate is 0.1 coins per point: 120 points preview 12 coins.
        assertEquals(a.getString(R.string.exchange) + "12" + a.getString(R.string.app_coin),
                text(a, R.id.tv_reduce_balance));
    }

    @Test
    public void rechargeThatTheStoreCancelsCreditsNothingAndDropsTheStoredOrder() throws Exception {
        offerPack();
        PayActivity a = open();
        // The assertion message carries all visible texts, which shows what the page showed when
        // the price is missing.
        assertTrue(visibleTexts(a).toString(), visibleTexts(a).contains("$0.99"));

        // No test purchase exists, so the purchase flow does not complete. The server order stays
        // unpaid.
        tapFirstPack(a);

        Map<String, Pay.Order> orders = Pay.orders(server);
        // The tap creates exactly one server order but credits no coins.
        assertEquals(1, orders.size());
        assertEquals(0, Pay.coins(server, user.uid));
        String orderId = orders.keySet().iterator().next();
        // The stored order is dropped off the main thread: wait for it (5 s at most).
        for (int i = 0; i < 50 && DataCleaner.findByOrderId(orderId) != null; i++) {
            settle(100);
        }
        assertNull(DataCleaner.findByOrderId(orderId));
    }

    @Test
    public void pricesShowOnTheFirstOpenAfterTheMainScreenStartedBilling() throws Exception {
        offerPack();
        // MainActivity is set up first and starts billing. The wallet opened afterwards must still
        // list the price, not miss it because the connection already exists.
        Robolectric.buildActivity(com.lanlarex.qy.main.activity.MainActivity.class).setup();
        settle(1500);
        PayActivity a = open();
        assertTrue(visibleTexts(a).toString(), visibleTexts(a).contains("$0.99"));
    }

    @Test
    public void purchaseOwnedAtStartIsVerifiedSavedAndConsumed() throws Exception {
        offerPack();
        PayActivity first = open();
        tapFirstPack(first);
        Map<String, Pay.Order> orders = Pay.orders(server);
        String chargeNo = orders.keySet().iterator().next();
        // The first wallet is removed from opened and destroyed here, so the next open starts over
        // as after a process death.
        opened.remove(0).pause().stop().destroy();

        // The user paid in the store (the app died before it heard of it).
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP, new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\""
                + PACK + "\",\"purchaseToken\":\"tok-1\",\"purchaseState\":0,\"obfuscatedAccountId\":\"" + chargeNo + "\"}", "sig"));

        PayActivity a = open();
        settle(1500);

        // The pack credits 100 coins. The order is marked paid with the store's token, and its
        // stored row is removed.
        assertEquals(100, Pay.coins(server, user.uid));
        assertTrue(orders.get(chargeNo).paid);
        assertEquals("tok-1", orders.get(chargeNo).purchaseToken);
        assertNull(DataCleaner.findByOrderId(chargeNo));
        // The store step's report, sent from the worker thread that saved the order.
        Map<String, String> reports = server.state("pay.errors", java.util.LinkedHashMap::new);
        // The test expects the reports map to hold a key ending in ":995".
        assertTrue(reports.toString(), reports.keySet().stream().anyMatch(k -> k.endsWith(":995")));
        List<Purchase> owned = new ArrayList<>();
        // A separate client queries the store for owned inapp purchases. An empty list after
        // idling the main looper shows the app consumed the purchase.
        BillingClient client = BillingClient.newBuilder(app).setListener((r, p) -> { })
                .enablePendingPurchases(pay.BillingUtils.buildClientParams()).build();
        client.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult r) {
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (res, list) -> owned.addAll(list));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("consumed in the store", owned.isEmpty());
    }

    @Test
    public void storedUnverifiedPurchaseIsSentAgainOnStart() throws Exception {
        // An earlier run saved the paid order and died before the server verified it.
        Pay.Order order = new Pay.Order();
        order.uid = user.uid;
        order.productId = PACK;
        Pay.orders(server).put("C-early", order);
        PayValue stored = new PayValue();
        stored.setPtOrderId("C-early");
        stored.setProductId(PACK);
        stored.setOrderState(2);
        stored.setCreatTime(System.currentTimeMillis());
        stored.setOriginalJson("{\"orderId\":\"GPA.9\",\"productId\":\"" + PACK + "\",\"purchaseToken\":\"tok-9\",\"obfuscatedAccountId\":\"C-early\"}");
        stored.setSignature("sig");
        DataCleaner.save(stored);

        open();
        settle(1000);

        // Opening the wallet replays the stored row. The server marks the order paid, credits 100
        // coins, and the row is deleted.
        assertTrue(order.paid);
        assertEquals(100, Pay.coins(server, user.uid));
        assertNull(DataCleaner.findByOrderId("C-early"));
    }

    @Test
    public void withoutStorePricesTheInfoDialogShowsAndNoOrderIsMade() throws Exception {
        // offerPack is not called, so the store has no product. The wallet shows
        // GooglePayInfoDialog and creates no server order.
        PayActivity a = open();
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof GooglePayInfoDialog);
        Map<String, Pay.Order> orders = Pay.orders(server);
        assertTrue(orders.isEmpty());
    }

    @Test
    public void goldAgentsAreListedAndOpenAChat() throws Exception {
        BackendServer.User agent = server.newUser();
        agent.nickname = "Agent Gold";
        // pay.agents maps an agent's uid to its description line. state creates a LinkedHashMap
        // when the key is absent.
        Map<Long, String> agents = server.state("pay.agents", java.util.LinkedHashMap::new);
        agents.put(agent.uid, "Coins at a good rate");
        PayActivity a = open();
        RecyclerView list = a.findViewById(R.id.recy_goldAgent);
        // Polls up to 25 times at 200 ms each, which gives the agents list at most 5 s to turn
        // visible.
        for (int i = 0; i < 25 && list.getVisibility() != View.VISIBLE; i++) {
            settle(200); // the agents' answer may come after the screen's first second
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(visibleTexts(a).toString(), visibleTexts(a).contains("Agent Gold"));

        // The first row's chat button starts a screen whose extras must contain the agent's uid.
        list.getChildAt(0).findViewById(R.id.btn_chat).performClick();
        Intent chat = nextStarted();
        assertNotNull(chat);
        assertTrue(chat.getExtras().toString(), chat.getExtras().toString().contains(String.valueOf(agent.uid)));
    }

    @Test
    public void exchangeErrorsShowTheirMessageAndKeepTheBalance() throws Exception {
        wallet().bean = 30;
        PayActivity a = open(new Intent(app, PayActivity.class).putExtra("tab", 2));
        // With the input empty, the tap only shows the exchange_input_ben toast.
        a.findViewById(R.id.pay_convert_btn).performClick();
        assertEquals(a.getString(R.string.exchange_input_ben), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.pay_convert_edittext)).setText("500");
        // 500 points against a balance of 30 are refused by the server. Its message is toasted and
        // both screen and server keep 30.
        a.findViewById(R.id.pay_convert_btn).performClick();
        settle(1000);
        assertEquals("not enough points", ShadowToast.getTextOfLatestToast());
        assertEquals("30", text(a, R.id.pay_my_love_num));
        assertEquals(30, wallet().bean);
    }

    @Test
    public void thePaymentLinksOpenTheirPages() throws Exception {
        PayActivity a = open();
        a.findViewById(R.id.pay_bottom_payment).performClick();
        // page reads the content the started intent points to; each link must reach its own
        // heading.
        assertTrue(page(nextStarted()).contains("<h1>Payment</h1>"));
        a.findViewById(R.id.pay_bottom_help).performClick();
        assertTrue(page(nextStarted()).contains("<h1>Payment questions</h1>"));
    }
}
