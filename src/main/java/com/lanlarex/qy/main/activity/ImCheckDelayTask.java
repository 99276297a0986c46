/*
 * Runnable that RechargeResultHandler posts after showing success on a MissionApplyActivity: when
 * it runs, it starts the checked call with the handler's uid, type, source and room id, then
 * finishes that activity.
 */
package com.lanlarex.qy.main.activity;

import android.app.Activity;

import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.bean.http.ImCheckResponse;

class ImCheckDelayTask implements Runnable {
    final RechargeResultHandler outer;
    final ImCheckResponse response;
    final Activity activity;

    ImCheckDelayTask(RechargeResultHandler outer, ImCheckResponse response, Activity activity) {
        this.outer = outer;
        this.response = response;
        this.activity = activity;
    }

    @Override
    public void run() {
        AVChatLauncher.launchCheckedCall(outer.uid, outer.type, 0, response.getData(), true, outer.fromType, outer.rtId);
        activity.finish();
    }
}
