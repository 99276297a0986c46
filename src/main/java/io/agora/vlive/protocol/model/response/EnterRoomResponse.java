package io.agora.vlive.protocol.model.response;

import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.protocol.model.model.SeatInfo;

import java.util.ArrayList;
import java.util.List;

/** Answer of /live/party/enter_room: the room, the entering user and a running PK if any. */
public class EnterRoomResponse {
    /** Success is 1. */
    public int code;
    public String msg;
    public EnterRoomData data;

    public static class EnterRoomData {
        public RoomInfo room;
        public EnterRoomUser user;
        public PKInfoMessage.PKInfo pk;
    }

    public static class RoomInfo {
        public String roomId;
        public String roomName;
        public String channelName;
        public int ownerId;
        /** 1 party room, 2 live room. */
        public int type;
        /** 0 ended, 1 live. */
        public int state;
        /** 1 when the owner streams camera video. */
        public int video;
        public int gameId;
        public int currentUsers;
        public String noticTitle;
        public String notic;
        /** 1 shows the notice. */
        public int noticStatus;
        /** 1 open room, 0 locked by a password. */
        public int isOpen;
        public Owner owner;
        public List<SeatInfo> coVideoSeats = new ArrayList<>();

        public boolean isParty() {
            return type == 1;
        }

        public boolean hasVideo() {
            return video == 1;
        }
    }

    public static class Owner {
        public String userId;
        public String nickname;
        public String appface;
        public String vip_type;
        public int level;

        public String getVip_type() {
            return vip_type;
        }

        public int getLevel() {
            return level;
        }
    }

    public static class EnterRoomUser {
        public String userId;
        public String nickname;
        public String appface;
        public int level;
        /** 1 when the user manages this room. */
        public int isManager;
        /** 1 when the user is hidden (shown under a generic label). */
        public int isHidden;
        public int sex;
    }
}
