/*
 * Connects ImageUploader's callbacks to PerfectDataActivity. A successful upload passes its key to
 * uploadAppface. A failure closes the progress dialog and shows a dialog whose confirm button
 * still enters the app through loadConfigAndEnter.
 */
package com.lanlarex.qy.login.activity;

import android.view.View;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;

import result.UploadListener;

class AppfaceUploadCallback extends UploadListener {
    final PerfectDataActivity activity;

    AppfaceUploadCallback(PerfectDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUploaded(String key) {
        activity.uploadAppface(key);
    }

    @Override
    public void onFailure() {
        activity.dismissProgressDialog();
        activity.failDialog = new ConfirmDialog(activity);
        activity.failDialog.setCanceledOnTouchOutside(true);
        activity.failDialog.setContent(CommonUtils.getString(R.string.reg_appface_fail_tips));
        activity.failDialog.setConfirmButton(CommonUtils.getString(R.string.ok3), (View v) -> {
            // The upload finishes asynchronously, so the destroyed flag is checked before the
            // dialog or activity is touched.
            if (!activity.destroyed) {
                activity.failDialog.dismiss();
                activity.loadConfigAndEnter();
            }
        });
        if (!activity.destroyed) {
            activity.failDialog.show();
        }
    }
}
