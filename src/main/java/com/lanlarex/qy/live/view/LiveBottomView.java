package com.lanlarex.qy.live.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qy.vicq.R;

/**
 * Bottom bar of a live room. Every child view is looked up in initViews, so that must run before
 * any setter here; setters that touch a view directly would throw before it.
 */
public class LiveBottomView extends RelativeLayout {
    protected View btnClose;
    protected View btnMore;
    protected View btnGift;
    protected View videoIcon;
    protected View btnGame;
    protected View messageInputHint;
    protected View gameTips;

    private TextView unreadView;
    /**
     * -1 means no count has been received yet, so the first setUnreadMessageCount never bounces
     * the badge.
     */
    private int unreadCount = -1;
    private ObjectAnimator pulseAnimator;
    private ObjectAnimator badgeAnimator;
    private LiveBottomViewListener listener;

    private int role = 0;
    private boolean canPlayGames = false;
    private AppCompatImageView messageButton;
    private AppCompatImageView passwordButton;
    private AppCompatImageView pkButton;
    private AppCompatTextView joinButton;
    private LinearLayout videoContainer;
    private AppCompatImageView callPhoneIcon;
    private AppCompatImageView callCoinIcon;
    private AppCompatTextView callPriceText;

    private boolean isCompactMode = false;
    private boolean showJoinButton = false;
    private boolean showCallButton = true;
    private boolean showPkButton = true;
    private boolean showMsgButton = false;
    private boolean isParty = false;
    private boolean callButtonPriceStyle = false;
    private boolean isManager = false;


    public LiveBottomView(Context context) {
        super(context);
    }

    public LiveBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRole(int role) {
        Log.d("xdf", "xdf role = " + role);
        this.role = role;

        // Hosts (1) and speakers (2) never get the call icon; of the two, only the speaker keeps
        // the gift button.
        if (role == 1 || role == 2) {
            this.btnGift.setVisibility(role == 2 ? View.VISIBLE : View.GONE);
            this.videoIcon.setVisibility(View.GONE);
            stopVideoPulse();
            this.passwordButton.setVisibility(View.VISIBLE);
        } else {
            this.btnGift.setVisibility(View.VISIBLE);
            updateVideoIcon();
        }

        // This block decides the password button's final state, so only the host keeps it, even
        // though the block above shows it for role 2 too.
        if (this.role == 1) {
            this.passwordButton.setVisibility(View.VISIBLE);
            // Same rule as setShowPkButton: PK needs the host role, the PK flag, and a room that
            // is not a party.
            this.pkButton.setVisibility((this.showPkButton && !isParty) ? View.VISIBLE : View.GONE);
        } else {
            this.passwordButton.setVisibility(View.GONE);
            this.pkButton.setVisibility(View.GONE);
        }

        this.btnGame.setVisibility(canPlayGames ? View.VISIBLE : View.GONE);

        // Runs last so compact mode overrides whatever the role branches showed.
        if (isCompactMode) {
            this.btnClose.setVisibility(View.GONE);
            this.videoIcon.setVisibility(View.GONE);
            stopVideoPulse();
            this.joinButton.setVisibility(View.GONE);
            this.passwordButton.setVisibility(View.GONE);
        }
        refreshMoreButton();
    }

    // role 1: host, role 2: speaker, role 3: everyone else
    public void setRole(boolean isHost, boolean isSpeaker) {
        // When both flags are true the host role wins.
        setRole(isHost ? 1 : isSpeaker ? 2 : 3);
    }

    /**
     * Rounds to whole pixels, e.g. density 2.75 turns dp(32) into 88 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The more button never shows in compact mode; otherwise only the host, a speaker or a manager
     * sees it.
     */
    private boolean canShowMore() {
        return !isCompactMode
                && (this.role == 1
                || this.role == 2
                || this.isManager);
    }

    private void updateUnreadBadge(boolean animate) {
        if (unreadView != null) {
            Log.d("LiveBottomView", "xdf unread badge " + unreadCount + ", " + messageButton);
            // Zero or negative hides the badge and stops any bounce.
            if (unreadCount <= 0) {
                unreadView.setVisibility(View.GONE);
                resetBadge();
            } else {
                Log.d("LiveBottomView", "xd unread set ui " + unreadCount);
                // 显示实际数值
                unreadView.setText(String.valueOf(unreadCount));
                unreadView.setVisibility(View.VISIBLE);
                if (animate) {
                    startBadgeBounce();
                }
            }
        }
    }

    private void refreshMoreButton() {
        btnMore.setVisibility(canShowMore() ? VISIBLE : GONE);
    }

    private void startVideoPulse() {
        if (videoIcon != null) {
            // Built once and reused; the isStarted check keeps repeated calls from restarting the
            // cycle.
            if (pulseAnimator == null) {
                // Over 2000 ms the icon shrinks to 0.8 at 360 ms, rises to 0.9 at 660 ms, drops to
                // 0.8 at 960 ms, is back at 1 by 1440 ms and rests there until the cycle restarts.
                Keyframe k1x = Keyframe.ofFloat(0f, 1f);
                Keyframe k1y = Keyframe.ofFloat(0f, 1f);

                Keyframe k2x = Keyframe.ofFloat(0.18f, 0.8f);
                Keyframe k2y = Keyframe.ofFloat(0.18f, 0.8f);

                Keyframe k3x = Keyframe.ofFloat(0.33f, 0.9f);
                Keyframe k3y = Keyframe.ofFloat(0.33f, 0.9f);

                Keyframe k4x = Keyframe.ofFloat(0.48f, 0.8f);
                Keyframe k4y = Keyframe.ofFloat(0.48f, 0.8f);

                Keyframe k5x = Keyframe.ofFloat(0.72f, 1f);
                Keyframe k5y = Keyframe.ofFloat(0.72f, 1f);

                // 结束仍为 1
                Keyframe k6x = Keyframe.ofFloat(1f, 1f);
                Keyframe k6y = Keyframe.ofFloat(1f, 1f);

                PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", k1x, k2x, k3x, k4x, k5x, k6x);
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", k1y, k2y, k3y, k4y, k5y, k6y);
                pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(videoIcon, scaleX, scaleY);
                pulseAnimator.setDuration(2000);
                pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
                pulseAnimator.setInterpolator(new LinearInterpolator());
            }
            if (!pulseAnimator.isStarted()) {
                pulseAnimator.start();
            }
        }
    }

    private void startBadgeBounce() {
        if (unreadView == null) return;
        // A bounce already running is left alone, so repeated count changes do not stack
        // animators.
        if (badgeAnimator != null && badgeAnimator.isStarted()) return;
        // Negative moves the badge up. At density 3 it peaks at -24 px at 300 ms, holds near -22.8
        // px until 525 ms, lands at 825 ms, hops to -7.2 px at 975 ms, then rests from 1125 ms to
        // 1500 ms.
        float dp8 = -8f * getResources().getDisplayMetrics().density;
        Keyframe k1 = Keyframe.ofFloat(0.0f, 0f);
        Keyframe k2 = Keyframe.ofFloat(0.20f, dp8);
        Keyframe k3 = Keyframe.ofFloat(0.35f, dp8 * 0.95f);
        Keyframe k4 = Keyframe.ofFloat(0.55f, 0f);
        Keyframe k5 = Keyframe.ofFloat(0.65f, dp8 * 0.30f);
        Keyframe k6 = Keyframe.ofFloat(0.75f, 0f);
        Keyframe k7 = Keyframe.ofFloat(1f, 0f);
        PropertyValuesHolder h = PropertyValuesHolder.ofKeyframe("translationY", k1, k2, k3, k4, k5, k6, k7);
        badgeAnimator = ObjectAnimator.ofPropertyValuesHolder(unreadView, h);
        badgeAnimator.setDuration(1500);
        badgeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        badgeAnimator.setRepeatMode(ValueAnimator.RESTART);
        badgeAnimator.setInterpolator(new LinearInterpolator());
        badgeAnimator.start();
    }

    private void stopVideoPulse() {
        if (pulseAnimator != null) {
            // Cancel leaves the icon at whatever scale it had reached, so the scale is reset to 1
            // below.
            pulseAnimator.cancel();
        }
        if (videoIcon != null) {
            videoIcon.setScaleX(1f);
            videoIcon.setScaleY(1f);
        }
    }

    private void updateCallCapsule() {
        // Does nothing until initViews has found all four views.
        if (videoContainer == null || callPhoneIcon == null
                || callCoinIcon == null || callPriceText == null) {
            return;
        }
        ViewGroup.LayoutParams rawParams = videoContainer.getLayoutParams();
        // The sizing below only applies when the container sits in a ConstraintLayout.
        if (!(rawParams instanceof ConstraintLayout.LayoutParams)) {
            return;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rawParams;
        if (callButtonPriceStyle) {
            // Price style is a capsule 32dp tall and at least 96dp wide that grows with the price
            // text; the plain style is a square sized by live_bottom_layout_height.
            params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            params.height = dp(32);
            videoContainer.setMinimumWidth(dp(96));
            videoContainer.setGravity(Gravity.CENTER_VERTICAL);
            videoContainer.setPadding(dp(11), dp(4), dp(13), dp(4));
            videoContainer.setBackgroundResource(R.drawable.bg_live_bottom_call_capsule);
            callPhoneIcon.setVisibility(VISIBLE);
            callCoinIcon.setVisibility(VISIBLE);
            callPriceText.setVisibility(VISIBLE);
        } else {
            params.width = getResources().getDimensionPixelSize(R.dimen.live_bottom_layout_height);
            params.height = params.width;
            videoContainer.setMinimumWidth(0);
            videoContainer.setGravity(Gravity.CENTER);
            int padding = dp(6);
            videoContainer.setPadding(padding, padding, padding, padding);
            videoContainer.setBackgroundResource(R.drawable.round_dark_gray_bg);
            callPhoneIcon.setVisibility(VISIBLE);
            callCoinIcon.setVisibility(GONE);
            callPriceText.setVisibility(GONE);
        }
        // Reassigning the params is what makes the new width and height take effect.
        videoContainer.setLayoutParams(params);
    }

    private void updateVideoIcon() {
        if (videoIcon == null) return;
        // The call button shows only for role 3, outside compact mode, and while showCallButton is
        // on.
        boolean show = !isCompactMode && showCallButton && role == 3;
        updateCallCapsule();
        videoIcon.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            startVideoPulse();
        } else {
            stopVideoPulse();
        }
    }

    public void initView() {
        initViews(false);
    }

    public void initViews(boolean isSimple) {
        this.isCompactMode = isSimple;
        // Attaches the layout directly to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_live_bottom, this, true);

        messageInputHint = findViewById(R.id.live_bottom_message_input_hint);
        // Every click handler reads the listener when clicked, so the listener may be set before
        // or after this call.
        messageInputHint.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMessageInputClicked();
            }
        });

        btnGift = findViewById(R.id.live_bottom_btn_gift);
        btnGift.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGiftClicked();
            }
        });

        btnClose = findViewById(R.id.live_bottom_btn_close);
        btnClose.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCloseClicked();
            }
        });
        btnMore = findViewById(R.id.live_bottom_btn_more);
        btnMore.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMoreClicked();
            }
        });

        videoIcon = findViewById(R.id.video_icon);
        // Same id as videoIcon: this is the same view, typed as a LinearLayout so the capsule
        // styling can use it.
        videoContainer = findViewById(R.id.video_icon);
        callPhoneIcon = findViewById(R.id.live_bottom_call_phone_icon);
        callCoinIcon = findViewById(R.id.live_bottom_call_coin_icon);
        callPriceText = findViewById(R.id.live_bottom_call_price);
        videoIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onVideoClicked();
            }
        });
        updateCallCapsule();

        btnGame = findViewById(R.id.live_bottom_btn_game);
        btnGame.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGameClicked();
            }
        });
        gameTips = findViewById(R.id.im_bottom_game_tips);

        this.joinButton = findViewById(R.id.join_btn);
        this.joinButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onJoinClicked();
            }
        });
        this.joinButton.setVisibility(this.showJoinButton ? VISIBLE : GONE);

        this.messageButton = findViewById(R.id.live_bottom_message_dialog);
        this.messageButton.setOnClickListener(v -> {
            // Opening messages stops the bounce but keeps the count shown.
            resetBadge();
            if (listener != null) {
                listener.onMessageClicked();
            }
        });

        // 未读消息徽标
        unreadView = findViewById(R.id.live_bottom_message_unread_view);
        // The count is still -1 here, so the badge starts hidden.
        updateUnreadBadge(false);

        this.passwordButton = findViewById(R.id.live_bottom_password_dialog);
        this.passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPasswordClicked();
                }
            }
        });

        this.pkButton = findViewById(R.id.pk_btn);
        this.pkButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPkClicked();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both animators repeat forever, so they are stopped when the view leaves the window.
        stopVideoPulse();
        resetBadge();
        super.onDetachedFromWindow();
    }

    public void setCallButtonPriceStyle(boolean showPrice) {
        callButtonPriceStyle = showPrice;
        updateCallCapsule();
    }

    public void setCallButtonPriceText(String priceText) {
        if (callPriceText == null) return;
        // Null or empty shows empty text. Nothing happens before initViews.
        callPriceText.setText(TextUtils.isEmpty(priceText) ? "" : priceText);
    }

    public void setCanPlayGames(boolean enabled) {
        canPlayGames = enabled;
        // Reapplies the whole role layout so the game button and the rest stay consistent.
        if (role >= 0) {
            setRole(role);
        }
    }

    public void setIsHost(boolean isHost) {
        // Only changes the join button's text; the role is unaffected.
        this.joinButton.setText(isHost ? R.string.party_unjoin : R.string.party_join);
    }

    public void setIsManager(boolean isManager) {
        this.isManager = isManager;
        refreshMoreButton();
    }

    public void setIsParty(boolean isParty) {
        // Only stored; it takes effect on the next setRole or setShowPkButton.
        this.isParty = isParty;
    }

    public void setLiveBottomViewListener(LiveBottomViewListener listener) {
        this.listener = listener;
    }

    public void setShowCallButton(boolean show) {
        Log.d("LiveBottomView", "show call button: " + show);
        showCallButton = show;
        updateVideoIcon();
    }

    public void setShowGameTip(boolean show) {
        this.gameTips.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowJoinButton(boolean show) {
        this.showJoinButton = show;
        this.joinButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowMsgButton(boolean show) {
        this.showMsgButton = show;
        this.messageButton.setVisibility(show ? View.VISIBLE : View.GONE);
        updateUnreadBadge(false);
    }

    public void setShowPkButton(boolean show) {
        this.showPkButton = show;
        if (show && this.role == 1 && !isParty) {
            this.pkButton.setVisibility(VISIBLE);
        } else {
            this.pkButton.setVisibility(GONE);
        }
    }

    public void setUnreadMessageCount(int count) {
        Log.d("LiveBottomView", "xdf unread set " + count);
        // Bounces on any change after the first count, decreases included: -1→3 stays still, 3→4
        // or 5→2 bounces, 4→4 does nothing, 4→0 hides the badge.
        boolean animate = (unreadCount >= 0 && count != unreadCount);
        unreadCount = count;
        updateUnreadBadge(animate);
    }

    public void resetBadge() {
        if (badgeAnimator != null) {
            badgeAnimator.cancel();
            // Cleared so the next bounce builds a fresh animator.
            badgeAnimator = null;
        }
        if (unreadView != null) {
            unreadView.setTranslationY(0f);
        }
    }

    public interface LiveBottomViewListener {
        void onMessageInputClicked();

        void onCloseClicked();

        void onGameClicked();

        void onJoinClicked();

        void onPasswordClicked();

        void onPkClicked();

        void onVideoClicked();

        void onMessageClicked();

        void onGiftClicked();

        void onMoreClicked();
    }
}
