/*
 * join tears down any previous session, creates a client and logs in, and only on success creates
 * and joins the channel; until then channel is null and sending returns false. Incoming messages
 * are parsed, the operator of manager and kick commands is replaced with the real sender's id, and
 * dispatch drops messages addressed to someone else before mapping each cmd to one listener call.
 * Client and channel events that need no decoding are forwarded unchanged. join sets client,
 * channelName and userId; leave releases and clears the client and channel.
 */
package io.agora.vlive.agora.rtm;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.vlive.agora.rtm.model.BigGiftMessage;
import io.agora.vlive.agora.rtm.model.ChatMessage;
import io.agora.vlive.agora.rtm.model.FireworkMessage;
import io.agora.vlive.agora.rtm.model.GameWinMessage;
import io.agora.vlive.agora.rtm.model.GiftMessage;
import io.agora.vlive.agora.rtm.model.GiftRankMessage;
import io.agora.vlive.agora.rtm.model.KickMessage;
import io.agora.vlive.agora.rtm.model.LuckyGiftMessage;
import io.agora.vlive.agora.rtm.model.ManagerMessage;
import io.agora.vlive.agora.rtm.model.NotificationMessage;
import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.agora.rtm.model.PKStateMessage;
import io.agora.vlive.agora.rtm.model.PKUpdateMessage;
import io.agora.vlive.agora.rtm.model.UpdateRoomMessage;
import io.agora.vlive.protocol.model.model.SeatInfo;

import java.util.List;

/**
 * The room's RTM channel: logs the user in, joins the channel and turns its JSON messages
 * {"cmd": n, "operator": uid, "ownerName": name, "uid": target, "data": {...}} into
 * RtmMessageListener calls. send() builds the same envelope.
 */
public class RtmMessageManager implements RtmClientListener, RtmChannelListener {
    private static final String TAG = "RtmMessageManager";
    /**
     * Values of the cmd field on the wire. Every member's client must use the same numbers, or
     * dispatch will route a message to a different callback or to the unknown-cmd log.
     */
    public static final int CMD_CHAT = 1;
    public static final int CMD_GIFT = 2;
    public static final int CMD_BIG_GIFT = 3;
    public static final int CMD_NOTIFICATION = 4;
    public static final int CMD_SEAT_STATE = 5;
    public static final int CMD_SEAT_INVITE = 6;
    public static final int CMD_SEAT_APPLY = 7;
    public static final int CMD_INVITE_ACCEPTED = 8;
    public static final int CMD_INVITE_REJECTED = 9;
    public static final int CMD_APPLY_ACCEPTED = 10;
    public static final int CMD_APPLY_REJECTED = 11;
    public static final int CMD_MANAGER = 12;
    public static final int CMD_KICK = 13;
    public static final int CMD_FIREWORKS = 14;
    public static final int CMD_FIREWORKS_ALERT = 15;
    public static final int CMD_ROOM_CLOSED = 16;
    public static final int CMD_PK_INVITE = 17;
    public static final int CMD_PK_ACCEPT = 18;
    public static final int CMD_PK_REJECT = 19;
    public static final int CMD_PK_INFO = 20;
    public static final int CMD_PK_RESULT = 21;
    public static final int CMD_PK_UPDATE = 22;
    public static final int CMD_UPDATE_ROOM = 23;
    public static final int CMD_GAME_WIN = 24;
    public static final int CMD_GAME_BIG_GIFT = 25;
    public static final int CMD_LUCKY_GIFT = 26;
    public static final int CMD_LUCKY_TOP = 27;
    public static final int CMD_GIFT_RANK = 28;
    public static final int CMD_PK_STATE = 29;

    /**
     * One shared instance; Gson is thread-safe, so sending and decoding can use it at the same
     * time.
     */
    private static final Gson GSON = new Gson();
    private final RtmMessageListener listener;
    /**
     * Replaced on each join; the login callback compares against it to detect a session that is no
     * longer current.
     */
    private RtmClient client;
    /**
     * Null until login succeeds and after leave; sendTo checks it before sending.
     */
    private RtmChannel channel;
    private String channelName;
    /**
     * Compared with a message's "to" field so that messages addressed to other members are
     * dropped.
     */
    private String userId;

    public RtmMessageManager(RtmMessageListener listener) {
        this.listener = listener;
    }

    /** Logs userId in and joins channelName; failures are logged and leave the room without chat. */
    public void join(Context context, String appId, String userId, String channelName) {
        // Releases any earlier channel and client first, so calling join twice leaves only the new
        // session.
        leave();
        this.channelName = channelName;
        this.userId = userId;
        try {
            // If creation fails, client stays null (leave already cleared it) and no login is
            // attempted.
            client = RtmClient.createInstance(context, appId, this);
        } catch (Exception e) {
            Log.e(TAG, "rtm init failed", e);
            return;
        }
        // Captured so the callback can tell whether a later join or leave has replaced the client
        // in the meantime.
        final RtmClient loginClient = client;
        loginClient.login(null, userId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                // The login is stale after leave or another join; creating a channel here would
                // tie it to a released or different client.
                if (client != loginClient) return;
                // channelName here is this call's parameter, not the field, so the channel always
                // matches the join that logged in.
                channel = loginClient.createChannel(channelName, RtmMessageManager.this);
                // No callback is passed, so neither success nor failure of the join produces a
                // listener call.
                channel.join(null);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(TAG, "rtm login failed " + errorInfo);
            }
        });
    }

    public void leave() {
        if (channel != null) {
            // The channel is released before the client logs out and is released, since the
            // channel was created from that client.
            channel.release();
            channel = null;
        }
        if (client != null) {
            client.logout(null);
            client.release();
            client = null;
        }
    }

    /** Sends {"cmd", "operator", "ownerName", "uid", "data"} to the other members. */
    public boolean send(int cmd, String operator, String ownerName, int uid, Object data) {
        return sendTo(null, cmd, operator, ownerName, uid, data);
    }

    /** Like send, but only the member whose user id is to handles it (null: everybody). */
    public boolean sendTo(String to, int cmd, String operator, String ownerName, int uid, Object data) {
        // Before login completes or after leave, nothing is sent and false is returned.
        if (channel == null) return false;
        JsonObject o = new JsonObject();
        // Present only when one member is targeted; receivers whose userId does not match drop the
        // message in dispatch.
        if (to != null) o.addProperty("to", to);
        o.addProperty("cmd", cmd);
        o.addProperty("operator", operator);
        o.addProperty("ownerName", ownerName);
        // Example: send(CMD_SEAT_INVITE, "a", "b", 7, null) produces
        // {"cmd":6,"operator":"a","ownerName":"b","uid":7} with no data key.
        o.addProperty("uid", uid);
        // data is serialised by field name, so the model classes on both sides must keep matching
        // field names.
        if (data != null) o.add("data", GSON.toJsonTree(data));
        // Returns true once the message is handed to the SDK; with no callback, delivery is not
        // confirmed.
        channel.sendMessage(client.createMessage(o.toString()), null);
        return true;
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        listener.onRtmConnectionStateChanged(state, reason);
    }

    @Override
    public void onTokenExpired() {
        listener.onRtmTokenExpired();
    }

    @Override
    public void onMemberCountUpdated(int memberCount) {
        listener.onRtmMemberCountUpdated(memberCount);
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {
        listener.onRtmAttributesUpdated(attributeList);
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
        listener.onRtmMemberJoined(member);
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
        listener.onRtmMemberLeft(member);
    }

    @Override
    public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
        try {
            // A parse or type error, such as non-JSON text or a missing cmd, is caught below and
            // logged, so one bad message never reaches the listener.
            JsonObject o = JsonParser.parseString(message.getText()).getAsJsonObject();
            int cmd = o.get("cmd").getAsInt();
            // For manager and kick commands, the operator is taken from the member who actually
            // sent the message, not from the message body.
            if (cmd == CMD_MANAGER || cmd == CMD_KICK) o.addProperty("operator", fromMember.getUserId());
            // Re-serialised so that dispatch works from text that carries the replaced operator.
            dispatch(o.toString());
        } catch (RuntimeException e) {
            // Also catches runtime exceptions thrown by listener callbacks during dispatch, since
            // those run inside this try.
            Log.w(TAG, "bad rtm message " + message.getText(), e);
        }
    }

    private void dispatch(String text) {
        JsonObject o = JsonParser.parseString(text).getAsJsonObject();
        // A "to" field naming another user ends handling here; without "to", the message is for
        // everyone.
        if (o.has("to") && !o.get("to").getAsString().equals(userId)) return;
        int cmd = o.get("cmd").getAsInt();
        // A missing or JSON-null operator or ownerName becomes null, and a missing uid becomes 0.
        String op = o.has("operator") && !o.get("operator").isJsonNull() ? o.get("operator").getAsString() : null;
        String owner = o.has("ownerName") && !o.get("ownerName").isJsonNull() ? o.get("ownerName").getAsString() : null;
        int uid = o.has("uid") ? o.get("uid").getAsInt() : 0;
        switch (cmd) {
            case CMD_CHAT:
                // Models are filled from the whole envelope, so their cmd and data fields map to
                // its keys; chat and gift callbacks get only data.
                listener.onRtmChannelMessageReceived(channelName, GSON.fromJson(o, ChatMessage.class).data);
                break;
            case CMD_GIFT:
                listener.onRtmGiftMessage(GSON.fromJson(o, GiftMessage.class).data);
                break;
            case CMD_BIG_GIFT:
                listener.onRtmChannelBigGift(GSON.fromJson(o, BigGiftMessage.class));
                break;
            case CMD_NOTIFICATION: {
                // Without a data object, d is null and reading d.total throws; onMessageReceived
                // catches and logs the exception.
                NotificationMessage.NotificationData d = GSON.fromJson(o, NotificationMessage.class).data;
                listener.onRtmChannelNotification(d.total, d.list);
                break;
            }
            case CMD_SEAT_STATE:
                // Here data is a JSON array, decoded through a TypeToken because a List<SeatInfo>
                // type cannot be passed as a class.
                listener.onRtmSeatStateChanged(GSON.fromJson(o.get("data"), new TypeToken<List<SeatInfo>>() { }.getType()));
                break;
            case CMD_SEAT_INVITE:
                listener.onRtmSeatInvited(op, owner, uid);
                break;
            case CMD_SEAT_APPLY:
                listener.onRtmSeatApplied(op, owner, uid);
                break;
            case CMD_INVITE_ACCEPTED:
                // The wire format carries no invitation id, so 0 is passed, and the operator
                // becomes accountName.
                listener.onRtmInvitationAccepted(0, owner, op, uid);
                break;
            case CMD_INVITE_REJECTED:
                listener.onRtmInvitationRejected(0, owner, op, uid);
                break;
            case CMD_APPLY_ACCEPTED:
                listener.onRtmApplicationAccepted(0, owner, op, uid);
                break;
            case CMD_APPLY_REJECTED:
                listener.onRtmApplicationRejected(0, owner, op, uid);
                break;
            case CMD_MANAGER:
                listener.onRtmManager(op, GSON.fromJson(o, ManagerMessage.class));
                break;
            case CMD_KICK:
                listener.onRtmKick(op, GSON.fromJson(o, KickMessage.class));
                break;
            case CMD_FIREWORKS:
                listener.onRtmFireworks(GSON.fromJson(o, FireworkMessage.class));
                break;
            case CMD_FIREWORKS_ALERT:
                listener.onRtmFireworksAlert(GSON.fromJson(o, FireworkMessage.class));
                break;
            case CMD_ROOM_CLOSED:
                listener.onRtmLeaveMessage();
                break;
            case CMD_PK_INVITE:
                listener.onRtmPkInvite(op, owner);
                break;
            case CMD_PK_ACCEPT:
                listener.onRtmPkAccept(op, owner);
                break;
            case CMD_PK_REJECT:
                listener.onRtmPkReject(op, owner);
                break;
            case CMD_PK_INFO:
                listener.onRtmChannelPkInfo(GSON.fromJson(o, PKInfoMessage.class));
                break;
            case CMD_PK_RESULT:
                listener.onRtmChannelPkResult(GSON.fromJson(o, PKInfoMessage.class));
                break;
            case CMD_PK_UPDATE:
                listener.onRtmChannelPkUpdate(GSON.fromJson(o, PKUpdateMessage.class));
                break;
            case CMD_UPDATE_ROOM:
                listener.onRtmChannelUpdateRoom(GSON.fromJson(o, UpdateRoomMessage.class));
                break;
            case CMD_GAME_WIN:
                listener.onRtmChannelGameWin(GSON.fromJson(o, GameWinMessage.class));
                break;
            case CMD_GAME_BIG_GIFT:
                listener.onRtmChannelGameBigGift(GSON.fromJson(o, GameWinMessage.class));
                break;
            case CMD_LUCKY_GIFT:
                listener.onRtmChannelLuckyGift(GSON.fromJson(o, LuckyGiftMessage.class));
                break;
            case CMD_LUCKY_TOP:
                listener.onRtmChannelLuckyGiftTop(GSON.fromJson(o, LuckyGiftMessage.class));
                break;
            case CMD_GIFT_RANK: {
                GiftRankMessage.GiftRankData d = GSON.fromJson(o, GiftRankMessage.class).data;
                listener.onRtmRoomGiftRankChanged(d.total, d.list);
                break;
            }
            case CMD_PK_STATE:
                listener.onRtmReceivePKEvent(GSON.fromJson(o, PKStateMessage.class).data);
                break;
            default:
                // Unknown cmd values are only logged; no listener method is called.
                Log.w(TAG, "unknown rtm cmd " + cmd);
        }
    }
}
