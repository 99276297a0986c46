/*
 * Shows rule text as HTML in a WebView inside an action sheet, with two tabs and an OK button.
 * init shows a default rule from a string resource until setRule supplies a rule, whose playIntr
 * text then replaces it. The tabs switch the page between the rule's playIntr and playPunishment
 * fields and recolor themselves to mark the selected one. The OK button forwards to the listener
 * given through setActionSheetListener.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.TextView;

import com.qy.vicq.R;

import io.agora.vlive.protocol.model.response.PKRuleResponse;
import io.agora.vlive.ui.actionsheets.AbstractActionSheet;

public class LiveRuleDialog extends AbstractActionSheet {
    public interface LiveRuleViewListener extends AbsActionSheetListener{
        void onOK();
    }

    private LiveRuleViewListener mListener;
    private WebView mContentView;
    private TextView mTitleView;
    private TextView mTabNormal;
    private TextView mTabSpecial;
    private PKRuleResponse.PKRule mRule;

    public LiveRuleDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_live_rule, this, true);
        mTitleView = findViewById(R.id.title);
        mContentView = findViewById(R.id.content);
        // This default stays until setRule runs; tab clicks before that only recolor the tabs,
        // because mRule is still null.
        setContent(getContext().getString(R.string.party_rule_content));
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onOK();
            }
        });

        mTabNormal = findViewById(R.id.tv_normal);
        mTabSpecial = findViewById(R.id.tv_special);

        mTabNormal.setClickable(true);
        mTabNormal.setOnClickListener(v -> {

            mTabNormal.setTextColor(getResources().getColor(R.color.colorPrimary));
            mTabSpecial.setTextColor(getResources().getColor(R.color.gray_99));
            // With no rule set, the tab recolors but the page keeps whatever it showed before.
            if(mRule!=null){
                setContent(mRule.playIntr);
            }

        });
        mTabSpecial.setClickable(true);
        mTabSpecial.setOnClickListener(v -> {
            mTabSpecial.setTextColor(getResources().getColor(R.color.colorPrimary));
            mTabNormal.setTextColor(getResources().getColor(R.color.gray_99));
            if(mRule!=null){
                setContent(mRule.playPunishment);
            }
        });
    }

    @Override
    public void setActionSheetListener(AbsActionSheetListener listener) {
        // The cast is unchecked, so the listener must implement LiveRuleViewListener or a
        // ClassCastException is thrown.
        mListener = (LiveRuleViewListener) listener;
    }

    public void setContent(String content) {
        // Null content is ignored and the WebView keeps its previous page; loadData renders the
        // string as UTF-8 HTML.
        if(content!=null){
            mContentView.loadData(content, "text/html; charset=utf-8", "UTF-8");
        }
    }

    public void setRule(PKRuleResponse.PKRule rule){
        mRule = rule;
        // A null rule clears mRule but leaves the current page, and the tabs then stop changing
        // the content.
        if(mRule!=null){
            setContent(mRule.playIntr);
        }
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }
}
