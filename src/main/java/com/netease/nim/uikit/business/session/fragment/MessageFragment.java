/*
 * Shows a one-to-one conversation in a RecyclerView that is filled by one history query and by two
 * IM observers, each keeping only messages whose session id equals the peer account. Sending takes
 * three steps on the shared RechargeHelper: imCheck asks the server, its listener calls deliver on
 * success, and deliver hands the message to the IM service, sets a new listener and reports the
 * charge with sendMessageKF. Each helper request answers the listener that was current when it was
 * posted, so every step sets its listener right before the request. The fragment is the
 * ModuleProxy of the input panel and the event listener of the adapter, and it keeps the coin
 * balance in energyBean current from check, gift and charge answers.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.bean.GameInfo;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.bean.http.RechargeSuccessResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.msg.activity.AVChatBeautySettingsActivity;
import com.lanlarex.qy.msg.constant.ClubMsgTypeEnum;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.EnergyQMDResponse;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.viewholder.MsgAdapter;
import com.netease.nim.uikit.popuwindow.RecentConstactsItemLongClickPopuWindow;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.qy.vicq.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.route.AppRouter;
import app.util.CommonUtils;

/**
 * The one-to-one chat: the history with the peer ("account" argument), new messages as they arrive, and the input
 * panel. Each message is first checked by the server (price, balance), then sent through the IM service and reported.
 * A "toStartType" argument (1 audio, 2 video) starts that call as soon as the chat's prices are in.
 */
public class MessageFragment extends Fragment implements ModuleProxy, MsgAdapter.EventListener {
    /**
     * Size of the one history page, which is loaded once when the view is created.
     */
    private static final int PAGE = 20;

    public interface OnGameClickListener {
        void onGameClick(GameInfo gameInfo);
    }

    private String account;
    private String nickName;
    private View rootView;
    private RecyclerView listView;
    private final MsgAdapter adapter = new MsgAdapter();
    private InputPanel inputPanel;
    private Container container;
    private final RechargeHelper rechargeHelper = new RechargeHelper();
    /**
     * Prices, sweetness level and coin balance of this chat, taken from chat_room. It stays null
     * until that request succeeds, so getIMEnergyQMDBean may hand out null.
     */
    private EnergyQMDBean energyBean;
    private OnGameClickListener gameClickListener;

    /**
     * The service reports messages from every conversation. Only those of this peer are appended,
     * and a batch without any of them causes no scroll.
     */
    private final Observer<List<IMMessage>> incomingObserver = messages -> {
        List<IMMessage> mine = new ArrayList<>();
        for (IMMessage m : messages) {
            if (account != null && account.equals(m.getSessionId())) {
                mine.add(m);
            }
        }
        if (!mine.isEmpty()) {
            adapter.addMessages(mine, false);
            scrollToBottom();
        }
    };

    /**
     * A status change arrives as the message itself and is passed to addMessages as if it were
     * new. How a message that is already listed is handled is left to MsgAdapter.
     */
    private final Observer<IMMessage> statusObserver = message -> {
        if (account != null && account.equals(message.getSessionId())) {
            adapter.addMessages(Collections.singletonList(message), false);
            scrollToBottom();
        }
    };

    public void setOnGameClickListener(OnGameClickListener listener) {
        this.gameClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_fragment, parent, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments account stays null, so loadHistory and loadPriceInfo return early and
        // sendMessage returns false.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        account = args.getString("account");
        nickName = args.getString("nickName");
        // The input panel and its actions read the activity and the peer account from this
        // container, and they call back into this fragment as the proxy.
        container = new Container(getActivity(), account, SessionTypeEnum.P2P, this);
        listView = view.findViewById(R.id.messageListView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
        adapter.setEventListener(this);
        inputPanel = new InputPanel(container, view, SessionHelper.getCustomization().actions, this);
        View game = view.findViewById(R.id.message_game_entry);
        if (game != null) {
            game.setOnClickListener(this::showGamePicker);
        }
        // The same observer instances are passed with false in onDestroyView to unregister them,
        // which is why they are final fields rather than fresh lambdas.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
        loadHistory();
        // A missing toStartType reads as 0, which starts no call.
        loadPriceInfo(args.getInt("toStartType", 0));
    }

    private void loadHistory() {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // An empty message for the peer is the anchor for a query of up to PAGE older messages.
        // The final true asks for them in ascending order.
        IMMessage anchor = MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0);
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, PAGE, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // The result code is not checked. Any non-null list is added, even an
                        // empty one, and a failed query adds nothing.
                        if (result != null) {
                            adapter.addMessages(result, true);
                            scrollToBottom();
                        }
                    }
                });
    }

    /** The chat's prices; a {@code startType} call starts once they are in, so that its price notice can show. */
    private void loadPriceInfo(int startType) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        Map param = CommonUtils.getBaseParams();
        param.put("tuid", account);
        HttpRestClient.postDefault(ApiUrls.getUrl("/social/im/chat_room"), new RequestParams(param),
                new FlexibleJsonResponseHandler(EnergyQMDResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // A result other than 1 leaves energyBean null but still reaches the call
                        // branch below. A requested call then starts without price tips, because
                        // startAudioVideo passes null prices.
                        if (response.getResult() == 1 && ((EnergyQMDResponse) response).getData() != null) {
                            energyBean = ((EnergyQMDResponse) response).getData();
                            if (inputPanel != null) {
                                inputPanel.updateSweetGifts(energyBean.getSweetLevel());
                            }
                        }
                        // These are the toStartType values: 1 starts an audio call and 2 a video
                        // call. Any other value starts nothing.
                        if (startType == 1) {
                            startAudioVideo(AgoraAVChatType.AUDIO);
                        } else if (startType == 2) {
                            startAudioVideo(AgoraAVChatType.VIDEO);
                        }
                    }
                });
    }

    private void scrollToBottom() {
        // An empty list is skipped, because it would give the invalid position -1.
        if (listView != null && adapter.getItemCount() > 0) {
            listView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void showGamePicker(View anchor) {
        List<GameInfo> games = GameInfo.getGameList();
        // No menu is shown when there are no games or no listener to take the choice.
        if (games == null || games.isEmpty() || gameClickListener == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        // Each item's id is its index, and the click handler uses it to look up the game in the
        // same captured list.
        for (int i = 0; i < games.size(); i++) {
            menu.getMenu().add(Menu.NONE, i, i, games.get(i).name);
        }
        menu.setOnMenuItemClickListener(item -> {
            gameClickListener.onGameClick(games.get(item.getItemId()));
            return true;
        });
        menu.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(account, SessionTypeEnum.P2P);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the chat-on-screen mark that onResume set for this peer, using the NONE account
        // and session type.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        if (inputPanel != null) {
            inputPanel.collapse(true);
        }
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
        super.onDestroyView();
    }

    /** True when the back press closed something of the input panel. */
    public boolean onBackPressed() {
        return inputPanel != null && inputPanel.collapse(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (inputPanel != null) {
            // The panel passes results on to its actions. Each BaseAction claims only the codes it
            // made, whose high bits hold its index + 1.
            inputPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---- ModuleProxy ----

    @Override
    public boolean sendMessage(final IMMessage message, File musicFile) {
        // Returns true once the check has been posted, not once the message is sent. The outcome
        // arrives in the listener set below.
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        // Must be set before imCheck, because post captures the listener that is current at that
        // moment.
        rechargeHelper.setRechargeResultListener(response -> {
            if (response == null) {
                CommonUtils.showToast(R.string.fail_to_net);
            } else if (response.getResult() == 1) {
                ImCheckResponse check = (ImCheckResponse) response;
                // A negative coin value is ignored, so the last known balance stays.
                if (check.getData() != null && energyBean != null && check.getData().get_mycoin() >= 0) {
                    energyBean.setCoin(check.getData().get_mycoin());
                }
                deliver(message);
            } else if (response.getResult() == -5 || response.getResult() == -10008) {
                AppRouter.openPayDialog();
            } else {
                CommonUtils.showToast(response.getMsg());
            }
        });
        // The billing category is derived from the message type inside imCheck. With no dialog,
        // nothing is shown while the request waits.
        rechargeHelper.imCheck(null, account, null, message, null);
        return true;
    }

    private void deliver(final IMMessage message) {
        // The input is cleared only after the server has allowed the send, so a refused message
        // keeps its text for another try.
        inputPanel.clearInputText();
        // The sweetness level goes into the remote extension before sending, so the peer receives
        // it too. Without a level the message is left unchanged.
        MessageContentHelper.addBubble(energyBean, message);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // This replaces the imCheck handler, so the charge report below answers only with
                // a coin update. It has to come before sendMessageKF for that request to capture
                // it.
                rechargeHelper.setRechargeResultListener(response -> {
                    if (response instanceof RechargeSuccessResponse && ((RechargeSuccessResponse) response).getData() != null) {
                        updateEnergyQMDBeanCoin(((RechargeSuccessResponse) response).getData().get_mycoin());
                    }
                });
                // The charge is reported with the message uuid and the same billing category that
                // imCheck used.
                rechargeHelper.sendMessageKF(account, rechargeHelper.getCategory(ClubMsgTypeEnum.getClubMsgTypeEnum(message).getValue()),
                        message.getUuid(), message, null);
            }

            @Override
            public void onFailed(int code) {
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onException(Throwable exception) {
                CommonUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    @Override
    public void sendGiftMessage(String giftId, int num, int coin, String giftName, boolean isBagGift) {
        Map param = CommonUtils.getBaseParams();
        param.put("touid", account);
        param.put("giftId", giftId);
        param.put("giftNum", num + "");
        if (isBagGift) {
            param.put("from", "bag");
        }
        HttpRestClient.postDefault(ApiUrls.getUrl("/social/gift/send"), new RequestParams(param),
                new FlexibleJsonResponseHandler(IMSendGiftNewResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            IMSendGiftNewResponse sent = (IMSendGiftNewResponse) response;
                            if (sent.getData() != null) {
                                if (isBagGift && inputPanel != null) {
                                    // Only backpack gifts change the backpack: the entry id and
                                    // the count left after sending.
                                    inputPanel.updateBackpack(sent.getData().getId(), sent.getData().get_num());
                                }
                                // When the server omits _mycoin it stays at its default of -1, and
                                // updateEnergyQMDBeanCoin ignores negatives, so the balance is
                                // unchanged.
                                updateEnergyQMDBeanCoin(sent.getData().get_mycoin());
                            }
                            // No chat message is built here. Success only shows the sent toast.
                            sendMsgSuccess(true);
                        } else if (response.getResult() == -5) {
                            AppRouter.openPayDialog();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    @Override
    public void sendMsgSuccess(boolean isShowToast) {
        if (isShowToast) {
            CommonUtils.showToast(R.string.nim_msg_sent);
        }
    }

    @Override
    public void updateEnergyQMDBeanCoin(int coin) {
        // A negative value leaves the balance as it is. For example, an absent _mycoin arrives as
        // -1 and changes nothing.
        if (energyBean != null && coin >= 0) {
            energyBean.setCoin(coin);
        }
    }

    @Override
    public void coinOrBeanTips(int coin, int bean) {
        // The bean count is not stored; only the coin balance is kept.
        updateEnergyQMDBeanCoin(coin);
    }

    @Override
    public EnergyQMDBean getIMEnergyQMDBean() {
        return energyBean;
    }

    @Override
    public void startAudioVideoCall(AgoraAVChatType type) {
        startAudioVideo(type);
    }

    /** Video calls go through the preview screen; audio calls are checked by the server and started at once. */
    public void startAudioVideo(final AgoraAVChatType type) {
        if (getActivity() == null || TextUtils.isEmpty(account)) {
            return;
        }
        // Video calls skip the server check here and only hand the video price, or null, to the
        // preview screen.
        if (type == AgoraAVChatType.VIDEO) {
            Intent intent = new Intent(getActivity(), AVChatBeautySettingsActivity.class);
            intent.putExtra("touid", account);
            intent.putExtra("priceTips", energyBean == null ? null : energyBean.getPrice_video());
            startActivity(intent);
            return;
        }
        rechargeHelper.setRechargeResultListener(response -> {
            if (response == null) {
                CommonUtils.showToast(R.string.fail_to_net);
            } else if (response.getResult() == 1 && ((ImCheckResponse) response).getData() != null) {
                AVChatLauncher.launchCall(account, type.getValue(), 1, ((ImCheckResponse) response).getData(), null);
            } else if (response.getResult() == -5 || response.getResult() == -10008) {
                AppRouter.openPayDialog();
            } else {
                CommonUtils.showToast(response.getMsg());
            }
        });
        // When the audio price is known, avChatCheck first shows the price dialog unless the user
        // turned it off. The check then runs only after the user confirms.
        rechargeHelper.avChatCheck(getActivity(), null, account, type, energyBean == null ? null : energyBean.getPrice_audio(), null);
    }

    @Override
    public void setAudioPlayMode() {
        // Writes back the opposite of the stored flag, so each use switches between earpiece and
        // speaker.
        com.netease.nim.uikit.business.preference.UserPreferences.setEarPhoneModeEnable(
                !com.netease.nim.uikit.business.preference.UserPreferences.isEarPhoneModeEnable());
    }

    @Override
    public void onInputPanelExpand() {
        scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        if (inputPanel != null) {
            inputPanel.collapse(false);
        }
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long clicks are off while the panel is recording. With no panel yet they are allowed.
        return inputPanel == null || !inputPanel.isRecording();
    }

    // ---- MsgAdapter.EventListener ----

    @Override
    public void onItemClick(IMMessage message) {
        // Tapping any message closes whatever the input panel has open.
        shouldCollapseInputPanel();
    }

    @Override
    public boolean onViewHolderLongClick(View view, IMMessage message) {
        if (!isLongClickEnabled()) {
            // Returning false here leaves the long click unconsumed while recording.
            return false;
        }
        RecentConstactsItemLongClickPopuWindow popup = new RecentConstactsItemLongClickPopuWindow(view.getContext(),
                RecentConstactsItemLongClickPopuWindow.FROM_MESSAGE_LONG_CLICK, ClubMsgTypeEnum.getClubMsgTypeEnum(message).getValue());
        popup.onPopuItemclickListener = position -> {
            if (position == RecentConstactsItemLongClickPopuWindow.MESSAGE_CORY) {
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The message's getContent() goes to the clipboard as plain text labelled
                    // "message".
                    clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getContent()));
                }
            } else if (position == RecentConstactsItemLongClickPopuWindow.MESSAGE_DELETE) {
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                // The message is removed from the stored history first, then from the list on
                // screen.
                adapter.remove(message);
            } else if (position == RecentConstactsItemLongClickPopuWindow.AUDIO_PLAY_MODE) {
                setAudioPlayMode();
            }
        };
        // The popup is anchored to the bottom of the window that holds the pressed view.
        popup.showAtLocation(view, android.view.Gravity.BOTTOM, 0, 0);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    public void onAVChatItemClick(AgoraAVChatType type) {
        // Chat items for calls start the same call flow as the input panel, including the preview
        // screen for video.
        startAudioVideo(type);
    }
}
