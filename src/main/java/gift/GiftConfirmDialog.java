/*
 * Builds its whole layout in code inside the constructor, as a vertical LinearLayout. From top to
 * bottom it holds the gift picture, the count-and-cost message, the "don't ask again" box and a
 * row with cancel and send buttons. Send dismisses the dialog and reports the box state to the
 * listener. Cancel reports nothing.
 */
package gift;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qy.vicq.R;

/**
 * Asks before an expensive gift is sent: shows the gift, the count and the total cost. Confirm
 * tells the listener whether "don't ask again" was ticked; cancel sends nothing.
 */
public class GiftConfirmDialog extends Dialog {

    public interface OnConfirmListener {
        void GiftOkClick(boolean dontAskAgain);
    }

    public GiftConfirmDialog(Context context, int cost, String giftPicUrl, int giftCount, OnConfirmListener listener) {
        super(context);
        // Must run before setContentView, which is why setContentView comes last in the
        // constructor. Android rejects window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16dp in pixels: at density 2.0 this is 32px, and the picture below is four times that,
        // 128px square.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        ImageView pic = new ImageView(context);
        root.addView(pic, new LinearLayout.LayoutParams(pad * 4, pad * 4));
        // A null or empty URL leaves the picture blank instead of starting a Glide load.
        if (giftPicUrl != null && !giftPicUrl.isEmpty()) {
            Glide.with(context).load(giftPicUrl).into(pic);
        }
        TextView message = new TextView(context);
        // The count and the total cost fill the format string in that order.
        message.setText(context.getString(R.string.gift_confirm_message, giftCount, cost));
        root.addView(message);
        CheckBox dontAsk = new CheckBox(context);
        dontAsk.setText(R.string.gift_confirm_dont_ask);
        root.addView(dontAsk);
        // No orientation is set, so LinearLayout's default horizontal row puts cancel to the left
        // of send.
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(context);
        ok.setText(R.string.gift_confirm_send);
        ok.setOnClickListener(v -> {
            // The dialog closes before the callback, and a null listener just closes it.
            dismiss();
            if (listener != null) {
                listener.GiftOkClick(dontAsk.isChecked());
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
    }
}
