package com.lanlarex.qy.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.me.ProfileUi;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Pay;
import backend.Profile;

/** The profile-completion tasks and their reward. */
public class TaskScheduleActivityTest extends AppTest {
    @Test
    public void finishingTheLastTaskUnlocksTheReward() throws Exception {
        BackendServer.User me = signIn();
        me.appface = "http://127.0.0.1/files/face.png";
        Profile.info(server, me.uid).realpersonverify = 1;
        TaskScheduleActivity screen = launch(TaskScheduleActivity.class, new Intent(app, TaskScheduleActivity.class));
        assertTrue(visibleTexts(screen).toString(), visibleTexts(screen).contains(app.getString(R.string.current_progress) + "2/3"));
        assertFalse(screen.findViewById(R.id.claim_btn).isShown());

        RecyclerView tasks = screen.findViewById(R.id.recy);
        tasks.scrollToPosition(2);
        settle(100);
        ProfileUi.tapRow(tasks, "Tell us your marital status");
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.single_choice_list);
        shadowOf(choices).performItemClick(0);
        settle(2000);
        assertEquals(1, Profile.info(server, me.uid).marriage);
        assertTrue(visibleTexts(screen).contains(app.getString(R.string.current_progress) + "3/3"));

        screen.findViewById(R.id.claim_btn).performClick();
        settle(1500);
        assertEquals(50, Pay.coins(server, me.uid));
        assertFalse(screen.findViewById(R.id.claim_btn).isShown());
        assertEquals("You got 50 coins", ProfileUi.lastToast());
    }
}
