package com.lanlarex.qy.live.activity;

import com.netease.nim.uikit.bean.EnergyQMDResponse;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;

/**
 * Callback for fetching the energy/QMD call price. Refreshes the call button once the request
 * has finished.
 */
class EnergyFetchCallback extends FlexibleJsonResponseHandler {
    final LiveRoomActivity activity;

    EnergyFetchCallback(
            LiveRoomActivity activity, Class responseClass) {
        super(responseClass);
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        activity.chatRoomRequested = false;
        if (response != null && response.getResult() == 1) {
            EnergyQMDResponse energyQMDResponse = (EnergyQMDResponse) response;
            if (energyQMDResponse.getData() != null) {
                activity.hasCallPermission = false;
                activity.callPrice = activity.formatCallPrice(energyQMDResponse.getData());
            }
        } else {
            activity.hasCallPermission = true;
        }
        activity.runOnUiThread(() -> activity.refreshCallButton());
    }

    @Override
    public void onFailure(Throwable e) {
        activity.chatRoomRequested = false;
        activity.hasCallPermission = true;
        activity.runOnUiThread(() -> activity.refreshCallButton());
    }
}
