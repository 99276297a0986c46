/*
 * Draws an audio or video call record in a chat and restarts the call when the record is tapped.
 * bindContentView first runs layoutByDirection, which stores the container and shows the left or
 * right type icon, then refreshContent, which sets the status text. The bubble hooks set the text
 * colour, the padding and the icon picture, and they depend on the container that
 * layoutByDirection stored. A tap maps the attachment type to audio or video, asks for the runtime
 * permissions that call needs, and only hands the tap to the adapter's event listener once they
 * are granted.
 */
package com.lanlarex.qy.msg.session.viewholder;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CommonUtils;

import com.valnezo.store.widget.DTStoreMessageView;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.msg.session.extension.AVChatCustomAttachment;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 音视频通话自定义item
 */
public class MsgViewHolderAVChatCustom extends MsgViewHolderBase {

    /**
     * Assigned in layoutByDirection and read by setBubbleCallback, so that hook needs
     * layoutByDirection to have run first.
     */
    private View parentView;

    private ImageView typeImage;
    private TextView statusLabel;
    private ImageView typeImageRight;

    @Override
    protected void inflateContentView() {
        typeImage = (ImageView) findViewById(R.id.message_item_avchat_type_img);
        statusLabel = (TextView) findViewById(R.id.message_item_avchat_state);
        typeImageRight = (ImageView) findView(R.id.message_item_avchat_type_in_img_right);
    }

    @Override
    protected void bindContentView() {
        // Without an attachment nothing is laid out or filled. refreshContent casts the attachment
        // and would fail on null.
        if (message.getAttachment() == null) {
            return;
        }
        layoutByDirection();
        refreshContent();
    }

    /**
     * 更新聊天显示文本
     */
    private void refreshContent() {
        AVChatCustomAttachment attachment = (AVChatCustomAttachment) message.getAttachment();
        // A null or empty msg shows as an empty label.
        String text = "";
        if (!TextUtils.isEmpty(attachment.getMsg())) {
            text = attachment.getMsg();
        }
        // This one literal is swapped for the cancelled string resource, so it shows in the app's
        // language. Any other text is shown unchanged.
        if (text.equals("已取消")) {
            text = CommonUtils.getString(R.string.cancelled);
        }
        statusLabel.setText(text);
    }

    /**
     * 根据消息方向展示
     */
    private void layoutByDirection() {
        parentView = findView(R.id.message_item_avchat_content);
        // Received records show the left icon and sent records show the right one.
        if (isReceivedMessage()) {
            // 接收消息
            switchLRImage(false);
        } else {
            // 发送消息
            switchLRImage(true);
        }
        getBubbleInfo(parentView, statusLabel);
    }

    /**
     * 替换声音和图像展示
     *
     * @param right 右边框展示
     */
    private void switchLRImage(boolean right) {
        // Exactly one of the two icons is visible after each call, so a recycled view never shows
        // both.
        typeImage.setVisibility(right ? View.GONE : View.VISIBLE);
        typeImageRight.setVisibility(right ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_avchat;
    }

    @Override
    protected void onItemClick() {
        // Type 3 maps to audio. Every other value, including unknown ones, maps to video.
        final AgoraAVChatType type = (((AVChatCustomAttachment) message.getAttachment()).getType() == 3) ? AgoraAVChatType.AUDIO : AgoraAVChatType.VIDEO;
        final AgoraAVChatType avChatType = type;
        // Video needs both camera and microphone and uses request code 100. Audio needs only the
        // microphone and uses request code 200.
        if (type == AgoraAVChatType.VIDEO)
        {
            //呼叫方校验
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    // Runs only after the permissions are granted, passing the call type chosen
                    // above.
                    getAdapter().getEventListener().onAVChatItemClick(avChatType);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    try {
                        // On denial it opens the app's permission settings. If that cannot start,
                        // a toast asks the user to grant the permissions by hand.
                        AndPermission.with(context).runtime().setting().start(requestCode);
                    } catch (Exception e) {
                        CommonUtils.showToast(R.string.permission_open_by_hand);
                    }
                }
            }).checkPermission(context, 100, Manifest.permission.CAMERA
                    , Manifest.permission.RECORD_AUDIO);
        }
        else {
            //呼叫方校验
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    getAdapter().getEventListener().onAVChatItemClick(avChatType);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    try {
                        AndPermission.with(context).runtime().setting().start(requestCode);
                    } catch (Exception e) {
                        CommonUtils.showToast(R.string.permission_open_by_hand);
                    }
                }
            }).checkPermission(context, 200, Manifest.permission.RECORD_AUDIO);
        }

    }

    @Override
    protected int leftBackground() {
        // Zero for both sides means the holder adds no bubble background of its own.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void setBubbleTextColor(View view, boolean isRight) {
        // The isRight flag picks the colour: gray_99 when it is true, msg_right_text_bg otherwise.
        // DTStoreMessageView is checked before TextView, and other view types are left unchanged.
        if (isRight) {
            if (view instanceof DTStoreMessageView)
                ((DTStoreMessageView) view).setTextColor(context.getResources().getColor(R.color.gray_99));
            else if (view instanceof TextView)
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.gray_99));
        } else {
            if (view instanceof DTStoreMessageView)
                ((DTStoreMessageView) view).setTextColor(context.getResources().getColor(R.color.msg_right_text_bg));
            else if (view instanceof TextView)
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.msg_right_text_bg));
        }
    }


    @Override
    protected void setBubbleCallback(boolean isRight) {
        // Fixed padding of 29dp left and right and 26dp top and bottom, converted to pixels.
        parentView.setPadding(ScreenUtil.dip2px(29), ScreenUtil.dip2px(26), ScreenUtil.dip2px(29), ScreenUtil.dip2px(26));

        AVChatCustomAttachment attachment = (AVChatCustomAttachment) message.getAttachment();

        // isRight picks the drawable family (bubble_type when true, left_type or right_type when
        // false). The message direction picks the view: typeImage for received, typeImageRight for
        // sent. For example, a received audio record with isRight false gets
        // avchat_left_type_audio on typeImage.
        if (isRight) {
            if (isReceivedMessage()) {
                if(attachment.getType() == 3)
                {
                    typeImage.setImageResource(R.drawable.avchat_bubble_type_audio);
                }
                else
                {
                    typeImage.setImageResource(R.drawable.avchat_bubble_type_video);
                }
            } else {
                if(attachment.getType() == 3)
                {
                    typeImageRight.setImageResource(R.drawable.avchat_bubble_type_audio);
                }
                else
                {
                    typeImageRight.setImageResource(R.drawable.avchat_bubble_type_video);
                }

            }
        } else {
            if (isReceivedMessage()) {
                if(attachment.getType() == 3)
                {
                    typeImage.setImageResource(R.drawable.avchat_left_type_audio);
                }
                else
                {
                    typeImage.setImageResource(R.drawable.avchat_left_type_video);
                }

            } else {
                if(attachment.getType() == 3)
                {
                    typeImageRight.setImageResource(R.drawable.avchat_right_type_audio);
                }
                else
                {
                    typeImageRight.setImageResource(R.drawable.avchat_right_type_video);
                }

            }
        }
    }
}
