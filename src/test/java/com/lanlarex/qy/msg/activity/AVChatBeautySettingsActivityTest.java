package com.lanlarex.qy.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.qy.vicq.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.Calls;
import backend.Pay;

/** The pre-call beauty screen: the camera preview, then the balance check that starts the video call. */
public class AVChatBeautySettingsActivityTest extends AppTest {
    private ActivityController<AVChatBeautySettingsActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AgoraAVChatManager.getInstance().release();
    }

    @Test
    public void startingTheCallChecksTheBalanceAndOpensTheVideoCall() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User peer = server.newUser();
        Map<Long, Integer> prices = server.state("im_price", HashMap::new);
        prices.put(peer.uid, 3);
        Pay.addCoins(server, me.uid, 100);
        // as MessageFragment opens it for a video call with the chat's peer
        Intent intent = new Intent(app, AVChatBeautySettingsActivity.class)
                .putExtra("touid", String.valueOf(peer.uid)).putExtra("priceTips", "30");
        controller = Robolectric.buildActivity(AVChatBeautySettingsActivity.class, intent).setup();
        settle(1000);

        controller.get().findViewById(R.id.to_avchat).performClick();
        settle(1500);

        Calls.Call call = Calls.rooms(server).values().iterator().next();
        assertEquals(me.uid, call.caller);
        assertEquals(peer.uid, call.callee);
        assertEquals(30, call.price);
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(AgoraAVChatActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AgoraAVChatManager.getInstance().isVideoCall());
    }

    @Test
    public void beautyPanelListsTheEffectsOfItsAssetsAndKeepsTheChosenOne() throws Exception {
        signIn();
        BackendServer.User peer = server.newUser();
        controller = Robolectric.buildActivity(AVChatBeautySettingsActivity.class,
                new Intent(app, AVChatBeautySettingsActivity.class).putExtra("touid", String.valueOf(peer.uid))).setup();
        settle(500);
        controller.get().findViewById(R.id.to_beauty_setting).performClick();
        settle(500);
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        com.tencent.effect.beautykit.view.panelview.TEPanelView panel =
                (com.tencent.effect.beautykit.view.panelview.TEPanelView) popup.getContentView();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.tencent.effect.beautykit.model.TEUIProperty p : panel.getProperties()) {
            names.add(p.displayName);
        }
        assertEquals(java.util.Arrays.asList("Smooth", "Whiten", "Ruddy", "Big eyes", "Slim face", "Natural", "Fresh"), names);

        panel.updateEffect(panel.getProperties().get(6), 40);
        assertEquals("[{\"effectName\":\"lut.fresh\",\"effectValue\":40}]",
                app.getSharedPreferences("tebeauty", 0).getString("current_beauty_params", ""));
    }
}
