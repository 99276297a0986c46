/*
 * Robolectric test of the game centre: it checks the listed games, that tapping a game loads that
 * game's page into the screen's WebView with the user's uid, and when the user's token is handed
 * to the page. A second launch of the screen must then list the played game right under a
 * recent-games heading.
 */
package com.lanlarex.qy.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.live.LiveTestSupport;
import com.qy.vicq.R;

import org.junit.Test;

import backend.BackendServer;

/** The game centre: its list, opening a game in the page, the game coming back as recently played. */
public class FullScreenGameListActivityTest extends AppTest {

    @Test
    public void aTappedGameOpensInThePageAndComesBackAsRecentlyPlayed() throws Exception {
        BackendServer.User me = signIn();
        FullScreenGameListActivity games = launch(FullScreenGameListActivity.class,
                new Intent(app, FullScreenGameListActivity.class));
        assertTrue("the game centre lists its games: " + visibleTexts(games),
                visibleTexts(games).containsAll(java.util.Arrays.asList("Ludo", "Domino", "Fruit")));
        // The heading must be absent at first, so the later heading can only come from this play.
        assertTrue("no game was played yet", !visibleTexts(games).contains(games.getString(R.string.recent_games)));

        View domino = LiveTestSupport.findText(games.getWindow().getDecorView(), "Domino");
        LiveTestSupport.rowOf(domino).performClick();
        settle(800);
        WebView page = games.findViewById(R.id.game_webview);
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertNotNull("the game page loads", loaded);
        // The loaded address must carry the signed-in user's uid.
        assertTrue("the game's own address for this user: " + loaded,
                loaded.startsWith("http://127.0.0.1/games/domino?uid=" + me.uid));
        assertEquals(View.VISIBLE, games.findViewById(R.id.game_container).getVisibility());
        // Robolectric's WebView loads nothing, so page starts are reported to the client by hand;
        // the game info holds the token for the game's own page, and after another address starts
        // it keeps the userId field but not the token.
        shadowOf(page).getWebViewClient().onPageStarted(page, loaded, null);
        assertTrue("the game's page gets the token", games.getGameNeedInfo().contains(me.token));
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://elsewhere.example/", null);
        assertTrue("a page it navigates to does not: " + games.getGameNeedInfo(),
                !games.getGameNeedInfo().contains(me.token) && games.getGameNeedInfo().contains("\"userId\""));

        FullScreenGameListActivity again = launch(FullScreenGameListActivity.class,
                new Intent(app, FullScreenGameListActivity.class));
        java.util.List<String> texts = visibleTexts(again);
        int recent = texts.indexOf(again.getString(R.string.recent_games));
        assertTrue("a recent-games section heads the list: " + texts, recent >= 0);
        // The text right after the heading must be the game that was just played.
        assertEquals("Domino", texts.get(recent + 1));
    }
}
