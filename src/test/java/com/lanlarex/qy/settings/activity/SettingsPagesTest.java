/*
 * Exercises the settings pages against the backend's Profile state and the local UserSession
 * preferences. The pages covered are hub labels, privacy switches, the blacklist, the language,
 * do-not-disturb and stranger filters, cache clearing, notification switches and mass-message
 * templates. Most switch tests check both sides: the value stored in the server's push map and the
 * matching preference. The VIP-only filters are tried without VIP and then with it, given through
 * the vip_show preference or through the server's pay.vip state. Many rows are tapped through
 * getChildAt(2), so those tests depend on the third child of each row layout.
 */
package com.lanlarex.qy.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.me.ProfileUi;
import com.lanlarex.qy.me.activity.PrivacyActivity;
import com.lanlarex.qy.splash.SplashActivity;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;
import backend.Profile;
import locale.ContextWrapperFactory;
import session.UserSession;

/** Privacy switches, the blacklist and the language. */
public class SettingsPagesTest extends AppTest {
    @Test
    public void theSettingsPagesShowPlainLabels() throws Exception {
        signIn();
        SettingsActivity hub = launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        // Exact English labels are compared, so any change of wording in the hub breaks this list.
        assertTrue(visibleTexts(hub).toString(), visibleTexts(hub).containsAll(java.util.List.of(
                "Back", "Account security", "General", "Do not disturb", "Greeting templates", "Log out")));
        hub.findViewById(R.id.settings_common).performClick();
        CommonSettingsActivity common = launch(CommonSettingsActivity.class, nextStarted());
        assertTrue(visibleTexts(common).toString(), visibleTexts(common).containsAll(java.util.List.of("Back", "App settings")));
    }

    @Test
    public void hidingOnlineStateIsReadAndSwitched() throws Exception {
        BackendServer.User me = signIn();
        // The server starts at hideLine 1. Two taps toggle it 1 → 0 → 1, and each step is read
        // back from the server.
        Profile.info(server, me.uid).hideLine = 1;
        PrivacyActivity screen = launch(PrivacyActivity.class, new Intent(app, PrivacyActivity.class));
        View online = screen.findViewById(R.id.privacy_on_linestate);
        assertTrue(online.isShown());
        // The signed-in default account is not level 3, so the footprint switch stays hidden.
        assertFalse("the footprint switch is for level 3 only", screen.findViewById(R.id.footOnline).isShown());
        online.performClick();
        settle(1500);
        assertEquals(0, Profile.info(server, me.uid).hideLine);
        online.performClick();
        settle(1500);
        assertEquals(1, Profile.info(server, me.uid).hideLine);
    }

    @Test
    public void levelThreeMayHideFootprintsAndLocationAsksFirst() throws Exception {
        BackendServer.User me = server.newUser();
        // The level is set before signInByPhone, so the session is created with level 3.
        me.level = 3;
        signInByPhone(me);
        SettingsActivity hub = launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        hub.findViewById(R.id.settings_privacy).performClick();
        PrivacyActivity screen = launch(PrivacyActivity.class, nextStarted());
        assertTrue("the account's level 3 shows the footprint switch", screen.findViewById(R.id.footOnline).isShown());
        screen.findViewById(R.id.privacy_footprint).performClick();
        settle(1500);
        assertEquals(1, Profile.info(server, me.uid).hideTrace);

        screen.findViewById(R.id.privacy_position).performClick();
        // The location tap only opens a confirmation dialog. No request is sent until hide_ok is
        // tapped.
        assertFalse(server.calls.contains("/pushsetting/set"));
        ProfileUi.tapInDialog(app.getString(R.string.hide_ok));
        settle(1500);
        // The server stores "0" for hidden_location while the local preference becomes true; both
        // are checked.
        assertEquals("0", Profile.info(server, me.uid).push.get("hidden_location"));
        assertEquals(true, UserSession.getInstance().getPreferences().get("hidden_location", false));
    }

    @Test
    public void blacklistedUserIsShownAndRemoved() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User spammer = server.newUser();
        spammer.nickname = "Spammer";
        // The blacklist holds uids, and the spammer's nickname is what the list row shows.
        Profile.blacklist(server, me.uid).add(spammer.uid);
        BlackListActivity screen = launch(BlackListActivity.class, new Intent(app, BlackListActivity.class));
        assertTrue(visibleTexts(screen).contains("Spammer"));
        ListView list = screen.findViewById(R.id.my_black_list);
        // A long-click on the first row opens a popup. Its pullback item then asks for
        // confirmation with ok3.
        list.getChildAt(0).performLongClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popu_long_click_item_pullback).performClick();
        ProfileUi.tapInDialog(app.getString(R.string.ok3));
        settle(1500);
        assertTrue(Profile.blacklist(server, me.uid).isEmpty());
        // Once the list is empty, the no_content view takes its place.
        assertTrue(screen.findViewById(R.id.no_content).isShown());
        assertFalse(visibleTexts(screen).contains("Spammer"));
    }

    @Test
    public void choosingALanguageSavesItAndRestarts() throws Exception {
        BackendServer.User me = signIn();
        // English is stored as the current language beforehand, so tapping its row leaves the save
        // button hidden.
        ContextWrapperFactory.getInstance().setLanguage("en", true);
        LanguageSettingsActivity screen = launch(LanguageSettingsActivity.class, new Intent(app, LanguageSettingsActivity.class));
        View save = screen.findViewById(R.id.language_settings_save);
        RecyclerView list = screen.findViewById(R.id.rc_list);
        ProfileUi.tapRow(list, "English");
        assertFalse("the saved language needs no saving", save.isShown());
        ProfileUi.tapRow(list, "日本語");
        // The clock moves one second before the save tap, which keeps it apart from the earlier
        // taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        save.performClick();
        settle(1500);
        // The choice is saved on the server and locally, and the app restarts through
        // SplashActivity.
        assertEquals("ja", Profile.info(server, me.uid).lang);
        assertEquals("ja", ContextWrapperFactory.getInstance().getLanguage());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void nightDoNotDisturbIsSentAndKept() throws Exception {
        BackendServer.User me = signIn();
        AntiDisturbActivity screen = launch(AntiDisturbActivity.class, new Intent(app, AntiDisturbActivity.class));
        ((ViewGroup) screen.findViewById(R.id.settings_nightdisturb)).getChildAt(2).performClick();
        settle(1500);
        assertEquals("0", Profile.info(server, me.uid).push.get("imdnd_night"));
        // The server gets "0" for imdnd_night, and the local imdnd_night preference is true.
        assertEquals(true, UserSession.getInstance().getPreferences().get("imdnd_night", false));
    }

    @Test
    public void fastChatFilterIsForVipOnly() throws Exception {
        signIn();
        AntiDisturbActivity screen = launch(AntiDisturbActivity.class, new Intent(app, AntiDisturbActivity.class));
        ((ViewGroup) screen.findViewById(R.id.settings_video1)).getChildAt(2).performClick();
        settle(500);
        assertFalse(server.calls.contains("/pushsetting/set"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cacheSizeIsShownAndClearedOnlyWhenOnline() throws Exception {
        signIn();
        File junk = new File(app.getCacheDir(), "junk.bin");
        // 3072 bytes / 1024 = 3.00, shown as "3.00KB". The check assumes the cache holds nothing
        // else that would change the total.
        Files.write(junk.toPath(), new byte[3072]);
        AppSettingsActivity screen = launch(AppSettingsActivity.class, new Intent(app, AppSettingsActivity.class));
        assertTrue(visibleTexts(screen).contains("3.00KB"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the confirmed clear leaves the file. The saved NetworkInfo is
        // restored below.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.settings_clear_cache).performClick();
        ProfileUi.tapInDialog(app.getString(R.string.ok3));
        settle(500);
        assertTrue(junk.exists());

        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(R.id.settings_clear_cache).performClick();
        ProfileUi.tapInDialog(app.getString(R.string.ok3));
        settle(1000);
        // Online, the clear deletes the file and the size drops to "0B".
        assertFalse(junk.exists());
        assertTrue(visibleTexts(screen).contains("0B"));
    }

    @Test
    public void strangerFilterIsForVipOnly() throws Exception {
        BackendServer.User me = signIn();
        // start only queues an intent. It is taken with nextStarted and reused for both launches
        // below.
        StrangerMsgSettingActivity.Companion.start(app, 1);
        Intent intent = nextStarted();
        StrangerMsgSettingActivity screen = launch(StrangerMsgSettingActivity.class, intent);
        ((ViewGroup) screen.findViewById(R.id.settings_disturb)).getChildAt(2).performClick();
        settle(300);
        assertFalse(server.calls.contains("/pushsetting/set"));
        // Without VIP the tap opens a dialog instead of sending the setting.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With vip_show set to "VIP", the relaunched screen lets the switch through.
        UserSession.getInstance().getPreferences().put("vip_show", "VIP");
        screen = launch(StrangerMsgSettingActivity.class, intent);
        ((ViewGroup) screen.findViewById(R.id.settings_disturb)).getChildAt(2).performClick();
        settle(1500);
        assertEquals("0", Profile.info(server, me.uid).push.get("imdnd"));
        assertTrue(screen.findViewById(R.id.lloutId).isShown());
        screen.findViewById(R.id.settings_sex).performClick();
        // tv_finish confirms the sex choice at the wheel's current index, and the server stores
        // "0" for imdnd_sex.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        settle(500);
        assertEquals("0", Profile.info(server, me.uid).push.get("imdnd_sex"));
    }

    @Test
    public void strangerFilterIsKeptOverTheNextStart() throws Exception {
        BackendServer.User me = server.newUser();
        // The account gets skill 1 and a pay.vip entry of 1 before sign-in, and the test expects
        // it to pass the VIP check from these alone.
        me.skills.add(1);
        server.<java.util.Map<Long, Integer>>state("pay.vip", java.util.HashMap::new).put(me.uid, 1);
        signInByPhone(me);
        StrangerMsgSettingActivity screen = launch(StrangerMsgSettingActivity.class, new Intent(app, StrangerMsgSettingActivity.class));
        ((ViewGroup) screen.findViewById(R.id.settings_disturb)).getChildAt(2).performClick();
        screen.findViewById(R.id.settings_sex).performClick();
        ((com.lanlarex.qy.view.wheelview.WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel3d)).setCurrentIndex(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        settle(1500);

        // Launching MainActivity loads push settings from the server. The relaunched filter page
        // must reflect them, not its last in-memory state.
        launch(com.lanlarex.qy.main.activity.MainActivity.class, new Intent(app, com.lanlarex.qy.main.activity.MainActivity.class));
        settle(1500);
        assertTrue(server.calls.contains("/pushsetting/get"));
        screen = launch(StrangerMsgSettingActivity.class, new Intent(app, StrangerMsgSettingActivity.class));
        assertTrue(screen.findViewById(R.id.lloutId).isShown());
        assertTrue(visibleTexts(screen).contains("Female only"));
    }

    @Test
    public void notificationSwitchesAreSentAndTheBannerFollowsThePermission() throws Exception {
        BackendServer.User me = signIn();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications turned off, the permission banner shows. Once they are on again, a
        // new screen hides it.
        shadowOf(nm).setNotificationsEnabled(false);
        PnSettingsActivity screen = launch(PnSettingsActivity.class, new Intent(app, PnSettingsActivity.class));
        assertTrue(screen.findViewById(R.id.chat_settings_notification).isShown());
        ((ViewGroup) screen.findViewById(R.id.chat_settings_stranger_msg)).getChildAt(2).performClick();
        settle(1500);
        // The server gets "0" for strange, and the setting_stranger preference is true.
        assertEquals("0", Profile.info(server, me.uid).push.get("strange"));
        assertEquals(true, UserSession.getInstance().getPreferences().get("setting_stranger", false));
        shadowOf(nm).setNotificationsEnabled(true);
        screen = launch(PnSettingsActivity.class, new Intent(app, PnSettingsActivity.class));
        assertFalse(screen.findViewById(R.id.chat_settings_notification).isShown());
    }

    @Test
    public void massMessageTemplatesAreAddedListedAndDeleted() throws Exception {
        BackendServer.User me = signIn();
        SettingsActivity settings = launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.settings_mass).performClick();
        com.lanlarex.qy.me.activity.AddMassActivity mass = launch(com.lanlarex.qy.me.activity.AddMassActivity.class, nextStarted());
        ((android.widget.EditText) mass.findViewById(R.id.mass_input)).setText("Hi, want to chat?");
        mass.findViewById(R.id.mass_add).performClick();
        settle(1500);
        assertTrue(visibleTexts(mass).toString(), visibleTexts(mass).contains("Hi, want to chat?"));
        // Adding one template leaves exactly one entry on the server.
        assertEquals(1, Profile.info(server, me.uid).templates.size());

        RecyclerView list = mass.findViewById(R.id.mass_list);
        // del_mass in the first row deletes that template from the server and from the list.
        list.getChildAt(0).findViewById(R.id.del_mass).performClick();
        settle(1500);
        assertTrue(Profile.info(server, me.uid).templates.isEmpty());
        assertFalse(visibleTexts(mass).contains("Hi, want to chat?"));
    }

    @Test
    public void anImageTemplateOpensFullSize() throws Exception {
        BackendServer.User me = signIn();
        // Template entries are two-element arrays. The second element here is an image URL served
        // by the test server.
        Profile.info(server, me.uid).templates.add(new String[]{"2", server.baseUrl() + "files/hello.png"});
        com.lanlarex.qy.me.activity.AddMassActivity mass = launch(com.lanlarex.qy.me.activity.AddMassActivity.class,
                new Intent(app, com.lanlarex.qy.me.activity.AddMassActivity.class));
        ((RecyclerView) mass.findViewById(R.id.mass_list)).getChildAt(0).performClick();
        Intent shown = nextStarted();
        assertEquals(com.lanlarex.qy.me.activity.PriceAndMassDispatchActivity.class.getName(), shown.getComponent().getClassName());
        // The image extra carries the template's URL unchanged. The launch below checks the
        // full-size page opens with it.
        assertEquals(server.baseUrl() + "files/hello.png", shown.getStringExtra("image"));
        launch(com.lanlarex.qy.me.activity.PriceAndMassDispatchActivity.class, shown);
    }
}
