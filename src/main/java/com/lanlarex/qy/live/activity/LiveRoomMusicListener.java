package com.lanlarex.qy.live.activity;

import android.util.Log;

import io.agora.vlive.ui.actionsheets.BackgroundMusicActionSheet;

class LiveRoomMusicListener implements BackgroundMusicActionSheet.BackgroundMusicActionSheetListener {
    final LiveRoomActivity liveRoomActivity;
    
    LiveRoomMusicListener(LiveRoomActivity activity) {
        liveRoomActivity = activity;
    }

    @Override
    public void onActionSheetMusicSelected(int rank, String name, String url) {
        //on background music selected,
        Log.d(LiveRoomActivity.TAG, "xdf music selected index " + rank);
        //start to play
        liveRoomActivity.musicUrl = url;
        liveRoomActivity.musicIndex = rank;
        // A cycle of -1 repeats the track without end, starting at position 0.
        liveRoomActivity.getRtcEngine().startAudioMixing(url,
                false, false, -1, 0);
    }

    @Override
    public void onActionSheetMusicStopped() {
        Log.d(LiveRoomActivity.TAG, "xdf music stopped ");
        // Stopping clears musicUrl and the selected track.
        liveRoomActivity.getRtcEngine().stopAudioMixing();
        liveRoomActivity.musicUrl = null;
        liveRoomActivity.musicIndex = -1;
    }
}
