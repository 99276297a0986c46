/*
 * Tests the edit-profile screen against the in-test backend. It covers what the screen shows from
 * the stored profile, saving the marriage state through a single-choice dialog, the avatar-rules
 * page, and the pick, crop and upload path for the avatar and for album photos. The image tests
 * write a real PNG to the cache directory and hand it back as the picker's result. They then
 * launch the crop screen from the next started intent, confirm it, route its result back to the
 * edit screen, and wait for the upload.
 */
package com.lanlarex.qy.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.me.ProfileUi;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Profile;

/** The edit-profile screen: what it shows, the marriage state, the avatar guide and a new avatar. */
public class EditUserActivityTest extends AppTest {
    @Test
    public void showsTheProfileAndSavesTheMarriageState() throws Exception {
        BackendServer.User me = signIn();
        me.birthday = "1995-04-12";
        Profile.info(server, me.uid).intro = "Runner";
        // The choices under key 10014:1, ids 1 and 3, are expected to show as the Running and Yoga
        // chips.
        Profile.info(server, me.uid).choices.put("10014:1", java.util.List.of(1, 3));
        EditUserActivity screen = launch(EditUserActivity.class, new Intent(app, EditUserActivity.class));
        // the sport tags show as feature chips
        assertTrue(visibleTexts(screen).containsAll(java.util.List.of("Tester", "1995-04-12", "Runner", "Running", "Yoga")));
        screen.findViewById(R.id.activity_basic_userinfo_ubikv_emotion).performClick();
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.single_choice_list);
        // Row 2 of the marriage dialog is expected to store marriage 3 and show Married.
        shadowOf(list).performItemClick(2);
        settle(1500);
        assertEquals(3, Profile.info(server, me.uid).marriage);
        assertTrue(visibleTexts(screen).contains("Married"));
    }

    @Test
    public void avatarGuideOpensTheAvatarRules() throws Exception {
        signIn();
        EditUserActivity screen = launch(EditUserActivity.class, new Intent(app, EditUserActivity.class));
        screen.findViewById(R.id.activity_userinfo_edit_appface_tips).performClick();
        // The intent started by the tips view must lead to a page that holds the avatar rules
        // heading.
        assertTrue(page(nextStarted()).contains("<h1>Avatar rules</h1>"));
    }

    @Test
    public void newAvatarIsPickedCroppedUploadedAndSet() throws Exception {
        BackendServer.User me = signIn();
        // External storage is reported as mounted before the picking flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditUserActivity screen = launch(EditUserActivity.class, new Intent(app, EditUserActivity.class));
        screen.findViewById(R.id.activity_userinfo_edit_appface).performClick();
        // the picker's fast-tap guard keeps its last tap across tests, whose clocks start over
        while (DoubleUtils.isFastDoubleClick()) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        // After the guard clears, the clock advances one more second so the dialog tap that
        // follows is not dropped as a fast repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The avatar tap opens a dialog. Its pick_image button starts the picker, and that intent
        // is needed to deliver the picker's result.
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_image).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertNotNull(picker);

        File picked = new File(app.getCacheDir(), "picked.png");
        // A 200 by 300 red bitmap written as a PNG gives the picker result a real file to crop.
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(media);
        // putIntentResult packs the chosen media into an intent in the form the picker returns.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen));

        Intent crop = shadowOf(screen).getNextStartedActivity();
        // The picked image must go next to PhotoClipActivity. Confirming there finishes that
        // screen, and its result is fed back to the edit screen.
        assertEquals(PhotoClipActivity.class.getName(), crop.getComponent().getClassName());
        PhotoClipActivity clip = launch(PhotoClipActivity.class, crop);
        clip.findViewById(R.id.bt_photo_ok).performClick();
        assertTrue(clip.isFinishing());
        shadowOf(screen).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        settle(3000);

        // The backend is expected to store the user's first uploaded picture under pic/uid/1 and
        // serve it under files/ at its base URL. The avatar must point there.
        String key = "pic/" + me.uid + "/1";
        assertEquals(server.baseUrl() + "files/" + key, me.appface);
        assertEquals(app.getString(R.string.appface_update_success), ProfileUi.lastToast());
        // A fresh edit screen must show the served avatar as a bitmap. showsPicture polls for it
        // 25 times at 200 ms, which is 5 seconds.
        EditUserActivity again = launch(EditUserActivity.class, new Intent(app, EditUserActivity.class));
        assertTrue("the uploaded avatar is served", ProfileUi.showsPicture(again.findViewById(R.id.activity_userinfo_edit_appface)));
    }

    @Test
    public void aFailedAlbumUploadAddsNoPhotoAndTheOthersCanStillBeDeleted() throws Exception {
        BackendServer.User me = signIn();
        // The user starts with one album photo, and every image upload is answered with a server
        // failure.
        Profile.info(server, me.uid).photos.add("album/1");
        server.on("/upload/image", r -> {
            throw new BackendServer.Failure(0, "storage is full");
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditUserActivity screen = launch(EditUserActivity.class, new Intent(app, EditUserActivity.class));
        RecyclerView grid = screen.findViewById(R.id.activity_userinfo_edit_pictures);
        while (DoubleUtils.isFastDoubleClick()) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Child 0 is the seeded photo. Child 1 is tapped to open the picker for a new album photo.
        grid.getChildAt(1).findViewById(R.id.activity_edit_picture_item_icon).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        File picked = new File(app.getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        PhotoClipActivity clip = launch(PhotoClipActivity.class, crop);
        clip.findViewById(R.id.bt_photo_ok).performClick();
        shadowOf(screen).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        settle(3000);
        // The upload was attempted but failed. The delete below proves it added nothing: removing
        // the seeded photo leaves a single child.
        assertTrue(server.calls.contains("/upload/image"));

        // the last photo in the grid, just before the add tile
        grid.getChildAt(grid.getAdapter().getItemCount() - 2).findViewById(R.id.activity_edit_picture_item_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_delete).performClick();
        settle(500);
        // Only the add tile remains, with its add view visible.
        assertEquals("only the add tile is left", 1, grid.getChildCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.activity_edit_picture_item_add_view).getVisibility());
    }
}
