/*
 * Builds a long-press popup menu from one inflated layout and shows only the rows that fit where
 * it was opened from and, for message long presses, the message type. The constructor wires every
 * row to onClick, then visible() hides or shows rows according to mFrom and mMessageType;
 * setMessageType can re-run that after construction. A tap on any action row reports an action
 * constant to the registered OnPopuItemclickListener and then dismisses the window. Cancel, or a
 * touch released outside the menu container, only dismisses it.
 */
package com.netease.nim.uikit.popuwindow;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.util.CommonUtils;

import com.netease.nim.uikit.business.preference.UserPreferences;
import com.qy.vicq.R;
import com.lanlarex.qy.msg.constant.ClubMsgTypeEnum;

/**
 * 会话列表 长按弹出
 */
public class RecentConstactsItemLongClickPopuWindow extends BasePopupWindow implements View.OnClickListener{

    //会话列表
    public static final int FROM_SESSION_CHAT_LIST = 100;
    //消息列表长按
    public static final int FROM_MESSAGE_LONG_CLICK = 101;
    //拉回列表
    public static final int FROM_PULL_BACK = 102;

    //清除 当前item
    public static final int CLEAR_CURRENT_ITEM=0;
    //复制消息内容
    public static final int MESSAGE_CORY=1;
    //删除当前消息
    public static final int MESSAGE_DELETE=2;
    //更多菜单
    public static final int MESSAGE_MORE=3;
    //扬声器模式
    public static final int AUDIO_PLAY_MODE=4;
    //拉回列表
    public static final int PULL_BACK=5;

    /**
     * Row views are found once in the constructor and kept so visible() can toggle them;
     * messageContainer is hidden as a whole in the session-list and pull-back cases.
     */
    View messageContainer;

    View messageCopy;

    View messageDelete;

    View messageMore;

    View clearItem;

    View pullBackContainer;

    View audioPlayModeContainer;

    /**
     * Label of the audio-play-mode row, rewritten from the ear-phone preference each time
     * visible() runs for an audio message type.
     */
    TextView audioPlayModeText;

    View cancel;

    /**
     * Compared with ClubMsgTypeEnum values only when mFrom is FROM_MESSAGE_LONG_CLICK; the other
     * sources ignore it.
     */
    private int mMessageType;

    /**
     * Optional: when null, row taps still dismiss the window but report nothing. The click
     * argument receives one of the action constants such as MESSAGE_DELETE, not a list position.
     */
    public OnPopuItemclickListener onPopuItemclickListener;

    private int mFrom;

    public interface OnPopuItemclickListener{
        void click(int position);
    }

    /**
     * Fields must be set and views found before visible() runs, because visible() reads mFrom and
     * mMessageType and dereferences every row view.
     */
    public RecentConstactsItemLongClickPopuWindow(Context context, int from,int messageType){
        LayoutInflater inflater = LayoutInflater.from(context);
        final View rootView = inflater.inflate(R.layout.recentconstacts_long_click_popu_layout,null);
        setContentView(rootView);
        setAnimationStyle(0);
        this.mMessageType=messageType;
        mFrom=from;
        clearItem = rootView.findViewById(R.id.popu_long_click_item_clear);
        cancel = rootView.findViewById(R.id.popu_long_click_item_cancel);

        pullBackContainer = rootView.findViewById(R.id.popu_long_click_item_pullback);

        audioPlayModeContainer = rootView.findViewById(R.id.popu_long_click_item_audio_play_mode);
        audioPlayModeText = (TextView) rootView.findViewById(R.id.popu_long_click_item_audio_play_mode_text);

        clearItem.setOnClickListener(this);
        cancel.setOnClickListener(this);
        pullBackContainer.setOnClickListener(this);
        audioPlayModeContainer.setOnClickListener(this);

        messageContainer = rootView.findViewById(R.id.popu_long_click_message_about);
        messageCopy = rootView.findViewById(R.id.popu_long_click_item_copy);
        messageDelete = rootView.findViewById(R.id.popu_long_click_item_delete_message);
        messageMore = rootView.findViewById(R.id.popu_long_click_item_more);

        messageCopy.setOnClickListener(this);
        messageDelete.setOnClickListener(this);
        messageMore.setOnClickListener(this);

        visible();

        // Only ACTION_UP is examined. A release above the top of the menu container, or below the
        // window height, dismisses the popup; with the container top at 600, a release at y 300
        // closes it. Returning true consumes every event on the root view.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = rootView.findViewById(R.id.popu_long_click_container).getTop();
                int y=(int) event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y<height || y>getHeight()){
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Only changes visibility and never restores rows hidden by an earlier call under a different
     * source. Within the message case, every type-dependent row is set explicitly. Any other from
     * value leaves all rows as the layout defines them.
     */
    private void visible() {
        Log.i("lhq","messageType=>>"+mMessageType);
        Log.i("lhq","from=>>"+mFrom);
        if (mFrom==FROM_SESSION_CHAT_LIST){
            messageContainer.setVisibility(View.GONE);
            pullBackContainer.setVisibility(View.GONE);
            audioPlayModeContainer.setVisibility(View.GONE);
        }else if (mFrom == FROM_MESSAGE_LONG_CLICK){
            clearItem.setVisibility(View.GONE);
            // Copy is offered only for text messages.
            if (mMessageType == ClubMsgTypeEnum.text.getValue()){
                messageCopy.setVisibility(View.VISIBLE);
            }else{
                messageCopy.setVisibility(View.GONE);
            }
            pullBackContainer.setVisibility(View.GONE);

            // The audio row is hidden first and re-shown only for the two audio types. A later
            // setMessageType to a non-audio type therefore hides it again.
            audioPlayModeContainer.setVisibility(View.GONE);


            if (mMessageType == ClubMsgTypeEnum.audio.getValue()){
                audioPlayModeContainer.setVisibility(View.VISIBLE);

                // When ear-phone mode is enabled, the label shows the speaker-playback string;
                // otherwise it shows the earpiece-playback string.
                String mode = UserPreferences.isEarPhoneModeEnable() ? CommonUtils.getString(R.string.speaker_playback) : CommonUtils.getString(R.string.earpiece_playback);
                audioPlayModeText.setText(mode);
            }else{
                audioPlayModeContainer.setVisibility(View.GONE);
            }
            // custom_bar_audio gets the same row and label as audio. It is checked separately,
            // after the audio else-branch has already hidden the row, so this must stay after that
            // branch.
            if (mMessageType == ClubMsgTypeEnum.custom_bar_audio.getValue()){
                audioPlayModeContainer.setVisibility(View.VISIBLE);

                String mode = UserPreferences.isEarPhoneModeEnable() ? CommonUtils.getString(R.string.speaker_playback) : CommonUtils.getString(R.string.earpiece_playback);
                audioPlayModeText.setText(mode);
            }
        }else if (mFrom == FROM_PULL_BACK){

            // Pull-back shows only its own row, besides whatever the layout leaves visible, such
            // as cancel.
            messageCopy.setVisibility(View.GONE);
            messageContainer.setVisibility(View.GONE);

            clearItem.setVisibility(View.GONE);
            pullBackContainer.setVisibility(View.VISIBLE);

            audioPlayModeContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Rows are told apart by view id. Every branch except cancel reports first and dismisses
        // after, so the listener runs while the window is still showing.
        if (v.getId() == R.id.popu_long_click_item_cancel){

            dismiss();

        }else if (v.getId() == R.id.popu_long_click_item_clear){

            if (onPopuItemclickListener != null)
            {
                onPopuItemclickListener.click(CLEAR_CURRENT_ITEM);
            }

            dismiss();

        }else if (v.getId() == R.id.popu_long_click_item_copy){

            if (onPopuItemclickListener != null)
            {
                onPopuItemclickListener.click(MESSAGE_CORY);
            }

            dismiss();


        }else if (v.getId() == R.id.popu_long_click_item_delete_message){

            if (onPopuItemclickListener != null)
            {
                onPopuItemclickListener.click(MESSAGE_DELETE);
            }

            dismiss();

        }else if (v.getId() == R.id.popu_long_click_item_more){

            if (onPopuItemclickListener != null)
            {
                onPopuItemclickListener.click(MESSAGE_MORE);
            }

            dismiss();

        }else if(v.getId() == R.id.popu_long_click_item_audio_play_mode){
            if (onPopuItemclickListener !=null){
                onPopuItemclickListener.click(AUDIO_PLAY_MODE);
            }
            dismiss();
        }else if (v.getId() == R.id.popu_long_click_item_pullback){
            if (onPopuItemclickListener != null)
            {
                onPopuItemclickListener.click(PULL_BACK);
            }

            dismiss();
        }
    }


    /**
     * Lets one popup be reused for different messages: the new type applies immediately by
     * re-running visible() with the unchanged source.
     */
    public void setMessageType(int messageType){
        this.mMessageType=messageType;
        visible();
    }

    public void setOnPopuItemclickListener(OnPopuItemclickListener onPopuItemclickListener) {
        this.onPopuItemclickListener = onPopuItemclickListener;
    }

}
