/*
 * Handles the server's answer to the balance check made when an incoming call is accepted. A
 * success launches the call through AVChatLauncher; when the call-end page flag is set, it first
 * stops camera capture and leaves the RTC channel. The other result codes lead to the recharge
 * page, a recharge prompt, or the server's message. It holds the IncomingCallView that created it,
 * so the prompt is built on that view's context and reused through its rechargeDialog field.
 */
package com.lanlarex.qy.agora.view;

import android.view.View;

import app.util.CommonUtils;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.qy.vicq.R;
import com.lanlarex.qy.VicqApplication;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;

import app.route.AppRouter;

import io.agora.vlive.AgoraContext;

class RechargeResultCallback implements RechargeHelper.RechargeResultListener {
    final IncomingCallView owner;
    final String uid;
    final AgoraAVChatType callType;
    final ImCheckResponse.ImCheck check;

    RechargeResultCallback(IncomingCallView own, String uidVal, AgoraAVChatType type, ImCheckResponse.ImCheck c ) {
        owner = own;
        uid = uidVal;
        callType = type;
        check = c;
    }

    @Override
    public void result(HttpBaseResponse response) {
        // A null response is treated as a network failure.
        if (response == null) {
            CommonUtils.showToast(R.string.fail_to_net);
            return;
        }

        // Only result 1 launches the call.
        if ( response.getResult() == 1 ) {
            // With AgoraAVChatActivity.showCallEndPage set, camera capture is stopped and the RTC
            // channel left before launching.
            if ( AgoraAVChatActivity.showCallEndPage ) {
                VicqApplication.getInstance().getCameraManager().stopCapture();
                AgoraContext.getInstance().rtcEngine().leaveChannel();
            }

            AVChatLauncher.launchCall(uid, callType.getValue(), 1,
                    check,
                    null );
        } else if ( response.getResult() == -5) {
            // -5 opens the recharge page directly, while -10008 first shows the server's message
            // in a dialog with recharge and cancel buttons.
            AppRouter.openRecharge();
        } else if ( response.getResult() == -10008 ) {
            // The dialog is created once per IncomingCallView and reused, with its message and
            // buttons reset on each reply.
            if (owner.rechargeDialog == null) {
                owner.rechargeDialog = new ConfirmDialog(owner.context);
                owner.rechargeDialog.setCanceledOnTouchOutside(true);
            }

            owner.rechargeDialog.setMessage(response.getMsg());
            owner.rechargeDialog.setPositiveButton("充值", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            owner.rechargeDialog.dismiss();
                            AppRouter.openRecharge();
                        }
                    });
            owner.rechargeDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            owner.rechargeDialog.dismiss();
                        }
                    });
            owner.rechargeDialog.show();
        } else {
            // Any other code just shows the server's message.
            CommonUtils.showMessage(response.getMsg());
        }
    }

}
