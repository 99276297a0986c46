/*
 * Opens the call screen from whichever activity is on top. launchCheckedCall first looks for a
 * stored "imtime" value. When that value is set, the screen opens only after the server answers
 * with result 1, and the value is then cleared; when it is 0 or absent, the screen opens at once.
 * launchCall always opens at once. Both skip prepareCall for source 3 but still open the screen.
 */
package com.lanlarex.qy.agora.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.LoginState;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.agora.summary.AgoraSummaryManager;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.bean.http.TaskMyResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.utils.room.constants.SoundPlayer;

import session.UserSession;
import analytics.Analytics;

import java.util.HashMap;

/**
 * AVChatHelper - Static utility for opening the audio/video chat screen
 *
 * Provides two methods for launching calls:
 * - {@link #launchCheckedCall} - Checks a stored im time with the server before the call
 * - {@link #launchCall} - Immediate call without that check
 */
public abstract class AVChatLauncher {

    /**
     * The top activity is read now and used later inside the callback. A failed request, or any
     * result other than 1, opens nothing and keeps the stored time.
     */
    public static void launchCheckedCall(
            final String targetId,
            final int clientType,
            final int source,
            final ImCheckResponse.ImCheck imCheck,
            final boolean isGlobal,
            final String rtId,
            final String eventType) {

        AgoraSummaryManager.getInstance().reset();

        final Activity activity = ActivityTracker.getTopActivity();

        // The 0L default sends a missing key down the direct branch.
        long checkTime = (Long) UserSession.getInstance().getPrefs().get("imtime", 0L);

        if (checkTime != 0) {
            HashMap map = CommonUtils.newHashMap();
            map.put("time", checkTime + "");
            // The rt_id field carries eventType, not the rtId parameter.
            map.put("rt_id", eventType);
            HttpRestClient.postDefault(ApiUrls.getUrl("/social/im/checkImTimeExpired"),
                    new RequestParams(map), new FlexibleJsonResponseHandler(TaskMyResponse.class,false) {
                        @Override
                        public void onFailure(Throwable e) {
                            Log.d("AVChatHelper","checkImTime failed",e);
                        }
                        @Override
                        public void onSuccess(HttpBaseResponse result) {
                            if (result.getResult() == 1) {
                                // Clearing the time means the next launch skips the server check
                                // until a new time is stored.
                                UserSession.getInstance().getPrefs().put("imtime",(long) 0);
                                if(!LoginState.isLoggedIn()){
                                    // The ring plays only when LoginState reports no login.
                                    SoundPlayer.getInstance().play(SoundPlayer.RingerTypeEnum.RING);
                                }
                                if (activity != null) {
                                    if (!TextUtils.isEmpty(eventType)) {
                                        // A non-empty eventType overwrites the rt_id in imCheck,
                                        // so imCheck must not be null in that case.
                                        imCheck.setRt_id(eventType);
                                    }
                                    // Source 3 leaves AgoraAVChatManager as it is, yet the screen
                                    // still opens with whatever call the manager already holds.
                                    if (source != 3) {
                                        AgoraAVChatManager.getInstance()
                                                .prepareCall(targetId, clientType, source, imCheck, rtId, isGlobal);
                                    }
                                    Intent intent = new Intent(activity, AgoraAVChatActivity.class);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.page_alpha_out);
                                }
                            }
                        }
                    });
        }else {
            // Same launch steps as the success callback, without waiting on the network.
            if (activity != null) {
                if (!TextUtils.isEmpty(eventType)) {
                    imCheck.setRt_id(eventType);
                }
                if (source != 3) {
                    AgoraAVChatManager.getInstance()
                            .prepareCall(targetId, clientType, source, imCheck, rtId, isGlobal);
                }
                Intent intent = new Intent(activity, AgoraAVChatActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.page_alpha_out);
            }
        }
    }
    /**
     * Unlike launchCheckedCall, this has no time check and no eventType override, isGlobal is
     * always true, and there is no custom transition animation.
     */
    public static void launchCall(
            final String targetId,
            final int clientType,
            final int source,
            final ImCheckResponse.ImCheck imCheck,
            final String rtId) {
AgoraSummaryManager.getInstance().reset();
        Analytics.onEvent("analy_start_chart", clientType + "");
        Activity activity = ActivityTracker.getTopActivity();

        if (activity != null) {
            if (source != 3) {
                Log.i("AgoraAVChatManager", "source" + source);
                AgoraAVChatManager.getInstance()
                        .prepareCall(targetId, clientType, source, imCheck, rtId, true);
            }
            Intent intent = new Intent(activity, AgoraAVChatActivity.class);
            activity.startActivity(intent);
        }
    }
    /**
     * Matching is exact and case-sensitive: "yueliao" gives Mission and "feed" gives Feed. Null or
     * anything else, for example "Feed", gives IM.
     */
    public static AVChatFromType parseChatSource(String source) {
        if (source != null) {
            if (source.equals("yueliao")) {
                return AVChatFromType.Mission;
            } else if (source.equals("feed")) {
                return AVChatFromType.Feed;
            }
        }

        return AVChatFromType.IM;
    }
}
