/*
 * Shows an action sheet whose web view loads the given page with JavaScript enabled, and whose OK
 * button reports to a LiveRuleViewListener set through setActionSheetListener.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.TextView;

import com.qy.vicq.R;

import io.agora.vlive.ui.actionsheets.AbstractActionSheet;

public class LiveLuckyRuleDialog extends AbstractActionSheet{

    private LiveRuleViewListener mListener;

    private TextView mTitleView;
    private WebView mContentView;

    public LiveLuckyRuleDialog(Context context, String url) {
        super(context);
        init(url);


    }

    private void init(String url) {
        // Attaching the layout to this sheet lets the findViewById calls below find its views, and
        // it fills the fields that setTitle and setUrl use.
        LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_live_lucky_rule, this, true);

        mTitleView = findViewById(R.id.title);
        mContentView = findViewById(R.id.content);
        mContentView.getSettings().setJavaScriptEnabled(true);
        mContentView.loadUrl(url);
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // Clicks before a listener is set do nothing.
            if(mListener != null)
                mListener.onOK();
        });
    }

    @Override
    public void setActionSheetListener(AbsActionSheetListener listener) {
        // Any other listener type throws ClassCastException, while null is accepted.
        mListener = (LiveRuleViewListener) listener;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setUrl(String url) {
        // A null url keeps the page already shown.
        if (url!=null){
            mContentView.loadUrl(url);
        }

    }

    public interface LiveRuleViewListener extends AbsActionSheetListener {
        void onOK();
    }
}
