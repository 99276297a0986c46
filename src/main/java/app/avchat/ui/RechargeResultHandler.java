/*
 * Handles the result of the balance check started in AvChatBottomBar.checkAndStartCall. Result 1
 * with data updates the bar's cached coin and launches a call of the stored type. -5 opens the pay
 * dialog. -10008 shows the bar's reusable recharge dialog, and -10013 a one-button dialog. Any
 * other code toasts the server message, and a null response gives the network-failure toast.
 */
package app.avchat.ui;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;

class RechargeResultHandler implements RechargeHelper.RechargeResultListener {

    final AvChatBottomBar bottomBar;
    final AgoraAVChatType type;

    RechargeResultHandler(AvChatBottomBar bottomBar, AgoraAVChatType type) {
        this.bottomBar = bottomBar;
        this.type = type;
    }

    @Override
    public void result(HttpBaseResponse baseResponse) {
        if (baseResponse == null) {
            CommonUtils.showToast(R.string.fail_to_net);
            return;
        }
        if (baseResponse.getResult() == 1) {
            ImCheckResponse checkResponse = (ImCheckResponse) baseResponse;
            // Result 1 with null data does nothing, with no toast and no call.
            if (checkResponse.getData() != null) {

                // Negative balances are not copied: a reported -1 leaves the cached coin
                // unchanged.
                if (checkResponse.getData().get_mycoin() >= 0) {
                    bottomBar.priceInfo.setCoin( checkResponse.getData().get_mycoin() );
                }
                AVChatLauncher.launchCall(AgoraAVChatManager.getInstance().getTargetUid(), type.getValue(), 1, checkResponse.getData(), null);

            }
        } else {


            if(baseResponse.getResult()==-5){
                AppRouter.openPayDialog();
                return;
            }


            if (baseResponse.getResult()== -10008) {
                // Built once per bar and reused. The message and both buttons are set again each
                // time, so the latest server text is shown.
                if (bottomBar.rechargeDialog == null) {
                    bottomBar.rechargeDialog = new ConfirmDialog(bottomBar.bottomLayout.getContext());
                    bottomBar.rechargeDialog.setCanceledOnTouchOutside(true);
                }
                bottomBar.rechargeDialog.setMessage(baseResponse.getMsg());
                bottomBar.rechargeDialog.setPositiveButton(CommonUtils.getString(R.string.pay), v -> {
                    bottomBar.rechargeDialog.dismiss();
                    AppRouter.openPayDialog();
                });
                bottomBar.rechargeDialog.setNegativeButton(CommonUtils.getString(R.string.cancel), v -> {
                    bottomBar.rechargeDialog.dismiss();
                });
                bottomBar.rechargeDialog.show();
            } else if (baseResponse.getResult() == -10013) {
                // A new dialog is made for each -10013 result; its only button dismisses it.
                ConfirmDialog yuanfenDialog = new ConfirmDialog(bottomBar.bottomLayout.getContext());
                yuanfenDialog.setMessage(baseResponse.getMsg());
                yuanfenDialog.setPositiveButton(CommonUtils.getString(R.string.iknow), new DismissClickListener(this, yuanfenDialog));
                yuanfenDialog.show();
            } else {
                CommonUtils.showToastText(baseResponse.getMsg());
            }
        }
    }
}
