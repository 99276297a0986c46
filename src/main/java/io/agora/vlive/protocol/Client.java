/*
 * Declares the requests of the room protocol: login and tokens, rooms, audiences, seats, gifts and
 * music. Every method returns void, so a caller learns an outcome only through a
 * ClientProxyListener added with registerProxyListener. That listener should be registered before
 * a request is sent, and taken off with removeProxyListener once its owner stops listening.
 */
package io.agora.vlive.protocol;

/** Room protocol: each request reports its answer to the registered ClientProxyListeners. */
public interface Client {
    void login(long userId, String token);

    void createUser(long userId, String token);

    void refreshToken(long userId, String token, String refreshToken);

    void registerProxyListener(ClientProxyListener listener);

    void removeProxyListener(ClientProxyListener listener);

    void createRoom(long userId, String token, String roomName, int roomType, String access);

    void enterRoom(long userId, String token, String roomId);

    void leaveRoom(long userId, String token, String roomId);

    /**
     * Here count is a String and mode an Integer that may be null, unlike the int count of
     * requestAudienceList.
     */
    void requestRoomList(long userId, String token, String count, int offset, int state, Integer mode);

    void requestAudienceList(long userId, String token, String roomId, String id, int count, int offset);

    void requestSeatInteraction(String token, String roomId, String seatUid, int state, int seatNo);

    void modifySeatState(String token, String roomId, int state, int seatNo);

    void modifyUserState(String token, String roomId, String uid, int audio, int video, int chat);

    void requestSeatState(long userId, String token, String id);

    void sendGift(long userId, String token, String receiveId, int giftId, int count);

    void giftRank(long userId, String token);

    void requestGiftList(long userId);

    void requestMusicList(long userId);
}
