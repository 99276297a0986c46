/*
 * Gson model of a CMD_NOTIFICATION envelope; dispatch passes data.total and data.list to
 * onRtmChannelNotification.
 */
package io.agora.vlive.agora.rtm.model;

import java.util.ArrayList;
import java.util.List;

/** Users joined (state 1) or left (state 0) the room, with the online count. */
public class NotificationMessage {
    public int cmd;
    public NotificationData data;

    public static class NotificationData {
        public int total;
        /**
         * Starts empty, so a payload without a list key yields no items rather than null.
         */
        public List<NotificationItem> list = new ArrayList<>();
    }

    public static class NotificationItem {
        public String userId;
        public String userName;
        public String level;
        public String levelIcon;
        public int state;
        /**
         * Sent as an int, unlike the boolean in ChatMessageData; isHidden() treats only 1 as
         * hidden.
         */
        public int isHidden;
        public int sex;

        public boolean isHidden() {
            return isHidden == 1;
        }

        public boolean isBoy() {
            return sex == 1;
        }
    }
}
