/*
 * Shows a floating incoming-call card over a full-screen game list and drives the caller's answer.
 * show() inflates the card into the given root at the top right, fills in the caller details,
 * starts a ring and arms a ten-second timeout. Accept and reject both go through respond(), which
 * hands the call details to the shared call manager and sets its incoming state, then either hangs
 * up or asks for camera and microphone permission. Once permission is granted, startAVChat() asks
 * the server, through the recharge helper, to receive the call, and it launches the call screen
 * only when the result is 1. dismiss() tears the card down for the buttons, the timeout and
 * outside callers: it stops the timer and ring, detaches the view and fires the remove listener.
 */
package com.lanlarex.qy.game.view;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatState;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.game.activity.FullScreenGameListActivity;
import com.lanlarex.qy.utils.room.constants.SoundPlayer;

import java.util.List;

import session.UserSession;

public class GameIncomingCallView extends FrameLayout {

    /**
     * Call id this card was shown for; matchesRtId() compares against it so the card for a given
     * call can be found.
     */
    private String rtId;

    private final FullScreenGameListActivity activity;
    /**
     * Auto-dismiss timer, set by startTimeout() and cleared to null in dismiss().
     */
    private CountDownTimer timer;
    /**
     * Created on the first accept and reused; its result listener is replaced on every
     * startAVChat() call.
     */
    private RechargeHelper rechargeHelper;
    /**
     * Created on the first recharge prompt and reused; the message and both buttons are set again
     * each time it is shown.
     */
    private ConfirmDialog dialog;
    /**
     * dismiss() reads and clears this before invoking it, so one registration is notified at most
     * once even if dismiss() runs again.
     */
    private RemoveListener removeListener;

    public interface RemoveListener {
        void onRemoved(GameIncomingCallView view);
    }

    public GameIncomingCallView(FullScreenGameListActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void show(FrameLayout root, String callerAccid, String callerAvatar, int callType, int source,
                     ImCheckResponse.ImCheck imCheck, boolean isCaller, String roomName, String rtId) {
        // A null root or imCheck, or a root that already contains a card layout, makes the call a
        // no-op, so a second incoming call cannot stack a second card.
        if (root == null || imCheck == null || root.findViewById(R.id.game_incoming_call_layout) != null) {
            return;
        }
        this.rtId = rtId;
        // An empty rtId leaves imCheck's own id in place; startAVChat() later sends whatever id
        // imCheck holds.
        if (!TextUtils.isEmpty(rtId)) {
            imCheck.setRt_id(rtId);
        }
        // Clears children left from an earlier inflation so the layout is not added twice.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.view_game_incoming_call, this, true);

        fillCallerInfo(callerAccid, callerAvatar, callType, imCheck);
        bindActions(callerAccid, callType, source, imCheck, isCaller, roomName);

        // Fixed 280dp width, height wrapping the content, inset 16dp from the top and 12dp from
        // the right of root.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.dip2px(280), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.topMargin = ScreenUtil.dip2px(16);
        lp.rightMargin = ScreenUtil.dip2px(12);

        root.addView(this, lp);
        // Moves the card to the top of root's drawing order so the game content does not cover it.
        bringToFront();
        // The ring keeps playing until respond() or dismiss() stops it.
        SoundPlayer.getInstance().play(SoundPlayer.RingerTypeEnum.VIDEO_PA_RING);
        startTimeout();
    }

    /**
     * True only while the card is attached to a parent and still holds the inflated layout;
     * dismiss() removes both.
     */
    public boolean isShowing() {
        return getParent() != null && findViewById(R.id.game_incoming_call_layout) != null;
    }

    /**
     * Returns false whenever no rtId was stored, even if the argument is also empty or null.
     */
    public boolean matchesRtId(String rtId) {
        return !TextUtils.isEmpty(this.rtId) && this.rtId.equals(rtId);
    }

    /**
     * Can run more than once: the timer is null-checked, views are removed again, and the parent
     * is detached only if one exists.
     */
    public void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        SoundPlayer.getInstance().stop();
        removeAllViews();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        RemoveListener listener = removeListener;
        removeListener = null;
        if (listener != null) {
            listener.onRemoved(this);
        }
    }

    public void setOnRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    /**
     * Falls back to the raw account id when no display name is known; a callType of 1 shows the
     * audio label and any other value shows the video label.
     */
    private void fillCallerInfo(String callerAccid, String callerAvatar, int callType, ImCheckResponse.ImCheck imCheck) {
        ImageView avatarView = (ImageView) findViewById(R.id.game_incoming_avatar);
        TextView nameView = (TextView) findViewById(R.id.game_incoming_name);
        TextView typeView = (TextView) findViewById(R.id.game_incoming_type);
        TextView priceView = (TextView) findViewById(R.id.game_incoming_price);

        CommonUtils.loadImage(getContext().getApplicationContext(), callerAvatar, R.drawable.default_circle_bg, avatarView);
        String name = UserInfoHelper.getUserDisplayName(callerAccid);
        nameView.setText(!TextUtils.isEmpty(name) ? name : callerAccid);
        typeView.setText(callType == 1 ? R.string.input_panel_audio_call : R.string.input_panel_video_call);

        String priceText = imCheck.getPrice_txt();
        // The price line is hidden when the check response carries no price text.
        if (TextUtils.isEmpty(priceText)) {
            priceView.setVisibility(GONE);
        } else {
            priceView.setVisibility(VISIBLE);
            priceView.setText(priceText);
        }
    }

    private void bindActions(String callerAccid, int callType, int source, ImCheckResponse.ImCheck imCheck,
                             boolean isCaller, String roomName) {
        // Both buttons call respond() first and then dismiss(), so the card disappears while any
        // permission request or server call is still pending.
        TextView rejectButton = (TextView) findViewById(R.id.game_incoming_reject);
        TextView acceptButton = (TextView) findViewById(R.id.game_incoming_accept);
        rejectButton.setOnClickListener(v -> {
            respond(false, callType, callerAccid, imCheck, source, roomName, isCaller);
            dismiss();
        });
        acceptButton.setOnClickListener(v -> {
            respond(true, callType, callerAccid, imCheck, source, roomName, isCaller);
            dismiss();
        });
    }

    /**
     * Cancels any earlier timer so that repeated show() calls leave only one running.
     */
    private void startTimeout() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Runs 10 s with ticks ignored; when it finishes it calls dismiss() without respond(), so
        // a timeout sends no hang-up.
        timer = new CountDownTimer(10 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        timer.start();
    }

    /**
     * The manager is prepared with the caller details before its state is set. A callType of 2
     * sets the incoming video state, and every other value, including 1, sets the incoming audio
     * state.
     */
    private void respond(boolean accept, int callType, String callerAccid, ImCheckResponse.ImCheck imCheck,
                         int source, String roomName, boolean isCaller) {
        SoundPlayer.getInstance().stop();
        AgoraAVChatManager.getInstance().prepareCall(callerAccid, callType, source, imCheck, roomName, isCaller);
        if (callType == 2) {
            AgoraAVChatManager.getInstance().setState(AgoraAVChatState.INCOMING_VIDEO_CALLING);
        } else {
            AgoraAVChatManager.getInstance().setState(AgoraAVChatState.INCOMING_AUDIO_CALLING);
        }

        if (accept) {
            requestPermissionsThenConnect(callType, callerAccid, imCheck, roomName);
        } else {
            // On reject, the hang-up carries a reason text and code chosen by the user's gender:
            // code 22 when the gender is 1 and 21 otherwise.
            AgoraAVChatManager.getInstance().hangUp(true,
                    UserSession.getInstance().getGender() == 1 ? " 男拒绝接听" : "女拒绝接听",
                    UserSession.getInstance().getGender() == 1 ? 22 : 21);
        }
    }

    /**
     * Video (2) needs camera and microphone, audio (1) only the microphone, both under request
     * code 200; any other callType requests nothing and never connects.
     */
    private void requestPermissionsThenConnect(int callType, String callerAccid, ImCheckResponse.ImCheck imCheck, String roomName) {
        if (callType == 2) {
            AndPermissionCheck.AndPermissionCheckListener checkListener = new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onFailed(int requestCode, List deniedPermissions) {
                    // On denial this opens the app's permission settings screen instead of
                    // connecting.
                    com.yanzhenjie.permission.AndPermission.with(activity).runtime().setting().start(0);
                }

                @Override
                public void onSucceed(int requestCode, List grantedPermissions) {
                    startAVChat(AgoraAVChatType.VIDEO, callerAccid, imCheck, roomName);
                }
            };
            new AndPermissionCheck(checkListener).checkPermission(activity, 200, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        } else if (callType == 1) {
            AndPermissionCheck.AndPermissionCheckListener checkListener = new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onFailed(int requestCode, List deniedPermissions) {
                    com.yanzhenjie.permission.AndPermission.with(activity).runtime().setting().start(0);
                }

                @Override
                public void onSucceed(int requestCode, List grantedPermissions) {
                    startAVChat(AgoraAVChatType.AUDIO, callerAccid, imCheck, roomName);
                }
            };
            new AndPermissionCheck(checkListener).checkPermission(activity, 200, android.Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * The pay button closes the dialog and opens the pay dialog; cancel or a touch outside only
     * closes it.
     */
    private void showRechargeDialog(String message) {
        if (dialog == null) {
            dialog = new ConfirmDialog(activity);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setMessage(message);
        dialog.setPositiveButton(CommonUtils.getString(R.string.pay), v -> {
            dialog.dismiss();
            AppRouter.openPayDialog();
        });
        dialog.setNegativeButton(CommonUtils.getString(R.string.cancel), v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Stops with a network toast when offline. Otherwise it sends the receive request with
     * imCheck's call id. Result 1 closes any visible game and launches the call screen, and -5
     * opens the pay dialog directly. -10008 shows the recharge confirm dialog with the server
     * message, and any other result toasts that message. A null response is treated as a network
     * failure.
     */
    private void startAVChat(AgoraAVChatType avChatType, String callerAccid, ImCheckResponse.ImCheck imCheck, String roomName) {
        if (!NetworkUtil.isNetAvailable(activity)) {
            CommonUtils.showToast(R.string.fail_to_net);
            return;
        }
        if (rechargeHelper == null) {
            rechargeHelper = new RechargeHelper();
        }
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                if (response == null) {
                    CommonUtils.showToast(R.string.fail_to_net);
                } else if (response.getResult() == 1) {
                    activity.closeGameIfVisible();
                    AVChatLauncher.launchCall(callerAccid, avChatType.getValue(), 1, imCheck, roomName);
                } else if (response.getResult() == -5) {
                    AppRouter.openPayDialog();
                } else if (response.getResult() == -10008) {
                    showRechargeDialog(response.getMsg());
                } else {
                    CommonUtils.showToastText(response.getMsg());
                }
            }
        });
        rechargeHelper.receiveAVChat(callerAccid, avChatType, roomName, imCheck.getRt_id());
    }
}
