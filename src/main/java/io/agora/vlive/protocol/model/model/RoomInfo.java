package io.agora.vlive.protocol.model.model;

import java.util.ArrayList;
import java.util.List;

/** A live (type 2) or party (type 1) room as the room list, get_room and user_party answer it. */
public class RoomInfo {
    public String roomId;
    public String roomName;
    public String channelName;
    public int ownerId;
    public int type;
    public int state;
    public int gameId;
    public int isPk;
    public int level;
    public int currentUsers;
    public int totalUsers;
    public String avatar;
    public String ownerFlag;
    public String ownerLocation;
    public String speakLang;
    public RoomUser owner;
    public List<RoomUser> hosts = new ArrayList<>();
    /** Set locally for recommended users shown as rooms: a tap opens the profile. */
    public boolean isHome;
    // End-of-live summary
    public String endReason;
    public long duration;
    public long point;
    public String giftName;
    public int diamond;
    public String diamondMsg;

    public String getChannelName() {
        return channelName;
    }

    public RoomUser getOwner() {
        return owner;
    }

    /** Live length in seconds. */
    public long getDuration() {
        return duration;
    }

    public static class RoomUser {
        public int uid;
        public String nickname;
        public String appface;
    }
}
