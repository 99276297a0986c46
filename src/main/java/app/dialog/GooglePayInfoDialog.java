/*
 * Shows a wrap-content popup whose title and button text come from a JSON tip stored under the
 * "googlepay_tip" preference. Its confirm button opens an in-app web view on a payment page. The
 * close button only dismisses, while the confirm button opens the page and then dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.http.pay.PayMsg;

import app.route.AppRouter;
import session.UserSession;

public class GooglePayInfoDialog extends Dialog {
    private TextView title;
    private Button okButton;
    /**
     * Target page for the confirm button. It stays null when no tip is stored, and the click
     * handler covers that case with the same fallback address.
     */
    private String link;
    private PayMsg payMsg;

    public GooglePayInfoDialog(@NonNull Context context) {
        super(context, R.style.msDialogTheme);

        Window window = getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_googlepay_info);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        title = findViewById(R.id.dialog_perfect_user_info_tv_title);
        okButton = findViewById(R.id.dialog_perfect_user_info_btn_ok);
        String tip = (String) UserSession.getInstance().getPreferences().get("googlepay_tip", "");
        // With no stored tip, the title and button keep the texts from the layout.
        if (!TextUtils.isEmpty(tip)){
            payMsg = JSON.parseObject(tip, PayMsg.class);
            // A tip without a link still gets the fallback page, so a stored tip never leaves link
            // empty.
            this.link = TextUtils.isEmpty(payMsg.getLink()) ? "https://pay.example/en/topup" : payMsg.getLink();
            this.title.setText(payMsg.getMsg());
            this.okButton.setText(payMsg.getBtnText());
        }

        findViewById(R.id.dialog_perfect_user_info_btn_close).setOnClickListener(view -> {
            dismiss();
        });

        okButton.setOnClickListener(view -> {
            AppRouter.openWebView(context, context.getString(R.string.pay),
                    TextUtils.isEmpty(link) ? "https://pay.example/en/topup" : link);
            dismiss();
        });

    }

}
