package io.agora.vlive.protocol.model.response;

/** Honour decoration of a user in a room: head is the avatar frame (image or SVGA URL). */
public class UserHonourBeanSeat {
    public String head;
    public String gameTag;

    public String getHead() {
        return head;
    }
}
