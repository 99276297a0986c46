package io.agora.vlive.protocol;

import io.agora.vlive.protocol.model.response.AudienceListResponse;
import io.agora.vlive.protocol.model.response.CreateRoomResponse;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;
import io.agora.vlive.protocol.model.response.LeaveRoomResponse;
import io.agora.vlive.protocol.model.response.ModifyUserStateResponse;
import io.agora.vlive.protocol.model.response.RoomListResponse;

/**
 * Answers of the room protocol. onResponseError gets the request kind (8 create room, 9 room list,
 * 10 enter room, 11 leave room, 12 audience list, 17 seat or user state, 19 seat interaction),
 * the error code and message.
 */
public interface ClientProxyListener {
    void onCreateRoomResponse(CreateRoomResponse response);

    void onRoomListResponse(RoomListResponse response);

    void onEnterRoomResponse(EnterRoomResponse response);

    void onLeaveRoomResponse(LeaveRoomResponse response);

    void onAudienceListResponse(AudienceListResponse response);

    void onSeatInteractionResponse(int result, String seatUid, int state, int seatNo);

    void onModifyUserStateResponse(ModifyUserStateResponse response);

    void onResponseError(int requestType, int error, String message);
}
