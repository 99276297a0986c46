/*
 * Hosts a web help page in a WebView. The page is loaded by POSTing the login query string as the
 * request body. Links that stay on the help page's scheme, host and port are reloaded the same
 * way, and all other links load normally. JavaScript alerts become app messages, and an SSL error
 * stops the load. When started with the account_logout extra, a logout button stays disabled
 * behind a 15-second countdown; after that it runs a server check before opening the logout
 * screen.
 */
package com.lanlarex.qy.settings.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.ProgressWebView;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import config.LoginManager;
import session.UserSession;
import device.DeviceInfo;

import java.util.HashMap;


/**
 * @describe： H5页面
 */

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backView;
    private TextView logoutButton, titleView;
    private ProgressWebView webView;
    /**
     * Non-null only when the account_logout extra is set; onDestroy cancels it and clears it.
     */
    private CountDownTimer logoutCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_webview_layout);
        initViews();
        setupWebView();
    }

    @Override
    protected void initImmersionBar() {
        //禁用沉浸式
    }

    @Override
    public void onBackPressed() {
        // Walks back through the WebView history before closing the activity. The top back button
        // does the same.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void setupWebView() {
        backView.setOnClickListener(this);
        // Built once and sent as the POST body for the first load and for every same-origin link.
        String authQuery = LoginManager.getInstance().buildAuthQuery();
        webView.getSettings().setJavaScriptEnabled(true);
        // Offline the page falls back to cache. Online this mode is replaced below by
        // LOAD_NO_CACHE before the page loads.
        if (DeviceInfo.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebChromeClientListener(new ProgressWebView.WebChromeClientListener() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text becomes an app message. confirm() releases the page's alert call,
                // and returning true stops the WebView from showing its own dialog.
                CommonUtils.showMessage(message);
                result.confirm();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Links to other origins return false, so the WebView loads them itself with a
                // plain GET and no auth body.
                if (!isHelpOrigin(url)) {
                    return false;
                }
                // Posted to run after this callback returns; returning true cancels the WebView's
                // own navigation, and the link is reloaded as a POST with the auth query.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.postUrl(url, authQuery.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                });
                return true;
            }
        });
        if (DeviceInfo.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // The first page load is a POST, not a GET, with the auth query as UTF-8 bytes.
        webView.postUrl(UserSession.getInstance().getHelpUrl(), authQuery.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * True only when the link has the same scheme, host and port as the stored help URL; a null on
     * either side gives false.
     */
    private boolean isHelpOrigin(String url) {
        String helpUrl = UserSession.getInstance().getHelpUrl();
        if (helpUrl == null || url == null) {
            return false;
        }
        Uri help = Uri.parse(helpUrl);
        Uri target = Uri.parse(url);
        // Uri.getPort returns -1 when a URL has no explicit port. So a help URL without a port and
        // a link with port 443 give -1 versus 443, which is false, even on https.
        return help.getHost() != null
                && help.getHost().equalsIgnoreCase(target.getHost())
                && help.getScheme() != null
                && help.getScheme().equalsIgnoreCase(target.getScheme())
                && help.getPort() == target.getPort();
    }

    public void checkLogout() {
        HashMap<String, String> map = CommonUtils.getCommonParams();
        // On result 1 the account logout screen opens. Otherwise the server's message is shown,
        // and a network failure is silently ignored.
        HttpRestClient.postDefault(ApiUrls.getUrl("/passport/cancer_check"), new RequestParams(map),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            startActivity(new Intent(HelpActivity.this,AccountLogoutActivity.class));
                        } else {
                            CommonUtils.showMessage(response.getMsg());
                        }
                    }
                }
        );
    }

    public void initViews() {
        titleView = findViewById(R.id.top_title);
        backView = findViewById(R.id.top_back);
        logoutButton = findViewById(R.id.account_logout_btn);
        // Only this extra makes the logout button visible. It starts greyed out, with no click
        // listener.
        if (getIntent().getBooleanExtra("account_logout", false)) {
            titleView.setText(getString(R.string.user_logout));
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            logoutButton.setTextColor(getResources().getColor(R.color.gray_99));
            // Runs 15000 ms, ticking every 1000 ms. The click listener and the enabled styling are
            // set only in onFinish, so taps before then do nothing.
            logoutCountDown = new CountDownTimer(15000, 1000) {
                @Override
                public void onFinish() {
                    logoutButton.setText(CommonUtils.getString(R.string.user_logout));
                    logoutButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
                    logoutButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
                    logoutButton.setOnClickListener(HelpActivity.this);
                }

                @Override
                public void onTick(long l) {
                    // Rounds the remaining milliseconds to the nearest second, so a tick at 14998
                    // ms shows 15 and one at 9400 ms shows 9.
                    int s = (int) ((l + 500) / 1000);
                    logoutButton.setText(String.valueOf(CommonUtils.getString(R.string.user_logout) + "（" + s + "s）"));
                }
            };
            logoutCountDown.start();
        }
        webView = findViewById(R.id.activity_webview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.account_logout_btn:
                checkLogout();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that onFinish cannot touch the button after the activity is gone.
        if (logoutCountDown != null) {
            logoutCountDown.cancel();
            logoutCountDown = null;
        }
    }
}
