package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.ImUserCache;
import session.UserSession;

/** Names to show for IM accounts: the alias the user gave, else the cached nickname, else the account. */
public final class UserInfoHelper {
    private UserInfoHelper() {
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
