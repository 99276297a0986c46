/*
 * Click handler for the call button. It passes the activity's call parameters to RechargeHelper
 * for an eligibility check, with a loading dialog, and routes the answer to RechargeResultHandler.
 */
package com.lanlarex.qy.msg.activity;

import android.view.View;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;

import loading.DialogFactory;
import com.lanlarex.qy.base.view.dialog.LoadingDialog;

class RechargeClickListener implements View.OnClickListener {

    final AVChatBeautySettingsActivity activity;

    RechargeClickListener(AVChatBeautySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The helper is created on first click and kept on the activity for later clicks.
        if (activity.rechargeHelper == null) {
            activity.rechargeHelper = new RechargeHelper();
        }

        // A new result handler is attached on every click, replacing the previous one.
        activity.rechargeHelper.setRechargeResultListener(new RechargeResultHandler(this));

        // Each click creates a new loading dialog, which the helper uses during its request.
        LoadingDialog loadingDialog = DialogFactory.createLoadingDialog(activity,
                "正在请求...", false);

        activity.rechargeHelper.avChatCheck(activity, loadingDialog, activity.targetUid,
                activity.chatType,
                activity.priceTips, activity.fromType);
    }
}
