/*
 * Deferred tail of ImCheckResultHandler: once posted, it launches the checked call with the
 * handler's uid, type, fromType and rtId and the response data, then finishes the activity that
 * was on top when the check succeeded.
 */
package com.lanlarex.qy.base.activity;

import android.app.Activity;

import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.bean.http.ImCheckResponse;

class ImCheckFinishRunnable implements Runnable {
    final ImCheckResultHandler resultHandler;
    final ImCheckResponse response;
    final Activity activity;

    ImCheckFinishRunnable(ImCheckResultHandler handler, ImCheckResponse response, Activity activity) {
        this.resultHandler = handler;
        this.response = response;
        this.activity = activity;
    }

    @Override
    public void run() {
        AVChatLauncher.launchCheckedCall(resultHandler.uid, resultHandler.type, 0,
                response.getData(), true, resultHandler.fromType, resultHandler.rtId);
        activity.finish();
    }
}
