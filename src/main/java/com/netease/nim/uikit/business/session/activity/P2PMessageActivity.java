package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;

import com.lanlarex.qy.bean.GameInfo;
import com.lanlarex.qy.game.activity.FullScreenGameListActivity;

import java.util.List;

/**
 * The full-screen form of the one-to-one chat (same screen as the dialog form). A system tip can ask it to put the
 * game list on top of the chat.
 */
public class P2PMessageActivity extends P2PDialogMessageActivity {

    public static void start(Context context, String account, String nickname) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("nickName", nickname);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /** Opens the game list over the chat; with {@code autoOpenFirstGame} its first game starts at once. */
    public void showGameTop(boolean autoOpenFirstGame) {
        List<GameInfo> games = GameInfo.getGameList();
        Intent intent = new Intent(this, FullScreenGameListActivity.class);
        intent.putExtra("extra_auto_open_first_game", autoOpenFirstGame && games != null && !games.isEmpty());
        startActivity(intent);
    }
}
