/*
 * Groups the game-center reply into three lists of GameListResponse.Game plus a help URL, all read
 * through getData().
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.ArrayList;
import java.util.List;

/** Answer of /live/party/gameCenterV2: recent, new and hot games and the help page. */
public class GameCenterResponse extends HttpBaseResponse {
    private GameCenterData data;

    public GameCenterData getData() { return data; }

    public static class GameCenterData {
        /**
         * The three lists start as empty ArrayLists, so a freshly built GameCenterData returns
         * empty lists rather than null; helpUrl has no such default and may be null.
         */
        private List<GameListResponse.Game> recentGameList = new ArrayList<>();
        private List<GameListResponse.Game> newList = new ArrayList<>();
        private List<GameListResponse.Game> gameList = new ArrayList<>();
        private String helpUrl;

        public List<GameListResponse.Game> getRecentGameList() { return recentGameList; }

        public List<GameListResponse.Game> getNewList() { return newList; }

        public List<GameListResponse.Game> getGameList() { return gameList; }

        public String getHelpUrl() { return helpUrl; }
    }
}
