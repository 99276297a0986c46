/*
 * Exercises the sub-screens reached from profile editing against the in-test backend: the nickname
 * screen's trimming, blank check and server refusal, the intro screen, the industry picker, and
 * the language and area choice screens. Each test signs in and opens a screen, either directly
 * with the extras it reads or by tapping a row on EditUserActivity and launching the intent that
 * tap started. It then acts through views, waits with settle, and checks both the backend profile
 * and the result the screen set.
 */
package com.lanlarex.qy.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.me.ProfileUi;
import com.qy.vicq.R;

import org.junit.Test;

import backend.BackendServer;
import backend.Profile;

import java.util.List;
import java.util.Map;

/** Editing the nickname, the intro and the industry from the edit-profile screen's sub-screens. */
public class EditProfileTest extends AppTest {
    /**
     * Launches the nickname screen with the current value in the nickName extra.
     */
    private UpdateNickNameActivity openNickname(String current) throws Exception {
        Intent intent = new Intent(app, UpdateNickNameActivity.class).putExtra("nickName", current);
        return launch(UpdateNickNameActivity.class, intent);
    }

    @Test
    public void newNicknameIsSavedAndReturned() throws Exception {
        BackendServer.User me = signIn();
        UpdateNickNameActivity screen = openNickname(me.nickname);
        ((EditText) screen.findViewById(R.id.activity_update_nickname_et_nickname)).setText("  Alice ");
        // The typed value has spaces around it. The saved and returned nickname must both be
        // trimmed to Alice.
        screen.findViewById(R.id.titlebar_yes_btn).performClick();
        settle(1500);
        assertEquals("Alice", me.nickname);
        // Success finishes the screen with RESULT_OK and puts the new name in the nickName extra
        // for the caller.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Alice", shadowOf(screen).getResultIntent().getStringExtra("nickName"));
    }

    @Test
    public void unchangedOrEmptyNicknameSendsNothing() throws Exception {
        BackendServer.User me = signIn();
        UpdateNickNameActivity screen = openNickname("Tester");
        // The first tap leaves the text unchanged from Tester and the second sends only spaces.
        // Neither tap may call update_nickname.
        screen.findViewById(R.id.titlebar_yes_btn).performClick();
        ((EditText) screen.findViewById(R.id.activity_update_nickname_et_nickname)).setText("   ");
        screen.findViewById(R.id.titlebar_yes_btn).performClick();
        settle(300);
        assertFalse(server.calls.contains("/account/update_nickname"));
        // Only the latest toast can be read, so this checks the message from the blank-text tap.
        assertEquals(app.getString(R.string.nickname_not_null), ProfileUi.lastToast());
        assertFalse(screen.isFinishing());
        assertEquals("Tester", me.nickname);
    }

    @Test
    public void refusedNicknameShowsTheServersMessageAndStaysOpen() throws Exception {
        BackendServer.User me = signIn();
        UpdateNickNameActivity screen = openNickname(me.nickname);
        ((EditText) screen.findViewById(R.id.activity_update_nickname_et_nickname)).setText("ANameMuchTooLongForTheServer");
        // The backend refuses this long name. The screen must toast the server's own message and
        // stay open.
        screen.findViewById(R.id.titlebar_yes_btn).performClick();
        settle(1500);
        assertEquals("the nickname is too long", ProfileUi.lastToast());
        assertFalse(screen.isFinishing());
        // The nickname stays Tester, which is the signed-in user's name before any edit.
        assertEquals("Tester", me.nickname);
    }

    @Test
    public void introIsSavedAndReturned() throws Exception {
        BackendServer.User me = signIn();
        // The intro screen starts with an empty intro and isSame set to false.
        Intent intent = new Intent(app, IntroduceOneselfActivity.class).putExtra("intro", "").putExtra("isSame", false);
        IntroduceOneselfActivity screen = launch(IntroduceOneselfActivity.class, intent);
        ((EditText) screen.findViewById(R.id.introduceEditText)).setText("I like hiking");
        screen.findViewById(R.id.titlebar_yes_btn).performClick();
        settle(1500);
        assertTrue(screen.isFinishing());
        assertEquals("I like hiking", shadowOf(screen).getResultIntent().getStringExtra("intro"));
        // Both the result extra and the backend profile must hold the new intro.
        assertEquals("I like hiking", Profile.info(server, me.uid).intro);
    }

    @Test
    public void industryIsPickedFromTheServersListAndSaved() throws Exception {
        BackendServer.User me = signIn();
        // Trade 1 is the user's stored industry before the picker opens.
        Profile.info(server, me.uid).trade = 1;
        EditUserActivity edit = launch(EditUserActivity.class, new Intent(app, EditUserActivity.class));
        edit.findViewById(R.id.activity_basic_userinfo_ubikv_occupation).performClick();
        // nextStarted gives the intent the occupation tap started. Launching that intent lets the
        // picker's result be handed back to the edit screen afterwards.
        Intent request = nextStarted();
        IndustryChoiceActivity screen = launch(IndustryChoiceActivity.class, request);
        ListView list = screen.findViewById(R.id.listview_industry);
        // Row 0 is expected to match the stored trade 1, so picking it leaves the save button
        // hidden. Row 1 changes the choice.
        shadowOf(list).performItemClick(0);
        assertFalse(screen.findViewById(R.id.top_right_text).isShown());
        shadowOf(list).performItemClick(1);
        screen.findViewById(R.id.top_right_text).performClick();
        settle(1500);
        // With the server's default list, row 1 is expected to save trade 2.
        assertEquals(2, Profile.info(server, me.uid).trade);
        // Passes the picker's result code and intent back to the edit screen, which should then
        // show the picked industry's name, Finance.
        shadowOf(edit).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(visibleTexts(edit).contains("Finance"));
    }

    @Test
    public void pickedIndustryIsSavedByItsOwnIdNotItsRow() throws Exception {
        BackendServer.User me = signIn();
        Profile.info(server, me.uid).trade = 3;
        // The server's list is not numbered 1..n in row order.
        server.on("/account/get_all_trade", r -> List.of(
                Map.of("trade_id", 4, "name", "Medicine"), Map.of("trade_id", 2, "name", "Finance")));
        EditUserActivity edit = launch(EditUserActivity.class, new Intent(app, EditUserActivity.class));
        edit.findViewById(R.id.activity_basic_userinfo_ubikv_occupation).performClick();
        Intent request = nextStarted();
        IndustryChoiceActivity screen = launch(IndustryChoiceActivity.class, request);
        // Row 0 is Medicine, whose id is 4. The saved trade and the tradeid extra must both be 4,
        // not a number taken from the row position.
        shadowOf((ListView) screen.findViewById(R.id.listview_industry)).performItemClick(0);
        screen.findViewById(R.id.top_right_text).performClick();
        settle(1500);
        assertEquals(4, Profile.info(server, me.uid).trade);
        assertEquals(4, shadowOf(screen).getResultIntent().getIntExtra("tradeid", 0));
    }

    @Test
    public void choiceScreensSaveTheLanguagesAndTheHomeArea() throws Exception {
        BackendServer.User me = signIn();
        EditUserActivity edit = launch(EditUserActivity.class, new Intent(app, EditUserActivity.class));
        edit.findViewById(R.id.activity_basic_userinfo_ubikv_language).performClick();
        UserInfoChoiceActivity languages = launch(UserInfoChoiceActivity.class, nextStarted());
        settle(500);
        androidx.recyclerview.widget.RecyclerView list = languages.findViewById(R.id.choice_list);
        // Three languages are tapped. The test expects just English and Français, ids 1 and 3, to
        // be saved under the key 10011:0 and returned joined by a comma.
        for (String language : new String[]{"English", "Français", "Español"}) {
            ProfileUi.tapRow(list, language);
            settle(200);
        }
        languages.findViewById(R.id.top_right_text).performClick();
        settle(1500);
        assertEquals(java.util.List.of(1, 3), Profile.info(server, me.uid).choices.get("10011:0"));
        assertEquals("English,Français", shadowOf(languages).getResultIntent().getStringExtra("choiceValue"));

        edit.findViewById(R.id.activity_basic_userinfo_ubikv_resident).performClick();
        UserInfoChoiceAreaActivity areas = launch(UserInfoChoiceAreaActivity.class, nextStarted());
        settle(500);
        // The area is saved straight from the row tap with no confirm button. Philippines is
        // expected to store area 2.
        ProfileUi.tapRow(areas.findViewById(R.id.choice_list), "Philippines");
        settle(1500);
        assertEquals(2, Profile.info(server, me.uid).area);
        assertEquals("Philippines", shadowOf(areas).getResultIntent().getStringExtra("choiceValue"));
    }
}
