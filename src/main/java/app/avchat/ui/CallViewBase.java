/*
 * Shared base for the call views. The constructor calls the abstract bindViews first, so a
 * subclass must assign every widget field there; otherwise the setVisibility and
 * setOnClickListener calls that follow throw a NullPointerException. updateState switches between
 * the waiting panel and the chatting panel and calls the onConnected hook on connect; the other
 * hooks do nothing by default. onClick handles hangup, shrink to a floating window and gift for
 * both the audio and video ids, so subclasses call super.onClick first.
 */
package app.avchat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AVChatFromType;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatState;
import com.lanlarex.qy.agora.helper.CallEndEvent;
import androidx.appcompat.app.AlertDialog;
import com.yanzhenjie.permission.AndPermission;

import dd.AppContext;

import java.util.List;

import analytics.Analytics;

import session.UserSession;

public abstract class CallViewBase  implements View.OnClickListener {

    protected Context context;

    /**
     * Package-private so that subclasses in this package can assign them from bindViews.
     */
    ViewGroup audioLayout, waitLayout,chattingLayout;

    ImageView  waitAvatar;
    TextView waitNickname, waitTip;

    View smallerButton,sendGiftButton,hangupButton;

    public CallViewBase(View root) {

        // The context is taken before bindViews so that overrides can already use it.
        context = root.getContext();
        bindViews(root);
        audioLayout.setVisibility(View.VISIBLE);

        smallerButton.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);

        hangupButton.setOnClickListener(this);


    }

    /**
     * room_loading serves as both placeholder and error image, and the corners are rounded by 25
     * px.
     */
    public void setUserInfo(String userName,String imgUrl){
        waitNickname.setText(userName);
        Glide.with(AppContext.getContext()).load(imgUrl).apply(new RequestOptions()
                .error(R.drawable.room_loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.room_loading)
                .transform(new RoundedCorners(25))).into(waitAvatar);

    }

    abstract protected void bindViews(View root);


    /**
     * All four calling states hide the chatting panel; a Mission source also hides the waiting
     * panel. Otherwise the tip shows wait_to_receive for outgoing calls and invite_voice for an
     * incoming audio call. The only state left, incoming video, shows invite_video.
     */
    void updateState(AgoraAVChatState newState) {

        if (newState == AgoraAVChatState.OUTGOING_AUDIO_CALLING
                || newState == AgoraAVChatState.OUTGOING_VIDEO_CALLING
                || newState == AgoraAVChatState.INCOMING_AUDIO_CALLING
                || newState == AgoraAVChatState.INCOMING_VIDEO_CALLING) {

            chattingLayout.setVisibility(View.GONE);

            if(AVChatLauncher.parseChatSource(AgoraAVChatManager.getInstance().getChatSource())== AVChatFromType.Mission){
                waitLayout.setVisibility(View.GONE);
            }else {
                waitLayout.setVisibility(View.VISIBLE);


                if (newState == AgoraAVChatState.OUTGOING_AUDIO_CALLING || newState == AgoraAVChatState.OUTGOING_VIDEO_CALLING) {
                    //等待接了
                    waitTip.setText(CommonUtils.getString(R.string.wait_to_receive));

                } else if (newState == AgoraAVChatState.INCOMING_AUDIO_CALLING) {
                    waitTip.setText(CommonUtils.getString(R.string.invite_voice));
                } else {
                    waitTip.setText(CommonUtils.getString(R.string.invite_video));
                }
            }


        } else if (newState == AgoraAVChatState.AUDIO || newState == AgoraAVChatState.VIDEO) {
            waitLayout.setVisibility(View.GONE);
            chattingLayout.setVisibility(View.VISIBLE);
            onConnected();
        } else {
            waitLayout.setVisibility(View.GONE);
            chattingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hooks; subclasses override only the ones they need.
     */
    void onConnected() {
    }

    void onReset() {
    }

    public void onImMessage(IMMessage msg) {
    }

    public void onStatusUpdate(String id, long time, boolean connecting, int event) {
    }

    public void onAccountChanged(String id) {
    }

    public void onLocalMuteChanged(boolean newState) {
    }

    @Override
    public void onClick(View v) {

        // Audio and video ids share cases, so this one handler serves both subclasses.
        switch (v.getId()) {
            case R.id.agora_chat_audio_hangup:
            case R.id.agora_chat_video_hangup:
                Analytics.onEvent("analy_chart_hungup_type", "sex_error");
                String toast = "user_tap_hangup_v1";

                // User type 2 hangs up with code 11; every other type uses 12.
                int type = UserSession.getInstance().getUserType()==2? 11:12;
                AgoraAVChatManager.getInstance().hangUp(true, toast, type, CallEndEvent.LOCAL_USER_HANGUP);
                break;
            case R.id.agora_chat_audio_smaller:
            case R.id.agora_chat_video_smaller:
                // The floating window is created only after overlay permission is granted. On
                // denial, a dialog offers to open settings with request code 100.
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List grantPermissions) {
                        AgoraAVChatManager.getInstance().createFloatWindow();
                    }

                    @Override
                    public void onFailed(int requestCode, List deniedPermissions) {
                        new AlertDialog.Builder(context)
                                .setTitle(CommonUtils.getString(R.string.friendly_reminder))
                                .setMessage(CommonUtils.getString(R.string.float_window_permission))
                                .setPositiveButton(CommonUtils.getString(R.string.go_to_setting), (d, w) -> AndPermission.with(context).runtime().setting().start(100))
                                .show();
                    }
                }).checkSystemAlertWindowPermission(context, 100);

                break;

            case R.id.agora_avchat_audio_send_gift:
            case R.id.agora_avchat_video_send_gift:
                AgoraAVChatManager.getInstance().showGiftDialog();
                break;
        }
    }


}
