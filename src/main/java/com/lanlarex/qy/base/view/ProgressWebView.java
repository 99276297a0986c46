/*
 * The constructor installs its own WebChromeClient. It drives a horizontal ProgressBar added as a
 * child at the top-left and forwards JavaScript alerts to an optional listener. A later
 * setWebChromeClient call replaces this client, and the bar updates and alert forwarding go with
 * it.
 */
package com.lanlarex.qy.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView with a thin loading bar along its top edge (shown while a page loads). Page alerts go
 * to the WebChromeClientListener when one is set.
 */
public class ProgressWebView extends WebView {
    public interface WebChromeClientListener {
        boolean onJsAlert(WebView view, String url, String message, JsResult result);
    }

    private final ProgressBar progressBar;
    private WebChromeClientListener listener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int h = (int) (3 * context.getResources().getDisplayMetrics().density);
        // WebView layout params take width, height, x and y, which pins the bar at 0,0 across the
        // full width and 3 dp tall.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, h, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100; the bar hides at 100 and shows again as soon as a
                // new load reports less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // A listener that returns true takes over the JsResult and must confirm or cancel
                // it; with no listener, the default handling deals with the alert.
                if (listener != null) {
                    return listener.onJsAlert(view, url, message, result);
                }
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    public void setWebChromeClientListener(WebChromeClientListener listener) {
        this.listener = listener;
    }
}
