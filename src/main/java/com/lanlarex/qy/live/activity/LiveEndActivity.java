/*
 * Shows the summary screen after a live room ends. Room name, icon and background come from the
 * starting intent; duration, audience count, income and diamond details come from the room
 * endpoint; the owner's age, sex and level come from the user-space endpoint. onCreate binds every
 * view first and fires both requests last, because their callbacks write into those views. When
 * the owner is not the current user, it also shows the chat button and asks the IM-settings
 * endpoint whether the follow view should appear. Following goes through FollowResponseHandler,
 * which reads the package-visible followView field.
 */
package com.lanlarex.qy.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.http.ImSettingsResponse;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.game.activity.FullScreenGameListActivity;
import com.lanlarex.qy.msg.session.SessionHelper;

import io.agora.vlive.protocol.model.model.RoomInfo;
import io.agora.vlive.protocol.model.response.GetRoomResponse;

import java.util.Map;

import session.UserSession;

public class LiveEndActivity extends LiveBaseActivity {

    private static final String TAG = "LiveEndActivity";

    /**
     * Turns a count of seconds into text with zero-padded minutes and seconds, plus an unpadded
     * hour prefix only when hours are nonzero. For example, 3725 gives second 5, min 62, hour 1
     * and then min 2, so "1:02:05", while 125 gives "02:05".
     */
    private static String formatDuration(long duration) {
        long second = duration % 60;
        long min = duration / 60;
        long hour = min / 60;
        // Minutes are reduced below 60 only after hours were taken from the full minute count.
        min = min % 60;

        String durationText = "";
        if (hour > 0) {
            durationText += hour + ":";
        }

        if (min >= 10) {
            durationText += min + ":";
        } else {
            durationText += "0" + min + ":";
        }

        if (second >= 10) {
            durationText += second;
        } else {
            durationText += "0" + second;
        }

        return durationText;
    }

    private int ownerId = 0;
    private String roomId = null;
    private String nickname = "";
    /**
     * Package-visible so FollowResponseHandler can hide it after a successful follow.
     */
    View followView = null;

    private TextView durationView, audienceView, reasonView;
    private TextView sayView, incomeView, giftView, diamondView, diamondMsgView;
    private LinearLayout sayLayout;

    /**
     * Set by loadSpaceInfo before showUserInfo runs; showUserInfo reads the flag from here.
     */
    private ToUserRoomInfoResponse.ToUserRoom userRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_end);
        initContentView(findViewById(R.id.content_view));

        // Missing extras fall back to 0 for the owner id and to the live_bg drawable for the
        // background; string extras stay null when absent.
        ownerId = getIntent().getIntExtra("ownerId", 0);
        nickname = getIntent().getStringExtra("nickname");

        roomId = getIntent().getStringExtra("roomid");
        String roomName = getIntent().getStringExtra("roomname");
        String roomIcon = getIntent().getStringExtra("icon");
        int roomBg = getIntent().getIntExtra("bg", R.drawable.live_bg);

        SimpleDraweeView bgView = findViewById(R.id.party_img_bg);
        bgView.setImageResource(roomBg);

        TextView name = (TextView) findViewById(R.id.end_nickname);
        name.setText(roomName);

        ImageView icon = (ImageView) findViewById(R.id.end_icon);
        ImageLoader.loadImage(icon, roomIcon);

        durationView = (TextView) findViewById(R.id.tv_duration);
        audienceView = (TextView) findViewById(R.id.tv_audiences);
        reasonView = (TextView) findViewById(R.id.tv_reason);
        sayView = (TextView) findViewById(R.id.live_end_say);
        incomeView = (TextView) findViewById(R.id.live_end_income);
        giftView = (TextView) findViewById(R.id.live_end_gift);
        diamondView = (TextView) findViewById(R.id.live_end_diamond);
        sayLayout = (LinearLayout) findViewById(R.id.lin_say);
        diamondMsgView = (TextView) findViewById(R.id.live_end_diamondMsg);

        View backButton = findViewById(R.id.end_back);
        backButton.setClickable(true);
        backButton.setOnClickListener((View v) -> {
            onBackPressed();
        });

        View chatButton = findViewById(R.id.end_chat);
        chatButton.setClickable(true);
        chatButton.setOnClickListener((View v) -> {
            // Opens a one-to-one chat keyed by the owner id as text, titled with the nickname from
            // the intent.
            startActivity(SessionHelper.createP2PIntent(LiveEndActivity.this, String.valueOf(ownerId), null, nickname));
        });

        followView = findViewById(R.id.end_follow);
        followView.setClickable(true);
        followView.setOnClickListener((View v) -> {
            Map<String, String> data = CommonUtils.createParams();
            data.put("follow_uid", String.valueOf(ownerId));
            // The handler hides followView only when the reply's result is 1.
            HttpRestClient.postDefault(ApiUrls.getUrl("/live/fans/follow"), new RequestParams(data), new FollowResponseHandler(LiveEndActivity.this, HttpBaseResponse.class));
        });

        Log.d("xdf", "xdf owner " + ownerId);
        // Chat and follow checks are skipped when the current user owns the room.
        if(ownerId != UserSession.getInstance().getUserId()) {
            chatButton.setVisibility(View.VISIBLE);
            Map<String, String> params = CommonUtils.createParams();
            params.put("tuid", String.valueOf(ownerId));
            HttpRestClient.postDefault(ApiUrls.getUrl("/social/im/setting"), new RequestParams(params), new TypedJsonResponseHandler(ImSettingsResponse.class){
                public void onResponse(ImSettingsResponse response) {
                    // A null reply or null data leaves the follow view as it was.
                    if(response == null || response.getData() == null) {
                        return;
                    }

                    // Any isfollow value other than 1 counts as not following and reveals the
                    // follow view.
                    if(response.getData().getIsfollow() != 1) {
                        followView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                }

                @Override
                public void onSuccess(Object o) {
                    onResponse((ImSettingsResponse) o);
                }
            });
        }

        sayView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiveEndActivity.this, FullScreenGameListActivity.class);
                startActivity(intent);
            }
        });

        // Both requests start only after every view above is bound, since their callbacks set text
        // and visibility on those fields.
        loadSpaceInfo();
        loadRoomInfo();
    }

    private void loadSpaceInfo() {
        Map<String, String> params = CommonUtils.createParams();
        params.put("touid", String.valueOf(ownerId));
        // The cast below assumes this handler parsed the body as ToUserRoomInfoResponse.
        HttpRestClient.postDefault(ApiUrls.getUrl("/v1-1/user/space"), new RequestParams(params), new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // A result other than 1 or missing data leaves the profile views unfilled without
                // a toast; only transport failures toast.
                if (response.getResult() != 1) {
                    return;
                }

                ToUserRoomInfoResponse toUserInfoRespo = (ToUserRoomInfoResponse) response;
                if (toUserInfoRespo.getData() == null) {
                    return;
                }

                // Stored before calling showUserInfo, which reads the flag through this field.
                userRoom = toUserInfoRespo.getData();
                showUserInfo(userRoom);
            }
        });
    }

    private void loadRoomInfo() {
        Map<String, String> data = CommonUtils.createParams();
        data.put("roomId", roomId);

        HttpRestClient.postDefault(ApiUrls.getUrl("/live/party/get_room"), new RequestParams(data), new TypedJsonResponseHandler(GetRoomResponse.class) {
            // Called from onSuccess with the cast reply; null data skips every update and leaves
            // the views as they were.
            public void onResponse(GetRoomResponse response) {
                Log.d(TAG, "xdf mRoomId = " + roomId + ", " + response.data);
                RoomInfo info = response.data;
                if (info != null) {
                    Log.d(TAG, "xdf room name " + info.roomName + " audiences " + info.totalUsers);
                    // An empty end reason hides the reason line; any other text is shown.
                    if (StringUtil.isEmpty(info.endReason)) {
                        reasonView.setVisibility(View.GONE);
                    } else {
                        reasonView.setText(info.endReason);
                        reasonView.setVisibility(View.VISIBLE);
                    }
                    durationView.setText(formatDuration(info.getDuration()));
                    // Shows totalUsers minus one, floored at 0: 5 users display "4", and 0 users
                    // display "0".
                    audienceView.setText("" + (info.totalUsers > 0 ? info.totalUsers - 1 : 0));
                    incomeView.setVisibility(View.VISIBLE);
                    // Income text joins the income label, the formatted point amount, a space and
                    // the bean unit name.
                    incomeView.setText(getResources().getString(R.string.live_end_income) + CommonUtils.formatAmount(info.point) + " " + getResources().getString(R.string.app_bean));

                    // Gift, diamond and diamond-message views are only ever made visible here,
                    // never hidden, so they keep their prior visibility when the field is empty or
                    // not positive.
                    if(!TextUtils.isEmpty(info.giftName)) {
                        giftView.setVisibility(View.VISIBLE);
                        giftView.setText(getResources().getString(R.string.live_end_gift) + info.giftName);
                    }

                    if(info.diamond > 0) {
                        diamondView.setVisibility(View.VISIBLE);
                        diamondView.setText(getResources().getString(R.string.live_end_diamond) + info.diamond);
                    }

                    // A diamond message also reveals the say layout and the say text, whose click
                    // opens the game list.
                    if(!TextUtils.isEmpty(info.diamondMsg)) {
                        sayLayout.setVisibility(View.VISIBLE);
                        sayView.setVisibility(View.VISIBLE);
                        diamondMsgView.setVisibility(View.VISIBLE);
                        diamondMsgView.setText(info.diamondMsg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                Log.d(TAG, "xdf enterRoom failed: " + error.getMessage());
                // Shows the same network-failure toast as the user-space request.
                CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));

            }

            @Override
            public void onSuccess(Object o) {
                onResponse((GetRoomResponse) o);
            }
        });
    }

    /**
     * Fills age, sex badge, level and flag; the age is written into the sex view, and any sex
     * value other than 1 gets the girl background.
     */
    private void showUserInfo(ToUserRoomInfoResponse.ToUserRoom user){
        TextView txtSex = (TextView)findViewById(R.id.user_sex);
        txtSex.setText(String.valueOf(user.getAge()));
        if (user.getSex() == 1) {
            txtSex.setBackgroundResource(R.drawable.user_sex_boy);
        }
        else {
            txtSex.setBackgroundResource(R.drawable.user_sex_girl);
        }

        TextView levelView = (TextView) findViewById(R.id.user_level);
        CommonUtils.showLevel(levelView, user.getSex(), user.getWealthLevel(), user.getCharmLevel());

        ImageView flag = findViewById(R.id.user_flag);
        // Reads userRoom rather than the parameter; both hold the same object because
        // loadSpaceInfo assigns the field just before the call.
        ImageLoader.loadFlag(flag, userRoom.getFlag());
    }

}
