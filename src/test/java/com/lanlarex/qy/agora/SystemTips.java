package com.lanlarex.qy.agora;

import com.alibaba.fastjson.JSONObject;
import com.lanlarex.qy.msg.session.extension.CustomAttachParser;
import com.lanlarex.qy.msg.session.extension.CustomAttachmentType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.session.InProcessIM;

import backend.BackendServer;

/** The server's call notices, as the system account 911 pushes them to a user logged into IM. */
public final class SystemTips {
    private SystemTips() {
    }

    /** Tip {@code tipsType} about a call with {@code from} in room {@code rtId}, plus the "key", value pairs given. */
    public static void push(BackendServer.User to, int tipsType, BackendServer.User from, String rtId, Object... more) {
        JSONObject data = new JSONObject();
        data.put("tipsType", tipsType);
        data.put("uid", String.valueOf(from.uid));
        data.put("tuid", String.valueOf(from.uid));
        data.put("nickname", from.nickname);
        data.put("rt_id", rtId);
        data.put("time", System.currentTimeMillis() / 1000);
        for (int i = 0; i + 1 < more.length; i += 2) {
            data.put((String) more[i], more[i + 1]);
        }
        String json = CustomAttachParser.packData(CustomAttachmentType.SYSTEM_TIPS, data);
        InProcessIM.get().deliver(String.valueOf(to.uid), MessageBuilder.createCustomMessage("911",
                SessionTypeEnum.P2P, "", new CustomAttachParser().parse(json), null));
    }
}
