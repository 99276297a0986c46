package app.util;

/** Agora uids are the numeric user ids; a non-numeric id maps to 0 (no such uid). */
public class UidConverter {
    public static int toUid(String userId) {
        if (userId == null) return 0;
        try {
            return Integer.parseInt(userId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
