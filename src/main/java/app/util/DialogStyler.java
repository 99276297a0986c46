package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.lanlarex.qy.me.view.MyItemLayout;
import com.lanlarex.qy.utils.DialogStyle;
import com.qy.vicq.R;

/** Window placement of dialogs, and the on/off switch look of setting rows. */
public final class DialogStyler {
    private DialogStyler() {
    }

    /** Places dialog's window: DialogStyle.STYLE_BOTTOM_DIALOG at the bottom, else centered. */
    public static void applyStyle(Dialog dialog, int style) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        int width = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = window.getAttributes();
        if (style == DialogStyle.STYLE_BOTTOM_DIALOG) {
            lp.gravity = Gravity.BOTTOM;
            lp.width = width;
        } else {
            lp.gravity = Gravity.CENTER;
            lp.width = width * 4 / 5;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /** Shows the row's switch as on or off. */
    public static void bindToggle(MyItemLayout item, boolean on, Context context) {
        item.setRightImg(ContextCompat.getDrawable(context, on ? R.drawable.on : R.drawable.off));
    }

    public static void apply(MyItemLayout item, boolean on, Context context) {
        bindToggle(item, on, context);
    }
}
