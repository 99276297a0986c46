/*
 * Handles the answer to the receive check started by BaseActivity.checkAgoraReceive, holding the
 * push's avatar, source tag, uid, call type and rt id. A result of 1 with data launches the
 * checked call through AVChatLauncher, after a one-second success view when MissionApplyActivity
 * is on top. Result -5 launches it with the flag false, and every other result except -10011
 * toasts the server message.
 */
package com.lanlarex.qy.base.activity;

import android.app.Activity;

import dd.AppContext;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.mission.activity.MissionApplyActivity;

import app.core.Logger;

import task.DelayedTaskRunner;

import app.util.CommonUtils;

class ImCheckResultHandler implements RechargeHelper.RechargeResultListener {
    final String tappface;
    final String fromType;
    final String uid;
    final int type;
    final String rtId;
    ImCheckResultHandler(String tappface, String fromType, String uid, int type, String rtId) {
        this.tappface = tappface;
        this.fromType = fromType;
        this.uid = uid;
        this.type = type;
        this.rtId = rtId;
    }

    @Override
    public void result(HttpBaseResponse response) {
        // A null response does nothing; otherwise the peer avatar is set before any branch, even
        // for failures.
        if (response != null) {
            AgoraAVChatManager.getInstance().setPeerAvatar(tappface);
            ImCheckResponse imCheckResponse1 = (ImCheckResponse) response;
            if (imCheckResponse1.getResult() == 1) {
                if (imCheckResponse1.getData() != null) {

                    // Only the "yueliao" source vibrates, for 500 ms; a vibrate failure is
                    // reported, not thrown.
                    if (fromType != null && fromType.equals("yueliao")) {
                        try {
                            CommonUtils.vibrate(AppContext.get(), 500L);
                        } catch (Exception ex) {
                            Logger.getInstance().report(ex);
                        }
                    }

                    Activity activity = ActivityTracker.currentActivity();
                    // Exact class-name match; on that page the success view shows first, and the
                    // call starts 1000 ms later from ImCheckFinishRunnable, which also closes the
                    // page.
                    if (activity != null && activity.getClass().toString().equals(MissionApplyActivity.class.toString())) {// 当前在任务报名页
                        ((MissionApplyActivity) activity).showSuccess(uid, tappface);
                        DelayedTaskRunner.postDelayed(new ImCheckFinishRunnable(this, imCheckResponse1, activity), 1000L);
                    } else {
                        AVChatLauncher.launchCheckedCall(uid, type, 0, imCheckResponse1.getData(), true, fromType, rtId);
                    }
                }
            } else if (imCheckResponse1.getResult() == -5) {
                AVChatLauncher.launchCheckedCall(uid, type, 0, imCheckResponse1.getData(), false, fromType, rtId);
            } else if (imCheckResponse1.getResult() != -10011) {
                CommonUtils.toast(response.getMsg());
            }
        }
    }

}
