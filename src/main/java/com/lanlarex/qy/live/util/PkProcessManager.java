/*
 * Holds the list of PK process stages, starting from four built-in entries that are replaced by
 * whatever the server's getPkProcess call returns. The single instance is created when the class
 * loads. updatePkProcess sends the request and, on success with a non-empty list, swaps in the new
 * array and delaySecond; a failure or an empty list leaves the current values.
 */
package com.lanlarex.qy.live.util;

import android.util.Log;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;

import io.agora.vlive.protocol.model.response.PKProcessResponse;

import java.util.HashMap;

public class PkProcessManager {
    private static PkProcessManager instance = new PkProcessManager();
    private PKProcessResponse.PKProcess[] pkProcesses;
    /**
     * Defaults to 5 and is overwritten only together with the list, when the server reply is
     * non-empty.
     */
    private int delaySecond = 5;

    public static PkProcessManager getInstance() {
        return instance;
    }

    private PkProcessManager() {
        pkProcesses = new PKProcessResponse.PKProcess[4];
        pkProcesses[0] =
                new PKProcessResponse.PKProcess(1, 420, 180);
        pkProcesses[1] =
                new PKProcessResponse.PKProcess(2, 90, 90);
        pkProcesses[2] =
                new PKProcessResponse.PKProcess(1, 150, 150);
        pkProcesses[3] =
                new PKProcessResponse.PKProcess(4, 180, 180);
    }

    /**
     * Returns the held array itself rather than a copy. Callers see the defaults until a reply
     * arrives, and a caller that kept the old reference keeps the old stages after an update.
     */
    public PKProcessResponse.PKProcess[] getPkProcesses() {
        return pkProcesses;
    }

    public void updatePkProcess() {
        HashMap params = CommonUtils.newParamMap();
        HttpRestClient.request(ApiUrls.buildUrl(
                "/live/pk/getPkProcess"),
                new RequestParams(params), new TypedJsonResponseHandler(PKProcessResponse.class) {
                    public void handlePkProcess(PKProcessResponse res) {
                        Log.d("PKUtil", "xdf update pk process success");

                        // A missing or empty list is ignored, so the defaults or the last good
                        // list are never replaced by nothing.
                        if (res.data != null &&
                                res.data.list != null && res.data.list.length > 0) {
                            pkProcesses = res.data.list;
                            delaySecond = res.data.delaySecond;
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace();
                        Log.d("PKUtil", "xdf update pk process failed");
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handlePkProcess((PKProcessResponse) response);
                    }
                });
    }
}
