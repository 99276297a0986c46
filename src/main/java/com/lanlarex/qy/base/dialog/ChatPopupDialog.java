/*
 * Builds the whole banner in code in the constructor, refills it for each push in showPush, and
 * arms a delayed close on the box view itself. The same instance can show a later push, which
 * replaces the text and restarts the timer. The shown field links the displayed push to the tap
 * handler, and dismissSafely is the one exit used by both the timer and the tap.
 */
package com.lanlarex.qy.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlarex.qy.bean.IMPushBean;
import com.lanlarex.qy.msg.activity.IMStrangerCardMsgActivity;

import app.util.ImageLoader;

/**
 * A banner at the top of the screen for an in-app push: the sender's avatar, name and text.
 * It closes by itself after 4 seconds or when tapped; a tap on a user's message opens the
 * stranger card.
 */
public class ChatPopupDialog extends Dialog {
    private static final long SHOW_MS = 4000;

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView contentView;
    private final Runnable autoDismiss = this::dismissSafely;
    private final LinearLayout box;
    private IMPushBean.PushBean shown;

    public ChatPopupDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 12 dp in pixels; the padding, the corner radius and the avatar side (four times this, 48
        // dp) all derive from it. At density 2.0 that is 24 px of padding and a 96 px avatar.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xF0333333);
        bg.setCornerRadius(pad);
        box.setBackground(bg);
        avatarView = new ImageView(activity);
        int size = pad * 4;
        box.addView(avatarView, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        nameView = new TextView(activity);
        nameView.setTextColor(Color.WHITE);
        contentView = new TextView(activity);
        contentView.setTextColor(0xFFDDDDDD);
        texts.addView(nameView);
        texts.addView(contentView);
        // A zero width with weight 1 gives the text column all the width left beside the avatar.
        box.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        box.setOnClickListener(v -> {
            // A message from a user opens the stranger card, to answer them from where one is.
            if (shown != null && !TextUtils.isEmpty(shown.getFrom_uid())) {
                activity.startActivity(new Intent(activity, IMStrangerCardMsgActivity.class)
                        .putExtra("receiverId", shown.getFrom_uid()).putExtra("nickname", shown.getNickname()));
            }
            dismissSafely();
        });
        setContentView(box);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded box visible. Top gravity
            // with full width makes a banner, and with dimming cleared the screen behind stays
            // undimmed.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /** Shows the push (sender and text of its data / msg part). */
    public void showPush(IMPushBean bean) {
        // The payload may come under data or under msg; data is used when both are present.
        IMPushBean.PushBean data = bean.getData() != null ? bean.getData() : bean.getMsg();
        shown = data;
        if (data != null) {
            nameView.setText(data.getNickname());
            // pushContent is used only when content is null; an empty content string is still
            // shown as it is.
            contentView.setText(data.getContent() != null ? data.getContent() : data.getPushContent());
            ImageLoader.loadAvatar(avatarView, data.getTappface());
        }
        show();
        // Dropping the pending close first gives a push that arrives while the banner is up its
        // own full 4 seconds, instead of closing on the earlier push's timer.
        box.removeCallbacks(autoDismiss);
        box.postDelayed(autoDismiss, SHOW_MS);
    }

    private void dismissSafely() {
        // Cancelling the timer here means a tap-close leaves no callback that fires later. The
        // isShowing check covers a dialog that is already gone.
        box.removeCallbacks(autoDismiss);
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                // The window went away with its activity.
            }
        }
    }
}
