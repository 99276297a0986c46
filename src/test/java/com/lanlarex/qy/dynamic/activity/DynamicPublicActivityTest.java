/*
 * Tests publishing flows that pass through chains of screens: a test launches a screen, takes the
 * intent it started with nextStarted, launches the child from it, and passes each result back up
 * with answer, innermost first. pictures writes real PNG files to stand in for what the picker
 * returns. pastGuard and tap wait out the picker library's shared quick-tap guard before presses.
 * The outcome is read from the backend's call log, the feed, toasts and the publish screen's
 * result intent.
 */
package com.lanlarex.qy.dynamic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.view.wheelview.WheelView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Publishing a post: pictures from the feed, a recorded video, and the other publish screen. */
public class DynamicPublicActivityTest extends AppTest {

    /** Pictures on the device, as the picker hands them back. */
    private ArrayList<LocalMedia> pictures(int n) throws Exception {
        ArrayList<LocalMedia> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each picture is a 60×40 red PNG in the cache directory, named picked0.png,
            // picked1.png and so on.
            File file = new File(app.getCacheDir(), "picked" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            media.setMimeType("image/png");
            list.add(media);
        }
        return list;
    }

    /** Hands the finished child's result back to the parent that started it with request. */
    private static void answer(Activity parent, Intent request, Activity child) {
        // The child screens are launched on their own, so the child's result code and intent are
        // handed to the parent's result handling by hand for the given request.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Kept static because the guard it tracks also keeps its time across tests.
     */
    private static long lastGuarded;

    /**
     * Waits past the last guarded tap: the picker library's quick-tap guard (also used by the
     * publish buttons) keeps its time across tests, while the clock starts again in each.
     */
    private static void pastGuard() {
        // The wait is at least 1000 ms and reaches 1000 ms past the last guarded tap. If that tap
        // was at 5000 ms and a new test's clock reads 2000 ms, the wait is max(1000, 6000 − 2000)
        // = 4000.
        long wait = Math.max(1000, lastGuarded + 1000 - SystemClock.elapsedRealtime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        lastGuarded = SystemClock.elapsedRealtime();
    }

    /** Starts a screen that opens the picker at once. */
    private <T extends Activity> T openPicking(Class<T> type, Intent intent) throws Exception {
        // These screens open the picker as soon as they start, so the guard wait has to come
        // before the launch.
        pastGuard();
        return launch(type, intent);
    }

    private static void tap(View v) throws Exception {
        pastGuard();
        v.performClick();
        // The long settle gives uploads and the publish request time to finish.
        settle(3000);
    }

    @Test
    public void picturesWithTextArePublishedFromTheFeed() throws Exception {
        signIn();
        DynamicListActivity feed = launch(DynamicListActivity.class, new Intent(app, DynamicListActivity.class));
        feed.findViewById(R.id.public_btn).performClick();
        Intent toSelect = nextStarted();
        PictureSelectActivity select = openPicking(PictureSelectActivity.class, toSelect);
        // Giving the select screen a picker result with two pictures makes it start the publish
        // screen.
        shadowOf(select).receiveResult(nextStarted(), Activity.RESULT_OK, PictureSelector.putIntentResult(pictures(2)));
        Intent toPublish = nextStarted();
        DynamicPublicActivity publish = launch(DynamicPublicActivity.class, toPublish);
        // the "add" tile (after the header and the two pictures) is dragged to the front
        RecyclerView grid = publish.findViewById(R.id.dynamic_public_imgs_recyclerview);
        BaseDraggableModule drag = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getDraggableModule();
        // Position 3 is the add tile and position 1 the first picture, so the drag moves the add
        // tile to the front.
        RecyclerView.ViewHolder add = grid.findViewHolderForAdapterPosition(3);
        drag.onItemDragStart(add);
        drag.onItemDragMoving(add, grid.findViewHolderForAdapterPosition(1));
        drag.onItemDragEnd(add);
        settle(300);

        ((EditText) publish.findViewById(R.id.dynamic_public_content)).setText("Two red squares");
        tap(publish.findViewById(R.id.top_right_text_btn));
        // Results go up the chain: publish to select, then select to the feed, which then shows
        // the new post.
        answer(select, toPublish, publish);
        answer(feed, toSelect, select);
        settle(500);

        assertTrue(visibleTexts(feed).contains("Two red squares"));
        // There must be one image upload for each of the two pictures.
        assertEquals(2, server.calls.stream().filter("/upload/image"::equals).count());
    }

    @Test
    public void postWithoutPictureOrVideoIsRefused() throws Exception {
        signIn();
        WithTheDynamicActivity publish = launch(WithTheDynamicActivity.class, new Intent(app, WithTheDynamicActivity.class));
        ((EditText) publish.findViewById(R.id.etContent)).setText("Only words");
        tap(publish.findViewById(R.id.top_right_text_btn));

        assertEquals(app.getString(R.string.new_moment_not_select), ShadowToast.getTextOfLatestToast());
        // A post with only text is refused before any publish request is sent.
        assertFalse(server.calls.contains("/feed/dynamic/add"));
    }

    @Test
    public void recordedVideoIsTrimmedAndPublished() throws Exception {
        signIn();
        for (int id = 0; id < 2; id++) { // a back and a front camera
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = id;
            // The camera id doubles as its facing value.
            ShadowCamera.addCameraInfo(id, camera);
        }
        DynamicPublicActivity publish = launch(DynamicPublicActivity.class, new Intent(app, DynamicPublicActivity.class));
        publish.findViewById(R.id.dynamic_public_bottom_camera).performClick();
        Intent toSelect = nextStarted();
        PictureSelectActivity select = openPicking(PictureSelectActivity.class, toSelect);
        Intent toRecord = nextStarted();
        VideoRecordActivity record = launch(VideoRecordActivity.class, toRecord);

        // Six seconds of recording (the screen times a section by the wall clock).
        View button = record.findViewById(R.id.activity_video_show_record_btn);
        button.performClick();
        // Recording is timed by the wall clock, so the loop sleeps in real time and idles the
        // looper by the same 50 ms steps to keep both clocks moving together.
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        button.performClick();
        tap(record.findViewById(R.id.activity_video_show_record_ok));
        Intent toTrim = nextStarted();
        String recorded = toTrim.getStringExtra("path");
        // What the device's media framework reads from the recorded file.
        ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recorded),
                MediaFormat.createVideoFormat("video/avc", 480, 640), Files.readAllBytes(new File(recorded).toPath()));
        VideoTrimActivity trim = launch(VideoTrimActivity.class, toTrim);
        trim.findViewById(R.id.video_trim_done).performClick();
        // The trimmed result goes up the chain: trim to record, record to select, select to
        // publish.
        answer(record, toTrim, trim);
        answer(select, toRecord, record);
        answer(publish, toSelect, select);
        settle(300);
        ((RecyclerView) publish.findViewById(R.id.dynamic_public_imgs_recyclerview))
                .findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("the video plays through the app's file provider", "content", nextStarted().getData().getScheme());

        tap(publish.findViewById(R.id.top_right_text_btn));
        // The publish screen returns the posted Dynamic in its result intent under "dynamic".
        Dynamic posted = (Dynamic) shadowOf(publish).getResultIntent().getSerializableExtra("dynamic");
        assertEquals("video", posted.getType());
        assertTrue(server.calls.contains("/upload/image"));
    }

    @Test
    public void otherPublishScreenSetsTopicVisibilityAndReward() throws Exception {
        BackendServer.User host = server.newUser();
        host.userType = 2; // a host may ask for a reward
        signInByPhone(host);
        WithTheDynamicActivity publish = launch(WithTheDynamicActivity.class, new Intent(app, WithTheDynamicActivity.class));
        ((EditText) publish.findViewById(R.id.etContent)).setText("Beach day");

        publish.findViewById(R.id.settingsTopic).performClick();
        Intent toTopics = nextStarted();
        TopicSquareListActivity topics = launch(TopicSquareListActivity.class, toTopics);
        // Picking row 0 of the topic list chooses Travel, which later shows as "#Travel".
        assertTrue(visibleTexts(topics).containsAll(List.of("Travel", "Food", "Music")));
        ((RecyclerView) topics.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        answer(publish, toTopics, topics);

        publish.findViewById(R.id.settingsWhoCanSee).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel3d)).setCurrentIndex(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();

        publish.findViewById(R.id.linPicture).performClick();
        Intent toSelect = nextStarted();
        RePictureSelectActivity select = openPicking(RePictureSelectActivity.class, toSelect);
        shadowOf(select).receiveResult(nextStarted(), Activity.RESULT_OK, PictureSelector.putIntentResult(pictures(1)));
        answer(publish, toSelect, select);
        // The options icon is pressed before the reward field is filled with 30.
        publish.findViewById(R.id.options_item_icon).performClick();
        ((EditText) publish.findViewById(R.id.ed_rewark)).setText("30");
        assertTrue(visibleTexts(publish).containsAll(List.of("#Travel", app.getString(R.string.myself_only))));
        tap(publish.findViewById(R.id.top_right_text_btn));

        DynamicListActivity feed = launch(DynamicListActivity.class, new Intent(app, DynamicListActivity.class));
        // The post appears in the feed with its topic and visibility, and with a count of 0 next
        // to the paid-people label.
        assertTrue(visibleTexts(feed).containsAll(List.of("Beach day", "Travel", app.getString(R.string.myself_only),
                "0" + app.getString(R.string.dynamic_public_pay_people))));
    }
}
