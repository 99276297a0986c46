package com.netease.nim.uikit.business.session.helper;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.bean.http.RechargeSuccessResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.msg.constant.ClubMsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import session.UserSession;

import app.ui.dialog.PriceTipsDialog;
import app.util.CommonUtils;

/**
 * The balance checks the server makes before a message, a call or an answer, and the charge reports after them. Each
 * request answers the one listener set last: with the parsed response, or null when the request failed.
 */
public class RechargeHelper {
    public interface RechargeResultListener {
        void result(HttpBaseResponse response);
    }

    /** Message categories the server bills by. */
    public static final int CATEGORY_TEXT = 1;
    public static final int CATEGORY_AUDIO = 2;
    public static final int CATEGORY_IMAGE = 3;
    public static final int CATEGORY_GIFT = 4;
    public static final int CATEGORY_OTHER = 5;

    private RechargeResultListener listener;

    public void setRechargeResultListener(RechargeResultListener listener) {
        this.listener = listener;
    }

    private void post(final Dialog dialog, String path, Map<String, String> extra, Class<?> responseClass) {
        HashMap params = CommonUtils.getBaseParams();
        for (Map.Entry<String, String> e : extra.entrySet()) {
            if (e.getValue() != null) {
                params.put(e.getKey(), e.getValue());
            }
        }
        if (dialog != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (RuntimeException ignored) {
                // the window of the dialog is gone; the request still runs
            }
        }
        final RechargeResultListener target = listener;
        HttpRestClient.postDefault(ApiUrls.getUrl(path), new RequestParams(params), new FlexibleJsonResponseHandler(responseClass) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismiss(dialog);
                if (target != null) {
                    target.result(response);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismiss(dialog);
                if (target != null) {
                    target.result(null);
                }
            }
        });
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // already detached
            }
        }
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Can the user call {@code tuid}? Answers an ImCheckResponse (1 call, -5 recharge, -10008 pay, -10013 notice). */
    public void avChatCheck(Context context, Dialog dialog, String tuid, AgoraAVChatType type, String price, String fromType) {
        Runnable check = () -> post(dialog, "/social/im/avchat_check", params("tuid", tuid, "type", String.valueOf(type.getValue()),
                "price", price, "from_type", fromType), ImCheckResponse.class);
        // The call's price is told first, until the user ticks "don't show this again".
        if (!TextUtils.isEmpty(price) && (Boolean) UserSession.getInstance().getPreferences().get("avchat_price_tips", Boolean.TRUE)) {
            PriceTipsDialog tips = new PriceTipsDialog(context, price);
            tips.setConfirmAction(check);
            tips.show();
        } else {
            check.run();
        }
    }

    /** Is the incoming call {@code rtId} still to be answered? Answers an ImCheckResponse. */
    public void agoraAVChatReceiveCheck(Dialog dialog, String rtId) {
        post(dialog, "/social/im/avchat_receive_check", params("rt_id", rtId), ImCheckResponse.class);
    }

    /** The user answers a call of {@code tuid}: the server checks the balance. Answers an ImCheckResponse. */
    public void receiveAVChat(String tuid, AgoraAVChatType type, String extra, String rtId) {
        post(null, "/social/im/avchat_receive", params("tuid", tuid, "type", String.valueOf(type.getValue()),
                "extra", extra, "rt_id", rtId), ImCheckResponse.class);
    }

    /** Before a message to {@code tuid}: may it be sent and what does it cost? Answers an ImCheckResponse. */
    public void imCheck(Dialog dialog, String tuid, String extra, IMMessage message, String from) {
        int category = message == null ? CATEGORY_TEXT : getCategory(ClubMsgTypeEnum.getClubMsgTypeEnum(message).getValue());
        post(dialog, "/social/im/check", params("tuid", tuid, "category", String.valueOf(category), "extra", extra,
                "from", from), ImCheckResponse.class);
    }

    /** After a message was delivered: the server charges it. Answers a RechargeSuccessResponse. */
    public void sendMessageKF(String tuid, int category, String uuid, IMMessage message, String extra) {
        sendMessageKF(tuid, category, uuid, message, extra, null);
    }

    public void sendMessageKF(String tuid, int category, String uuid, IMMessage message, String extra, String dynamicId) {
        post(null, "/social/im/send_msg", params("tuid", tuid, "category", String.valueOf(category), "uuid", uuid,
                "content", message == null ? null : message.getContent(), "extra", extra, "dynamic_id", dynamicId),
                RechargeSuccessResponse.class);
    }

    /** The billing category of a message type (a ClubMsgTypeEnum value). */
    public int getCategory(int clubMsgType) {
        if (clubMsgType == ClubMsgTypeEnum.text.getValue()) {
            return CATEGORY_TEXT;
        }
        if (clubMsgType == ClubMsgTypeEnum.audio.getValue() || clubMsgType == ClubMsgTypeEnum.custom_bar_audio.getValue()) {
            return CATEGORY_AUDIO;
        }
        if (clubMsgType == ClubMsgTypeEnum.image.getValue() || clubMsgType == ClubMsgTypeEnum.custom_bar_image.getValue()) {
            return CATEGORY_IMAGE;
        }
        if (clubMsgType == ClubMsgTypeEnum.custom_gift.getValue() || clubMsgType == ClubMsgTypeEnum.custom_dynamic_gift.getValue()) {
            return CATEGORY_GIFT;
        }
        return CATEGORY_OTHER;
    }

    /** A call ended: the server bills it. Answers an ImCheckResponse whose msg is the cost summary. */
    public void getSessionCost(String tuid, int callKind, int activeHangup, String extra, String rtId, String reason,
                               int code, int endEvent) {
        post(null, "/social/im/session_cost", params("tuid", tuid, "type", String.valueOf(callKind),
                "active", String.valueOf(activeHangup), "extra", extra, "rt_id", rtId, "reason", reason,
                "code", String.valueOf(code), "end_event", String.valueOf(endEvent)), ImCheckResponse.class);
    }

    /** A call that never connected is refused or cancelled. Answers an ImCheckResponse. */
    public void refuseFastIM(String tuid, AgoraAVChatType type, String extra, int source, String rtId, String reason, int code) {
        post(null, "/social/im/refuse", params("tuid", tuid, "type", String.valueOf(type.getValue()), "extra", extra,
                "source", String.valueOf(source), "rt_id", rtId, "reason", reason, "code", String.valueOf(code)),
                ImCheckResponse.class);
    }

    /** Before hanging up a mission call: does ending it now forfeit the mission? Answers an HttpBaseResponse. */
    public void checkMissionBeforeHangup(String rtId) {
        post(null, "/social/mission/check_hangup", params("rt_id", rtId), HttpBaseResponse.class);
    }
}
