/*
 * Handles the server reply to the post-delete request sent by DeleteDynamicListener, reading the
 * adapter, confirm dialog, post and position back through that listener. On result 1 it closes the
 * dialog and either hands the deleted post back to a detail screen or drops the row from the list.
 * Other results show the server message, and network failures show a generic toast.
 */
package com.lanlarex.qy.dynamic.adapter;

import android.app.Activity;
import android.content.Intent;

import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.dynamic.activity.DynamicDetailActivity;
import com.lanlarex.qy.me.activity.UserInfoActivity;

import app.util.CommonUtils;

class DeleteDynamicCallback extends FlexibleJsonResponseHandler {

    final DeleteDynamicListener listener;

    DeleteDynamicCallback(DeleteDynamicListener listener, Class responseClass) {
        super(responseClass);
        this.listener = listener;
    }

    @Override
    public void onFailure(Throwable e) {
        CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        if (response.getResult() == 1) {
            listener.dialog.dismiss();
            Activity activity = ActivityTracker.getCurrentActivity();
            // On the detail screen the post is returned as result type 1 together with the post
            // itself, and the screen closes.
            if (activity.getClass().equals(DynamicDetailActivity.class)) {
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.putExtra("dynamic", listener.dynamic);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                listener.adapter.getData().remove(listener.position);
                // After the removal, the rows from position to the end are rebound so their stored
                // positions shift down: with 5 rows and position 1, 4 remain and rows 1 to 3 are
                // refreshed.
                listener.adapter.notifyItemRemoved(listener.position);
                //notifyItemChanged 范围从position 到 data.size()
                listener.adapter.notifyItemRangeChanged(listener.position, listener.adapter.getData().size() - listener.position);
                // A list emptied on the user profile screen triggers a feed reload there.
                if (listener.adapter.getData().size() == 0 && activity.getClass().equals(UserInfoActivity.class)) {
                    ((UserInfoActivity) activity).refreshFeed();
                }
            }
        } else {
            CommonUtils.showToast(response.getMsg());
        }
    }
}
