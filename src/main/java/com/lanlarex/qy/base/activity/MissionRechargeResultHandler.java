/*
 * Handles the pre-call check that BaseActivity.startAvChatCheck runs before calling a mission's
 * user, and maps the result code to an action. A result of 1 with data starts an outgoing call, -5
 * opens recharge, and -10008 shows a recharge confirm dialog. A null response toasts a network
 * error, and anything else toasts the server message.
 */
package com.lanlarex.qy.base.activity;

import chat.AgoraChatState;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.bean.http.MissionGetResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.mission.activity.MissionApplyActivity;

import app.route.AppRouter;

import session.UserSession;

import app.util.CommonUtils;

class MissionRechargeResultHandler implements RechargeHelper.RechargeResultListener {
    /**
     * Bound per check, so the callback knows which user to call and whether the call is audio or
     * video.
     */
    final MissionGetResponse.MissionUserInfo missionInfo;
    final BaseActivity baseActivity;
    final AgoraAVChatType type;

    MissionRechargeResultHandler(BaseActivity activity, MissionGetResponse.MissionUserInfo missionInfo, AgoraAVChatType type) {
        this.baseActivity = activity;
        this.missionInfo = missionInfo;
        this.type = type;
    }

    @Override
    public void result(HttpBaseResponse response) {
        if (response == null) {
            CommonUtils.toastRes(R.string.fail_to_net);
        } else if (response.getResult() == 1) {
            ImCheckResponse imCheckResponse = (ImCheckResponse) response;
            if (imCheckResponse.getData() != null) {
                // The call is marked outgoing before launch and started with mode 1 and the
                // "yueliao" tag; the uid is passed as a string.
                AgoraChatState.getInstance().setOutgoing(true);//主动拨打
                AVChatLauncher.launchCall(String.valueOf(missionInfo.getUid()), type.getValue(), 1, imCheckResponse.getData(), "yueliao");
                // The top activity is read after the launch; a MissionApplyActivity there is
                // closed unless the user type is 1.
                BaseActivity activity = (BaseActivity) ActivityTracker.currentActivity();
                 if (activity instanceof MissionApplyActivity && UserSession.getInstance().getUserType() != 1) {
                    activity.finish();
                }
            }
        } else if (response.getResult() == -5) {
            AppRouter.openRecharge();
        } else if (response.getResult() == -10008) {//没钱
            // The dialog lives on the activity and is built once; its text and both buttons are
            // set again on every -10008, so it shows the latest message. Confirm closes it and
            // opens recharge, and cancel only closes it.
            if (baseActivity.msDialog == null) {
                baseActivity.msDialog = new ConfirmDialog(baseActivity);
                baseActivity.msDialog.setCanceledOnTouchOutside(true);
            }
            baseActivity.msDialog.setContent(response.getMsg());
            baseActivity.msDialog.setConfirmButton("充值", view -> {
                baseActivity.msDialog.dismiss();
                AppRouter.openRecharge();
            });
            baseActivity.msDialog.setCancelButton("取消", view -> {
                baseActivity.msDialog.dismiss();
            });
            baseActivity.msDialog.show();
        } else {
            CommonUtils.toast(response.getMsg());
        }
    }

}
