/*
 * Hosts a web page passed in the intent inside a progress web view, with an optional title bar and
 * a JavaScript bridge. onCreate reads the intent flags and records the entry URL and host. Then
 * initViews() binds the views and setupWebView() configures the settings, the bridge and the
 * navigation client before the first load. Each navigation the client reports goes through
 * handleUrl(), which loads in place, posts auth parameters to the API hosts, or hands the URL to
 * another app. Bridge calls are acted on only while the page last started belongs to the entry
 * host or a configured host; they can request invite sharing, play or stop an animation overlay,
 * set the title, or route other app actions.
 */
package com.lanlarex.qy.h5.activity;

import com.gyf.immersionbar.ImmersionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.ProgressWebView;
import com.lanlarex.qy.bean.http.InvitationShareResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.view.InviteShareDialog;

import config.LoginManager;

import dd.AppContext;


import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;


import app.core.Logger;

public class H5WebViewActivity extends BaseActivity implements View.OnClickListener {

    private ProgressWebView webView;
    private TextView titleView;
    /**
     * Intent extra showTop, default true; false hides the top bar and shows a floating back arrow
     * instead.
     */
    private boolean showTop;
    private boolean whiteBackArrow;
    private String title;
    /**
     * When true, no auth parameters are built, and download and bridge details are not logged.
     */
    private boolean sensitiveUrl;
    /**
     * Current target URL: starts as the intent's hall_master_data and is overwritten by each
     * http(s) URL that handleUrl() accepts.
     */
    private String masterData;
    /**
     * Built once in setupWebView(); null in sensitive mode, in which case API pages are loaded by
     * GET.
     */
    private String postParams;
    /**
     * When true, the messaging-link shortcut is skipped, http(s) URLs on unknown hosts load in
     * place, and non-http schemes are dropped instead of opened externally.
     */
    private boolean forceStayInWebView;
    /**
     * Fixed in onCreate; isAppPage() accepts this exact URL and any URL on entryHost.
     */
    private String entryUrl;
    private String entryHost;
    /**
     * Written by the web view client on each page start and read from the bridge thread, hence
     * volatile.
     */
    private volatile String currentPageUrl;

    private SVGAImageView svgaView;

    /**
     * Name under which this activity is exposed to page scripts; onDestroy() uses it to remove the
     * bridge.
     */
    private String jsBridgeName = "clientToHtml";
    /**
     * The first three bases are the primary set and the last three the legacy set. API bases get
     * POSTed auth, h5 and news bases load in place, and all six count as app pages for the bridge.
     */
    private String apiHost = "https://api.primary.example";
    private String h5Host = "https://h5.primary.example";
    private String newsHost = "https://news.primary.example";
    private String legacyApiHost = "https://api.secondary.example";
    private String legacyH5Host = "https://h5.secondary.example";
    private String legacyNewsHost = "https://news.secondary.example";

    /**
     * Empty URLs and URLs without a host are rejected. An exact match on the entry URL is accepted
     * first, then a case-insensitive host match against the entry host or any of the six bases;
     * scheme and port are not compared.
     */
    private boolean isAppPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.equals(entryUrl)) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if (host.equalsIgnoreCase(entryHost)) {
            return true;
        }
        for (String base : new String[]{apiHost, h5Host, newsHost, legacyApiHost, legacyH5Host, legacyNewsHost}) {
            if (host.equalsIgnoreCase(Uri.parse(base).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares scheme and host case-insensitively and ignores port and path, so any https path on
     * the API base's host matches apiHost. A target without a scheme or host never matches,
     * because equalsIgnoreCase(null) is false.
     */
    private boolean isSameOrigin(String url, String base) {
        Uri target = Uri.parse(url);
        Uri baseUri = Uri.parse(base);
        return baseUri.getScheme().equalsIgnoreCase(target.getScheme())
                && baseUri.getHost().equalsIgnoreCase(target.getHost());
    }

    /**
     * Acts only on a running animation; passing true to stopAnimation clears the shown frame.
     */
    private void stopSvgaAnimation() {
        if (svgaView != null && svgaView.isAnimating()) {
            svgaView.stopAnimation(true);
        }
    }

    /**
     * Posts the share type with the base params to the invite endpoint. Only result 1 with both
     * data and a share config opens the dialog; other results just close the progress, and a
     * transport failure also toasts a network error.
     */
    private void fetchInviteShare(String type) {
        loading();
        HashMap<String, String> params = CommonUtils.getBaseParams();
        params.put("type", type);
        HttpRestClient.postDefault(ApiUrls.buildUrl("/invite/get"), new RequestParams(params),
                new FlexibleJsonResponseHandler(InvitationShareResponse.class) {
                    @Override
                    public void onSuccess(final HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response.getResult() == 1) {
                            final InvitationShareResponse shareResponse = (InvitationShareResponse) response;
                            if (shareResponse.getData() == null || shareResponse.getData().getShareCfg() == null) {
                                return;
                            }
                            // Makes the dialog get created on the main thread, whichever thread
                            // the handler calls back on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new InviteShareDialog(H5WebViewActivity.this, shareResponse.getData()).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        dismissProgressDialog();
                        CommonUtils.showToastText(CommonUtils.getString(R.string.fail_to_net));
                    }
                });
    }

    /**
     * Returns true for every non-empty URL, so the web view never follows a link on its own; this
     * method either loads it, hands it out, or drops it. Only an empty URL returns false and lets
     * the web view proceed.
     */
    private boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Checked before the host rules: these two prefixes leave the app and finish this screen
        // unless forced to stay.
        if (!forceStayInWebView && (url.startsWith("https://m.me") || url.startsWith("https://wa.me"))) {
            openExternal(url, true);
            return true;
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // Recorded before loading, so masterData holds the last accepted http(s) target.
            masterData = url;
            // API hosts get the auth parameters as POST body
            if (isSameOrigin(url, apiHost) || isSameOrigin(url, legacyApiHost)) {
                // With no auth parameters (sensitive mode), an API page is fetched by plain GET.
                if (!TextUtils.isEmpty(postParams)) {
                    webView.postUrl(url, postParams.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                } else {
                    webView.loadUrl(url);
                }
            } else if (url.startsWith(h5Host) || url.startsWith(legacyH5Host)
                    || url.startsWith(newsHost) || url.startsWith(legacyNewsHost)) {
                // h5 and news pages are matched by a string prefix that includes the scheme, not
                // by isSameOrigin().
                webView.loadUrl(url);
            } else if (forceStayInWebView) {
                webView.loadUrl(url);
            } else {
                // Unknown hosts open in another app and this screen finishes.
                openExternal(url, true);
            }
            return true;
        }
        // Non-http schemes go to another app (finishing this screen); when forced to stay they are
        // neither opened nor loaded.
        if (!forceStayInWebView) {
            openExternal(url, true);
        }
        return true;
    }

    /**
     * Needs webView from initViews() and masterData from onCreate. It builds the auth query,
     * enables JavaScript, file access and mixed content, exposes the bridge, installs navigation
     * handling, disables caching and finally loads masterData.
     */
    private void setupWebView() {
        postParams = sensitiveUrl ? null : LoginManager.getInstance().buildAuthQuery();

        WebSettings webSettings = webView.getSettings();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClientListener(new ProgressWebView.WebChromeClientListener() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                CommonUtils.showToastText(message);
                result.confirm();
                return true;
            }
        });
        webView.addJavascriptInterface(this, jsBridgeName);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads, for newer and older platform versions, share handleUrl().
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Tracks the page being loaded so that bridge calls can be checked against it in
                // pageJump().
                currentPageUrl = url;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
            }
        });
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocusFromTouch();
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Download details are logged only outside sensitive mode; the download itself is
                // always routed through the app's download_file action.
                if (!sensitiveUrl) {
                    Logger.getInstance().log("url=" + url);
                    Logger.getInstance().log("userAgent=" + userAgent);
                    Logger.getInstance().log("contentDisposition=" + contentDisposition);
                    Logger.getInstance().log("mimetype=" + mimetype);
                    Logger.getInstance().log("contentLength=" + contentLength);
                }
                AppRouter.routeAction(new WeakReference<>(H5WebViewActivity.this), "download_file", url);
            }
        });
        // The first load mirrors handleUrl(): API origins get the auth query as a UTF-8 POST body
        // and anything else a GET. In sensitive mode, postParams is null and the POST branch is
        // skipped.
        if (!sensitiveUrl && (isSameOrigin(masterData, apiHost) || isSameOrigin(masterData, legacyApiHost))) {
            webView.postUrl(masterData, postParams.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(masterData);
        }
    }

    /**
     * If the intent fails, for example because no app can handle the URL, the exception is printed
     * and finish() is skipped, so the screen stays open.
     */
    private void openExternal(String url, boolean finishAfter) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            if (finishAfter) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without the top bar, a floating back arrow (white or dark per whiteBackArrow) takes its
     * place; with it, the intent title or the default details text is shown.
     */
    public void initViews() {
        titleView = (TextView) findViewById(R.id.top_title);

        if (!showTop) {
            findViewById(R.id.webview_top_layout).setVisibility(View.GONE);
            ImageView mallBackView = (ImageView) findViewById(R.id.activity_mall_back_view);
            if (whiteBackArrow) {
                mallBackView.setImageResource(R.drawable.arrow_white_left);
            } else {
                mallBackView.setImageResource(R.drawable.arrow_left);
            }
            mallBackView.setVisibility(View.VISIBLE);
            mallBackView.setOnClickListener(this);
        } else {
            RelativeLayout topBack = (RelativeLayout) findViewById(R.id.top_back);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setText(R.string.details);
            }
            topBack.setOnClickListener(this);
        }

        svgaView = (SVGAImageView) findViewById(R.id.activity_mall_svga_image);
        svgaView.setClearsAfterStop(true);
        // All callbacks are empty; the overlay clears itself after a stop.
        svgaView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int i, double v) {
            }
        });

        webView = (ProgressWebView) findViewById(R.id.activity_webview);
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first and finishes only when there is none; the on-screen
        // back buttons in onClick() follow the same rule.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_mall_back_view:
            case R.id.top_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_webview_layout);
        showTop = getIntent().getBooleanExtra("showTop", true);
        whiteBackArrow = getIntent().getBooleanExtra("whiteBack", false);
        title = getIntent().getStringExtra("title");
        sensitiveUrl = getIntent().getBooleanExtra("extra_sensitive_url", false);
        masterData = getIntent().getStringExtra("hall_master_data");
        forceStayInWebView = getIntent().getBooleanExtra("extra_force_stay_in_webview", false);
        // With no URL in the intent, the method returns after setting the layout, so no views are
        // bound and webView stays null; onBackPressed() and onDestroy() check for that.
        if (TextUtils.isEmpty(masterData)) {
            return;
        }
        // Fixed before any navigation changes masterData, these define what counts as an app page
        // for the bridge.
        entryUrl = masterData;
        entryHost = Uri.parse(masterData).getHost();
        initViews();
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSvgaAnimation();
        if (webView != null) {
            // The bridge is removed before the web view is destroyed, so page scripts can no
            // longer call into this activity.
            webView.removeJavascriptInterface(jsBridgeName);
            webView.destroy();
        }
    }

    /**
     * JS 交互方法
     */
    @JavascriptInterface
    public void pageJump(String type, String value) {
        // Bridge calls arrive off the main thread, and a call is ignored unless the page now
        // loading passes isAppPage(). invite_share fetches share data for value, effect_svga plays
        // the animation at the URL in value, effect_svga_close stops it, and any other type is
        // routed as an app action. Errors such as a malformed URL are logged rather than thrown
        // back to the page.
        if (!isAppPage(currentPageUrl)) {
            return;
        }
        if (!sensitiveUrl) {
            Logger.getInstance().log("type:" + type + ",value:" + value);
        }
        try {
            switch (type) {
                case "invite_share":
                    fetchInviteShare(value);
                    break;
                case "effect_svga":
                    // Parsing is asynchronous: onComplete sets the drawable and starts playback,
                    // and parse errors are ignored.
                    SVGAParser parser = new SVGAParser(AppContext.getContext());
                    parser.parse(new URL(value), new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                            svgaView.setImageDrawable(drawable);
                            svgaView.startAnimation();
                        }

                        @Override
                        public void onError() {
                        }
                    });
                    break;
                case "effect_svga_close":
                    stopSvgaAnimation();
                    break;
                default:
                    AppRouter.routeAction(new WeakReference<>(this), type, value);
                    break;
            }
        } catch (Exception e) {
            Logger.getInstance().logError(e);
        }
    }

    @JavascriptInterface
    public void pageTitle(final String newTitle) {
        // Posted to the web view's thread because bridge calls do not run on the main thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // An empty title restores the default label on screen but leaves the stored title
                // unchanged.
                if (TextUtils.isEmpty(newTitle)) {
                    if (titleView != null) {
                        titleView.setText(CommonUtils.getString(R.string.details));
                    }
                } else {
                    title = newTitle;
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                }
            }
        });
    }
}
