/*
 * Tests actions on another user: reporting them with a chosen reason, refusing a report that has
 * no reason, and setting, clearing and keeping a long remark name. Each test signs in, creates the
 * other user on the backend, and launches the screen with that user's uid as a string extra. After
 * settle it checks the backend state.
 */
package com.lanlarex.qy.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.me.ProfileUi;
import com.qy.vicq.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Profile;

/** What a user does to another user: report them, give them a remark name. */
public class UserActionsTest extends AppTest {
    @Test
    public void reportingAUserSendsThePickedReason() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User bad = server.newUser();
        Intent intent = new Intent(app, ReportActivity.class).putExtra("touid", String.valueOf(bad.uid));
        ReportActivity screen = launch(ReportActivity.class, intent);
        assertTrue(visibleTexts(screen).contains("Fraud"));
        ListView list = screen.findViewById(R.id.report_list);
        // The click goes to row 2 of the list directly. That row is expected to be sent as reason
        // id 3.
        list.performItemClick(null, 2, 2);
        screen.findViewById(R.id.report_btn).performClick();
        // The report button opens a confirmation dialog, and its OK button is tapped before
        // waiting for the request.
        ProfileUi.tapInDialog(app.getString(R.string.ok3));
        settle(1500);
        // Reads the reports stored in the backend's state under the reports key, with an empty
        // list as the supplier's value.
        List<Profile.Report> reports = server.state("reports", ArrayList::new);
        assertEquals(1, reports.size());
        assertEquals(me.uid, reports.get(0).uid);
        assertEquals(bad.uid, reports.get(0).touid);
        assertEquals(3, reports.get(0).rid);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reportWithoutAReasonAsksForOne() throws Exception {
        signIn();
        BackendServer.User bad = server.newUser();
        Intent intent = new Intent(app, ReportActivity.class).putExtra("touid", String.valueOf(bad.uid));
        ReportActivity screen = launch(ReportActivity.class, intent);
        screen.findViewById(R.id.report_btn).performClick();
        // With no reason picked, the screen toasts a prompt and makes no add_report call.
        assertEquals(app.getString(R.string.report_select_tips), ProfileUi.lastToast());
        assertFalse(server.calls.contains("/user/add_report"));
    }

    @Test
    public void remarkNameIsSavedAndClearedWhenEmpty() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User friend = server.newUser();
        Intent intent = new Intent(app, SetRemarkNameActivity.class)
                .putExtra("uid", String.valueOf(friend.uid)).putExtra("nickname", "Bob");
        SetRemarkNameActivity screen = launch(SetRemarkNameActivity.class, intent);
        ((EditText) screen.findViewById(R.id.remarkname_text)).setText("Bobby");
        screen.findViewById(R.id.top_right_text).performClick();
        settle(1500);
        assertEquals("Bobby", Profile.info(server, me.uid).remarks.get(friend.uid));
        assertTrue(screen.isFinishing());

        // Relaunches with remarkname Bobby and saves an empty field. The remark must then be
        // removed instead of being stored as empty text.
        intent.putExtra("remarkname", "Bobby");
        screen = launch(SetRemarkNameActivity.class, intent);
        ((EditText) screen.findViewById(R.id.remarkname_text)).setText("");
        screen.findViewById(R.id.top_right_text).performClick();
        settle(1500);
        assertFalse(Profile.info(server, me.uid).remarks.containsKey(friend.uid));
    }

    @Test
    public void remarkLongerThanEightCharactersIsShownWholeAndKept() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User friend = server.newUser();
        Intent intent = new Intent(app, SetRemarkNameActivity.class).putExtra("uid", String.valueOf(friend.uid))
                .putExtra("nickname", "Bart").putExtra("remarkname", "Bartholomew");
        SetRemarkNameActivity screen = launch(SetRemarkNameActivity.class, intent);
        // A remark of eleven characters must show whole in the field and be saved unchanged.
        assertEquals("Bartholomew", ((EditText) screen.findViewById(R.id.remarkname_text)).getText().toString());
        screen.findViewById(R.id.top_right_text).performClick();
        settle(1500);
        assertEquals("Bartholomew", Profile.info(server, me.uid).remarks.get(friend.uid));
    }
}
