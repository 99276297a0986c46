/*
 * Confirm-button handler of the delete dialog. It posts the post's dynamic_id to the delete
 * endpoint and passes itself to DeleteDynamicCallback, which reads the adapter, dialog, post and
 * position back from these fields.
 */
package com.lanlarex.qy.dynamic.adapter;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.HashMap;

import app.util.CommonUtils;

class DeleteDynamicListener implements View.OnClickListener {

    final DynamicListAdapter adapter;
    final Dynamic dynamic;
    final ConfirmDialog dialog;
    /**
     * Adapter position captured when the dialog was opened; the callback removes the row at this
     * index.
     */
    final int position;

    DeleteDynamicListener(DynamicListAdapter adapter, Dynamic dynamic, ConfirmDialog dialog, int position) {
        this.adapter = adapter;
        this.dynamic = dynamic;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        HashMap<String, String> map = CommonUtils.newParams();
        map.put("dynamic_id", dynamic.getDynamic_id());
        HttpRestClient.postDefault(ApiUrls.buildUrl("/feed/dynamic/delete"), new RequestParams(map),new DeleteDynamicCallback(this, HttpBaseResponse.class));
    }
}
