package com.lanlarex.qy.bean;

import android.content.Context;
import android.text.TextUtils;

import com.lanlarex.qy.bean.http.GameCenterResponse;
import com.lanlarex.qy.bean.http.GameListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A room game and the app's game catalogue (hot, recent, new and party games), filled by
 * setGameCenter from /live/party/gameCenterV2. A game shows name (or titleResId) and icon (or
 * iconResId).
 */
public class GameInfo {
    /** Title of the game panel given by the server, or null. */
    public static String gameTitle;
    private static final List<GameInfo> gameList = new ArrayList<>();
    private static final List<GameInfo> recentGameList = new ArrayList<>();
    private static final List<GameInfo> newGameList = new ArrayList<>();

    public int id;
    public String name;
    public int titleResId;
    public String icon;
    public int iconResId;
    public String url;
    public int isGetUrl;
    public int isLandscape;
    public int isHigh;
    public double ratio;
    public int isParty;

    public static GameInfo fromGameListResponse(GameListResponse.Game game) {
        GameInfo info = new GameInfo();
        info.id = game.id;
        info.name = game.name;
        info.icon = game.icon;
        info.url = game.url;
        info.isGetUrl = game.isGetUrl;
        info.isLandscape = game.isLandscape;
        info.isHigh = game.isHigh;
        info.ratio = game.ratio;
        info.isParty = game.isParty;
        return info;
    }

    /** Replaces the catalogue with the game center's lists. */
    public static synchronized void setGameCenter(GameCenterResponse.GameCenterData data) {
        fill(gameList, data.getGameList());
        fill(recentGameList, data.getRecentGameList());
        fill(newGameList, data.getNewList());
    }

    private static void fill(List<GameInfo> target, List<GameListResponse.Game> games) {
        target.clear();
        if (games == null) return;
        for (GameListResponse.Game g : games) target.add(fromGameListResponse(g));
    }

    /** The game with this id from any list, or null. */
    public static synchronized GameInfo getGameInfo(int gameId) {
        for (List<GameInfo> list : List.of(gameList, recentGameList, newGameList)) {
            for (GameInfo g : list) {
                if (g.id == gameId) return g;
            }
        }
        return null;
    }

    public static synchronized List<GameInfo> getGameList() {
        return new ArrayList<>(gameList);
    }

    /** The hot games: those of the game list not also listed as new. */
    public static synchronized List<GameInfo> getHotGameList() {
        List<GameInfo> hot = new ArrayList<>();
        for (GameInfo g : gameList) {
            boolean isNew = false;
            for (GameInfo n : newGameList) isNew |= n.id == g.id;
            if (!isNew) hot.add(g);
        }
        return hot;
    }

    public static synchronized List<GameInfo> getRecentGameList() {
        return new ArrayList<>(recentGameList);
    }

    public static synchronized List<GameInfo> getNewGameList() {
        return new ArrayList<>(newGameList);
    }

    /** The games that can run in a party room. */
    public static synchronized List<GameInfo> getPartyGameList() {
        List<GameInfo> party = new ArrayList<>();
        for (GameInfo g : gameList) {
            if (g.isParty == 1) party.add(g);
        }
        return party;
    }

    public String getGameName(Context context) {
        if (!TextUtils.isEmpty(name)) return name;
        return titleResId != 0 ? context.getString(titleResId) : String.valueOf(id);
    }
}
