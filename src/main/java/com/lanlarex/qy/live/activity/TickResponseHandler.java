/*
 * Handles the server reply to a room tick request, typed as BooleanResponse; success and failure
 * are only logged, and the task that sent the request is kept in tickTask.
 */
package com.lanlarex.qy.live.activity;

import android.util.Log;

import com.lanlarex.qy.common.net.TypedJsonResponseHandler;

import io.agora.vlive.protocol.model.response.BooleanResponse;

class TickResponseHandler extends TypedJsonResponseHandler {
    final TickTask tickTask;
    
    TickResponseHandler(TickTask task, Class responseBody,
            boolean keepJson) {
        super(responseBody, keepJson);
        tickTask = task;
    }

    public void onTickResponse(
            final BooleanResponse response) {
        Log.d(LiveRoomActivity.TAG, "xdf tick success");
    }

    @Override
    public void onFailure(Throwable tr) {
        Log.d(LiveRoomActivity.TAG, "xdf tick failed", tr);
    }

    @Override
    public void onSuccess(Object response) {
        onTickResponse((BooleanResponse) response);
    }
}
