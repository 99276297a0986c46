/*
 * Drives the wallet-records screen against the in-test backend. One test checks that opening the
 * page requests the records. The other seeds coins and earnings for a host, moves the pager to the
 * spent and income tabs, and reads what each one shows.
 */
package com.lanlarex.qy.me.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.lanlarex.qy.AppTest;
import com.qy.vicq.R;

import org.junit.Test;

import backend.BackendServer;
import backend.Pay;

/** Wallet records: the list asks the server for the records when the page opens. */
public class AllDetailActivityTest extends AppTest {
    @Test
    public void theRecordsPageLoadsTheWalletRecords() throws Exception {
        signIn();
        launch(AllDetailActivity.class, new Intent(app, AllDetailActivity.class));
        settle(1500);
        // The assertion message is the full list of endpoints called, so a failure shows which
        // requests the page did make.
        assertTrue(server.calls.toString(), server.calls.contains("/user/wallet_record"));
    }

    @Test
    public void theSpentTabListsCoinsSpentAndTheIncomeTabThePointsEarned() throws Exception {
        BackendServer.User me = server.newUser();
        me.userType = 2; // the income tab is a host's
        signInByPhone(me);
        // Adding 30 coins and then -20 is expected to leave an entry on the spent tab. The 15
        // earned should show on the income tab as 15Beans.
        Pay.addCoins(server, me.uid, 30);
        Pay.addCoins(server, me.uid, -20);
        Pay.earn(server, me.uid, 15, 0, "Gift received");
        AllDetailActivity a = launch(AllDetailActivity.class, new Intent(app, AllDetailActivity.class));
        ViewPager pages = a.findViewById(R.id.activity_all_detail_content_viewpager);
        // Pager index 2 is the spent list and index 3 is the income list. The settle after each
        // switch lets that tab's request finish before the texts are read.
        pages.setCurrentItem(2);
        settle(1500);
        assertTrue(visibleTexts(a).toString(), visibleTexts(a).contains("Spent"));
        pages.setCurrentItem(3);
        settle(1500);
        assertTrue(visibleTexts(a).toString(), visibleTexts(a).contains("15Beans"));
    }
}
