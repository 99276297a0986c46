/*
 * Acts on the answer to the pre-call check. Result 1 with data starts the outgoing video call and
 * closes the pre-call screen. Result -5 opens the pay dialog, and -10008 shows a confirm dialog
 * with the server message and a recharge button. Any other result shows the server message as a
 * toast.
 */
package com.lanlarex.qy.msg.activity;

import android.util.Log;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatState;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;

class RechargeResultHandler implements RechargeHelper.RechargeResultListener {

    final RechargeClickListener clickListener;

    RechargeResultHandler(RechargeClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void result(HttpBaseResponse baseResponse) {
        // A null response means the request failed, so only a network error toast is shown.
        if (baseResponse == null) {
            CommonUtils.showToast(R.string.fail_to_net);
            return;
        }

        if (baseResponse.getResult() == 1) {
            // A result of 1 is assumed to come as an ImCheckResponse; without data nothing
            // happens.
            ImCheckResponse chatCheck = (ImCheckResponse) baseResponse;
            if (chatCheck.getData() != null) {
                // This is set before finish, so the activity's onStop and onDestroy leave the
                // camera and engine to the call.
                clickListener.activity.callStarted = true;

                Log.i("AgoraAVChatManager", "开始启动");

                // The preview engine is released and the outgoing state set before launching, so
                // the call begins from that state.
                AgoraAVChatManager.getInstance().release();

                AgoraAVChatManager.getInstance().setState(AgoraAVChatState.OUTGOING_VIDEO_CALLING);

                AVChatLauncher.launchCall(clickListener.activity.targetUid,
                        clickListener.activity.chatType.getValue(), 1,
                        chatCheck.getData(),
                        clickListener.activity.fromType);

                clickListener.activity.finish();
            }
        } else if (baseResponse.getResult() == -5) {
            AppRouter.openPayDialog();
        } else if (baseResponse.getResult() == -10008) {
            // The dialog is created once per activity and reused. The message and both buttons are
            // set again on each result.
            if (clickListener.activity.rechargeDialog == null) {
                clickListener.activity.rechargeDialog =
                        new ConfirmDialog(clickListener.activity);
                clickListener.activity.rechargeDialog.setCanceledOnTouchOutside(true);
            }

            clickListener.activity.rechargeDialog
                    .setMessage(baseResponse.getMsg());

            clickListener.activity.rechargeDialog.setPositiveButton("充值", v -> {
                clickListener.activity.rechargeDialog.dismiss();
                AppRouter.openPayDialog();
            });

            clickListener.activity.rechargeDialog.setNegativeButton("取消", v -> {
                clickListener.activity.rechargeDialog.dismiss();
            });

            clickListener.activity.rechargeDialog.show();
        } else {
            // Any other result shows the server's message as a toast.
            CommonUtils.showToast(baseResponse.getMsg());
        }
    }
}
