package io.agora.vlive.agora.rtm.model;

/** A user won coins in a room game. */
public class GameWinMessage {
    public int cmd;
    public GameWinData data;

    public static class GameWinData {
        public int gameId;
        public String gameName;
        public String userId;
        public String userName;
        public String appface;
        public long winCoin;
    }
}
