/*
 * Ticks once per second on the Timer thread, adds one to the activity's shared elapsedSeconds, and
 * hands the check to BalanceCheckRunnable on the main thread.
 */
package com.lanlarex.qy.agora.activity;

import java.util.TimerTask;

class CallBalanceTimerTask extends TimerTask {

    final boolean checkBalance;

    CallBalanceTimerTask(AgoraAVChatActivity activity, boolean last) {
        this.activity = activity;
        checkBalance = last;
    }

    final AgoraAVChatActivity activity;

    @Override
    public void run() {
        activity.elapsedSeconds++;
        activity.runOnUiThread(new BalanceCheckRunnable(this));
    }
}
