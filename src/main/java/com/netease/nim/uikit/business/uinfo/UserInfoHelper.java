package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.util.CommonUtils;
import im.ImUserCache;
import session.UserSession;

/** Names to show for IM accounts: the alias the user gave, else the cached nickname, else the account. */
public final class UserInfoHelper {
    private static final Set<String> asked = new HashSet<>();

    private UserInfoHelper() {
    }

    /**
     * Caches the nickname of an account whose name is not known yet from its profile
     * (/v1-1/user/space, as the chat settings read it), then runs {@code loaded}. An account is
     * asked once at a time.
     */
    public static void fetchUserInfo(String account, Runnable loaded) {
        if (TextUtils.isEmpty(account) || ImUserCache.getInstance().getNickname(account) != null || !asked.add(account)) {
            return;
        }
        HashMap<String, String> map = CommonUtils.getBaseParams();
        map.put("touid", account);
        HttpRestClient.postDefault(ApiUrls.getUrl("/v1-1/user/space"), new RequestParams(map),
                new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class, false) {
                    @Override
                    public void onSuccess(HttpBaseResponse result) {
                        ToUserRoomInfoResponse.ToUserRoom room = result.getResult() == 1 ? ((ToUserRoomInfoResponse) result).getData() : null;
                        if (room != null && !TextUtils.isEmpty(room.getNickname())) {
                            ImUserCache.getInstance().setNickname(account, room.getNickname());
                            loaded.run();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        asked.remove(account);
                    }
                });
    }

    public static String getUserDisplayName(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        String alias = UserSession.getInstance().getAlias(account);
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        String nick = ImUserCache.getInstance().getNickname(account);
        return TextUtils.isEmpty(nick) ? account : nick;
    }

    public static String getUserTitleName(String account, SessionTypeEnum sessionType) {
        return getUserDisplayName(account);
    }
}
