package app.util;

import android.app.Activity;
import android.text.TextUtils;

import com.lanlarex.qy.bean.GameInfo;
import com.lanlarex.qy.bean.http.GameCenterResponse;
import com.lanlarex.qy.bean.http.GameListResponse;
import com.lanlarex.qy.bean.http.GameUrlResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Starts of in-app games, shared by the game list, party rooms and chats: fetches a game's play
 * URL, keeps the game center's list for name look-ups, and remembers which screen has a game open
 * so that no second game starts elsewhere meanwhile.
 */
public final class AppStartHelper {
    public interface GameUrlListener {
        void onGameUrlFetched(String url);

        void onGameUrlFailed();
    }

    private static final List<GameListResponse.Game> games = new ArrayList<>();
    private static WeakReference<Activity> gameOwner;
    private static boolean gameOpen;
    private static String gamePeer;
    private static WeakReference<Activity> startActivity;
    private static Runnable startCallback;

    private AppStartHelper() {
    }

    /** Asks /live/party/getGameUrl for the play URL of a game. */
    public static void fetchGameUrl(int gameId, final GameUrlListener listener) {
        HashMap<String, String> params = CommonUtils.getBaseParams();
        params.put("gameId", String.valueOf(gameId));
        HttpRestClient.postDefault(ApiUrls.buildUrl("/live/party/getGameUrl"), new RequestParams(params),
                new FlexibleJsonResponseHandler(GameUrlResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        GameUrlResponse res = (GameUrlResponse) response;
                        if (res.getResult() == 1 && res.getData() != null && !TextUtils.isEmpty(res.getData().getUrl())) {
                            listener.onGameUrlFetched(res.getData().getUrl());
                        } else {
                            listener.onGameUrlFailed();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        listener.onGameUrlFailed();
                    }
                });
    }

    /** Reloads the game center's games; onDone (may be null) runs once they are in. */
    public static void update(final Runnable onDone) {
        HttpRestClient.postDefault(ApiUrls.buildUrl("/live/party/gameCenterV2"),
                new RequestParams(CommonUtils.getBaseParams()),
                new FlexibleJsonResponseHandler(GameCenterResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        GameCenterResponse res = (GameCenterResponse) response;
                        if (res.getResult() == 1 && res.getData() != null) {
                            synchronized (games) {
                                games.clear();
                                addAll(res.getData().getRecentGameList());
                                addAll(res.getData().getNewList());
                                addAll(res.getData().getGameList());
                            }
                            GameInfo.setGameCenter(res.getData());
                        }
                        if (onDone != null) {
                            onDone.run();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                });
    }

    private static void addAll(List<GameListResponse.Game> list) {
        if (list == null) {
            return;
        }
        for (GameListResponse.Game g : list) {
            if (g != null && findGame(g.id) == null) {
                games.add(g);
            }
        }
    }

    /** The game with this id from the last update, or null. */
    public static GameListResponse.Game findGame(int gameId) {
        synchronized (games) {
            for (GameListResponse.Game g : games) {
                if (g.id == gameId) {
                    return g;
                }
            }
        }
        return null;
    }

    /** A room may open its game only while no other screen has a game open. */
    public static synchronized boolean isGameEnabled() {
        Activity owner = gameOwner == null ? null : gameOwner.get();
        return !gameOpen || owner == null || owner.isFinishing();
    }

    /** A full-screen game opened (true) or closed (false) on this activity. */
    public static synchronized void notifyGameState(Activity activity, boolean open, String peer) {
        setGame(activity, open, peer);
    }

    /** A chat's game view was shown (true) or hidden (false), with the chat's peer account. */
    public static synchronized void notifyGameApi(Activity activity, boolean show, String account) {
        setGame(activity, show, account);
    }

    private static void setGame(Activity activity, boolean open, String peer) {
        if (open) {
            gameOpen = true;
            gameOwner = new WeakReference<>(activity);
            gamePeer = peer;
            return;
        }
        Activity owner = gameOwner == null ? null : gameOwner.get();
        if (owner == null || owner == activity) {
            gameOpen = false;
            gameOwner = null;
            gamePeer = null;
            Runnable callback = startCallback;
            if (callback != null) {
                callback.run();
            }
        }
    }

    /** The activity is going away: a game it had open counts as closed. */
    public static synchronized void release(Activity activity) {
        Activity owner = gameOwner == null ? null : gameOwner.get();
        if (owner == activity) {
            gameOpen = false;
            gameOwner = null;
            gamePeer = null;
        }
        if (startActivity != null && startActivity.get() == activity) {
            startActivity = null;
        }
    }

    /** The screen that began a game start (null once the main screen exists). */
    public static synchronized void setStartActivity(Activity activity) {
        startActivity = activity == null ? null : new WeakReference<>(activity);
    }

    /** Runs when the open game closes (null: nothing runs). */
    public static synchronized void setStartCallback(Runnable callback) {
        startCallback = callback;
    }
}
