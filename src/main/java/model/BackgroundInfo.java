package model;

import io.agora.vlive.protocol.model.model.RoomInfo;

/** A room of the swipe playlist: enough to show it behind the current room and to open it. */
public class BackgroundInfo {
    public String roomId;
    public String roomName;
    public String avatar;
    public int type;

    public static BackgroundInfo fromRoomInfo(RoomInfo room) {
        BackgroundInfo info = new BackgroundInfo();
        info.roomId = room.roomId;
        info.roomName = room.roomName;
        info.avatar = room.owner != null && room.owner.appface != null ? room.owner.appface : room.avatar;
        info.type = room.type;
        return info;
    }
}
