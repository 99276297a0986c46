/*
 * Saves the last signed-in user's uid (as text), nickname and account to private preferences, and
 * reads the account back, or "" if none was saved. AppContext must be initialised before either
 * call, because prefs() uses its context directly.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import dd.AppContext;
import session.UserSession;

/** Keeps the last signed-in user's id, nickname and account in preferences ("user_repository"). */
public class UserRepository {

    private static final UserRepository INSTANCE = new UserRepository();

    public static UserRepository getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("user_repository", Context.MODE_PRIVATE);
    }

    public void saveUser(UserSession session, String account) {
        if (session == null) return;
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs().edit()
                .putString("uid", String.valueOf(session.getUid()))
                .putString("nickname", session.getNickname())
                .putString("account", account)
                .apply();
    }

    public String getAccount() {
        return prefs().getString("account", "");
    }
}
