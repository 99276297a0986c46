/*
 * Posts the device model, SDK level and cache size to /user/status_report, one request per report
 * call, through the shared instance.
 */
package report;

import android.os.Build;

import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import app.util.CacheManager;
import app.util.CommonUtils;
import dd.AppContext;

/** Sends the device's state (model, OS, cache size) to the backend before a cache clear. */
public class StatusReporter {

    private static final StatusReporter INSTANCE = new StatusReporter();

    public static StatusReporter getInstance() {
        return INSTANCE;
    }

    public void report() {
        HashMap<String, String> params = CommonUtils.getBaseParams();
        params.put("model", Build.MODEL);
        // The API level is sent as its number text, for example "33".
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("cache_size", CacheManager.getCacheSize(AppContext.getContext()));
        // The handler overrides nothing, so the reply gets only FlexibleJsonResponseHandler's
        // default handling.
        HttpRestClient.postDefault(ApiUrls.getUrl("/user/status_report"), new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                });
    }
}
