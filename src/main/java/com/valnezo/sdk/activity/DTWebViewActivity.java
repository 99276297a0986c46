/*
 * Shows a promotion or video page from the "url" extra in a WebView under a title bar, with guid
 * and root id from the intent passed to the page's WebViewClient. A valid url also logs an "open"
 * promotion event; without one the activity closes at once. Back steps through the page history
 * first, and the WebView is destroyed with the activity.
 */
package com.valnezo.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valnezo.sdk.SdkCore;
import com.valnezo.store.widget.DTStoreTitleBar;

/** Opens a promotion or video detail page (extra "url") in a WebView with a title bar. */
public class DTWebViewActivity extends Activity {
    DTStoreTitleBar toolbar;
    WebView webView;
    /**
     * True only when the intent had no url and the activity finished itself.
     */
    boolean loadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String guid = getIntent().getStringExtra("promotion_guid");
        String rootId = getIntent().getStringExtra("promotion_root_id");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new DTStoreTitleBar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on for the loaded pages.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new DetailWebViewClient(this, guid, rootId, url));
        // Height 0 with weight 1 lets the WebView fill the space left under the title bar.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        if (url != null) {
            // The title shows the url itself.
            toolbar.titleView.setText(url);
            webView.loadUrl(url);
            SdkCore.trackPromotionEvent(guid, "open", "page", null, rootId);
        } else {
            loadFailed = true;
            // With no url nothing is loaded and no event is logged.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigates the page history first and leaves the activity only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
