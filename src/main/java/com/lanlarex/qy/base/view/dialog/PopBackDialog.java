/*
 * A dialog with three buttons, and every one of them closes it. One only closes. One runs a
 * CallHelper on the activity that ActivityTracker reports as current. One opens a web page whose
 * address comes from the session settings. The constructor builds the view and wires the listeners
 * straight away, so the dialog is ready before it is shown.
 */
package com.lanlarex.qy.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.CallHelper;
import app.util.UnsetFloats;
import app.route.AppRouter;
import session.UserSession;

import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;

public class PopBackDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so the guide-page button can open the web view from the context given at construction.
     */
    private Context context;
    private Window window;
    private TextView btnOn, btnCancel, btnH5;

    public PopBackDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initView();
    }


    private void initView() {
        window = getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_popback);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width comes from a float constant cast to int, while the height wraps the
            // content.
            lp.width = (int) UnsetFloats.unsetValue4;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // The dialog cannot be cancelled, so the back key does not close it; only the three
            // buttons dismiss it.
            setCancelable(false);
        }
        btnOn = findViewById(R.id.dialog_sysn_btn_on);
        btnCancel = findViewById(R.id.dialog_sysn_btn_cancel);
        btnH5 = findViewById(R.id.dialog_sysn_btn_h5);
        btnH5.setOnClickListener(this);
        btnOn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_sysn_btn_cancel:
                dismiss();
                break;
            case R.id.dialog_sysn_btn_on:
                // The CallHelper is bound to the activity ActivityTracker reports as current, not
                // to the dialog's own context.
                new CallHelper(ActivityTracker.getCurrent()).execute(8000000);
                dismiss();
                break;
            case R.id.dialog_sysn_btn_h5:
                // The setting defaults to "", so when no guide URL is configured nothing opens,
                // but the dialog is still dismissed.
                String guideUrl = (String) UserSession.getInstance().getSettings().get("getPhoneGuideUrl", "");
                if (!TextUtils.isEmpty(guideUrl)) {
                    // The title argument is passed as an empty string.
                    AppRouter.openWebView(context, "", guideUrl);
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
