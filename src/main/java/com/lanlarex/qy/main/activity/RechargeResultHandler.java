/*
 * Receives the result of the IM receive check started by MainActivity.handleImRecharge and decides
 * how the call or chat opens. Any non-null result first sets the peer avatar. Result 1 with data
 * vibrates for the yueliao source, then either shows success on a visible MissionApplyActivity and
 * launches the call 1000 ms later through ImCheckDelayTask, or launches at once. Result -5
 * launches with the flag false, -10011 opens chat with the push bean's user, other results show
 * the server message, and null does nothing.
 */
package com.lanlarex.qy.main.activity;

import android.app.Activity;

import app.util.CommonUtils;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.bean.IMPushBean;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.mission.activity.MissionApplyActivity;
import com.lanlarex.qy.msg.session.SessionHelper;

import dd.AppContext;

import task.DelayedTaskRunner;

class RechargeResultHandler implements RechargeHelper.RechargeResultListener {
    /**
     * Values captured from the push; ImCheckDelayTask reads uid, type, fromType and rtId from
     * here.
     */
    final MainActivity activity;
    final String tappface;
    final String fromType;
    final String uid;
    final int type;
    final String rtId;

    RechargeResultHandler(MainActivity activity, String tappface, String fromType, String uid, int type, String rtId, IMPushBean.PushBean ctrl) {
        this.activity = activity;
        this.tappface = tappface;
        this.fromType = fromType;
        this.uid = uid;
        this.type = type;
        this.rtId = rtId;
        pushBean = ctrl;
    }

    final IMPushBean.PushBean pushBean;

    @Override
    public void result(HttpBaseResponse data) {
        if (data != null) {
            AgoraAVChatManager.getInstance().setPeerAvatar(tappface);
            ImCheckResponse response = (ImCheckResponse) data;
            if (response.getResult() == 1) {
                if (response.getData() != null) {
                    if (fromType != null && fromType.equals("yueliao")) {
                        // Vibrates for 500 ms; a failure is logged and does not stop the launch.
                        try {
                            CommonUtils.vibrate(AppContext.getContext(), 500L);
                        } catch (Exception e) {
                            app.core.Logger.getInstance().logException(e);
                        }
                    }
                    Activity currentActivity = ActivityTracker.getTopActivity();

                    // Comparing class names matches only that exact class; the success state then
                    // stays visible for 1000 ms before the call starts and that screen finishes.
                    if (currentActivity != null && currentActivity.getClass().toString().equals(MissionApplyActivity.class.toString())) {
                        ((MissionApplyActivity) currentActivity).showSuccess(uid, tappface);
                        DelayedTaskRunner.postDelayed(new ImCheckDelayTask(this, response, currentActivity), 1000L);
                    } else {
                        AVChatLauncher.launchCheckedCall(uid, type, 0, response.getData(), true, fromType, rtId);
                    }
                }
            } else if (response.getResult() == -5) {
                AVChatLauncher.launchCheckedCall(uid, type, 0, response.getData(), false, fromType, rtId);
            } else if (response.getResult() == -10011) {
                SessionHelper.startP2PChat(activity, pushBean.getUid() + "", null, pushBean.getNickname());
            } else {
                CommonUtils.showToast(data.getMsg());
            }
        }
    }
}
