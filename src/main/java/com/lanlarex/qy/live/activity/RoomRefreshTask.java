package com.lanlarex.qy.live.activity;

import java.util.TimerTask;

/** Timer task that advances the PK process while a PK is active */
class RoomRefreshTask extends TimerTask {
    final LiveRoomActivity activity;

    RoomRefreshTask(LiveRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(
                () -> {
                    if (!activity.isPkActive) {
                        if (activity.pkTimer != null) {
                            activity.pkTimer.cancel();
                            activity.pkTimer = null;
                        }
                        return;
                    }
                    activity.advancePkProcess();
                    activity.pkLayout.updateState(activity.pkState);
                });
    }
}
