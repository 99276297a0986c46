/*
 * A bottom-styled confirmation dialog that clears one chat session's history. The constructor
 * inflates the layout and routes both buttons to this dialog's onClick. Cancel only dismisses.
 * Clear dismisses, passes the stored session id to SessionHelper.clearHistory, and then shows a
 * success toast.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.UnsetFloats;

import com.qy.vicq.R;
import com.lanlarex.qy.msg.session.SessionHelper;

public class ClearRecordDialog extends Dialog implements View.OnClickListener {
    private Window window;
    private Context context;
    private Button cancelButton;
    private TextView clearButton;
    private String sessionId;

    public ClearRecordDialog(Context context, String sessionId) {
        super(context, R.style.DialogStyleBottom);
        this.context = context;
        this.sessionId = sessionId;
        initViews();
    }

    private void initViews() {
        window = getWindow();
        // Without a window no views are bound, so both buttons stay null and no click is ever
        // handled.
        if (null != window) {
            window.setContentView(R.layout.dialog_chat_clear_record);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            //屏幕适配
            layoutParams.width = (int) UnsetFloats.unsetValue4;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            cancelButton = findViewById(R.id.dialog_chat_clear_record_cancel);
            clearButton = findViewById(R.id.dialog_chat_clear_record);
            cancelButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_chat_clear_record_cancel) {
            dismiss();
        } else if (view.getId() == R.id.dialog_chat_clear_record) {
            // The dialog is dismissed before the history is cleared; the second dismiss inside
            // clearRecord does nothing on a dialog that is already closed.
            dismiss();
            clearRecord();
        }
    }

    /**
     * The toast is shown as soon as clearHistory returns; nothing in this method checks what
     * happened inside it.
     */
    private void clearRecord() {
        SessionHelper.clearHistory(sessionId);
        CommonUtils.showToast(R.string.option_successful);
        dismiss();
    }
}
