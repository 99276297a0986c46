/*
 * A bottom sheet with two action buttons and a close button. The type passed to the constructor
 * chooses which actions appear: 1 keeps only the unread button, 2 keeps only the list button, and
 * any other value shows both. Callers attach one shared listener to both action buttons through
 * setOnClickListener2 and tell them apart by view id. The close button only dismisses.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.qy.vicq.R;

public class ImClearDialog extends Dialog {
    private Button unreadButton;
    private Button listButton;
    private Button closeButton;
    private Window window;

    /**
     * Same as type 0, which shows both action buttons.
     */
    public ImClearDialog(Context context) {
        super(context, R.style.DialogStyleBottom);
        setup(context,0);
    }


    public ImClearDialog(Context context, int type) {
        super(context, R.style.DialogStyleBottom);
        setup(context, type);
    }

    private void setup(Context context,int type) {
        window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_im_clear_layout);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(layoutParams);
            unreadButton = findViewById(R.id.dialog_clear_unread_btn);
            listButton = findViewById(R.id.dialog_clear_list_btn);
            // Each hidden button's divider line is hidden along with it, so no stray separator is
            // left.
            if (type == 1) {
                //只保留清除未读按钮
                listButton.setVisibility(View.GONE);
                findViewById(R.id.dialog_line2).setVisibility(View.GONE);
            } else if (type == 2) {
                //只保留清空列表按钮
                unreadButton.setVisibility(View.GONE);
                findViewById(R.id.dialog_line1).setVisibility(View.GONE);
            }
            closeButton = findViewById(R.id.dialog_close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Must be called after construction. Neither action button dismisses the dialog by itself, so
     * the supplied listener has to do that if wanted. If the window was null the buttons were
     * never found, and this call throws NullPointerException.
     */
    public void setOnClickListener2(View.OnClickListener onClickListener) {
        unreadButton.setOnClickListener(onClickListener);
        listButton.setOnClickListener(onClickListener);
    }
}
