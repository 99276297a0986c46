package io.agora.vlive.agora.rtm.model;

/** The owner changed the room's name, notice or open flag. */
public class UpdateRoomMessage {
    public int cmd;
    public UpdateRoomData data;

    public static class UpdateRoomData {
        public String roomName;
        public String noticTitle;
        public String notic;
        public int noticStatus;
        public int isOpen;
    }
}
