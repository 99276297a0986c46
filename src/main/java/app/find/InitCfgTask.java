/*
 * A Runnable posted with a delay by HomeFindFragment.refreshFreeHint. When run, it posts the base
 * parameters to /cfg/initCfg and hands the reply to a PayProportionCallback.
 */
package app.find;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.lanlarex.qy.bean.http.pay.PayProportionResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.HashMap;

class InitCfgTask implements Runnable {
    /**
     * Package-visible so PayProportionCallback can reach the fragment's hint views through this
     * task.
     */
    final HomeFindFragment fragment;

    InitCfgTask(HomeFindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        HashMap<String, String> params = CommonUtils.baseParams();

        HttpRestClient.postDefault(ApiUrls.url("/cfg/initCfg"), new RequestParams(params), new PayProportionCallback(this, PayProportionResponse.class));
    }
}
