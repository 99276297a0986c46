package com.lanlarex.qy.pay.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.qy.vicq.R;

/**
 * The recharge dialog opened from calls, games and the lottery: the coin packs only. It closes
 * after a purchase has been shown as done.
 */
public class PayDialogActivity extends RePayBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_layout);
        recyclerView = findViewById(R.id.pay_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        startPurchaseFlow();
    }

    @Override
    protected void onPriceListLoaded() {
        // gift packages are sold on the wallet screen, not in this dialog
    }

    @Override
    protected void onPayDialogDismissed() {
        setResult(RESULT_OK);
        finish();
    }
}
