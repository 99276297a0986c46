/*
 * Handles the answer to the paid video-call check that SimulateCallActivity sends through
 * RechargeHelper, and picks one action by result code. Result 1 updates the activity's coin count
 * and launches the call to the saved target. Result -5 opens the pay dialog, and -10008 shows a
 * pay/cancel dialog stored on the activity. Result -10013 shows a one-button notice, and any other
 * code toasts the server message.
 */
package com.lanlarex.qy.agora.activity;

import app.util.CommonUtils;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import app.route.AppRouter;

final class RechargeResultHandler implements RechargeHelper.RechargeResultListener {
    final SimulateCallActivity activity;
    final AgoraAVChatType type;
    // Taken when the check is sent: the screen's onDestroy clears the manager's target before
    // the answer comes.
    final String targetUid = AgoraAVChatManager.getInstance().getTargetUid();

    RechargeResultHandler(SimulateCallActivity activity, AgoraAVChatType type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void result(HttpBaseResponse response) {
        // A null response is treated as a network failure.
        if (response == null) {
            CommonUtils.showToast(R.string.fail_to_net);
        } else {
            if(response.getResult() == 1){
                // For result 1 the response is cast to ImCheckResponse, and no call is launched if
                // it carries no data.
                ImCheckResponse returnData = (ImCheckResponse) response;
                if (returnData.getData() != null) {
                    // A negative coin value is skipped, so energyBean keeps the coin it already
                    // had.
                    if(returnData.getData().get_mycoin() >= 0) activity.energyBean.setCoin(returnData.getData().get_mycoin());
                    AVChatLauncher.launchCall(targetUid, type.getValue(), 1, returnData.getData(), null);

                }
            } else if(response.getResult() == -5) {
                AppRouter.openPayDialog();
            } else if(response.getResult() == -10008 ) {
                // The dialog is created once and kept in activity.dialog. Later -10008 answers
                // reuse it and only replace its message and buttons.
                if(activity.dialog == null) {
                    activity.dialog = new ConfirmDialog(activity);
                    activity.dialog.setCanceledOnTouchOutside(true);
                }
                activity.dialog.setMessage(response.getMsg());
                activity.dialog.setPositiveButton(CommonUtils.getString(R.string.pay), v -> {
                    activity.dialog.dismiss();
                    AppRouter.openPayDialog();
                });
                activity.dialog.setNegativeButton(CommonUtils.getString(R.string.cancel), v -> {activity.dialog.dismiss();});
                activity.dialog.show();
            } else if(response.getResult() == -10013) {
                // Unlike the -10008 dialog, a new one is made for every such answer and is not
                // kept.
                ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setMessage(response.getMsg());
                dialog.setPositiveButton(CommonUtils.getString(R.string.iknow), new DismissClickListener(this, dialog));
                dialog.show();
            }else{
                CommonUtils.showErrorToast(response.getMsg());
            }
        }
    }
}
