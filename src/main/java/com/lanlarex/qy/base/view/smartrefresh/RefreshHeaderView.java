package com.lanlarex.qy.base.view.smartrefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The pull-to-refresh header of every SmartRefreshLayout that names none in its layout (set as
 * the default at the app's start): a spinner. Without a header the layout never refreshes, and
 * the lists that load through autoRefresh() stay empty.
 */
public class RefreshHeaderView extends SimpleComponent implements RefreshHeader {
    public RefreshHeaderView(Context context) {
        super(context, null, 0);
        ProgressBar spinner = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(spinner, params);
        setGravity(Gravity.CENTER);
    }
}
