/*
 * Handles the response to the intro update started by IntroduceOneselfActivity.updateIntro. Result
 * 1 hands the submitted intro back under "intro" with RESULT_OK and closes the editor. Result 45
 * shows a dialog with the server message that can lead to face verification. Any other result
 * shows the server message as a toast, and a network failure shows the fail_to_net string.
 */
package com.lanlarex.qy.me.activity;

import android.app.Activity;
import android.content.Intent;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.auth.PersonfaceAuthActivity;
import com.lanlarex.qy.auth.PersonfaceAuthResultActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.UpdateIntroResponse;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;

class UpdateIntroCallback extends FlexibleJsonResponseHandler {
    final IntroduceOneselfActivity activity;
    /**
     * The text that was sent; it is returned to the caller instead of anything read from the
     * response.
     */
    final String intro;


    UpdateIntroCallback(IntroduceOneselfActivity activity, Class clazz, String intro) {
        super(clazz);
        this.activity = activity;
        this.intro = intro;
    }

    @Override
    public void onFailure(Throwable e) {
        CommonUtils.showToast(activity.getString(R.string.fail_to_net));
    }

    @Override
    public void onSuccess(HttpBaseResponse r) {
        UpdateIntroResponse response = (UpdateIntroResponse) r;
        if (response.getResult() == 1) {
            Intent intent = new Intent();
            intent.putExtra("intro", intro);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (response.getResult() == 45) {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            // Neither the back key nor an outside tap closes it; only its two buttons dismiss it.
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setMessage(response.getMsg());
            confirmDialog.setRightButton("去认证", v -> {
                // realpersonverify 2 opens the result screen. Any other value opens the
                // verification screen, with both status values passed as extras. The editor stays
                // open in either case.
                if (response.getData().getRealpersonverify() == 2) {
                    Intent in = new Intent(activity, PersonfaceAuthResultActivity.class);
                    activity.startActivity(in);
                } else {
                    Intent in = new Intent(activity, PersonfaceAuthActivity.class);
                    in.putExtra("realpersoncomplete", response.getData().getRealpersoncomplete());
                    in.putExtra("realpersonverify", response.getData().getRealpersonverify());
                    activity.startActivity(in);
                }
                confirmDialog.dismiss();
            });
            confirmDialog.setLeftButton("取消", v -> confirmDialog.dismiss());
            confirmDialog.show();
        } else {
            CommonUtils.showToast(r.getMsg());
        }
    }
}
