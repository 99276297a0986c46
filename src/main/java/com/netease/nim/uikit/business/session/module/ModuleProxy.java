package com.netease.nim.uikit.business.session.module;

import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/** What a chat screen does for its panels: send messages and gifts, start calls, follow the input panel. */
public interface ModuleProxy {
    /** Sends {@code message} (with the recorded file of a voice message); false when it could not be sent now. */
    boolean sendMessage(IMMessage message, File musicFile);

    void sendGiftMessage(String giftId, int num, int coin, String giftName, boolean isBagGift);

    void sendMsgSuccess(boolean isShowToast);

    void updateEnergyQMDBeanCoin(int coin);

    void coinOrBeanTips(int coin, int bean);

    EnergyQMDBean getIMEnergyQMDBean();

    void startAudioVideoCall(AgoraAVChatType type);

    void setAudioPlayMode();

    void onInputPanelExpand();

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();
}
