/*
 * Walks a signed-in account through the steps after a first sign-in: the profile screens, the
 * skill choice, the people to follow, and the area code picker used by the code sign-in screen.
 * Each case sets up the backend user first, then launches the screen with the extras an earlier
 * step would pass, taps through it, and checks the values stored on the backend user, the session,
 * and the next screen started. Screens started for a result, such as the gallery, the crop screen
 * and the area code picker, are launched from their request intents, and their results are fed
 * back by hand with receiveResult.
 */
package com.lanlarex.qy.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.me.activity.PhotoClipActivity;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import app.util.MediaPathUtil;
import backend.BackendServer;
import session.UserSession;

/** The steps after a first sign-in (profile, skills, people to follow) and the area code picker. */
public class SignUpStepsTest extends LoginScreens {
    @Test
    public void theProfileIsSavedOnTheServerAndLeadsToTheSkills() throws Exception {
        // signIn gives a session; the profile is then marked unfinished and the name emptied on
        // the backend so the screen has something to save.
        BackendServer.User user = signIn();
        user.profileDone = false;
        user.nickname = "";
        // As LoginManager opens it after a Google sign-in that brought a photo.
        Intent intent = new Intent(app, PerfectDataActivity.class)
                .putExtra("appface", server.baseUrl() + "faces/dee.png").putExtra("nickname", "");
        PerfectDataActivity screen = launch(PerfectDataActivity.class, intent);
        String birthday = ((TextView) screen.findViewById(R.id.activity_perfect_info_birthday)).getText().toString();
        // The birthday field is filled on launch in year-month-day form, for example 2000-01-31,
        // and that same text must be what the backend stores.
        assertTrue("a birthday is proposed", birthday.matches("\\d{4}-\\d\\d-\\d\\d"));
        type(screen, R.id.activity_perfect_info_nickname_edit, "Dee");
        tap(screen, R.id.activity_perfect_info_sex_woman);
        tap(screen, R.id.activity_perfect_info_ok);

        assertTrue(user.profileDone);
        assertEquals("Dee", user.nickname);
        // Tapping the woman button saves sex 2, both on the backend and in the session.
        assertEquals(2, user.sex);
        assertEquals(birthday, user.birthday);
        assertEquals("Dee", UserSession.getInstance().getNickname());
        assertEquals(2, UserSession.getInstance().getSex());
        assertNotNull(startedOf(SkillSelectActivity.class));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAvatarPickedInTheGalleryIsCroppedAndUploaded() throws Exception {
        BackendServer.User user = signIn();
        user.profileDone = false;
        PerfectDataActivity screen = launch(PerfectDataActivity.class,
                new Intent(app, PerfectDataActivity.class).putExtra("appface", "").putExtra("nickname", ""));
        // External storage is reported as mounted before the gallery is opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The picker takes taps in the first 0.6 s of the clock as double taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tap(screen, R.id.activity_perfect_info_photo);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker intent must resolve to a declared activity; launching it runs the gallery's
        // own screen.
        assertNotNull("the gallery is declared", app.getPackageManager().resolveActivity(picker, 0));
        launch(PictureSelectorSupporterActivity.class, picker);

        // Writes a 200 by 300 solid blue PNG to the cache directory and hands its path back as the
        // single picked item.
        File picked = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The picked photo leads to a crop request: the crop screen is launched from it,
        // confirmed, and its result fed back to the profile screen.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        PhotoClipActivity clip = launch(PhotoClipActivity.class, crop);
        tap(clip, R.id.bt_photo_ok);
        shadowOf(screen).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        type(screen, R.id.activity_perfect_info_nickname_edit, "Dee");
        tap(screen, R.id.activity_perfect_info_ok);
        // Waits longer than a tap does so that the upload and the profile save can both come back.
        settle(2000);

        // The saved avatar URL is built from the uid: for uid 5 it is the base URL followed by
        // files/pic/5/1.
        assertEquals(server.baseUrl() + "files/pic/" + user.uid + "/1", user.appface);
        assertNotNull(startedOf(SkillSelectActivity.class));
    }

    @Test
    public void anAccountWithNameAndPhotoSavesTheSexAndGoesToTheSkills() throws Exception {
        BackendServer.User user = signIn();
        user.profileDone = false;
        user.nickname = "Cy";
        user.appface = server.baseUrl() + "faces/cy.png";
        // The name and photo are passed in, so this screen only needs the sex before confirming.
        Perfect2DataActivity screen = launch(Perfect2DataActivity.class, new Intent(app, Perfect2DataActivity.class)
                .putExtra("appface", user.appface).putExtra("nickname", "Cy"));
        tap(screen, R.id.activity_perfect_info_sex_woman);
        tap(screen, R.id.activity_perfect_info_ok);

        assertTrue(user.profileDone);
        assertEquals(2, user.sex);
        // The name passed in is kept unchanged.
        assertEquals("Cy", user.nickname);
        assertEquals(2, UserSession.getInstance().getSex());
        assertNotNull(startedOf(SkillSelectActivity.class));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSkillsPickedAreSavedAndLeadToPeopleToFollow() throws Exception {
        BackendServer.User user = signIn();
        SkillSelectActivity screen = launch(SkillSelectActivity.class, new Intent(app, SkillSelectActivity.class));
        // The backend's skill list is shown by name.
        assertTrue(visibleTexts(screen).containsAll(Arrays.asList("Chat", "Singing", "Gaming")));
        tapText(screen.getWindow().getDecorView(), "Singing");
        tapText(screen.getWindow().getDecorView(), "Gaming");
        // Chat is tapped a second time, which deselects it, so only Singing and Gaming remain
        // chosen.
        tapText(screen.getWindow().getDecorView(), "Chat");
        tapText(screen.getWindow().getDecorView(), "Chat");
        tap(screen, R.id.activity_skill_select_ok);

        // The stored list holds the ids of the two kept skills, in the order 2, 3.
        assertEquals(Arrays.asList(2, 3), user.skills);
        assertNotNull(startedOf(AttentionActivity.class));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void peopleWithTheSameSkillsAreProposedAndTheChosenOnesFollowed() throws Exception {
        BackendServer.User me = signIn();
        // A male account with skill 2; only women sharing a skill with him should be proposed.
        me.sex = 1;
        me.skills.add(2);
        BackendServer.User mia = woman("Mia", 2);
        // This woman has skill 5, which the account lacks, so she must not be listed.
        woman("Zoe", 5);
        AttentionActivity screen = launch(AttentionActivity.class, new Intent(app, AttentionActivity.class));
        assertTrue(visibleTexts(screen).contains("Mia"));
        assertFalse("no skill in common", visibleTexts(screen).contains("Zoe"));

        tapText(screen.getWindow().getDecorView(), "Mia");
        tap(screen, R.id.activity_attention_btn_ok);
        // After confirming, the backend's follow map must hold exactly the chosen user under this
        // account's uid.
        Map<Long, Set<Long>> follows = server.state("follows", null);
        assertEquals(Collections.singleton(mia.uid), follows.get(me.uid));
        assertNotNull(startedOf(MainActivity.class));
        assertTrue(screen.isFinishing());
    }

    /**
     * Adds a backend woman with a finished profile and a single skill, for the follow screen to
     * propose or leave out.
     */
    private BackendServer.User woman(String name, int skill) {
        BackendServer.User u = server.newUser();
        u.nickname = name;
        u.sex = 2;
        u.profileDone = true;
        u.skills.add(skill);
        return u;
    }

    @Test
    public void theAreaCodePickedComesBackToTheSignInScreenAndIsKept() throws Exception {
        PhoneCodeLoginActivity login = launch(PhoneCodeLoginActivity.class, new Intent(app, PhoneCodeLoginActivity.class));
        tap(login, R.id.area_code_view);
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // The request asks the picker to filter the codes.
        assertTrue(request.getBooleanExtra("filterCode", false));

        // The picker is launched from the request itself so that it sees the filter flag.
        AreaCodeActivity picker = launch(AreaCodeActivity.class, request);
        assertTrue(visibleTexts(picker).contains("Hong Kong"));
        assertFalse("the server allows no +60", visibleTexts(picker).contains("Malaysia"));
        tapText(picker.getWindow().getDecorView(), "Hong Kong");
        assertTrue(picker.isFinishing());
        // Tapping a row finishes the picker with RESULT_OK and the code without a plus sign.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("852", result.getStringExtra("area_code"));

        // The result is fed back by hand; the sign-in screen must show the code and MediaPathUtil
        // must keep it.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("852", ((TextView) login.findViewById(R.id.area_code_text)).getText().toString());
        assertEquals("852", MediaPathUtil.getAreaCode());
    }
}
