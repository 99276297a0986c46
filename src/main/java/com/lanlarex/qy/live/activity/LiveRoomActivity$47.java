package com.lanlarex.qy.live.activity;

import android.util.Log;

import io.agora.vlive.ui.actionsheets.BackgroundMusicActionSheet;

class LiveRoomActivity$47 implements BackgroundMusicActionSheet.BackgroundMusicActionSheetListener {
    final LiveRoomActivity liveRoomActivity;
    
    LiveRoomActivity$47(LiveRoomActivity this$0) {
        liveRoomActivity = this$0;
    }

    @Override
    public void onActionSheetMusicSelected(int rank, String name, String url) {
        //on background music selected,
        Log.d(LiveRoomActivity.TAG, "xdf music selected index " + rank);
        //start to play
        liveRoomActivity.musicUrl = url;
        liveRoomActivity.maxSeatCount = rank;
        // A cycle of -1 repeats the track without end, starting at position 0. maxSeatCount
        // receives the selected rank.
        liveRoomActivity.getRtcEngine().startAudioMixing(url,
                false, false, -1, 0);
    }

    @Override
    public void onActionSheetMusicStopped() {
        Log.d(LiveRoomActivity.TAG, "xdf music stopped ");
        // Stopping clears musicUrl and resets maxSeatCount to -1.
        liveRoomActivity.getRtcEngine().stopAudioMixing();
        liveRoomActivity.musicUrl = null;
        liveRoomActivity.maxSeatCount = -1;
    }
}
