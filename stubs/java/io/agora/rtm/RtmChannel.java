// Stand-in for Agora RTM (io.agora.rtm, not served): an in-process channel. Every RtmChannel object with the same id
// in this process is a member of one shared room: a message sent by one member reaches the
// listeners of all the other joined members (not the sender, as with the real service), on the
// main thread; joins and leaves are announced to the others and update the member count.
package io.agora.rtm;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtmChannel {
    private static final Map<String, List<RtmChannel>> ROOMS = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private boolean joined;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public String getId() { return channelId; }

    private List<RtmChannel> room() {
        return ROOMS.computeIfAbsent(channelId, k -> new CopyOnWriteArrayList<>());
    }

    private RtmChannelMember me() { return new RtmChannelMember(client.userId(), channelId); }

    public void join(ResultCallback<Void> callback) {
        if (client.userId() == null) {
            fail(callback, 102, "not logged in");
            return;
        }
        if (!joined) {
            joined = true;
            List<RtmChannel> room = room();
            room.add(this);
            int count = room.size();
            for (RtmChannel other : room) {
                if (other == this) continue;
                MAIN.post(() -> {
                    other.listener.onMemberJoined(me());
                    other.listener.onMemberCountUpdated(count);
                });
            }
            MAIN.post(() -> listener.onMemberCountUpdated(count));
        }
        ok(callback);
    }

    public void leave(ResultCallback<Void> callback) {
        if (joined) {
            joined = false;
            List<RtmChannel> room = room();
            room.remove(this);
            int count = room.size();
            for (RtmChannel other : room) {
                MAIN.post(() -> {
                    other.listener.onMemberLeft(me());
                    other.listener.onMemberCountUpdated(count);
                });
            }
        }
        ok(callback);
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        if (!joined) {
            fail(callback, 3, "not in channel");
            return;
        }
        RtmChannelMember from = me();
        for (RtmChannel other : room()) {
            if (other == this) continue;
            RtmMessage copy = new RtmMessage(message.getText());
            MAIN.post(() -> other.listener.onMessageReceived(copy, from));
        }
        ok(callback);
    }

    /** A channel message that the app's server sends in userId's name (the RTM server API): every member hears it. */
    public static void sendFromServer(String userId, String channelId, String text) {
        RtmChannelMember from = new RtmChannelMember(userId, channelId);
        for (RtmChannel member : ROOMS.getOrDefault(channelId, new CopyOnWriteArrayList<>())) {
            RtmMessage copy = new RtmMessage(text);
            MAIN.post(() -> member.listener.onMessageReceived(copy, from));
        }
    }

    public void release() {
        leave(null);
    }

    private static void ok(ResultCallback<Void> cb) {
        if (cb != null) MAIN.post(() -> cb.onSuccess(null));
    }

    static void fail(ResultCallback<?> cb, int code, String text) {
        if (cb != null) MAIN.post(() -> cb.onFailure(new ErrorInfo(code, text)));
    }
}
