/*
 * The callback surface for a room screen. RtmMessageManager forwards RTM client and channel events
 * unchanged. It calls the command methods after reading a message's cmd, operator, ownerName, uid
 * and data fields, where a missing operator or ownerName arrives as null and a missing uid as 0.
 * Implementers receive either plain values or Gson-filled model objects.
 */
package io.agora.vlive.agora.rtm;

import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;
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
import java.util.Map;

/** Room events decoded by RtmMessageManager from the room's RTM channel. */
public interface RtmMessageListener {
    /**
     * Passed through unchanged from the RTM client listener; state and reason are the SDK's own
     * codes.
     */
    void onRtmConnectionStateChanged(int state, int reason);

    void onRtmTokenExpired();

    void onRtmPeersOnlineStatusChanged(Map<String, Integer> peersStatus);

    /**
     * The channel member count exactly as the SDK reports it, not the count carried in
     * notification messages.
     */
    void onRtmMemberCountUpdated(int count);

    void onRtmAttributesUpdated(List<RtmChannelAttribute> attributeList);

    void onRtmMemberJoined(RtmChannelMember member);

    void onRtmMemberLeft(RtmChannelMember member);

    /**
     * RtmMessageManager passes 0 as invitationId, the message's operator as accountName, and
     * ownerName and uid as sent. The rejected and application callbacks below use the same
     * mapping.
     */
    void onRtmInvitationAccepted(long invitationId, String ownerName, String accountName, int uid);

    void onRtmInvitationRejected(long invitationId, String ownerName, String accountName, int uid);

    void onRtmApplicationAccepted(long applicationId, String ownerName, String accountName, int uid);

    void onRtmApplicationRejected(long applicationId, String ownerName, String accountName, int uid);

    /**
     * operator is the RTM user id of the member who actually sent the message; the operator
     * written in the message body is replaced on receipt.
     */
    void onRtmManager(String operator, ManagerMessage manager);

    /**
     * Like onRtmManager, operator comes from the sending member rather than from the message body.
     */
    void onRtmKick(String operator, KickMessage message);

    void onRtmFireworks(FireworkMessage fw);

    void onRtmFireworksAlert(FireworkMessage fw);

    /**
     * Called for CMD_ROOM_CLOSED; nothing from the message is decoded.
     */
    void onRtmLeaveMessage();

    void onRtmOwnerForceLeaveSeat(String operator, String ownerName, int uid);

    void onRtmOwnerStateChanged(String operator, String ownerName, int state, int type, int uid);

    void onRtmHostLeaveSeat(String operator, String ownerName, int uid);

    void onRtmPkInvite(String operator, String ownerName);

    void onRtmPkReceivedFromAnotherHost(String operator, String ownerName, String accountName);

    void onRtmPkRejectedByTargetHost(String operator, String ownerName, String accountName);

    void onRtmPkAcceptedByTargetHost(String operator, String ownerName, String accountName);

    void onRtmPkAccept(String operator, String ownerName);

    void onRtmPkReject(String operator, String ownerName);

    /**
     * operator, ownerName and uid come straight from the envelope, or null and 0 when missing.
     */
    void onRtmSeatInvited(String operator, String ownerName, int uid);

    void onRtmSeatApplied(String operator, String ownerName, int uid);

    void onRtmProductPurchased(String productId, int account);

    void onRtmProductStateChanged(String productId, int timeLimit);

    /**
     * Receives only the data body of a CMD_PK_STATE message.
     */
    void onRtmReceivePKEvent(PKStateMessage.PKStateMessageBody pkEvent);

    /**
     * roomUserCounts is data.total of the gift-rank message and list is data.list, empty when the
     * payload has no list key.
     */
    void onRtmRoomGiftRankChanged(int roomUserCounts, List<GiftRankMessage.GiftRankItem> list);

    /**
     * Decoded directly from the message's data array, which must be a JSON array of SeatInfo
     * objects.
     */
    void onRtmSeatStateChanged(List<SeatInfo> seatStateList);

    /**
     * onlineCount is data.total and list holds the join and leave items, empty when the payload
     * has no list key.
     */
    void onRtmChannelNotification(int onlineCount, List<NotificationMessage.NotificationItem> list);

    void onRtmChannelGameWin(GameWinMessage gm);

    void onRtmChannelGameBigGift(GameWinMessage gm);

    void onRtmChannelLuckyGift(LuckyGiftMessage lm);

    void onRtmChannelLuckyGiftTop(LuckyGiftMessage lm);

    void onRtmChannelBigGift(BigGiftMessage bm);

    /**
     * channelName is the name passed to the last join; cm is the message's data object only.
     */
    void onRtmChannelMessageReceived(String channelName, ChatMessage.ChatMessageData cm);

    void onRtmGiftMessage(GiftMessage.GiftMessageData message);

    void onRtmChannelPkInfo(PKInfoMessage pkMessage);

    void onRtmChannelPkResult(PKInfoMessage pkMessage);

    void onRtmChannelPkUpdate(PKUpdateMessage pkMessage);

    /**
     * Receives the whole decoded message, with both cmd and data.
     */
    void onRtmChannelUpdateRoom(UpdateRoomMessage pkMessage);
}
