package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.ArrayList;
import java.util.List;

/** A list of room games as the game endpoints answer it. */
public class GameListResponse extends HttpBaseResponse {
    public List<Game> data = new ArrayList<>();

    public static class Game {
        public int id;
        public String name;
        public String icon;
        public String url;
        /** 1 when the play URL must be fetched from /live/party/getGameUrl. */
        public int isGetUrl;
        public int isLandscape;
        /** 1 for a tall (full height) game page. */
        public int isHigh;
        /** Width / height of the game page when isHigh is 0. */
        public double ratio;
        /** 1 when the game can be played in a party room. */
        public int isParty;
    }
}
