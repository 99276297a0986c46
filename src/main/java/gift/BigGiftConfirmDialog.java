/*
 * Dialog asking before a big gift is sent. onCreate fills the text from the count and gift name,
 * with a null name shown as empty. Cancel only dismisses. OK dismisses and then passes the "don't
 * ask again" box state to the listener.
 */
package gift;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qy.vicq.R;

/**
 * Asks before an expensive gift goes out: "send N x gift?" with a "don't ask again" box; confirming calls the listener
 * with the box's state.
 */
public class BigGiftConfirmDialog extends Dialog {
    public interface OnConfirmListener {
        /**
         * showload receives whether the "don't ask again" box was ticked.
         */
        void GiftOkClick(boolean showload);
    }

    /**
     * Above 0 the "don't ask again" box is shown; at 0 or below it is hidden.
     */
    private final int type;
    private final String giftName;
    private final int num;
    private final OnConfirmListener listener;

    public BigGiftConfirmDialog(Activity activity, int type, String giftName, int num, OnConfirmListener listener) {
        super(activity);
        this.type = type;
        this.giftName = giftName;
        this.num = num;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_dialog_big_gift_confirm);
        ((TextView) findViewById(R.id.big_gift_confirm_text)).setText(
                getContext().getString(R.string.big_gift_confirm, num, giftName == null ? "" : giftName));
        CheckBox noAsk = findViewById(R.id.big_gift_confirm_no_ask);
        noAsk.setVisibility(type > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        findViewById(R.id.big_gift_confirm_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.big_gift_confirm_ok).setOnClickListener(v -> {
            // The dialog is closed before the listener runs, and a null listener just closes it.
            dismiss();
            if (listener != null) {
                listener.GiftOkClick(noAsk.isChecked());
            }
        });
    }
}
