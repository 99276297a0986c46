/*
 * Keeps a promotion detail page's navigation inside its WebView for http and https links, and
 * hands any other scheme to IntentUtils.openApp with a "page_openapp" event. It also reports
 * whether the page opened: main-URL errors flag the activity as failed, and a finished page
 * reports success only if no failure was flagged.
 */
package com.valnezo.sdk.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.util.IntentUtils;
import com.valnezo.sdk.util.PromotionUtils;

class DetailWebViewClient extends WebViewClient {

    final DTWebViewActivity activity;
    final String guid;
    final String rootId;
    final String url;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                // Scheme matching is case-sensitive, so only lowercase "http" or "https" stays in
                // the WebView.
                if (scheme.matches("^https?$")) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    IntentUtils.openApp(activity, request.getUrl().toString(), guid, rootId);
                    PromotionUtils.track(guid, "page_openapp", null, rootId);
                }
            }
        }
        // Returning true every time means the WebView never navigates on its own. A null URI or
        // scheme drops the navigation entirely.
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null) {
            if (url.matches("^https?://.*")) {
                view.loadUrl(url);
            } else {
                IntentUtils.openApp(activity, url, guid, rootId);
                PromotionUtils.track(guid, "page_openapp", null, rootId);
            }
        }
        return true;
    }

    DetailWebViewClient(DTWebViewActivity activity, String guid, String rootId, String url) {
        this.activity = activity;
        this.guid = guid;
        this.rootId = rootId;
        this.url = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.toolbar.titleView.setText(view.getTitle());
        super.onPageFinished(view, url);
        // In this class loadFailed is only ever set to true, so after a failure no later page
        // finish reports open_suc.
        if (!activity.loadFailed) {
            SdkCore.trackPromotionEvent(guid, "open_suc", "page", null, rootId);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // TextUtils.equals tolerates nulls. Errors on any other URL, such as subresources, do not
        // mark the page as failed.
        if (TextUtils.equals(failingUrl, url)) {
            activity.loadFailed = true;
            SdkCore.trackPromotionEvent(guid, "open_fail", "page", null, rootId);
        }
    }
}
