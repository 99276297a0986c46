/*
 * Handles the server reply to a follow request sent from the follow button in LiveRoomTopView: a
 * result of 1 hides that button, and a network failure shows a toast.
 */
package com.lanlarex.qy.live.view;

import android.view.View;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;

class FollowCallback extends TypedJsonResponseHandler {
    final LiveRoomTopView liveRoomTopView;

    FollowCallback(LiveRoomTopView liveRoomTopView, Class responseClass) {
        super(responseClass);
        this.liveRoomTopView = liveRoomTopView;
    }

    @Override
    public void onSuccess(Object response) {
        // Casts the untyped reply so that the typed overload below decides what to do.
        onSuccess((HttpBaseResponse) response);
    }

    public void onSuccess(HttpBaseResponse response) {
        if(response.getResult() == 1) {
            liveRoomTopView.followButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        CommonUtils.showToast(R.string.fail_to_net);
    }
}
