package com.lanlarex.qy.me.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanlarex.qy.AppTest;

import org.junit.Test;

/** Wallet records: the list asks the server for the records when the page opens. */
public class AllDetailActivityTest extends AppTest {
    @Test
    public void theRecordsPageLoadsTheWalletRecords() throws Exception {
        signIn();
        launch(AllDetailActivity.class, new Intent(app, AllDetailActivity.class));
        settle(1500);
        assertTrue(server.calls.toString(), server.calls.contains("/user/wallet_record"));
    }
}
