/*
 * Audio-call screen built on CallViewBase. The base constructor first calls bindViews, which here
 * finds the audio layout's widgets, including the speaker and mic buttons this class adds. Only
 * after that does this constructor attach click listeners to them. When the base reports the call
 * connected, both icons are refreshed from AgoraAVChatManager. Clicks go first to the base handler
 * (hangup, shrink, gift), and then this class toggles speakerphone or local mute and redraws the
 * matching icon.
 */
package app.avchat.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;

public class AudioCallView extends CallViewBase {

    /**
     * Assigned inside bindViews while the super constructor runs. They have no initializers, so
     * those values survive; adding "= null" here would wipe them before the listeners are
     * attached.
     */
    private ImageView speakerButton, micButton;


    public AudioCallView(View root) {
        super(root);
        speakerButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
    }

    /**
     * The icon follows the manager's current mute flag, not the last tap, so it stays right even
     * if muting changed elsewhere.
     */
    private void refreshMicIcon() {
        if (AgoraAVChatManager.getInstance().isMicMuted()) {
            micButton.setImageResource(R.drawable.chatting_mkf_mute);
        } else {
            micButton.setImageResource(R.drawable.chatting_mkf);
        }
    }

    private void refreshSpeakerIcon() {
        if (AgoraAVChatManager.getInstance().isSpeakerOn()) {
            speakerButton.setImageResource(R.drawable.chatting_ysq);
        } else {
            speakerButton.setImageResource(R.drawable.chatting_ysq_mute);
        }
    }


    /**
     * Called from the CallViewBase constructor before any code of this class runs, so it may rely
     * only on the root passed in.
     */
    @Override
    protected void bindViews(View root) {

         audioLayout =     (ViewGroup) root.findViewById(R.id.agora_avchat_audio_layout);
         waitLayout =    (ViewGroup) root.findViewById(R.id.agora_avchat_audio_wait_layout);
         waitNickname =     (TextView) root.findViewById(R.id.agora_avchat_audio_wait_nickname);
         waitAvatar =  (ImageView) root.findViewById(R.id.agora_avchat_audio_wait_appface);
         waitTip =     (TextView) root.findViewById(R.id.agora_avchat_audio_wait_tip);
         chattingLayout =   (ViewGroup) root.findViewById(R.id.agora_avchat_audio_chatting);
         smallerButton =      root.findViewById(R.id.agora_chat_audio_smaller);
         speakerButton =   (ImageView) root.findViewById(R.id.agora_chat_audio_ysq);
         micButton =       (ImageView) root.findViewById(R.id.agora_chat_audio_mic);
         sendGiftButton =      root.findViewById(R.id.agora_avchat_audio_send_gift);
         hangupButton =      root.findViewById(R.id.agora_chat_audio_hangup);
    }

    @Override
    void onConnected() {
        super.onConnected();
        // Both icons are re-read on every connect, since the manager may hold speaker or mute
        // state left from before this view existed.
        refreshSpeakerIcon();
        refreshMicIcon();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);


        // Each toggle reads the manager's current value, inverts it and redraws. For example,
        // speaker on leads to setSpeakerphone(false), then isSpeakerOn is false, so the muted
        // speaker icon is shown.
        switch (v.getId()) {
            case R.id.agora_chat_audio_ysq:
                //打开或者关闭免提
                AgoraAVChatManager.getInstance().setSpeakerphone(!AgoraAVChatManager.getInstance().isSpeakerOn());
                refreshSpeakerIcon();
                break;
            case R.id.agora_chat_audio_mic:
                //打开或者关闭麦克风
                AgoraAVChatManager.getInstance().setMuteLocalAudio(!AgoraAVChatManager.getInstance().isMicMuted());
                refreshMicIcon();
                break;
        }
    }
}
