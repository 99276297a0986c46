/*
 * Shows one page at the given URL in a WebView inside a dialog. The URL is kept from the
 * constructor and loaded in onCreate, and the close button dismisses the dialog.
 */
package com.lanlarex.qy.live.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qy.vicq.R;

/** A web page (event, notice) shown over the live room or call, in a bottom sheet. */
public class LiveWebDialog extends Dialog {
    private final String url;

    public LiveWebDialog(Activity activity, String url) {
        super(activity);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_dialog_live_web);
        Window window = getWindow();
        if (window != null) {
            // Full width, height taken from the content, pinned to the bottom of the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(android.view.Gravity.BOTTOM);
        }
        WebView web = findViewById(R.id.live_web_view);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
        findViewById(R.id.live_web_close).setOnClickListener(v -> dismiss());
    }
}
