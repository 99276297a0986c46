/*
 * Handles the reply to the recharge-tips request for PayActivity: when the result is 1 and the
 * data has isPopup 1, it stores the data in payTipsData and shows the notice image, whose tap
 * opens the recharge page. Any other reply changes nothing, and a failure only dismisses the
 * progress dialog.
 */
package com.lanlarex.qy.pay.activity;

import android.view.View;

import app.util.ImageLoader;

import com.lanlarex.qy.bean.http.pay.PayTipsResponse;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;

class TipsResponseCallback extends FlexibleJsonResponseHandler {

        final PayActivity payActivity;

        TipsResponseCallback(PayActivity activity, Class resultClass) {
            super(resultClass);
            payActivity = activity;
        }

        @Override
        public void onFailure(Throwable error) {
            payActivity.dismissProgressDialog();
        }

        @Override
        public void onSuccess(HttpBaseResponse response) {
            PayTipsResponse result = (PayTipsResponse) response;
            if (response.getResult() != 1
                    || result.getData() == null
                    || result.getData().getIsPopup() != 1) {
                return;
            }
            // Tips are stored before the notice gets its listener, so a tap always finds
            // payTipsData set.
            payActivity.payTipsData = result.getData();
            payActivity.officePayNotice.setVisibility(View.VISIBLE);
            payActivity.officePayNotice.setOnClickListener((e) -> payActivity.openRechargePage());
            ImageLoader.loadImage(payActivity.officePayNotice, result.getData().getPics(), 0);
        }
    }
