package com.lanlarex.qy.live.activity;

import app.util.AppStartHelper;

import com.lanlarex.qy.bean.GameInfo;

/** Callback for game URL fetch */
class GameUrlCallback implements AppStartHelper.GameUrlListener {

    final GameInfo gameInfo;
    final LiveRoomActivity activity;

    GameUrlCallback(LiveRoomActivity activity, GameInfo gameInfo) {
        this.activity = activity;
        this.gameInfo = gameInfo;
    }

    @Override
    public void onGameUrlFetched(String url) {
        activity.runOnUiThread(() -> activity.loadGameWithUrl(url));
    }

    @Override
    public void onGameUrlFailed() {
        activity.runOnUiThread(() -> activity.loadGameWithUrl(gameInfo.url));
    }

}
