/*
 * Tests the profile-completion screen. It covers progress counted from the stored profile,
 * finishing the last task by choosing a marital status, claiming the 50-coin reward, a reward
 * reply that carries no picture or message, and the video task for verified and unverified users.
 * Each test seeds the backend profile before launching, so the screen's first load reflects it,
 * and waits with settle after every tap that makes a request.
 */
package com.lanlarex.qy.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.auth.PersonfaceAuthActivity;
import com.lanlarex.qy.me.ProfileUi;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import backend.Pay;
import backend.Profile;

/** The profile-completion tasks and their reward. */
public class TaskScheduleActivityTest extends AppTest {
    @Test
    public void finishingTheLastTaskUnlocksTheReward() throws Exception {
        BackendServer.User me = signIn();
        // An avatar, face verification and video status 2 are expected to count as three of the
        // four tasks, so progress reads 3/4 and the claim button stays hidden.
        me.appface = "http://127.0.0.1/files/face.png";
        Profile.info(server, me.uid).realpersonverify = 1;
        Profile.info(server, me.uid).videoStatus = 2;
        TaskScheduleActivity screen = launch(TaskScheduleActivity.class, new Intent(app, TaskScheduleActivity.class));
        assertTrue(visibleTexts(screen).toString(), visibleTexts(screen).contains(app.getString(R.string.current_progress) + "3/4"));
        assertFalse(screen.findViewById(R.id.claim_btn).isShown());

        RecyclerView tasks = screen.findViewById(R.id.recy);
        // Scrolls so the row is laid out, since tapRow only matches rows that are shown.
        tasks.scrollToPosition(2);
        settle(100);
        ProfileUi.tapRow(tasks, "Tell us your marital status");
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.single_choice_list);
        // Choice 0 is expected to store marriage 1 and raise progress to 4/4.
        shadowOf(choices).performItemClick(0);
        settle(2000);
        assertEquals(1, Profile.info(server, me.uid).marriage);
        assertTrue(visibleTexts(screen).contains(app.getString(R.string.current_progress) + "4/4"));

        screen.findViewById(R.id.claim_btn).performClick();
        settle(1500);
        // Claiming credits 50 coins, hides the button and shows the amount in a toast.
        assertEquals(50, Pay.coins(server, me.uid));
        assertFalse(screen.findViewById(R.id.claim_btn).isShown());
        assertEquals("You got 50 coins", ProfileUi.lastToast());
    }

    @Test
    public void aRewardWithoutAGiftPictureIsClaimedAndOffersToGoLive() throws Exception {
        BackendServer.User me = signIn();
        me.appface = "http://127.0.0.1/files/face.png";
        Profile.Info info = Profile.info(server, me.uid);
        info.realpersonverify = 1;
        info.marriage = 1;
        info.videoStatus = 2;
        // the server names neither a gift picture nor a finish message for this reward
        server.on("/dialog/checkInfoV2", r -> {
            JsonArray list = new JsonArray();
            for (String title : new String[] {"Set your avatar", "Verify your face", "Tell us your marital status", "Upload a video"}) {
                JsonObject task = new JsonObject();
                task.addProperty("title", title);
                task.addProperty("isOk", "1");
                list.add(task);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            // isReceive follows the stored claimed flag, so a reload after the claim sees the
            // reward as taken.
            d.addProperty("isReceive", info.taskRewardClaimed ? "1" : "0");
            return d;
        });
        TaskScheduleActivity screen = launch(TaskScheduleActivity.class, new Intent(app, TaskScheduleActivity.class));
        screen.findViewById(R.id.claim_btn).performClick();
        settle(1500);
        assertEquals(50, Pay.coins(server, me.uid));
        assertFalse(screen.findViewById(R.id.claim_btn).isShown());
        // Fields the server left out must never show on screen as the text null.
        assertFalse(visibleTexts(screen).toString(), visibleTexts(screen).contains("null"));
        assertEquals("You got 50 coins", ProfileUi.lastToast());
        // After the claim, a dialog with the go-live button must be showing.
        assertNotNull("the go-live prompt shows", ProfileUi.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.live_go)));
    }

    /**
     * Opens the task screen, clears the picker's fast-tap guard, and taps the Upload a video row.
     * Callers then check what that tap started.
     */
    private TaskScheduleActivity tapVideoTask() throws Exception {
        TaskScheduleActivity screen = launch(TaskScheduleActivity.class, new Intent(app, TaskScheduleActivity.class));
        RecyclerView tasks = screen.findViewById(R.id.recy);
        tasks.scrollToPosition(3);
        settle(100);
        // the fast-tap guard keeps its last tap across tests, whose clocks start over
        while (DoubleUtils.isFastDoubleClick()) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ProfileUi.tapRow(tasks, "Upload a video");
        settle(1500);
        return screen;
    }

    @Test
    public void homeVideoIsPickedTrimmedUploadedAndKept() throws Exception {
        BackendServer.User me = signIn();
        // The user's face is verified, so the video task is expected to open the video screen
        // directly.
        Profile.info(server, me.uid).realpersonverify = 1;
        tapVideoTask();
        Intent started = nextStarted();
        assertEquals(HomePageVideoActivity.class.getName(), started.getComponent().getClassName());
        HomePageVideoActivity video = launch(HomePageVideoActivity.class, started);
        // A second of clock passes before each tap on the video screen so the fast-tap guard lets
        // it through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        video.findViewById(R.id.activity_home_page_video).performClick();
        Intent picker = shadowOf(video).getNextStartedActivity();
        LocalMedia media = new LocalMedia();
        media.setPath("/sdcard/DCIM/clip.mp4");
        shadowOf(video).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new java.util.ArrayList<>(List.of(media))));
        Intent trim = shadowOf(video).getNextStartedActivity();
        // The picked clip's path goes to the trimming screen in the path extra.
        assertEquals("/sdcard/DCIM/clip.mp4", trim.getStringExtra("path"));
        File trimmed = new File(app.getCacheDir(), "trim_1.mp4");
        Files.write(trimmed.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The trimmed file's path comes back in the path extra, and the upload button then sends
        // that file.
        shadowOf(video).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("path", trimmed.getPath()));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        video.findViewById(R.id.activity_home_page_video_btn).performClick();
        settle(3000);
        // The backend is expected to store the first video as video/uid/1, and the screen finishes
        // once it is saved.
        assertEquals("video/" + me.uid + "/1", Profile.info(server, me.uid).video);
        assertTrue(video.isFinishing());
    }

    @Test
    public void homeVideoAsksAnUnverifiedUserToVerifyFirst() throws Exception {
        signIn();
        // Without face verification, the video task shows a dialog whose verify button must start
        // the face-auth screen.
        tapVideoTask();
        ProfileUi.tapInDialog(app.getString(R.string.to_verify));
        assertEquals(PersonfaceAuthActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
