// Stand-in for Agora RTM (io.agora.rtm, not served): the client: logs a user id in (state CONNECTED) and creates
// in-process channels (see RtmChannel).
package io.agora.rtm;

import android.content.Context;

public class RtmClient {
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    private final RtmClientListener listener;
    private String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("appId");
        return new RtmClient(listener);
    }

    String userId() { return userId; }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (userId == null || userId.isEmpty()) {
            RtmChannel.fail(callback, 3, "invalid user id");
            return;
        }
        this.userId = userId;
        // Listener and callback run at once on the caller's thread and the token is ignored,
        // whereas the real RTM SDK answers login asynchronously.
        if (listener != null) listener.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, 1);
        if (callback != null) callback.onSuccess(null);
    }

    public void logout(ResultCallback<Void> callback) {
        userId = null;
        if (listener != null) listener.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, 8);
        if (callback != null) callback.onSuccess(null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public void release() {
        userId = null;
    }
}
