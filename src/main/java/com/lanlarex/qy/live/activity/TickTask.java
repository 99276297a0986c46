/*
 * Runs as a timer task that sends a room tick request to the server for the activity's current
 * roomId, using the base parameters plus roomId, with replies handled by TickResponseHandler.
 */
package com.lanlarex.qy.live.activity;

import android.util.Log;

import device.DeviceInfo;
import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpRestClient;

import io.agora.vlive.protocol.model.response.BooleanResponse;

import java.util.Map;
import java.util.TimerTask;

class TickTask extends TimerTask {
    final LiveRoomActivity liveRoomActivity;
    
    TickTask(LiveRoomActivity activity) {
        liveRoomActivity = activity;
    }

    @Override
    public void run() {
        Log.d(LiveRoomActivity.TAG, "xdf tick " + liveRoomActivity.roomId + " handler " + liveRoomActivity.handler);
        // No tick is sent while roomId is null.
        if (liveRoomActivity.roomId == null) {
            return;
        }

        // The request is posted to the activity's handler and the network check runs there, so a
        // device with network type -1 skips that tick.
        liveRoomActivity.handler.post(() -> {
            Log.d(LiveRoomActivity.TAG, "xdf tick posting " + liveRoomActivity.roomId);
            if (DeviceInfo.getNetworkType(liveRoomActivity) == -1) {
                Log.d(LiveRoomActivity.TAG, "xdf tick skipped, no network");
                return;
            }
            Map values = CommonUtils.getBaseParams();
            values.put("roomId", liveRoomActivity.roomId);
            RequestParams params = new RequestParams(values);
            HttpRestClient.postDefault(ApiUrls.buildUrl("/live/party/tick"),
                    params,
                    new TickResponseHandler(TickTask.this, BooleanResponse.class, false));
        });

    }
}
