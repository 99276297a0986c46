/*
 * Handles the reply to the follow request that LiveEndActivity posts: it hides that activity's
 * follow view once the server reports result 1, and shows a network-failure toast on error.
 */
package com.lanlarex.qy.live.activity;

import android.view.View;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;

class FollowResponseHandler extends TypedJsonResponseHandler {

    final LiveEndActivity activity;

    @Override
    public void onFailure(Throwable error) {
        CommonUtils.showToastRes(R.string.fail_to_net);
    }

    @Override
    public void onSuccess(Object o) {
        // Routes the generic callback to the typed overload; the cast assumes the handler was
        // built for HttpBaseResponse or a subclass.
        onSuccess((HttpBaseResponse) o);
    }

    public void onSuccess(HttpBaseResponse response) {
        // Any other result leaves the follow view shown.
        if (response.getResult() != 1) {
            return;
        }

        activity.followView.setVisibility(View.GONE);
    }

    FollowResponseHandler(LiveEndActivity activity, Class type) {
        super(type);
        this.activity = activity;
    }

}
