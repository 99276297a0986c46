package io.agora.vlive.protocol.model.model;

import io.agora.vlive.protocol.model.response.UserHonourBeanSeat;

/** One seat of a room and the user on it (user null or with an empty id: empty seat). */
public class SeatInfo {
    public Seat seat;
    public User user;

    public static class Seat {
        /** Seat number, 1-based. */
        public int no;
        /** 0 open, 1 taken, 2 closed. */
        public int state;
    }

    public static class User {
        public String userId;
        public String nickname;
        public String appface;
        public int enableAudio;
        public int enableVideo;
        public UserHonourBeanSeat honour;

        public UserHonourBeanSeat getHonour() {
            return honour;
        }
    }
}
