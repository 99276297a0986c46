package account;

import session.UserSession;

/** Facts of the last sign-in kept across sessions. */
public final class UserPrefs {
    private UserPrefs() {
    }

    /** How the user signed in last time (UserSession.getLoginType codes; 0 = never). */
    public static int getLoginType() {
        return UserSession.getInstance().getLoginType();
    }
}
