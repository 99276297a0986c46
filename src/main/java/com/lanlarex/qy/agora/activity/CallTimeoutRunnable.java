/*
 * Runs on the main thread after each timeout tick. When elapsedSeconds equals sessionStamp, it
 * stops the timer and hangs up with CallEndEvent.TIMEOUT, reporting 11 for user type 1 and 12
 * otherwise.
 */
package com.lanlarex.qy.agora.activity;

import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.CallEndEvent;

import session.UserSession;

class CallTimeoutRunnable implements Runnable {

    final CallTimeoutTimerTask timerTask;

    @Override
    public void run() {
        if (timerTask.activity.elapsedSeconds == timerTask.sessionStamp) {
            timerTask.activity.stopTimer();
            AgoraAVChatManager.getInstance().hangup(true, "接通 挂断", UserSession.getInstance().getUserType() == 1 ? 11 : 12, CallEndEvent.TIMEOUT);
        }
    }

    CallTimeoutRunnable(CallTimeoutTimerTask currentTimerTask) {
        timerTask = currentTimerTask;
    }
}
