/*
 * Provides the frame shared by every chat row: create inflates the common item layout once and
 * nests the subclass's content inside it, then bind redraws the row for each message it is given.
 * bind sets the time visibility, which avatar is shown, the bubble side and its background, and
 * then calls bindContentView, so a subclass can override the styling that bind sets. Clicks and
 * long clicks go through the owning MsgAdapter's EventListener using whatever message was bound
 * last. The bubble helpers read the remote extension to choose between the close-friend look and
 * the plain look.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;

import java.util.Map;

/**
 * One row of the chat: the time, the peer's or the user's avatar, and a bubble whose content a subclass inflates
 * (getContentResId / inflateContentView) and fills (bindContentView).
 */
public abstract class MsgViewHolderBase {
    protected Context context;
    protected View view;
    protected IMMessage message;
    protected FrameLayout bodyParentView;
    protected TextView timeTextView;
    protected ImageView avatarLeft;
    protected ImageView avatarRight;
    private MsgAdapter adapter;

    /**
     * Reads the message field when the click happens, so a recycled row reports the message bound
     * most recently.
     */
    protected final View.OnLongClickListener longClickListener = v -> {
        if (adapter != null && adapter.getEventListener() != null) {
            return adapter.getEventListener().onViewHolderLongClick(v, message);
        }
        return false;
    };

    /** Inflates the row into {@code parent}; called once per holder. */
    public final View create(ViewGroup parent, MsgAdapter adapter) {
        this.adapter = adapter;
        this.context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        timeTextView = view.findViewById(R.id.message_item_time);
        avatarLeft = view.findViewById(R.id.message_item_portrait_left);
        avatarRight = view.findViewById(R.id.message_item_portrait_right);
        bodyParentView = view.findViewById(R.id.message_item_content);
        // The subclass layout is attached inside bodyParentView before inflateContentView runs, so
        // findViewById can already reach its views.
        LayoutInflater.from(context).inflate(getContentResId(), bodyParentView, true);
        bodyParentView.setOnClickListener(v -> onItemClick());
        bodyParentView.setOnLongClickListener(longClickListener);
        inflateContentView();
        return view;
    }

    public final void bind(IMMessage message, boolean showTime) {
        this.message = message;
        timeTextView.setVisibility(showTime ? View.VISIBLE : View.GONE);
        // The text is set even when the time is hidden, so the view is ready if a later bind shows
        // it.
        timeTextView.setText(TimeUtil.getTimeShowString2(message.getTime()));
        boolean received = isReceivedMessage();
        avatarLeft.setVisibility(received ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(received ? View.GONE : View.VISIBLE);
        // Received messages look up the peer by session id; sent ones pass null, which the
        // provider takes as the user.
        String face = adapter == null ? null : adapter.getAvatar(received ? message.getSessionId() : null);
        ImageView avatar = received ? avatarLeft : avatarRight;
        if (face != null) {
            Glide.with(context).load(face).into(avatar);
        }
        ((LinearLayout.LayoutParams) bodyParentView.getLayoutParams()).gravity =
                received ? android.view.Gravity.START : android.view.Gravity.END;
        int bg = received ? leftBackground() : rightBackground();
        bodyParentView.setBackgroundResource(bg);
        // Runs last, so a subclass can replace the side background set just above.
        bindContentView();
    }

    public MsgAdapter getAdapter() {
        return adapter;
    }

    public View getView() {
        return view;
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /** Whether the message was sent in the close-friend bubble (MessageContentHelper.addBubble). */
    protected boolean hasBubble() {
        Map<String, Object> ext = message.getRemoteExtension();
        // A bubble is present only when the key exists with a non-null value; a null extension
        // means no bubble.
        return ext != null && ext.get(MessageContentHelper.KEY_BUBBLE) != null;
    }

    /** Styles a bubble: the close-friend look when the message has one, else the plain look. */
    protected void getBubbleInfo(View parent, View textView) {
        boolean bubble = hasBubble();
        if (bubble) {
            // In the plain case the side background from bind is left in place.
            parent.setBackgroundResource(R.drawable.p2p_avchat_bg);
        }
        setBubbleTextColor(textView, bubble);
        setBubbleCallback(bubble);
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void onItemClick() {
        if (adapter != null && adapter.getEventListener() != null) {
            adapter.getEventListener().onItemClick(message);
        }
    }

    protected int leftBackground() {
        return R.drawable.nim_message_bubble_left;
    }

    protected int rightBackground() {
        return R.drawable.nim_message_bubble_right;
    }

    protected void setBubbleTextColor(View view, boolean bubble) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(context.getResources().getColor(
                    bubble || !isReceivedMessage() ? R.color.msg_right_text_bg : R.color.color_black_333333));
        }
    }

    protected void setBubbleCallback(boolean bubble) {
        // plain bubbles need nothing more
    }
}
