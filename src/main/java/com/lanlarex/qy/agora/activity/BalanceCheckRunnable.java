/*
 * Runs on the main thread after each balance-timer tick and decides whether the call ends. With
 * checkBalance set, it hangs up for insufficient balance when elapsedSeconds equals sessionMode.
 * Otherwise it waits for maxCallSeconds, then cancels the call, logs event 3 and finishes the
 * activity.
 */
package com.lanlarex.qy.agora.activity;

import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.rxbus2.RxBus;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.CallEndEvent;

class BalanceCheckRunnable implements Runnable {

    BalanceCheckRunnable(CallBalanceTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        if (timerTask.checkBalance) {
            // Stopping the timer before posting event 101 and hanging up keeps those steps from
            // repeating.
            if (timerTask.activity.elapsedSeconds == timerTask.activity.sessionMode) {
                timerTask.activity.chatUI.setShadowVisible(false);
                timerTask.activity.stopTimer();
                RxBus.getDefault().post(new EventEntity(101));
                AgoraAVChatManager.getInstance().hangup(true, "接通 余额不足", 14, CallEndEvent.INSUFFICIENT_BALANCE);
            }
        } else {
            if (timerTask.activity.elapsedSeconds < AgoraAVChatActivity.maxCallSeconds) {
                return;
            }
            // maxCallSeconds 到了才上报
            AgoraAVChatManager.getInstance().cancelCall();
            timerTask.activity.logLiveEvent("3");
            timerTask.activity.stopTimer();
            if (AgoraAVChatActivity.showCallEndPage) {
                timerTask.activity.startCallEndActivity();
            }
            timerTask.activity.finish();
        }
    }

    final CallBalanceTimerTask timerTask;
}
