// Stand-in for the NetEase NIM IM SDK's client and server (no class of the real SDK): the in-process IM service behind
// NIMClient.getService(...). It keeps every account's messages and conversations in memory. Sending stores the message
// in the sender's history and in the receiver's inbox (custom attachments re-parsed through the registered parser),
// updates both sides' recent contacts and unread counts, and notifies the observers of the logged-in account. An
// account that logs in receives what waited in its inbox, like the real SDK's offline messages.
package com.netease.nimlib.session;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InProcessIM implements MsgService, MsgServiceObserve, AuthService, AuthServiceObserver {
    private static final InProcessIM INSTANCE = new InProcessIM();

    public static InProcessIM get() {
        return INSTANCE;
    }

    /** Per-account state: the history of each conversation and the conversation list. */
    private static final class Account {
        final Map<String, List<IMMessage>> history = new HashMap<>();
        final Map<String, RecentContactImpl> recents = new LinkedHashMap<>();
        final List<IMMessage> inbox = new ArrayList<>();
    }

    /**
     * Every account's history, recent contacts and inbox exist only in this map, so they are lost
     * when the process ends or reset() runs. The real SDK keeps each account's messages and recent
     * contacts in a local database that lasts across restarts.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<CustomNotification>> commandObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<BroadcastMessage>> broadcastObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<StatusCode>> statusCodeObservers = new CopyOnWriteArrayList<>();
    private IMMessageFilter filter;
    private MsgAttachmentParser parser;
    private String current;
    private StatusCode status = StatusCode.UNLOGIN;
    private String chattingAccount;

    private InProcessIM() {
    }

    private static <T> void register(List<T> list, T observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    /** Observers run on the main thread, as with the real SDK. */
    private static <T> void dispatch(List<Observer<T>> observers, T event) {
        Runnable r = () -> {
            for (Observer<T> o : observers) {
                o.onEvent(event);
            }
        };
        Looper main = Looper.getMainLooper();
        if (main != null && Looper.myLooper() != main) {
            new Handler(main).post(r);
        } else {
            r.run();
        }
    }

    private Account account(String id) {
        Account a = accounts.get(id);
        if (a == null) {
            a = new Account();
            accounts.put(id, a);
        }
        return a;
    }

    public synchronized String getAccount() {
        return current;
    }

    public synchronized StatusCode getStatus() {
        return status;
    }

    private void setStatus(StatusCode code) {
        status = code;
        dispatch(statusCodeObservers, code);
    }

    // ---- AuthService / AuthServiceObserver ----

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        List<IMMessage> waiting;
        synchronized (this) {
            if (info == null || !info.valid()) {
                setStatus(StatusCode.PWD_ERROR);
                return InvocationFuture.failed(ResponseCode.RES_EUNAUTHORIZED);
            }
            // Login completes inside this call. The status goes from LOGINING straight to LOGINED
            // with no server round trip, whereas the real SDK reports LOGINED only after the
            // server answers.
            setStatus(StatusCode.LOGINING);
            current = info.getAccount();
            Account a = account(current);
            waiting = new ArrayList<>(a.inbox);
            a.inbox.clear();
            setStatus(StatusCode.LOGINED);
        }
        accept(waiting);
        return InvocationFuture.success(info);
    }

    @Override
    public synchronized void logout() {
        current = null;
        chattingAccount = null;
        setStatus(StatusCode.UNLOGIN);
    }

    /** The server ends this login (another device, a ban...): observers hear the new status. */
    public synchronized void kickOut(StatusCode reason) {
        current = null;
        setStatus(reason);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        register(statusCodeObservers, observer, register);
    }

    // ---- MsgServiceObserve ----

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        register(statusObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(recentObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        register(commandObservers, observer, register);
    }

    @Override
    public void observeBroadcastMessage(Observer<BroadcastMessage> observer, boolean register) {
        register(broadcastObservers, observer, register);
    }

    /** A broadcast from the server reaches every broadcast observer. */
    public void broadcast(BroadcastMessage message) {
        dispatch(broadcastObservers, message);
    }

    // ---- MsgService ----

    @Override
    public void registerIMMessageFilter(IMMessageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    /** Custom attachments travel as JSON and are rebuilt by the registered parser on the receiving side. */
    private MsgAttachment transfer(MsgAttachment attachment) {
        if (attachment == null || parser == null) {
            return attachment;
        }
        MsgAttachment parsed = parser.parse(attachment.toJson(true));
        return parsed != null ? parsed : attachment;
    }

    private RecentContactImpl touch(Account a, IMMessage m, boolean countUnread) {
        RecentContactImpl rc = a.recents.remove(m.getSessionId());
        if (rc == null) {
            rc = new RecentContactImpl(m.getSessionId(), m.getSessionType());
        }
        rc.last = m;
        if (countUnread) {
            rc.unread++;
        }
        a.recents.put(m.getSessionId(), rc);
        return rc;
    }

    private void store(Account a, IMMessage m) {
        List<IMMessage> list = a.history.get(m.getSessionId());
        if (list == null) {
            list = new ArrayList<>();
            a.history.put(m.getSessionId(), list);
        }
        list.add(m);
    }

    private static boolean persist(IMMessage m) {
        return m.getConfig() == null || m.getConfig().enableHistory;
    }

    private static boolean unreadCounted(IMMessage m) {
        return m.getConfig() == null || m.getConfig().enableUnreadCount;
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        if (!(message instanceof IMMessageImpl)) {
            return InvocationFuture.failed(ResponseCode.RES_EPARAM);
        }
        IMMessageImpl m = (IMMessageImpl) message;
        String from;
        RecentContactImpl rc = null;
        synchronized (this) {
            from = current;
            if (from == null || status != StatusCode.LOGINED) {
                // The message goes straight from its old status to success or fail, so status
                // observers hear a single change. The real SDK first reports sending and gives the
                // final status only after the server replies.
                m.status = MsgStatusEnum.fail;
            } else {
                m.fromAccount = from;
                m.direct = MsgDirectionEnum.Out;
                m.status = MsgStatusEnum.success;
                if (!resend) {
                    m.time = System.currentTimeMillis();
                }
                Account a = account(from);
                if (persist(m)) {
                    store(a, m);
                    rc = touch(a, m, false);
                }
            }
        }
        dispatch(statusObservers, message);
        if (from == null || m.status == MsgStatusEnum.fail) {
            return InvocationFuture.failed(ResponseCode.RES_EUNAUTHORIZED);
        }
        if (rc != null) {
            dispatch(recentObservers, Collections.singletonList(rc));
        }
        // Only P2P messages reach another account here. Team and other session types stay in the
        // sender's history alone, unlike the real service, which delivers team messages to the
        // team's members.
        if (m.sessionType == SessionTypeEnum.P2P) {
            IMMessageImpl incoming = m.copy();
            incoming.sessionId = from;
            incoming.direct = MsgDirectionEnum.In;
            incoming.status = MsgStatusEnum.unread;
            incoming.attachment = m.msgType == MsgTypeEnum.custom ? transfer(m.attachment) : m.attachment;
            deliver(m.sessionId, incoming);
        }
        return InvocationFuture.success(null);
    }

    /**
     * A message arriving from the server for {@code toAccount}: the logged-in account receives it now, any other account
     * finds it in its inbox at its next login.
     */
    public void deliver(String toAccount, IMMessage incoming) {
        boolean now;
        synchronized (this) {
            now = toAccount != null && toAccount.equals(current);
            if (!now) {
                account(toAccount).inbox.add(incoming);
            }
        }
        if (now) {
            accept(Collections.singletonList(incoming));
        }
    }

    /**
     * A custom message that the server sends in {@code from}'s name to {@code to} (the server API's send): the
     * attachment's JSON is rebuilt by the registered parser. The receiver gets it as any incoming message; the sender's
     * history keeps it as sent, and the sender, when logged in here, receives it too (as from another device).
     */
    public void sendCustom(String from, String to, String attachJson) {
        IMMessageImpl m = new IMMessageImpl(to, SessionTypeEnum.P2P, MsgTypeEnum.custom);
        m.fromAccount = from;
        m.status = MsgStatusEnum.success;
        m.attachment = parser == null ? null : parser.parse(attachJson);
        IMMessageImpl incoming = m.copy();
        incoming.sessionId = from;
        incoming.direct = MsgDirectionEnum.In;
        incoming.status = MsgStatusEnum.unread;
        boolean now;
        RecentContactImpl rc;
        synchronized (this) {
            now = from.equals(current);
            Account a = account(from);
            store(a, m);
            rc = touch(a, m, false);
        }
        if (now) {
            dispatch(receiveObservers, Collections.singletonList(m));
            dispatch(recentObservers, Collections.singletonList(rc));
        }
        deliver(to, incoming);
    }

    /** Filters, stores and counts incoming messages of the logged-in account, then tells the observers. */
    private void accept(List<IMMessage> incoming) {
        List<IMMessage> kept = new ArrayList<>();
        Map<String, RecentContactImpl> changed = new LinkedHashMap<>();
        for (IMMessage m : incoming) {
            if (filter != null && filter.shouldIgnore(m)) {
                continue;
            }
            synchronized (this) {
                Account a = account(current);
                kept.add(m);
                if (persist(m)) {
                    store(a, m);
                    boolean count = unreadCounted(m) && !m.getSessionId().equals(chattingAccount);
                    changed.put(m.getSessionId(), touch(a, m, count));
                }
            }
        }
        if (!kept.isEmpty()) {
            dispatch(receiveObservers, kept);
        }
        if (!changed.isEmpty()) {
            dispatch(recentObservers, new ArrayList<RecentContact>(changed.values()));
        }
    }

    /** A command (e.g. "typing") from the server for the logged-in account: reaches the custom-notification observers. */
    public void deliverCustomNotification(CustomNotification notification) {
        synchronized (this) {
            if (current == null) {
                return;
            }
        }
        dispatch(commandObservers, notification);
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        if (!(message instanceof IMMessageImpl)) {
            return InvocationFuture.failed(ResponseCode.RES_EPARAM);
        }
        IMMessageImpl m = (IMMessageImpl) message;
        m.time = time;
        RecentContactImpl rc;
        synchronized (this) {
            if (current == null) {
                return InvocationFuture.failed(ResponseCode.RES_EUNAUTHORIZED);
            }
            Account a = account(current);
            store(a, m);
            rc = touch(a, m, unreadCounted(m) && m.direct == MsgDirectionEnum.In);
        }
        if (notify) {
            dispatch(receiveObservers, Collections.singletonList(message));
            dispatch(recentObservers, Collections.singletonList(rc));
        }
        return InvocationFuture.success(null);
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> out = new ArrayList<>();
        synchronized (this) {
            if (current != null) {
                out.addAll(account(current).recents.values());
            }
        }
        Collections.sort(out, (x, y) -> Long.compare(y.getTime(), x.getTime()));
        return InvocationFuture.success(out);
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        if (current == null || anchor == null) {
            return InvocationFuture.success(new ArrayList<>());
        }
        List<IMMessage> all = account(current).history.get(anchor.getSessionId());
        List<IMMessage> out = new ArrayList<>();
        if (all != null) {
            // An anchor with time 0 stands for "now": QUERY_OLD then reads the newest messages.
            long t = anchor.getTime() == 0 ? Long.MAX_VALUE : anchor.getTime();
            for (IMMessage m : all) {
                boolean side = direction == QueryDirectionEnum.QUERY_OLD ? m.getTime() <= t : m.getTime() >= t;
                if (side && !m.isTheSame(anchor)) {
                    out.add(m);
                }
            }
        }
        Collections.sort(out, (x, y) -> Long.compare(x.getTime(), y.getTime()));
        if (out.size() > limit) {
            out = direction == QueryDirectionEnum.QUERY_OLD ? new ArrayList<>(out.subList(out.size() - limit, out.size()))
                    : new ArrayList<>(out.subList(0, limit));
        }
        if (!asc) {
            Collections.reverse(out);
        }
        return InvocationFuture.success(out);
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        RecentContactImpl rc;
        synchronized (this) {
            if (current == null) {
                return;
            }
            rc = account(current).recents.get(account);
            if (rc == null || rc.unread == 0) {
                return;
            }
            rc.unread = 0;
        }
        dispatch(recentObservers, Collections.singletonList(rc));
    }

    @Override
    public synchronized void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        if (current != null) {
            account(current).recents.remove(account);
        }
    }

    @Override
    public synchronized void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        if (current != null) {
            account(current).history.remove(account);
            RecentContactImpl rc = account(current).recents.get(account);
            if (rc != null) {
                rc.unread = 0;
            }
        }
    }

    @Override
    public synchronized void deleteChattingHistory(IMMessage message) {
        if (current != null && message != null) {
            List<IMMessage> list = account(current).history.get(message.getSessionId());
            if (list != null) {
                list.removeIf(m -> m.isTheSame(message));
            }
        }
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        synchronized (this) {
            chattingAccount = MSG_CHATTING_ACCOUNT_ALL.equals(account) ? null : account;
        }
        if (account != null && !MSG_CHATTING_ACCOUNT_ALL.equals(account)) {
            clearUnreadCount(account, sessionType);
        }
    }

    /** Ends the in-memory state: every account, observer and registration (for a fresh start of the app). */
    public synchronized void reset() {
        // Clearing these maps also drops all stored history, unlike the real SDK, whose local
        // message database outlives the app's in-memory state.
        accounts.clear();
        receiveObservers.clear();
        statusObservers.clear();
        recentObservers.clear();
        commandObservers.clear();
        broadcastObservers.clear();
        statusCodeObservers.clear();
        filter = null;
        parser = null;
        current = null;
        chattingAccount = null;
        status = StatusCode.UNLOGIN;
    }
}
