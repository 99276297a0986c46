/*
 * Shows a bottom-anchored sheet with a text input panel for sending a private message to one user,
 * named by the receiverId and nickname intent extras. On create it builds a P2P Container and an
 * InputPanel that calls back into this activity through ModuleProxy, then posts to
 * /social/im/chat_room to fill energyQMDBean. Message, gift and call actions all need
 * energyQMDBean to be loaded first. A message goes straight out through MsgService when the loaded
 * values allow it, otherwise only after a server check by RechargeHelper. A successful send sets
 * RESULT_OK and closes the sheet.
 */
package com.lanlarex.qy.msg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import app.util.CommonUtils;
import app.util.TipTexts;
import gift.BigGiftConfirmDialog;
import gift.CacheCleaner;
import com.lanlarex.qy.base.view.dialog.LoadingDialog;
import loading.LoadingDialogs;
import app.route.ActivityAnimator;
import app.route.AppRouter;
import session.UserSession;

import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.EnergyQMDResponse;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.bean.http.RechargeSuccessResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.view.SweetGiftDialog;
import com.lanlarex.qy.msg.constant.ClubMsgTypeEnum;
import com.lanlarex.qy.msg.session.SessionHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 陌生人卡片私信弹窗
 */

public class IMStrangerCardMsgActivity extends BaseActivity implements ModuleProxy {

    /**
     * Target user id from the intent; when the extra is absent it is null, loadSweetGifts returns
     * early and energyQMDBean stays null.
     */
    private String receiverId;
    private String nickname;
    private SessionCustomization sessionCustomization;
    private Container container;
    private InputPanel inputPanel;
    /**
     * Set only by loadSweetGifts, on result 1 with non-null data; while it is null, sendMessage,
     * sendGiftMessage, sendGift and startAudioVideoCall show a tip and stop.
     */
    private EnergyQMDBean energyQMDBean;
    /**
     * Holds one result listener at a time; sendMessage and sendMessageDirect each set it just
     * before the request whose answer it must handle.
     */
    private RechargeHelper rechargeHelper;

    @Override
    protected boolean isPortrait() {
        return false;
    }

    /**
     * Left empty with no super call, so no immersion bar is set up for this sheet.
     */
    @Override
    protected void initImmersionBar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        if (window != null) {
            // Content is set on the window itself, and all setup below runs only when a window
            // exists; without one every field stays null.
            window.setContentView(R.layout.im_stranger_card_msg_layout);
            WindowManager.LayoutParams params = window.getAttributes();
            // Full width, content height and bottom gravity make the activity look like a bottom
            // sheet; a touch outside the window finishes it.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
            setFinishOnTouchOutside(true);

            findViewById(R.id.finish_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            rechargeHelper = new RechargeHelper();
            receiverId = getIntent().getStringExtra("receiverId");
            nickname = getIntent().getStringExtra("nickname");

            sessionCustomization = SessionHelper.getCustomization();
            // The Container binds this activity as ModuleProxy to a P2P session with receiverId,
            // so the InputPanel built from it calls back into the overrides below.
            container = new Container(this, receiverId, SessionTypeEnum.P2P, this);

            View view = findViewById(R.id.im_stranger_card_msg_layout);

            View inputTextLayout = view.findViewById(R.id.editTextMessage);
            // Clears the edit text background and paints the bottom bar white to fit the sheet.
            inputTextLayout.setBackground(null);
            View bottomLayout = view.findViewById(R.id.messageActivityBottomLayout);
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            // getCustomActions reads sessionCustomization, so the assignment above must already
            // have run.
            inputPanel = new InputPanel(container, view, getCustomActions(), this);
            inputPanel.setCustomization(null);

            // Asynchronous: until the answer arrives, energyQMDBean is null and sends, gifts and
            // calls are refused with a tip.
            loadSweetGifts();

            inputPanel.switchToTextLayout(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (inputPanel != null){
            // inputPanel is null when onCreate found no window, hence the check before hiding the
            // keyboard.
            inputPanel.hideInputKeyBord();
        }
        super.onDestroy();
    }

    private void loadSweetGifts() {
        // Skips the request for a missing receiver or for the signed-in user; the uid is joined
        // with an empty string so it compares as text.
        if (TextUtils.isEmpty(receiverId) || receiverId.equals(UserSession.getInstance().getUid() + "")){
            return;
        }
        Map param = CommonUtils.getBaseParams();
        param.put("tuid", receiverId);
        HttpRestClient.postDefault(ApiUrls.getUrl("/social/im/chat_room"), new RequestParams(param), new FlexibleJsonResponseHandler(EnergyQMDResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 1 with data stores the bean and passes its sweet level to the input
                // panel; every other answer leaves energyQMDBean null.
                if (response.getResult() == 1) {
                    EnergyQMDResponse energyQMDResponse = (EnergyQMDResponse) response;
                    if (energyQMDResponse.getData() != null) {
                        energyQMDBean = energyQMDResponse.getData();
                        inputPanel.updateSweetGifts(energyQMDBean.getSweetLevel());
                    }
                }
            }
        });
    }

    /**
     * Returns a new list holding the shared customization's actions, or an empty list when the
     * customization or its actions are null.
     */
    protected List<BaseAction> getCustomActions() {
        List<BaseAction> actions = new ArrayList<>();

        if (sessionCustomization != null && sessionCustomization.actions != null) {
            actions.addAll(sessionCustomization.actions);
        }

        return actions;
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path, including the back press and sendMsgSuccess, comes through here, so
        // the exit transition always follows finishing.
        ActivityAnimator.applyFinishTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the input panel can handle the screens it started.
        this.inputPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false only when energyQMDBean is not loaded; true means the message was sent or
     * handed to the server check, not that delivery succeeded.
     */
    @Override
    public boolean sendMessage(IMMessage message, File musicFile) {
        if (energyQMDBean == null) {
            CommonUtils.showToast(TipTexts.get(4));
            return false;
        }
        // All three conditions are needed to skip the check: for example coin 1200, sweet level 2
        // and privateMsg 1 send at once, while coin 999 or privateMsg 0 goes through imCheck.
        if (energyQMDBean.getCoin() >= 1000 && energyQMDBean.getSweetLevel() >= 1 && energyQMDBean.getPrivateMsg() == 1) {
            disablePushAndRoaming(message);
            sendMessageDirect(message);
        } else {
            LoadingDialog loadingDialog = LoadingDialogs.show(this, "正在发送中", true);
            rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                @Override
                public void result(HttpBaseResponse baseResponse) {
                    // A null response counts as a network failure and also clears the typed text,
                    // so the message is dropped.
                    if (baseResponse == null) {
                        inputPanel.clearInputText();
                        CommonUtils.showToast("您的网络不稳定哟");
                        return;
                    }
                    if (baseResponse.getResult() == 1) {
                        ImCheckResponse response = (ImCheckResponse) baseResponse;
                        // The coin is copied only when the returned value is non-negative; the
                        // message then goes out exactly as on the direct path.
                        if (response.getData() != null && response.getData().get_mycoin() >= 0) {
                            energyQMDBean.setCoin(response.getData().get_mycoin());
                        }
                        disablePushAndRoaming(message);
                        sendMessageDirect(message);
                        return;
                    }
                    // -5 means too few coins: the pay dialog opens. Every other code stops without
                    // sending.
                    if (baseResponse.getResult() == -5) {
                        AppRouter.openPayDialog();
                        return;
                    }
                    // 12 opens a sweet gift dialog for this receiver; sending a gift there only
                    // shows a toast, and the message itself is not sent.
                    if (baseResponse.getResult() == 12) {
                        new SweetGiftDialog(new WeakReference<>(IMStrangerCardMsgActivity.this), receiverId, 2, new SweetGiftDialog.SendGiftListener() {
                            @Override
                            public void onGiftSent() {
                                CommonUtils.showToast("恭喜你成为Ta的密友");
                            }
                        }).show();
                        return;
                    }
                    // 20 asks for identity verification; both buttons close the dialog and the
                    // message is not sent.
                    if (baseResponse.getResult() == 20) {
                        final ConfirmDialog dialog = new ConfirmDialog(IMStrangerCardMsgActivity.this);
                        dialog.setMessage("为保护账户安全，你需完成芝麻认证/实名认证/视频认证中的任意一项后，才可发送消息。");
                        dialog.setPositiveButton("去认证", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    }
                    // -10013 shows the server's own message in a dialog with a single acknowledge
                    // button.
                    if (baseResponse.getResult() == -10013) {
                        final ConfirmDialog dialog = new ConfirmDialog(IMStrangerCardMsgActivity.this);
                        dialog.setMessage(baseResponse.getMsg());
                        dialog.setPositiveButton(CommonUtils.getResString(R.string.iknow), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    }
                    // Any other result code only shows the server message as a toast.
                    CommonUtils.showToast(baseResponse.getMsg());
                }
            });
            // The listener has to be in place before imCheck, since the check reports its answer
            // through it.
            rechargeHelper.imCheck(loadingDialog, receiverId, null, message, null);
        }
        return true;
    }

    /**
     * Replaces the message's whole config so it neither pushes nor roams; both send paths call it
     * before sendMessageDirect.
     */
    public void disablePushAndRoaming(IMMessage message) {
        CustomMessageConfig customMessageConfig = new CustomMessageConfig();
        customMessageConfig.enablePush = false;
        customMessageConfig.enableRoaming = false;
        message.setConfig(customMessageConfig);
    }

    /**
     * Clears the input and attaches bubble data from energyQMDBean before the IM send, which is
     * made as a first send rather than a resend.
     */
    public void sendMessageDirect(IMMessage message) {
        inputPanel.clearInputText();
        MessageContentHelper.addBubble(energyQMDBean, message);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

                // Once the IM send succeeds, the message is reported through sendMessageKF with
                // its type's category and uuid; this listener handles that report's answer.
                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse baseResponse) {
                        if (baseResponse == null) {
                            CommonUtils.showToast(getString(R.string.fail_to_net));
                            return;
                        }
                        if (energyQMDBean == null) {
                            CommonUtils.showToast(TipTexts.get(4));
                            return;
                        }
                        // A non-1 result is toasted only when the response carries data; the coin
                        // update is passed to updateEnergyQMDBeanCoin.
                        RechargeSuccessResponse response = (RechargeSuccessResponse) baseResponse;
                        if (response.getData() != null) {
                            updateEnergyQMDBeanCoin(response.getData().get_mycoin());
                            if (baseResponse.getResult() != 1) {
                                CommonUtils.showToast(baseResponse.getMsg());
                                return;
                            }
                        }
                    }
                });
                rechargeHelper.sendMessageKF(receiverId, rechargeHelper.getCategory(ClubMsgTypeEnum.getClubMsgTypeEnum(message).getValue()), message.getUuid(), message, null);
                // Runs without waiting for the report above, so the sheet closes while the report
                // is still in flight.
                sendMsgSuccess(true);
            }

            @Override
            public void onFailed(int code) {
                // 7101: 已被对方拉黑
                if (code == 7101)
                    CommonUtils.showToast("你已被对方拉黑, 不能聊天");
                else
                    CommonUtils.showToast("您的网络不稳定哟");
            }

            @Override
            public void onException(Throwable exception) {
                CommonUtils.showToast("您的网络不稳定哟");
            }
        });
    }

    /**
     * Empty here, so coin values from send and gift results are not written back into
     * energyQMDBean.
     */
    @Override
    public void updateEnergyQMDBeanCoin(int coin) {

    }

    @Override
    public void sendMsgSuccess(boolean isShowToast) {
        if (isShowToast) {
            CommonUtils.showToast("已发送");
        }
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void coinOrBeanTips(int coin, int bean) {

    }

    @Override
    public boolean isLongClickEnabled() {
        // Long clicks are turned off while the input panel is recording.
        return !inputPanel.isRecording();
    }

    @Override
    public void onInputPanelExpand() {

    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public void sendGiftMessage(String giftId, int num, int coin, String giftName, boolean isBagGift) {
        if (energyQMDBean == null) {
            CommonUtils.showToast(TipTexts.get(4));
            return;
        }
        // The total value num * coin decides whether a confirmation is needed; for example 10
        // gifts at 52 coins are checked as 520.
        final CacheCleaner.BigGifType bigGifType = CacheCleaner.checkBigGift(this, true, num * coin);
        if (bigGifType.isBigGift()) {

            new BigGiftConfirmDialog(this, bigGifType.getType(), giftName, num, new BigGiftConfirmDialog.OnConfirmListener() {
                @Override
                public void GiftOkClick(boolean showload) {
                    // showload true records the confirmation with CacheCleaner; the gift is sent
                    // in both cases.
                    if (showload) {
                        CacheCleaner.setConfirmed(IMStrangerCardMsgActivity.this, true);
                    }
                    sendGift(giftId, num, coin, giftName, isBagGift);
                }
            }).show();

        } else {
            sendGift(giftId, num, coin, giftName, isBagGift);
        }
    }

    /**
     * Posts touid, giftId and giftNum as text, adding from=bag for backpack gifts; the loading
     * dialog is dismissed in both callbacks.
     */
    private void sendGift(String giftId, final int num, final int coin, String giftName, boolean isBagGift) {
        Map param = CommonUtils.getBaseParams();
        param.put("touid", receiverId);
        param.put("giftId", giftId);
        param.put("giftNum", num + "");
        if (isBagGift) {
            param.put("from", "bag");
        }
        final LoadingDialog loadingDialog = LoadingDialogs.show(this, "正在发送中", false);
        HttpRestClient.postWithLoading(loadingDialog, ApiUrls.getUrl("/social/gift/send"), new RequestParams(param), new FlexibleJsonResponseHandler(IMSendGiftNewResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                LoadingDialogs.dismiss(loadingDialog);
                CommonUtils.showToast(IMStrangerCardMsgActivity.this.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                LoadingDialogs.dismiss(loadingDialog);
                if (baseResponse.getResult() == 1) {
                    IMSendGiftNewResponse imSendGiftNewResponse = (IMSendGiftNewResponse) baseResponse;
                    if (energyQMDBean == null) {
                        CommonUtils.showToast(TipTexts.get(4));
                        return;
                    }
                    if (isBagGift) {
                        // For a backpack gift, isim 1 starts a video call and returns, skipping
                        // the backpack update and the success toast; otherwise the panel's
                        // backpack entry gets the returned id and remaining count.
                        if (imSendGiftNewResponse.getData().getIsim() == 1) {
                            startAudioVideoCall(AgoraAVChatType.VIDEO);
                            return;
                        }
                        if (inputPanel != null) {
                            inputPanel.updateBackpack(imSendGiftNewResponse.getData().getId(), imSendGiftNewResponse.getData().get_num());
                        }
                    }
                    updateEnergyQMDBeanCoin(imSendGiftNewResponse.getData().get_mycoin());
                    sendMsgSuccess(true);
                    return;
                }
                // Same -5 handling as in sendMessage.
                if (baseResponse.getResult() == -5) {
                    AppRouter.openPayDialog();
                    return;
                }
                CommonUtils.showToast(baseResponse.getMsg());
            }
        });
    }

    @Override
    public void setAudioPlayMode() {
    }

    @Override
    public void startAudioVideoCall(AgoraAVChatType aVChatType) {
        if (energyQMDBean == null) {
            CommonUtils.showToast(TipTexts.get(4));
            return;
        }
        // Opens the P2P chat screen with the chosen call type, then closes this sheet with
        // RESULT_OK and no toast.
        SessionHelper.startP2PChatWithAVType(IMStrangerCardMsgActivity.this, receiverId, null, nickname, aVChatType);
        sendMsgSuccess(false);
    }

    @Override
    public void onBackPressed() {
        // Goes through finish so the exit transition applies.
        finish();
    }

    @Override
    public EnergyQMDBean getIMEnergyQMDBean() {
        // Null until loadSweetGifts succeeds.
        return energyQMDBean;
    }

}
