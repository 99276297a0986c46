/*
 * Binds each IM message of the video chat list to a row that shows "nickname:" and the content,
 * white for the current user's messages and pink for others. A video_im_update message from
 * someone else shows an animated icon instead of text. While autoTranslate is on, each other text
 * message from someone else is posted to the translation endpoint when it is bound. The returned
 * output goes into the row, if the row still holds that message, and into the message's local
 * extension.
 */
package com.lanlarex.qy.agora.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.http.TranslateResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.msg.constant.ClubMsgSubTypeEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import session.UserSession;

public class AgoraVideoChatAdapter extends BaseQuickAdapter<IMMessage, BaseViewHolder> {
    /**
     * Read at bind time, so a change affects only rows bound afterwards.
     */
    private boolean autoTranslate = true;

    @Override
    protected void convert(BaseViewHolder helper, IMMessage item) {
        // 初始化用户呢称，消息内容，翻译消息控件
        TextView msgNickname = helper.getView(R.id.msg_nickname);
        TextView msgContent = helper.getView(R.id.msg_content);
        TextView msgTranslated = helper.getView(R.id.msg_translated_content);
        ImageView voicePlayer = helper.getView(R.id.voice_player);

        // 判断是否为动画消息
        boolean newAnimation = (item.getSubtype() == ClubMsgSubTypeEnum.video_im_update.getValue() ? true : false);
        // 判断是自己还是对方
        boolean isSelfMsg = isSelfMessage(item);

        // 区分消息发送方
        if(isSelfMsg) {
            // The translated view's colour is not set for the user's own messages, because
            // translation is never shown for them.
            msgNickname.setTextColor(getContext().getResources().getColor(R.color.white));
            msgContent.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            // 其他人
            msgNickname.setTextColor(getContext().getResources().getColor(R.color.color_pink));
            msgContent.setTextColor(getContext().getResources().getColor(R.color.color_pink));
            msgTranslated.setTextColor(getContext().getResources().getColor(R.color.color_pink));
        }

        msgNickname.setText(item.getFromNick() + ":");
        msgContent.setText(item.getContent());

        // 对方发来的动画消息，展示动画图标，不显示文字
        if(newAnimation && !isSelfMsg) {
            msgContent.setVisibility(View.GONE);
            voicePlayer.setVisibility(View.VISIBLE);

            // 获取 AnimationDrawable 对象
            AnimationDrawable anim = (AnimationDrawable) voicePlayer.getDrawable();
            // 启动动画
            if(anim != null) anim.start();
        } else {
            msgContent.setVisibility(View.VISIBLE);
            voicePlayer.setVisibility(View.GONE);
        }
        if((autoTranslate == true) && !isSelfMsg && !newAnimation) {
            // The placeholder shows until the answer comes, and it stays if the request fails.
            msgTranslated.setText("...");
            msgTranslated.setVisibility(View.VISIBLE);
            // The tag records which message the recycled view holds, so a late answer for an older
            // message does not overwrite a newer row.
            msgTranslated.setTag(item);

            Map param = CommonUtils.createParamMap();
            param.put("input", item.getContent());
            // target_uid is the current user's id, sent as a decimal string.
            param.put("target_uid", "" + UserSession.getInstance().getUserId());
            // A request is sent each time the row is bound; the saved "output" extension is not
            // read here.
            HttpRestClient.postDefault(ApiUrls.buildUrl("/v1-1/im/msg_trans"), new RequestParams(param), new FlexibleJsonResponseHandler(TranslateResponse.class) {
                @Override
                public void onSuccess(HttpBaseResponse response) {
                    TranslateResponse translateResponse = (TranslateResponse) response;
                    if(translateResponse.getResult() == 1) {
                        if(translateResponse.getData() != null) {
                            // 翻译成功
                            if(translateResponse.getData().getOutput() != null) {
                                // Reuses the message's local extension map, or makes a new one,
                                // then adds output and transType and sets the map back on the
                                // message.
                                Map tmpExtension = null;
                                if(item.getLocalExtension() == null) tmpExtension = new HashMap<>();
                                else tmpExtension = item.getLocalExtension();

                                String tmpTranslatedContent = translateResponse.getData().getOutput();
                                if(msgTranslated.getTag() == item) msgTranslated.setText(tmpTranslatedContent);
                                tmpExtension.put("output", tmpTranslatedContent);

                                // 标记是否由客户端翻译
                                tmpExtension.put("transType", "transType");
                                item.setLocalExtension(tmpExtension);
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Throwable e) {

                }
            });
        } else msgTranslated.setVisibility(View.GONE);
    }
    // 构造方法
    public AgoraVideoChatAdapter(int layoutResId, List<IMMessage> data) {
        // The row layout is always item_agora_video_chat_layout, whatever layoutResId is passed.
        super(R.layout.item_agora_video_chat_layout, data);
    }

    /**
     * Compares the sender account with the user id as a string, so id 42 matches only the account
     * "42".
     */
    private boolean isSelfMessage(IMMessage message) {
        String sender = message.getFromAccount();
        return ("" + UserSession.getInstance().getUserId()).equals(sender);
    }

    public boolean getAutoTranslate() {
        return autoTranslate;
    }
    public void setAutoTranslate(boolean autoTranslate) {
        this.autoTranslate = autoTranslate;
    }

}
