/*
 * Shows a text message's content in a single TextView inside the common row. The body view is
 * looked up after inflation and again on bind if still missing, aligned to the message's side, and
 * given the shared long-click listener. getBubbleInfo runs last, so the close-friend style takes
 * effect after the base row's side background has been set.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;

/** A text message. */
public class MsgViewHolderText extends MsgViewHolderBase {
    protected TextView bodyTextView;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyTextView = findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    protected void bindContentView() {
        if (bodyTextView == null) {
            bodyTextView = findViewById(R.id.nim_message_item_text_body);
        }
        layoutDirection();
        bodyTextView.setText(getDisplayText(message));
        // The text view also gets the shared listener, because a long press on the text would
        // otherwise not reach the parent's listener.
        bodyTextView.setOnLongClickListener(longClickListener);
        getBubbleInfo(bodyParentView, bodyTextView);
    }

    protected void layoutDirection() {
        int side = isReceivedMessage() ? android.view.Gravity.START : android.view.Gravity.END;
        bodyTextView.setGravity(side | android.view.Gravity.CENTER_VERTICAL);
    }

    /**
     * Subclasses can override this to change the text shown without changing how it is bound.
     */
    protected String getDisplayText(IMMessage message) {
        return message.getContent();
    }
}
