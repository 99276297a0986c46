/*
 * A modal tip dialog that shows HTML-formatted guide text and closes only through its button. The
 * given content is rendered with Html.fromHtml. When the content is null or empty, a string
 * resource is rendered in its place.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.CommonUtils;

import com.qy.vicq.R;

public class GuideBoyDialog extends Dialog {
    public GuideBoyDialog(Context context, String content) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_guide_boy);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            View btn = findViewById(R.id.guide_im_boy_dialog_btn);
            TextView tips = findViewById(R.id.guide_im_boy_tips);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // TextUtils.isEmpty is true for both null and a zero-length string, so either case
            // falls back to the default resource text.
            if (!TextUtils.isEmpty(content)) {
                tips.setText(Html.fromHtml(content));
            } else {
                tips.setText(Html.fromHtml(CommonUtils.getString(R.string.boy_im_chat_guide_content)));
            }
            // Back presses and outside touches cannot close the dialog, so the button's dismiss is
            // the only way out.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
