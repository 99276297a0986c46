/*
 * Counts seconds for startTimeout: each run adds one to elapsedSeconds off the main thread and
 * posts a CallTimeoutRunnable that compares it with sessionStamp.
 */
package com.lanlarex.qy.agora.activity;

import java.util.TimerTask;

class CallTimeoutTimerTask extends TimerTask {

    final int sessionStamp;

    @Override
    public void run() {
        activity.elapsedSeconds++;
        activity.runOnUiThread(new CallTimeoutRunnable(this));
    }

    CallTimeoutTimerTask(AgoraAVChatActivity activity, int sessionStampLocal) {
        this.activity = activity;
        sessionStamp = sessionStampLocal;
    }

    final AgoraAVChatActivity activity;
}
