/*
 * Robolectric tests of the user search screen, each signing in before it searches. The search
 * helper launches the screen, types an ID, fires the keyboard's search action on the field and
 * waits for the reply. A known ID must list the user and hide the empty view; an unknown one must
 * show the server's message together with the empty view. The last test checks that the search
 * icons of both the find tab and the records screen start the search screen.
 */
package com.lanlarex.qy.find.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.me.activity.AllDetailActivity;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** User search: the typed ID is searched from the keyboard's search key. */
public class SearchUserActivityTest extends AppTest {

    private SearchUserActivity search(String id) throws Exception {
        SearchUserActivity screen = launch(SearchUserActivity.class, new Intent(app, SearchUserActivity.class));
        EditText input = screen.findViewById(R.id.input);
        input.setText(id);
        // The search runs from the editor action, so this call triggers it as pressing the
        // keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(1000);
        return screen;
    }

    @Test
    public void searchingAnIdListsThatUser() throws Exception {
        BackendServer.User anna = server.newUser();
        anna.nickname = "Anna";
        signIn();

        SearchUserActivity screen = search(String.valueOf(anna.uid));

        assertTrue(visibleTexts(screen).contains("Anna"));
        assertEquals(View.GONE, screen.findViewById(R.id.search_null).getVisibility());
    }

    @Test
    public void unknownIdShowsTheServersMessageAndTheEmptyView() throws Exception {
        signIn();

        // No user with ID 999 was created, so the server answers with its not-found message.
        SearchUserActivity screen = search("999");

        assertEquals("No user with the ID 999", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_null).getVisibility());
    }

    @Test
    public void theFindListsAndTheWalletRecordsOpenTheSearch() throws Exception {
        signIn().skills.add(1);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.home_find).performClick();
        settle(1500);
        // Drains what the main screen opened on start, so the next intent is the one the search
        // icon started.
        while (nextStarted() != null) {
            // the main screen's own start-up pages
        }
        main.findViewById(R.id.home_top_search).performClick();
        assertEquals(SearchUserActivity.class.getName(), nextStarted().getComponent().getClassName());

        AllDetailActivity records = launch(AllDetailActivity.class, new Intent(app, AllDetailActivity.class));
        records.findViewById(R.id.home_top_search).performClick();
        assertEquals(SearchUserActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
