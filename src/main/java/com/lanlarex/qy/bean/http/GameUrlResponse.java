package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/** Answer of /live/party/getGameUrl: the play URL of a game. */
public class GameUrlResponse extends HttpBaseResponse {
    private GameUrl data;

    public GameUrl getData() { return data; }

    public static class GameUrl {
        private String url;

        public String getUrl() { return url; }
    }
}
