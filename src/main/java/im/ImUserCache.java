/*
 * Process-wide singleton with three stores: nicknames per account, the set of pinned accounts and
 * the set of accounts with push muted. Every method is synchronized on the one instance, so
 * callers on different threads see each other's updates.
 */
package im;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Per-peer chat state the server reported: nicknames, the accounts pinned on top and those with push muted. */
public class ImUserCache {
    private static final ImUserCache INSTANCE = new ImUserCache();
    private final Map<String, String> nicknames = new HashMap<>();
    private final Set<String> upAccounts = new HashSet<>();
    private final Set<String> noPush = new HashSet<>();

    public static ImUserCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setNickname(String account, String nickname) {
        if (account != null && nickname != null) {
            // A null account or nickname is ignored, and any earlier nickname for that account is
            // kept.
            nicknames.put(account, nickname);
        }
    }

    public synchronized String getNickname(String account) {
        // Returns null for an account with no nickname stored.
        return nicknames.get(account);
    }

    public synchronized void addUpAccount(String account) {
        // A set: adding an account twice keeps one entry, and one remove clears it.
        upAccounts.add(account);
    }

    public synchronized void removeUpAccount(String account) {
        upAccounts.remove(account);
    }

    public synchronized boolean isUp(String account) {
        return upAccounts.contains(account);
    }

    public synchronized void setNoPushList(List<String> accounts) {
        // Replaces the whole muted set rather than merging, and a null list leaves it empty.
        noPush.clear();
        if (accounts != null) {
            noPush.addAll(accounts);
        }
    }

    public synchronized boolean isNoPush(String account) {
        return noPush.contains(account);
    }
}
