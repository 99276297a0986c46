/*
 * Turns the result of the pre-call check started by WaitFragment.startAudioVideoCall into one
 * action: launching the call, opening recharge, or showing a dialog or toast. It reads the
 * fragment's targetUid and context. It keeps a reusable pay dialog in the fragment's payDialog
 * field.
 */
package app.find;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;

class CallResultListener implements RechargeHelper.RechargeResultListener {
    final WaitFragment fragment;
    final AgoraAVChatType chatType;

    CallResultListener(WaitFragment fragment, AgoraAVChatType chatType) {
        this.fragment = fragment;
        this.chatType = chatType;
    }

    @Override
    public void result(HttpBaseResponse response) {
        // A null response counts as a network failure, and nothing else runs.
        if (response == null) {
            CommonUtils.toastRes(R.string.fail_to_net);
            return;
        }
        ConfirmDialog dialog;
        if (response.getResult() == 1) {
            ImCheckResponse imCheckResponse = (ImCheckResponse) response;
            if (imCheckResponse.getData() != null) {
                // The call type comes from chatType. The peer is whatever targetUid the fragment
                // holds when the result arrives.
                AVChatLauncher.launchCall(fragment.targetUid, chatType.getValue(), 1, imCheckResponse.getData(), null);
            }
        } else if (response.getResult() == -5) {
            AppRouter.openRecharge();
        } else if (response.getResult() == -10008) {
            // The pay dialog is built once per fragment and kept. Each later -10008 result only
            // replaces its message and buttons before showing it again.
            if (fragment.payDialog == null) {
                fragment.payDialog = new ConfirmDialog(fragment.getContext());
                fragment.payDialog.setCanceledOnTouchOutside(true);
            }
            fragment.payDialog.setMessage(response.getMsg());
            fragment.payDialog.setPositiveButton(CommonUtils.getResString(R.string.pay), view -> {
                fragment.payDialog.dismiss();
                AppRouter.openRecharge();
            });
            fragment.payDialog.setNegativeButton(CommonUtils.getResString(R.string.cancel), view -> fragment.payDialog.dismiss());
            fragment.payDialog.show();
        } else if (response.getResult() == -10013) {
            // This dialog is built anew for every -10013 result and offers only a dismiss button.
            dialog = new ConfirmDialog(fragment.getContext());
            dialog.setMessage(response.getMsg());
            dialog.setPositiveButton(CommonUtils.getResString(R.string.iknow), new DismissClickListener(this, dialog));
            dialog.show();
        } else {
            CommonUtils.toast(response.getMsg());
        }
    }

}
