/*
 * Runs one room session from launch to exit. onCreate reads the intent extras, binds the views and
 * listeners, registers for client, RTC, RTM, IM and reminder callbacks and starts the 30-second
 * tick. Once the game catalogue update answers, it either creates the room, whose response then
 * enters it, or enters it directly. The helper classes EnterRoomCallback, LiveRoomRtcHandler,
 * LiveRoomRtmListener, TickTask and the rest call back into the package-private fields and methods
 * here, so most room state lives in shared mutable fields. Every exit path reaches cleanupLive,
 * which tears down only once; onDestroy also calls it and then unregisters the remaining
 * observers.
 */
package com.lanlarex.qy.live.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.bean.GameInfo;
import com.lanlarex.qy.bean.GiftModel;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.live.protocol.ClientImp;
import com.lanlarex.qy.live.util.LocalMusicLoader;
import com.lanlarex.qy.live.util.PkProcessManager;
import com.lanlarex.qy.live.util.RoomPlaylist;
import com.lanlarex.qy.live.view.EditRoomDialog;
import com.lanlarex.qy.live.view.GameAlertDialog;
import com.lanlarex.qy.live.view.LiveHostListView;
import com.lanlarex.qy.live.view.LiveRuleDialog;
import com.lanlarex.qy.live.view.LiveUserListView;
import com.lanlarex.qy.live.view.GameListView;
import com.lanlarex.qy.live.view.LiveAudioHostLayout;
import com.lanlarex.qy.live.view.LiveBottomView;
import com.lanlarex.qy.live.view.LiveHostSeatLayout;
import com.lanlarex.qy.live.view.LiveMessageList;
import com.lanlarex.qy.live.view.LiveRoomTopView;
import com.lanlarex.qy.live.view.LiveToolView;
import com.lanlarex.qy.live.view.PasswordDialog;
import com.lanlarex.qy.live.view.LiveUserDrawerView;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.msg.reminder.ReminderManager;
import com.lanlarex.qy.utils.room.view.gift.BigGiftPanel;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.EnergyQMDResponse;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.Observer;
import com.qy.vicq.R;

import app.route.AppRouter;
import app.util.AppStartHelper;
import app.util.CommonUtils;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.agora.rtm.RtmMessageManager;
import io.agora.vlive.agora.rtm.model.BigGiftMessage;
import io.agora.vlive.agora.rtm.model.ChatMessage;
import io.agora.vlive.agora.rtm.model.GameWinMessage;
import io.agora.vlive.agora.rtm.model.GiftMessage;
import io.agora.vlive.agora.rtm.model.LuckyGiftMessage;
import io.agora.vlive.agora.rtm.model.NotificationMessage;
import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.agora.rtm.model.UpdateRoomMessage;
import io.agora.vlive.protocol.ClientProxyListener;
import io.agora.vlive.protocol.model.model.SeatInfo;
import io.agora.vlive.protocol.model.response.AudienceListResponse;
import io.agora.vlive.protocol.model.response.CreateRoomResponse;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;
import io.agora.vlive.protocol.model.response.LeaveRoomResponse;
import io.agora.vlive.protocol.model.response.ModifyUserStateResponse;
import io.agora.vlive.protocol.model.response.PKRuleResponse;
import io.agora.vlive.protocol.model.response.RoomListResponse;
import io.agora.vlive.ui.actionsheets.BackgroundMusicActionSheet;
import io.agora.vlive.ui.components.SeatItemDialog;
import session.UserSession;

import model.BackgroundInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The live (type 2) and party (type 1) room screen. Started with the extras "room-id",
 * "room-name", "room-type", "is-room-owner" and "create-room" (the owner creates the room first).
 * It enters the room over HTTP (EnterRoomCallback), joins the RTC channel for audio/video
 * (LiveRoomRtcHandler) and the RTM channel for room messages (LiveRoomRtmListener), ticks the
 * server every 30 s (TickTask) and shows seats, chat, gifts, PK and the room game. A viewer's
 * vertical fling moves on through the open rooms (RoomPlaylist).
 */
public class LiveRoomActivity extends LiveBaseActivity implements ClientProxyListener {
    static final String TAG = "LiveRoomActivity";
    /** Seats of a room (the party layout has nine). */
    private static final int MAX_SEATS = 9;

    // Room state
    String roomId;
    String roomName;
    /**
     * Defaults to 1 when the extra is missing; once the room is entered, onMoreClicked prefers
     * roomInfo.type.
     */
    int roomType;
    /**
     * Taken from the intent and may be raised later by setOwner2; it decides the exit dialog,
     * bottom-bar role 1 and who broadcasts the room-closed message.
     */
    boolean isOwner;
    /**
     * True while the local user broadcasts: the owner, anyone updateSeats finds on a seat, or
     * anyone becomeHost seats. switchToAudience clears it.
     */
    boolean isHost;
    boolean isManager;
    String ownerId;
    /**
     * The local user's uid as a string, not the room owner's; it is the sender id of every RTM
     * message sent here and is matched against seat users.
     */
    String hostUserId;
    EnterRoomResponse.RoomInfo roomInfo;
    EnterRoomResponse.EnterRoomUser enterRoomUser;
    List<AudienceListResponse.AudienceInfo> audienceList = new ArrayList<>();
    /**
     * 1 means local audio is published; becomeHost and the speaker tool set it, and the tool uses
     * 0 for muted.
     */
    int audioMode = 1;
    int musicIndex = -1;
    String musicUrl;
    long joinTime;
    int joinResultCode = -1;
    boolean isLiveActive;
    /**
     * Set by startFirstFrameTimeout and cleared by onFirstFrameReady. firstFrameTimeout shows the
     * host-on-call text if this is still set, or if the live is not active.
     */
    boolean firstFramePending;
    // Games
    int gameId;
    int gameType;
    boolean canPlayGames;
    boolean gameLoaded;
    // PK
    boolean isPkActive;
    PKInfoMessage.PKInfo pkInfo;
    /**
     * Drives RoomRefreshTask once a second while a PK shows; showPk replaces it and hidePk cancels
     * it.
     */
    Timer pkTimer;
    int pkState;
    /**
     * Seconds into the PK across all phases: showPk derives it from the server's time left, and
     * advancePkProcess adds one per tick.
     */
    private int pkElapsed;
    // Call button
    boolean chatRoomRequested;
    /**
     * Together with callPrice, selects the call button's style in refreshCallButton.
     */
    boolean hasCallPermission = true;
    /**
     * Null until a price is known; refreshCallButton leaves the button text alone while it is
     * null.
     */
    String callPrice;

    Dialog dialog;
    /**
     * Main-looper handler for every delayed UI step here: the arrival notice, the first-frame
     * timeout, the no-face countdown and the notice hiding. onDestroy removes all of its
     * callbacks.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    // Views
    LiveRoomTopView topView;
    LiveBottomView bottomView;
    LiveBottomView audienceBottomView;
    LiveMessageList messageList;
    LiveAudioHostLayout audioHostLayout;
    LiveHostSeatLayout hostSeatLayout;
    BigGiftPanel bigGiftPanel;
    FrameLayout videoContainer;
    View gameView;
    WebView gameWebView;
    PkLayout pkLayout;
    private TextView noticeView;
    private TextView countdownView;
    private LiveUserDrawerView userDrawer;
    private BottomSheetDialog sheetDialog;

    private final ClientImp client = new ClientImp();
    private final RoomPlaylist playlist = new RoomPlaylist();
    private GestureDetector swipe;
    private RtmMessageManager rtm;
    /** The other room's channel while a PK invitation waits for its answer. */
    private RtmMessageManager pkRtm;
    private IRtcEngineEventHandler rtcHandler;
    private Observer<List<IMMessage>> giftObserver;
    private UnreadMessageListener unreadListener;
    private Timer tickTimer;
    /**
     * Guards cleanupLive so the leave messages, channel leaves and server leave go out once,
     * although an explicit exit and onDestroy both call it.
     */
    private boolean cleanedUp;
    /** Set when the viewer keeps the room in the main screen's floating window. */
    private boolean floating;
    /**
     * Seconds left in the no-face countdown; each tick shows the value and then decrements it.
     */
    private int noFaceSeconds;
    private final Runnable firstFrameTimeout = () -> {
        if (firstFramePending || !isLiveActive) showHostOnCall();
    };
    private final Runnable noFaceTick = this::onNoFaceTick;
    private final Runnable hideNotice = () -> noticeView.setVisibility(View.GONE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room);
        Intent intent = getIntent();
        roomId = intent.getStringExtra("room-id");
        roomName = intent.getStringExtra("room-name");
        // With no extra the screen takes type 1, which is also what the swipe and fireworks jumps
        // fall back to when they pass no type.
        roomType = intent.getIntExtra("room-type", 1);
        isOwner = intent.getBooleanExtra("is-room-owner", false);
        // Only the owner starts as a broadcaster; updateSeats corrects isHost from the seat list
        // once it arrives.
        isHost = isOwner;
        hostUserId = String.valueOf(UserSession.getInstance().getUid());
        canPlayGames = AppStartHelper.isGameEnabled();
        // The game chosen before launch, if any; createRoom passes it to the server.
        gameId = intent.getIntExtra("room-game-id", 0);

        bindViews();
        // dispatchTouchEvent feeds every touch to this detector before normal dispatch, which is
        // how the room-to-room fling works over any child view.
        swipe = new GestureDetector(this, new SwipeListener());
        client.registerProxyListener(this);
        // Created now but joined only by joinRtmChannel once the room is entered; cleanupLive
        // leaves it.
        rtm = new RtmMessageManager(new LiveRoomRtmListener(this));
        rtcHandler = new LiveRoomRtcHandler(this);
        // Registered here and removed in cleanupLive, so RTC events stop reaching this screen once
        // it tears down.
        AgoraContext.getInstance().addHandler(rtcHandler);
        giftObserver = new LiveRoomGiftObserver(this);
        // true registers the observer; onDestroy passes the same observer with false to unregister
        // it.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(giftObserver, true);
        unreadListener = new UnreadMessageListener(this);
        ReminderManager.getInstance().addListener(unreadListener);
        tickTimer = new Timer("room-tick");
        // First tick after 30 s, then every 30 s; cleanupLive cancels the timer.
        tickTimer.schedule(new TickTask(this), 30000, 30000);

        // The game catalogue comes first, so the room's game is known when the room is entered.
        AppStartHelper.update(() -> {
            // The catalogue update may answer after the user has already left; a finishing screen
            // must not create or enter a room.
            if (isFinishing()) return;
            if (intent.getBooleanExtra("create-room", false)) {
                UserSession s = UserSession.getInstance();
                // The room id is not known yet: onCreateRoomResponse receives it and then enters
                // the room through the same path a viewer uses.
                client.createRoom(s.getUid(), s.getToken(), roomName, roomType, "public", gameId);
            } else {
                enterRoom();
                // The open rooms, to swipe through.
                UserSession s = UserSession.getInstance();
                // The answer lands in onRoomListResponse, which fills the playlist used by the
                // vertical fling. Only viewers ask, because the fling ignores owners.
                client.requestRoomList(s.getUid(), s.getToken(), null, 0, 1, null);
            }
        });
    }

    /**
     * Must run before anything touches a view field, since those stay null until it has run;
     * onCreate calls it right after reading the extras.
     */
    private void bindViews() {
        videoContainer = findViewById(R.id.live_video_container);
        topView = findViewById(R.id.live_room_top);
        audioHostLayout = findViewById(R.id.live_audio_host);
        hostSeatLayout = findViewById(R.id.live_host_seats);
        messageList = findViewById(R.id.live_message_list);
        bottomView = findViewById(R.id.live_bottom);
        bigGiftPanel = findViewById(R.id.big_gift_panel);
        gameView = findViewById(R.id.gameView);
        gameWebView = findViewById(R.id.game_webview);
        noticeView = findViewById(R.id.notice_text);
        countdownView = findViewById(R.id.live_countdown);
        userDrawer = findViewById(R.id.live_user_drawer);
        // The PK bar is built in code and starts hidden; showPk and hidePk toggle it inside its
        // container.
        pkLayout = new PkLayout(this);
        ((FrameLayout) findViewById(R.id.live_pk_container)).addView(pkLayout);

        messageList.init(true);
        bottomView.initViews(false);
        bottomView.setCanPlayGames(canPlayGames);
        // Role 1 is the owner's layout and 3 a viewer's; 2, a seated non-owner, is set later by
        // updateSeats or becomeHost.
        bottomView.setRole(isOwner ? 1 : 3);
        bottomView.setLiveBottomViewListener(new BottomListener());
        hostSeatLayout.setSeatLayoutListener(new SeatLayoutListener(this));
        hostSeatLayout.setHost(isOwner);
        audioHostLayout.setOwner(isOwner);
        audioHostLayout.setListener(new AudioSeatListener());
        topView.setLiveRoomTopViewListener(new TopListener());
        userDrawer.setLiveUserListViewListener(new DrawerListener());
        // Game pages run JavaScript; the same web view is reused for every game loaded in this
        // room.
        gameWebView.getSettings().setJavaScriptEnabled(true);
        // Closing only hides the game view: the page stays loaded and gameLoaded keeps its value.
        findViewById(R.id.btn_close_game).setOnClickListener(v -> gameView.setVisibility(View.GONE));
    }

    private void enterRoom() {
        Map<String, String> params = CommonUtils.getBaseParams();
        params.put("roomId", roomId);
        // EnterRoomCallback handles the answer, so roomId must already be set, either from the
        // intent or from the created room.
        HttpRestClient.postDefault(ApiUrls.buildUrl(ClientImp.API_ENTER_ROOM), new RequestParams(params),
                new EnterRoomCallback(this, EnterRoomResponse.class));
    }

    /**
     * May return null; the join, role and teardown methods here skip the engine when it is.
     */
    RtcEngine getRtcEngine() {
        return AgoraContext.getInstance().rtcEngine();
    }

    // ---- Room lifecycle ----

    void setOwner2() {
        // Promotes the local user to owner and broadcaster and pushes that to the bottom bar and
        // both seat layouts, using bottom-bar role 1 for the owner.
        isOwner = true;
        isHost = true;
        bottomView.setRole(1);
        hostSeatLayout.setHost(true);
        audioHostLayout.setOwner(true);
    }

    void joinRtcChannel(String channelName) {
        RtcEngine engine = getRtcEngine();
        if (engine == null) return;
        // The role follows isHost at join time, so an owner publishes from the start and a viewer
        // only listens until seated.
        engine.setClientRole(isHost ? IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER
                : IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
        // Asks the engine for speaker volume reports every 500 ms with a smoothing factor of 3.
        engine.enableAudioVolumeIndication(500, 3, false);
        // Joins with no token and the local uid as the RTC uid; joinTime then records when the
        // join was asked.
        engine.joinChannel(null, channelName, null, UserSession.getInstance().getUid());
        joinTime = System.currentTimeMillis();
    }

    void joinRtmChannel(String channelName) {
        // Joins the room's message channel as the local user; the arrival notice below waits 500
        // ms instead of going out at once.
        rtm.join(this, getString(R.string.live_agora_app_id), hostUserId, channelName);
        // Tell the room this user arrived (state 1), after the channel is joined.
        handler.postDelayed(() -> sendNotification(1), 500);
    }

    /**
     * Broadcasts one item for the local user with name and sex: state 1 for arrival, 0 for
     * departure.
     */
    private void sendNotification(int state) {
        NotificationMessage.NotificationData data = new NotificationMessage.NotificationData();
        NotificationMessage.NotificationItem item = new NotificationMessage.NotificationItem();
        item.userId = hostUserId;
        item.userName = UserSession.getInstance().getNickname();
        item.sex = UserSession.getInstance().getSex();
        item.state = state;
        data.list.add(item);
        // The total is the room count adjusted by this user: with 12 current users, an arrival
        // reports 13 and a departure 11. Before roomInfo is known it reports 0.
        data.total = roomInfo == null ? 0 : roomInfo.currentUsers + (state == 1 ? 1 : -1);
        rtm.send(RtmMessageManager.CMD_NOTIFICATION, hostUserId, null, 0, data);
    }

    void endLiveRoom() {
        // Teardown runs first, so the room is left before the end screen starts; the screen then
        // finishes.
        cleanupLive(false);
        Intent intent = new Intent(this, LiveEndActivity.class);
        intent.putExtra("roomid", roomId);
        // Without roomInfo the end screen gets only the room id.
        if (roomInfo != null) {
            intent.putExtra("roomname", roomInfo.roomName);
            intent.putExtra("ownerId", roomInfo.ownerId);
            if (roomInfo.owner != null) {
                intent.putExtra("nickname", roomInfo.owner.nickname);
                intent.putExtra("icon", roomInfo.owner.appface);
            }
        }
        startActivity(intent);
        finish();
    }

    /** Leaves RTC, RTM and the room on the server once; finish also closes the screen. */
    void cleanupLive(boolean finish) {
        // Only the first call tears down; later calls skip straight to the optional finish.
        if (!cleanedUp) {
            cleanedUp = true;
            // No departure notice while the room moves to the floating window, because the user
            // stays in the room there.
            if (roomInfo != null && !floating) sendNotification(0);
            // When the owner leaves, the members are told that the room closed.
            if (isOwner && roomInfo != null) rtm.send(RtmMessageManager.CMD_ROOM_CLOSED, hostUserId, null, 0, null);
            // The notices above are sent before the channel is left, because they go through it.
            rtm.leave();
            leavePkChannel();
            RtcEngine engine = getRtcEngine();
            // A room kept in the floating window stays joined: the window leaves it on close.
            if (engine != null && !floating) engine.leaveChannel();
            // Removed even when floating, so this screen's handler no longer gets engine events
            // once it is gone.
            AgoraContext.getInstance().removeHandler(rtcHandler);
            // The tick stops in every case, including when the room stays in the floating window.
            tickTimer.cancel();
            hidePk();
            // The server leave is skipped for a floating room, which the window leaves when it is
            // closed.
            if (roomId != null && !floating) {
                UserSession s = UserSession.getInstance();
                client.leaveRoom(s.getUid(), s.getToken(), roomId);
            }
        }
        // Runs on later calls too, so an exit after an earlier teardown still closes the screen.
        if (finish && !isFinishing()) finish();
    }

    @Override
    protected void onDestroy() {
        // cleanupLive does nothing here if an exit already ran it; after it, the observers and
        // listeners registered in onCreate are removed and all pending handler callbacks are
        // dropped.
        cleanupLive(false);
        client.removeProxyListener(this);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(giftObserver, false);
        ReminderManager.getInstance().removeListener(unreadListener);
        handler.removeCallbacksAndMessages(null);
        if (bigGiftPanel != null) bigGiftPanel.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always asks through the exit dialog.
        showExitDialog();
    }

    public void showExitDialog() {
        // The owner's OK ends the live and opens the end screen; a viewer's OK leaves and closes
        // the screen.
        AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(R.string.live_exit_title)
                .setMessage(isOwner ? R.string.live_exit_owner : R.string.live_exit_audience)
                .setPositiveButton(R.string.live_exit_ok, (di, w) -> {
                    if (isOwner) endLiveRoom();
                    else cleanupLive(true);
                })
                .setNegativeButton(R.string.dialog_negative_button, null);
        // Minimizing is offered only to viewers and only once roomInfo exists, because
        // minimizeToFloat hands roomInfo to the main screen.
        if (!isOwner && roomInfo != null) {
            b.setNeutralButton(R.string.live_exit_minimize, (di, w) -> minimizeToFloat());
        }
        AlertDialog d = b.create();
        d.show();
        dialog = d;
    }

    /**
     * Keeps listening while the main screen shows the room in its floating window (video rooms
     * in the video window); a tap on the window comes back, its close button leaves the room.
     */
    void minimizeToFloat() {
        // Walks back through the tracked activities until it finds a MainActivity to host the
        // window.
        Activity main = ActivityTracker.getPreviousActivity(this);
        while (main != null && !(main instanceof MainActivity)) {
            main = ActivityTracker.getPreviousActivity(main);
        }
        // With no main screen to host the window, the room is left normally instead.
        if (main == null) {
            cleanupLive(true);
            return;
        }
        // The video window is used only for a type-2 room that has video; any other room goes to
        // the audio window, which also gets the engine.
        if (roomInfo.type == 2 && roomInfo.hasVideo()) {
            ((MainActivity) main).showVideoFloat(roomInfo);
        } else {
            ((MainActivity) main).showAudioFloat(roomInfo, getRtcEngine());
        }
        // Set before finish so the cleanup in onDestroy keeps the RTC channel and skips the
        // departure notice and the server leave.
        floating = true;
        finish();
    }

    // ---- Dialogs and messages ----

    void showMessage(String message) {
        CommonUtils.showToast(message);
    }

    /**
     * The OK listener receives null rather than a view.
     */
    Dialog showAlertDialog(String title, String message, View.OnClickListener ok) {
        AlertDialog d = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (di, w) -> ok.onClick(null)).create();
        d.show();
        return d;
    }

    /**
     * Both listeners receive null rather than a view, and both must be non-null; callers pass an
     * empty lambda when cancel does nothing.
     */
    Dialog showConfirmDialog(String title, String message, int okText, int cancelText,
                             View.OnClickListener ok, View.OnClickListener cancel) {
        AlertDialog d = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(okText, (di, w) -> ok.onClick(null))
                .setNegativeButton(cancelText, (di, w) -> cancel.onClick(null)).create();
        d.show();
        return d;
    }

    String getHiddenLabel(boolean isBoy) {
        return getString(isBoy ? R.string.live_hidden_boy : R.string.live_hidden_girl);
    }

    /**
     * Clamps to Integer.MAX_VALUE before the int formatter, so a count of 3000000000 is formatted
     * as 2147483647.
     */
    static String formatCount(long count) {
        return CommonUtils.formatCount((int) Math.min(count, Integer.MAX_VALUE));
    }

    void updateManagerState() {
        bottomView.setIsManager(isManager);
        userDrawer.setCanInvite(canInvite());
    }

    /**
     * Only the owner or a manager may invite users to seats; the drawer, the audio seats and the
     * invite list all read this.
     */
    boolean canInvite() {
        return isOwner || isManager;
    }

    void updateNotice() {
        // Nothing to show before the room is entered.
        if (roomInfo == null) return;
        topView.setRoomInfo(roomInfo);
        // Only status 1 with non-empty text fills the notice, and a non-empty title is put on its
        // own line above the text.
        if (roomInfo.noticStatus == 1 && !TextUtils.isEmpty(roomInfo.notic)) {
            noticeView.setText(TextUtils.isEmpty(roomInfo.noticTitle) ? roomInfo.notic : roomInfo.noticTitle + "\n" + roomInfo.notic);
        } else {
            // Hidden here; showTemporaryOverlay shows the notice for a while when it has text.
            noticeView.setVisibility(View.GONE);
        }
    }

    /** Shows the room notice for ms milliseconds. */
    void showTemporaryOverlay(int ms) {
        // Does nothing while the notice has no text.
        if (TextUtils.isEmpty(noticeView.getText())) return;
        noticeView.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the timer, so repeated calls keep the notice up
        // until ms after the last one.
        handler.removeCallbacks(hideNotice);
        handler.postDelayed(hideNotice, ms);
    }

    /** Asks for the microphone (type 2) or camera and microphone; result runs only when granted. */
    void requestPermission(int type, PermissionCallback result) {
        // Type 2 becomes the base's microphone-only request and any other type asks for camera and
        // microphone. A denial only shows a toast, unlike onPermissionDenied, which closes the
        // screen.
        checkPermissions(type == 2 ? 2 : 1, granted -> {
            if (granted) result.onResult(true);
            else CommonUtils.showToastRes(R.string.live_permission_denied);
        });
    }

    // ---- Seats ----

    void updateSeats(List<SeatInfo> seats) {
        // Applies a seat list from the server or RTM: a null list counts as all seats empty, the
        // list is stored on roomInfo, the host list and the party or live seat layout are redrawn,
        // and the RTC role switches if the local user's seat status changed.
        if (seats == null) seats = new ArrayList<>();
        if (roomInfo != null) roomInfo.coVideoSeats = seats;
        // The owner counts as seated even without a seat entry.
        boolean onSeat = isOwner;
        List<SeatInfo.User> hosts = new ArrayList<>();
        for (SeatInfo s : seats) {
            // Seats without a user or with an empty user id count as free and are left out of the
            // host list.
            if (s.user != null && !TextUtils.isEmpty(s.user.userId)) {
                hosts.add(s.user);
                onSeat |= hostUserId.equals(s.user.userId);
            }
        }
        userDrawer.setHostList(hosts);
        if (roomInfo != null && roomInfo.isParty()) {
            audioHostLayout.updateSeatUsers(seats);
        } else {
            hostSeatLayout.updateSeats(seats, hostUserId);
        }
        // The role changes only on a transition: for example, a viewer found on a seat becomes a
        // broadcaster, and a host no longer listed drops to audience.
        if (onSeat != isHost) {
            isHost = onSeat;
            RtcEngine engine = getRtcEngine();
            if (engine != null) {
                engine.setClientRole(isHost ? IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER
                        : IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
            }
        }
        bottomView.setIsHost(isHost);
        // Bottom-bar roles: 1 for the owner, 2 for a seated guest, 3 for a viewer.
        bottomView.setRole(isOwner ? 1 : isHost ? 2 : 3);
    }

    /**
     * Counts occupied seats whose user is not the owner and is true only for exactly one such
     * guest: the owner plus one guest gives true, the owner plus two gives false.
     */
    boolean isSingleGuestOnSeat(EnterRoomResponse.RoomInfo room) {
        int guests = 0;
        for (SeatInfo s : room.coVideoSeats) {
            if (s.user != null && !TextUtils.isEmpty(s.user.userId) && !String.valueOf(room.ownerId).equals(s.user.userId)) {
                guests++;
            }
        }
        return guests == 1;
    }

    /** The local user takes a seat: role 0 broadcaster, 1 guest, 2 self-started; audio 1 on. */
    void becomeHost(int role, int audio) {
        isHost = true;
        RtcEngine engine = getRtcEngine();
        if (engine != null) {
            engine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
            // Any audio value other than 1 publishes with the microphone muted.
            engine.muteLocalAudioStream(audio != 1);
        }
        audioMode = audio;
        // Only a non-owner gets role 2; the owner keeps the owner layout.
        bottomView.setRole(isOwner ? 1 : 2);
    }

    void switchToAudience() {
        // Drops to audience in both RTC and the bottom bar; a later updateSeats switches back only
        // if the list shows this user on a seat.
        isHost = false;
        RtcEngine engine = getRtcEngine();
        if (engine != null) engine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
        bottomView.setRole(3);
    }

    TextureView createRemoteTextureView(int uid) {
        // Binds a new texture view to the remote uid's stream in hidden mode, which fills the view
        // and crops the overflow.
        TextureView view = RtcEngine.CreateTextureView(this);
        AgoraContext.getInstance().setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        return view;
    }

    void removeRemoteVideo(int uid) {
        // Binding a null view for the same uid detaches that stream's display.
        AgoraContext.getInstance().setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    void onSeatItemOperation(int position, int status) {
        UserSession s = UserSession.getInstance();
        // position is 0-based and the server's seat numbers start at 1, hence position + 1 below.
        // Leave removes the seat's user, or the local user when the seat is empty or out of range.
        if (status == SeatItemDialog.STATE_LEAVE) {
            SeatInfo seat = roomInfo == null || position >= roomInfo.coVideoSeats.size() ? null : roomInfo.coVideoSeats.get(position);
            String uid = seat != null && seat.user != null ? seat.user.userId : hostUserId;
            client.requestSeatInteraction(s.getToken(), roomId, uid, 3, position + 1);
        } else {
            // Any other status is sent as the seat's new state.
            client.modifySeatState(s.getToken(), roomId, status, position + 1);
        }
    }

    /** A seat event: 3 leave, 4 refuse an invitation, 5 accept an application, 6 accept an invitation. */
    void sendSeatEvent(int uid, String operator, int type) {
        UserSession s = UserSession.getInstance();
        // The server records the event for the user's uid with seat number 0.
        client.requestSeatInteraction(s.getToken(), roomId, String.valueOf(uid), type, 0);
        // Accepting an application answers the applicant; an invitation answer goes to the inviter.
        int cmd = type == 4 ? RtmMessageManager.CMD_INVITE_REJECTED : type == 5 ? RtmMessageManager.CMD_APPLY_ACCEPTED
                : RtmMessageManager.CMD_INVITE_ACCEPTED;
        // For example, accepting the application of uid 42 answers 42, while answering an
        // invitation goes to the inviter's id in operator.
        String to = type == 5 ? String.valueOf(uid) : operator;
        rtm.sendTo(to, cmd, hostUserId, UserSession.getInstance().getNickname(), uid, null);
    }

    void showHostInAudienceApply(int seatNo) {
        // Confirm asks for the microphone and, once it is granted, broadcasts a seat application
        // with the local uid; cancel does nothing. seatNo appears only in the message text.
        dialog = showConfirmDialog(getString(R.string.live_room_host_in_audience_apply_title),
                getString(R.string.live_seat_apply_confirm, seatNo), R.string.dialog_positive_button_accept,
                R.string.dialog_negative_button, v -> requestPermission(2, granted ->
                        rtm.send(RtmMessageManager.CMD_SEAT_APPLY, hostUserId, UserSession.getInstance().getNickname(),
                                UserSession.getInstance().getUid(), null)), v -> { });
    }

    void updateUserDrawer(int position) {
        // position is 0-based; the drawer shows seat position + 1 and the current audience list.
        userDrawer.setSeatNo(position + 1);
        userDrawer.setCanInvite(canInvite());
        userDrawer.setShowInvite(canInvite());
        userDrawer.setUserList(audienceList);
        userDrawer.show();
    }

    void showUserInfoDialog(AudienceListResponse.AudienceInfo user) {
        // User ids are strings here but the router takes an int, so a non-numeric id is only
        // logged.
        try {
            AppRouter.openUserInfo(this, Integer.parseInt(user.userId), null);
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad user id " + user.userId);
        }
    }

    void loadAudienceList() {
        // Nothing is asked before roomId is known; the answer arrives in onAudienceListResponse.
        if (roomId == null) return;
        UserSession s = UserSession.getInstance();
        client.requestAudienceList(s.getUid(), s.getToken(), roomId, null, 50, 0);
    }

    // ---- Video state ----

    void onFirstFrameReady(String reason) {
        // Cancels the pending first-frame timeout and hides the countdown text.
        Log.d(TAG, "first frame ready: " + reason);
        firstFramePending = false;
        handler.removeCallbacks(firstFrameTimeout);
        countdownView.setVisibility(View.GONE);
    }

    void startFirstFrameTimeout() {
        // Re-arms a 10 s timeout: if no frame arrives by then, the host-on-call text appears.
        firstFramePending = true;
        handler.removeCallbacks(firstFrameTimeout);
        handler.postDelayed(firstFrameTimeout, 10000);
    }

    void showHostOnCall() {
        // Shares countdownView with the no-face countdown, so either one can replace the other's
        // text.
        countdownView.setText(R.string.live_host_on_call);
        countdownView.setVisibility(View.VISIBLE);
    }

    /** The owner's face left the camera: after 10 s without a face the live ends. */
    void startNoFaceCountdown() {
        // The first tick runs at once and shows 10, the next ones show 9 down to 1 one second
        // apart, and the tick after 1 ends the live, about 10 s after the start.
        noFaceSeconds = 10;
        // Removing the pending tick first keeps a second start from running two chains of ticks.
        handler.removeCallbacks(noFaceTick);
        onNoFaceTick();
    }

    private void onNoFaceTick() {
        if (noFaceSeconds <= 0) {
            countdownView.setVisibility(View.GONE);
            endLiveRoom();
            return;
        }
        countdownView.setText(getString(R.string.live_no_face_countdown, noFaceSeconds));
        countdownView.setVisibility(View.VISIBLE);
        noFaceSeconds--;
        handler.postDelayed(noFaceTick, 1000);
    }

    void hideCountdown() {
        // Stops the no-face chain; it also hides any host-on-call text, since both use
        // countdownView.
        handler.removeCallbacks(noFaceTick);
        countdownView.setVisibility(View.GONE);
    }

    // ---- Gifts and room events ----

    /**
     * The gift panel of calls and posts, for the room's owner, with the user's coins; as in a call, it stays open and
     * a gift sent goes into the room as its gift message.
     */
    void showGiftPanel() {
        com.netease.nim.uikit.popuwindow.GiftDialog panel = new com.netease.nim.uikit.popuwindow.GiftDialog(this, true);
        panel.setListener(new com.netease.nim.uikit.popuwindow.GiftDialog.GiftItemClickListener() {
            @Override
            public void sendAVChatVideo() {
            }

            @Override
            public void sendGift(String giftId, String giftName, int giftNum, int giftPrice, String picUrl, boolean isBag) {
                sendRoomGift(panel, giftId, giftName, giftNum, isBag);
            }
        });
        // roomInfo must be set: onGiftClicked opens the panel only after checking it.
        panel.showTop(String.valueOf(roomInfo.ownerId), roomInfo.owner == null ? null : roomInfo.owner.appface);
        panel.show();
        // The coin balance is fetched after the panel shows; only a result of 1 with data updates
        // it.
        HttpRestClient.postDefault(ApiUrls.buildUrl("/user/wallet"), new RequestParams(CommonUtils.getBaseParams()),
                new com.lanlarex.qy.common.net.FlexibleJsonResponseHandler(com.lanlarex.qy.bean.http.CoinResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        com.lanlarex.qy.bean.http.CoinResponse.Coin wallet = ((com.lanlarex.qy.bean.http.CoinResponse) response).getData();
                        if (response.getResult() == 1 && wallet != null) panel.updateCoin(wallet.getCoin());
                    }
                });
    }

    void sendRoomGift(com.netease.nim.uikit.popuwindow.GiftDialog panel, String giftId, String giftName, int giftNum, boolean isBag) {
        // The gift always goes to the room owner; from=bag marks a gift taken from the backpack.
        Map<String, String> params = CommonUtils.getBaseParams();
        params.put("touid", String.valueOf(roomInfo.ownerId));
        params.put("giftId", giftId);
        params.put("giftNum", String.valueOf(giftNum));
        if (isBag) params.put("from", "bag");
        HttpRestClient.postDefault(ApiUrls.buildUrl("/social/gift/send"), new RequestParams(params),
                new com.lanlarex.qy.common.net.FlexibleJsonResponseHandler(com.netease.nim.uikit.bean.IMSendGiftNewResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Result 1 updates coins and backpack, broadcasts the gift and shows it
                        // locally; -5 opens the pay dialog; any other result shows the server's
                        // message.
                        if (response.getResult() == 1) {
                            com.netease.nim.uikit.bean.IMSendGiftNewBean sent = ((com.netease.nim.uikit.bean.IMSendGiftNewResponse) response).getData();
                            // A coin value of -1 or less is treated as absent and leaves the shown
                            // balance alone.
                            if (sent != null && sent.get_mycoin() > -1) panel.updateCoin(sent.get_mycoin());
                            if (sent != null && isBag) panel.updateBackpack(sent.getId(), sent.get_num());
                            GiftMessage.GiftMessageData m = new GiftMessage.GiftMessageData();
                            m.from = hostUserId;
                            // Prefers the name and face the room returned on entry, falling back
                            // to the session's.
                            m.fromName = enterRoomUser != null ? enterRoomUser.nickname : UserSession.getInstance().getNickname();
                            m.fromAppface = enterRoomUser != null ? enterRoomUser.appface : UserSession.getInstance().getAvatar();
                            m.to = String.valueOf(roomInfo.ownerId);
                            if (roomInfo.owner != null) {
                                m.toName = roomInfo.owner.nickname;
                                m.toAppface = roomInfo.owner.appface;
                            }
                            m.giftId = Integer.parseInt(giftId);
                            m.giftName = giftName;
                            m.count = giftNum;
                            rtm.send(RtmMessageManager.CMD_GIFT, hostUserId, null, 0, m);
                            // The local list and animation come from this call, not from the
                            // channel.
                            dispatchGiftMessage(m, 1);
                        } else if (response.getResult() == -5) {
                            AppRouter.openPayDialog();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToastRes(R.string.fail_to_net);
                    }
                });
    }

    void dispatchGiftMessage(GiftMessage.GiftMessageData m, int source) {
        // The cached gift's name wins, then the message's name, then empty text; the big animation
        // plays only for cached gifts with an animation URL, and showGift's flag is 1 when the
        // local user sent the gift.
        GiftModel gift = GiftCache.getInstance().getGift(m.giftId);
        String giftName = gift != null ? gift.getName() : m.giftName == null ? "" : m.giftName;
        messageList.addMessageWithoutListener(LiveMessageList.TYPE_GIFT, m.from, m.fromName, giftName, m.level, m.levelIcon,
                m.giftId, m.count);
        if (gift != null && !TextUtils.isEmpty(gift.getAnimationUrl())) {
            bigGiftPanel.showGift(m.giftId, hostUserId.equals(m.from) ? 1 : 0, m.count, m.fromAppface, m.toAppface,
                    gift.getAnimationUrl(), 0);
        }
    }

    void enqueueBigGift(BigGiftMessage bm) {
        if (bm.data == null) return;
        GiftModel gift = GiftCache.getInstance().getGift(bm.data.giftId);
        // Unlike dispatchGiftMessage, this plays even for a gift missing from the cache, passing a
        // null animation URL.
        bigGiftPanel.showGift(bm.data.giftId, hostUserId.equals(bm.data.from) ? 1 : 0, bm.data.count,
                bm.data.fromAppface, bm.data.toAppface, gift == null ? null : gift.getAnimationUrl(), 0);
    }

    void enqueueGameWin(GameWinMessage gm) {
        if (gm.data == null) return;
        // Win coins are longs, clamped to int range for the panel.
        bigGiftPanel.showWinTips(gm.data.userName, gm.data.gameId, (int) Math.min(gm.data.winCoin, Integer.MAX_VALUE));
    }

    void enqueueLuckyGift(LuckyGiftMessage lm) {
        if (lm.data == null) return;
        bigGiftPanel.showWinTips(lm.data.userName, lm.data.giftId, (int) Math.min(lm.data.winCoin, Integer.MAX_VALUE));
    }

    void showLuckyTop(LuckyGiftMessage lm) {
        if (lm.data == null) return;
        // Adds a notification line naming the winner, the gift and the multiple; a message without
        // data is ignored.
        messageList.addMessageWithoutListener(LiveMessageList.TYPE_NOTIFICATION, lm.data.userId, lm.data.userName,
                getString(R.string.live_lucky_top, lm.data.userName, lm.data.giftName, lm.data.multiple), null, null);
    }

    void showFireworks() {
        messageList.addMessageWithoutListener(LiveMessageList.TYPE_NOTIFICATION, null, null,
                getString(R.string.live_fireworks), null, null);
    }

    void showFireworksTip(long coins) {
        CommonUtils.showToast(getString(R.string.live_fireworks_tip, formatCount(coins)));
    }

    void showFireworksAlert(String otherRoomId, String otherRoomName, int idleTime) {
        // Ignored for the current room. Joining tears this room down first, then opens the other
        // room as a viewer with the default type, then finishes.
        if (otherRoomId == null || otherRoomId.equals(roomId)) return;
        dialog = showConfirmDialog(getString(R.string.live_fireworks), getString(R.string.live_fireworks_alert, otherRoomName, idleTime),
                R.string.party_join, R.string.dialog_negative_button, v -> {
                    cleanupLive(false);
                    Intent intent = new Intent(this, LiveRoomActivity.class);
                    intent.putExtra("room-id", otherRoomId);
                    intent.putExtra("room-name", otherRoomName);
                    startActivity(intent);
                    finish();
                }, v -> { });
    }

    void sendChatMessage(String text) {
        // Empty text is dropped. The message is broadcast and also added to the local list
        // directly.
        if (TextUtils.isEmpty(text)) return;
        ChatMessage.ChatMessageData data = new ChatMessage.ChatMessageData();
        data.fromUserId = hostUserId;
        data.fromUserName = UserSession.getInstance().getNickname();
        data.message = text;
        data.sex = UserSession.getInstance().getSex();
        rtm.send(RtmMessageManager.CMD_CHAT, hostUserId, null, 0, data);
        messageList.addMessageWithoutListener(LiveMessageList.TYPE_NORMAL, hostUserId, data.fromUserName, text, null, null);
    }

    // ---- Call button ----

    void openChatRoom(String targetUid) {
        // Repeated taps send nothing while the flag is set; the flag is set before posting, and
        // EnergyFetchCallback handles the answer.
        if (chatRoomRequested) return;
        chatRoomRequested = true;
        Map<String, String> params = CommonUtils.getBaseParams();
        params.put("tuid", targetUid);
        HttpRestClient.postDefault(ApiUrls.buildUrl("/social/im/chat_room"), new RequestParams(params),
                new EnergyFetchCallback(this, EnergyQMDResponse.class));
    }

    String formatCallPrice(EnergyQMDBean data) {
        return getString(R.string.live_call_price, data.getPrice_video());
    }

    void refreshCallButton() {
        // The owner never sees the call button; the price style needs both no call permission and
        // a known price.
        bottomView.setShowCallButton(!isOwner);
        bottomView.setCallButtonPriceStyle(!hasCallPermission && callPrice != null);
        if (callPrice != null) bottomView.setCallButtonPriceText(callPrice);
    }

    // ---- Games ----

    void clearGameFlags() {
        // Resets the flags only; the web view and its page are left as they are.
        gameLoaded = false;
        gameType = 0;
    }

    void showGame(GameInfo info) {
        gameId = info.id;
        // isGetUrl 1 means the URL is fetched first and GameUrlCallback continues the load;
        // otherwise info.url is loaded directly.
        if (info.isGetUrl == 1) {
            AppStartHelper.fetchGameUrl(info.id, new GameUrlCallback(this, info));
        } else {
            loadGameWithUrl(info.url);
        }
    }

    void loadGameWithUrl(String url) {
        // An empty URL counts as a failure without reopening the game list.
        if (TextUtils.isEmpty(url)) {
            onGameLoadFailed(false);
            return;
        }
        gameWebView.loadUrl(url);
        gameView.setVisibility(View.VISIBLE);
        gameLoaded = true;
    }

    public void onGameLoadFailed(boolean openPanel) {
        gameLoaded = false;
        gameView.setVisibility(View.GONE);
        CommonUtils.showToastRes(R.string.live_game_failed);
        // openPanel reopens the game list so the user can pick another game.
        if (openPanel) openGamePanel();
    }

    void openGamePanel() {
        // Party rooms get the party game list; picking a game closes the sheet and then shows the
        // game.
        GameListView panel = new GameListView(this, roomInfo != null && roomInfo.isParty());
        panel.setActionSheetListener((GameListView.GameListViewListener) info -> {
            if (sheetDialog != null) sheetDialog.dismiss();
            showGame(info);
        });
        showSheet(panel);
    }

    private void showSheet(View sheet) {
        // Keeps at most one bottom sheet: the previous one is dismissed, and sheetDialog then
        // points at the newest.
        if (sheetDialog != null) sheetDialog.dismiss();
        sheetDialog = new BottomSheetDialog(this, R.style.live_room_dialog);
        sheetDialog.setContentView(sheet);
        sheetDialog.show();
    }

    public void showHostList() {
        updateUserDrawer(0);
    }

    public void showJoinDialog(String message) {
        GameAlertDialog alert = new GameAlertDialog();
        alert.setMessage(message);
        alert.setOnConfirm(() -> {
            showHostInAudienceApply(1);
            // The dialog's callback is a Kotlin function, so the lambda returns Unit.
            return kotlin.Unit.INSTANCE;
        });
        alert.show(getSupportFragmentManager(), "join");
    }

    // ---- PK ----

    void showPk(PKInfoMessage.PKInfo pk) {
        // The owner tells the room's members (and through them the other host) that the PK started.
        if (isOwner && !isPkActive) rtm.send(RtmMessageManager.CMD_PK_INFO, hostUserId, null, 0, pk);
        // Starts or restarts the PK display: stores the info, drops any waiting invitation channel
        // and restarts the per-second timer.
        isPkActive = true;
        pkInfo = pk;
        pkLayout.show(pk);
        leavePkChannel();
        // The server's timeLeft places the PK in the phases (those the main screen loaded).
        int total = 0;
        for (io.agora.vlive.protocol.model.response.PKProcessResponse.PKProcess p : PkProcessManager.getInstance().getPkProcesses()) {
            total += p.duration;
        }
        // Example: phases of 60, 300 and 30 s total 390, so a time left of 300 gives 90 s elapsed;
        // a time left above the total clamps to 0.
        pkElapsed = Math.max(0, total - pk.timeLeft);
        if (pkTimer != null) pkTimer.cancel();
        pkTimer = new Timer("pk");
        // First run after 1 s, then every second until hidePk cancels the timer.
        pkTimer.schedule(new RoomRefreshTask(this), 1000, 1000);
    }

    void hidePk() {
        isPkActive = false;
        // With no timer, only the bar is hidden; cleanupLive and advancePkProcess both call this.
        if (pkTimer != null) {
            pkTimer.cancel();
            pkTimer = null;
        }
        if (pkLayout != null) pkLayout.setVisibility(View.GONE);
    }

    void updatePkState(PKInfoMessage.PKInfo data) {
        // Ignores a null update; otherwise stores it and redraws the bar without touching the
        // timer.
        if (data == null) return;
        pkInfo = data;
        pkLayout.show(data);
    }

    /** One second passed: the PK phase is the one whose time range holds the elapsed seconds. */
    void advancePkProcess() {
        // Example: with phases of 60 and 300 s, elapsed 60 gives the first phase's state and 61
        // the second's. At 361 both are passed, so the state becomes 0 and the PK hides; an empty
        // phase list ends the PK on the first tick.
        pkElapsed++;
        int t = 0;
        for (io.agora.vlive.protocol.model.response.PKProcessResponse.PKProcess p : PkProcessManager.getInstance().getPkProcesses()) {
            t += p.duration;
            if (pkElapsed <= t) {
                pkState = p.state;
                return;
            }
        }
        pkState = 0;
        hidePk();
    }

    void fetchPkState(boolean quiet) {
        Map<String, String> params = CommonUtils.getBaseParams();
        // quiet false, from the PK button, lets PkStateHandler report failures and, when no PK
        // runs, go on to the rules and the host list.
        params.put("roomId", roomId);
        HttpRestClient.postDefault(ApiUrls.buildUrl(ClientImp.API_PARTY_PK_STATE), new RequestParams(params),
                new PkStateHandler(this, quiet));
    }

    void sendJoinPkAccept(int type) {
        // Accept and refuse post the room id and type and always use a quiet handler.
        postPk(ClientImp.API_PARTY_PK_ACCEPT, type);
    }

    void refuseJoinRequest(int type) {
        postPk(ClientImp.API_PARTY_PK_REFUSE, type);
    }

    private void postPk(String api, int type) {
        Map<String, String> params = CommonUtils.getBaseParams();
        params.put("roomId", roomId);
        params.put("type", String.valueOf(type));
        HttpRestClient.postDefault(ApiUrls.buildUrl(api), new RequestParams(params), new PkStateHandler(this, true));
    }

    /** The hosts of other live rooms, to invite one to a PK; its tabs open the PK rules. */
    void showPkHostList(PKRuleResponse.PKRule rule) {
        LiveHostListView hosts = new LiveHostListView(this, rule);
        // The host list gets the local uid as the owner id. rule is null when the rules answer did
        // not carry code 1.
        hosts.setOwnerId(UserSession.getInstance().getUid());
        hosts.setActionSheetListener(new HostListListener(rule));
        showSheet(hosts);
    }

    private class HostListListener implements LiveHostListView.LiveHostListViewListener {
        /**
         * The rules shown by the rule and task tabs, both of which open the same rule sheet.
         */
        private final PKRuleResponse.PKRule rule;

        HostListListener(PKRuleResponse.PKRule rule) {
            this.rule = rule;
        }

        @Override
        public void onUserClicked(io.agora.vlive.protocol.model.model.RoomInfo.RoomUser user) {
            AppRouter.openUserInfo(LiveRoomActivity.this, user.uid, null);
        }

        @Override
        public void onUserInvited(String inviteRoomId, String channelName, int inviteeId, String inviteeName) {
            if (sheetDialog != null) sheetDialog.dismiss();
            invitePk(inviteRoomId, channelName, inviteeId, inviteeName);
        }

        @Override
        public void onRuleClicked() {
            showPkRule(rule);
        }

        @Override
        public void onTaskClicked() {
            showPkRule(rule);
        }
    }

    private void showPkRule(PKRuleResponse.PKRule rule) {
        LiveRuleDialog ruleView = new LiveRuleDialog(this);
        ruleView.setTitle(rule.playDesc);
        ruleView.setRule(rule);
        // Its listener dismisses sheetDialog, which at that moment is this rule sheet.
        ruleView.setActionSheetListener((LiveRuleDialog.LiveRuleViewListener) () -> sheetDialog.dismiss());
        showSheet(ruleView);
    }

    /**
     * The server records the invitation; the invitation itself goes to the other host through
     * their room's channel, where the answer (the PK info) comes back.
     */
    private void invitePk(String inviteRoomId, String channelName, int inviteeId, String inviteeName) {
        Map<String, String> params = CommonUtils.getBaseParams();
        params.put("roomId", roomId);
        params.put("inviteRoomId", inviteRoomId);
        // The server gets both room ids; the invitee's channel, id and name travel with the
        // handler for the success path.
        HttpRestClient.postDefault(ApiUrls.buildUrl(ClientImp.API_PARTY_PK_INVITE), new RequestParams(params),
                new PkInviteHandler(this, channelName, String.valueOf(inviteeId), inviteeName));
    }

    void sendPkInvite(String channelName, String inviteeId, String inviteeName) {
        // Replaces any earlier invitation channel, joins the other room's channel as the local
        // user and sends the invitation straight to the invitee. Answers arriving there go to a
        // second LiveRoomRtmListener on this activity.
        leavePkChannel();
        pkRtm = new RtmMessageManager(new LiveRoomRtmListener(this));
        pkRtm.join(this, getString(R.string.live_agora_app_id), hostUserId, channelName);
        pkRtm.sendTo(inviteeId, RtmMessageManager.CMD_PK_INVITE, hostUserId, UserSession.getInstance().getNickname(), 0, null);
        CommonUtils.showToast(getString(R.string.live_seat_invited, inviteeName));
    }

    private void leavePkChannel() {
        if (pkRtm != null) pkRtm.leave();
        pkRtm = null;
    }

    /** Answer of /live/pk/invite: on success the invitation is sent to the other host. */
    static class PkInviteHandler extends TypedJsonResponseHandler {
        private final LiveRoomActivity activity;
        private final String channelName;
        private final String inviteeId;
        private final String inviteeName;

        PkInviteHandler(LiveRoomActivity activity, String channelName, String inviteeId, String inviteeName) {
            super(HttpBaseResponse.class);
            this.activity = activity;
            this.channelName = channelName;
            this.inviteeId = inviteeId;
            this.inviteeName = inviteeName;
        }

        @Override
        public void onSuccess(Object result) {
            HttpBaseResponse res = (HttpBaseResponse) result;
            // Only result 1 sends the invitation; any other result shows the server's message, and
            // a null result shows nothing.
            if (res != null && res.getResult() == 1) activity.sendPkInvite(channelName, inviteeId, inviteeName);
            else if (res != null) CommonUtils.showToast(res.getMsg());
        }

        @Override
        public void onFailure(Throwable throwable) {
            CommonUtils.showToastRes(R.string.fail_to_net);
        }
    }

    /** Answer of /live/pk/desc: the PK rules, then the host list. */
    static class PkRuleHandler extends TypedJsonResponseHandler {
        private final LiveRoomActivity activity;

        PkRuleHandler(LiveRoomActivity activity) {
            super(PKRuleResponse.class);
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object result) {
            PKRuleResponse res = (PKRuleResponse) result;
            // A code other than 1 still opens the host list, with null rules; a finishing screen
            // opens nothing.
            if (!activity.isFinishing()) activity.showPkHostList(res != null && res.code == 1 ? res.data : null);
        }

        /**
         * A failed rules request opens nothing and shows nothing.
         */
        @Override
        public void onFailure(Throwable throwable) {
        }
    }

    /** Answers of the PK endpoints: a running PK in data updates the PK bar. */
    static class PkStateHandler extends TypedJsonResponseHandler {
        private final LiveRoomActivity activity;
        private final boolean quiet;

        PkStateHandler(LiveRoomActivity activity, boolean quiet) {
            super(PKInfoMessage.class, !quiet);
            this.activity = activity;
            this.quiet = quiet;
        }

        @Override
        public void onSuccess(Object result) {
            PKInfoMessage msg = (PKInfoMessage) result;
            // A running PK needs time left above 0 and time-left status 1: it updates the bar if
            // one already shows, or starts it otherwise.
            if (msg != null && msg.data != null && msg.data.timeLeft > 0 && msg.data.timeLeftStatus == 1) {
                if (activity.isPkActive) activity.updatePkState(msg.data);
                else activity.showPk(msg.data);
            } else if (msg != null && msg.data != null && msg.data.pkUser1 != null) {
                // A refused invitation: the inviter hears it in this room's channel.
                activity.rtm.sendTo(msg.data.pkUser1.userId, RtmMessageManager.CMD_PK_REJECT, activity.hostUserId,
                        UserSession.getInstance().getNickname(), 0, null);
            } else if (!quiet) {
                // No PK runs: the host picks another host to invite.
                HttpRestClient.postDefault(ApiUrls.buildUrl(ClientImp.API_PARTY_PK_RULE),
                        new RequestParams(CommonUtils.getBaseParams()), new PkRuleHandler(activity));
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Quiet requests fail silently.
            if (!quiet) CommonUtils.showToastRes(R.string.fail_to_net);
        }
    }

    /** The PK bar: both sides' names and scores, the seconds left and the phase. */
    static class PkLayout extends LinearLayout {
        /**
         * Both sides' names and scores in one line.
         */
        private final TextView scores;
        private final TextView phase;
        private int timeLeft;

        PkLayout(LiveRoomActivity context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setBackgroundResource(R.drawable.live_pk_bar_bg);
            scores = new TextView(context);
            scores.setTextColor(0xFFFFFFFF);
            phase = new TextView(context);
            phase.setTextColor(0xFFFFE082);
            addView(scores);
            addView(phase);
            setVisibility(GONE);
        }

        void show(PKInfoMessage.PKInfo pk) {
            // timeLeft is reset from each update and counted down by updateState.
            timeLeft = pk.timeLeft;
            // A missing side shows as empty text; names and scores read outward from VS, for
            // example "A 120  VS  95 B".
            String a = pk.pkUser1 == null ? "" : pk.pkUser1.nickname + " " + pk.pkUser1.score;
            String b = pk.pkUser2 == null ? "" : pk.pkUser2.score + " " + pk.pkUser2.nickname;
            scores.setText(a + "  VS  " + b);
            setVisibility(VISIBLE);
        }

        void updateState(int state) {
            // Counts down by one per call and stops at 0 rather than going negative.
            if (timeLeft > 0) timeLeft--;
            phase.setText(getContext().getString(R.string.live_pk_phase, state, timeLeft));
        }
    }

    // ---- ClientProxyListener ----

    @Override
    public void onCreateRoomResponse(CreateRoomResponse response) {
        // With no data nothing happens, and the screen stays without a room.
        if (response.data == null) return;
        // The created room's id replaces the intent's, then the room is entered the same way a
        // viewer enters.
        roomId = response.data.roomId;
        enterRoom();
    }

    @Override
    public void onRoomListResponse(RoomListResponse response) {
        if (response.data == null) return;
        // Stores the rooms and marks the current one, so next and previous are relative to this
        // room.
        playlist.setRooms(response.data.list);
        playlist.setCurrentRoomId(roomId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch also reaches the fling detector; its result is ignored, so children still
        // get the event.
        swipe.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** A viewer's vertical fling goes to the next room of the list (up) or the previous (down). */
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Owners never swipe. A fling must be at least twice as fast vertically as
            // horizontally: velocityY -3000 with velocityX 1000 qualifies and moves to the next
            // room.
            if (isOwner || Math.abs(velocityY) < 2 * Math.abs(velocityX)) return false;
            // A negative velocityY is an upward fling; either end of the list returns null and
            // nothing happens.
            BackgroundInfo next = velocityY < 0 ? playlist.getNext() : playlist.getPrevious();
            if (next == null) return false;
            // This room is torn down before the next screen starts.
            cleanupLive(false);
            Intent intent = new Intent(LiveRoomActivity.this, LiveRoomActivity.class);
            intent.putExtra("is-room-owner", false);
            intent.putExtra("room-name", next.roomName);
            intent.putExtra("room-id", next.roomId);
            intent.putExtra("room-type", next.type);
            startActivity(intent);
            finish();
            return true;
        }
    }

    /**
     * Entering goes through EnterRoomCallback, so nothing is done with this answer.
     */
    @Override
    public void onEnterRoomResponse(EnterRoomResponse response) {
    }

    @Override
    public void onLeaveRoomResponse(LeaveRoomResponse response) {
        Log.d(TAG, "left room " + roomId);
    }

    @Override
    public void onAudienceListResponse(AudienceListResponse response) {
        // A missing list clears the audience in the top bar and the drawer.
        audienceList = response.data == null ? new ArrayList<>() : response.data;
        topView.setUserList(audienceList);
        userDrawer.setUserList(audienceList);
    }

    /**
     * A seat event went through: the user leaves every seat (3) or takes seat seatNo, else the
     * first free one (5 accepted application, 6 accepted invitation); the new seat list is applied
     * and sent to the room.
     */
    @Override
    public void onSeatInteractionResponse(int result, String seatUid, int state, int seatNo) {
        Log.d(TAG, "seat event " + state + " for " + seatUid + " seat " + seatNo);
        // Other states, or a missing room or uid, leave the seats unchanged.
        if (roomInfo == null || seatUid == null || (state != 3 && state != 5 && state != 6)) return;
        // The copy holds the same SeatInfo objects, so the changes below also show in roomInfo's
        // seats until updateSeats stores the new list.
        List<SeatInfo> seats = new ArrayList<>(roomInfo.coVideoSeats);
        for (SeatInfo s : seats) {
            // The user first leaves any seat they hold, so a move never leaves them on two seats.
            if (s.user != null && seatUid.equals(s.user.userId)) s.user = null;
        }
        if (state != 3) {
            SeatInfo target = null;
            for (SeatInfo s : seats) {
                boolean free = s.user == null || TextUtils.isEmpty(s.user.userId);
                boolean open = s.seat == null || s.seat.state != SeatItemDialog.STATE_CLOSED;
                // Takes the requested seat number when it is free and open, else keeps the first
                // free open seat: with free seats 3 and 5, seatNo 5 picks 5 and seatNo 0 picks 3.
                if (free && open && (target == null || (s.seat != null && s.seat.no == seatNo))) target = s;
            }
            // With no free seat and fewer than 9 entries, a seat is appended; with 4 entries the
            // new seat gets number 6.
            if (target == null && seats.size() < MAX_SEATS) {
                target = new SeatInfo();
                target.seat = new SeatInfo.Seat();
                // Seat 1 is the owner's: guest seats are 2..10, as LiveAudioHostLayout shows them.
                target.seat.no = seats.size() + 2;
                seats.add(target);
            }
            // All 9 seats are taken: returns without applying or broadcasting the list.
            if (target == null) return;
            target.user = seatUser(seatUid);
            if (target.seat != null) target.seat.state = SeatItemDialog.STATE_TAKEN;
        }
        // Applied locally first, then broadcast so the other members show the same seats.
        updateSeats(seats);
        rtm.send(RtmMessageManager.CMD_SEAT_STATE, hostUserId, null, 0, seats);
    }

    private SeatInfo.User seatUser(String uid) {
        SeatInfo.User user = new SeatInfo.User();
        user.userId = uid;
        // Every seated user starts with audio enabled.
        user.enableAudio = 1;
        // The local user's name and face come from the session; anyone else's come from the
        // audience list and stay null for someone missing from it.
        if (uid.equals(hostUserId)) {
            user.nickname = UserSession.getInstance().getNickname();
            user.appface = UserSession.getInstance().getAppface();
        } else {
            for (AudienceListResponse.AudienceInfo a : audienceList) {
                if (uid.equals(a.userId)) {
                    user.nickname = a.nickname;
                    user.appface = a.appface;
                    user.honour = a.honour;
                }
            }
        }
        return user;
    }

    @Override
    public void onModifyUserStateResponse(ModifyUserStateResponse response) {
    }

    @Override
    public void onResponseError(int requestType, int error, String message) {
        Log.w(TAG, "request " + requestType + " failed: " + error + " " + message);
        if (requestType == 8) {
            // The room could not be created: nothing to show.
            CommonUtils.showToast(message);
            finish();
        } else if (!TextUtils.isEmpty(message) && error > 0) {
            CommonUtils.showToast(message);
        }
    }

    // ---- View listeners ----

    private class BottomListener implements LiveBottomView.LiveBottomViewListener {
        @Override
        public void onMessageInputClicked() {
            showChatInput();
        }

        @Override
        public void onCloseClicked() {
            showExitDialog();
        }

        @Override
        public void onGameClicked() {
            openGamePanel();
        }

        @Override
        public void onJoinClicked() {
            showHostInAudienceApply(1);
        }

        @Override
        public void onPasswordClicked() {
            CommonUtils.showToastRes(R.string.live_password_title);
        }

        @Override
        public void onPkClicked() {
            fetchPkState(false);
        }

        @Override
        public void onVideoClicked() {
            // Does nothing until ownerId is known.
            if (ownerId != null) openChatRoom(ownerId);
        }

        @Override
        public void onMessageClicked() {
            AppRouter.openUserInfo(LiveRoomActivity.this, UserSession.getInstance().getUid(), null);
        }

        @Override
        public void onGiftClicked() {
            if (roomInfo != null) showGiftPanel();
        }

        @Override
        public void onMoreClicked() {
            // A viewer who is neither host nor manager gets the user drawer instead of the tool
            // sheet.
            if (!isHost && !isManager) {
                updateUserDrawer(0);
                return;
            }
            LiveToolView tools = new LiveToolView(LiveRoomActivity.this, roomInfo == null ? roomType : roomInfo.type,
                    isOwner, isHost, isManager);
            // Without roomInfo the room is shown as open.
            tools.setIsOpen(roomInfo == null || roomInfo.isOpen == 1);
            tools.setActionSheetListener(new ToolListener());
            showSheet(tools);
        }
    }

    /** The host tools: music, room edit and lock, speaker, camera. */
    private class ToolListener implements LiveToolView.LiveToolViewListener {
        private boolean earMonitoring;

        @Override
        public void onMusicClicked() {
            BackgroundMusicActionSheet sheet = new BackgroundMusicActionSheet(LiveRoomActivity.this);
            sheet.setMusicList(LocalMusicLoader.queryLocalMusic(LiveRoomActivity.this), musicIndex);
            sheet.setActionSheetListener(new LiveRoomMusicListener(LiveRoomActivity.this));
            showSheet(sheet);
        }

        @Override
        public void onEditClicked() {
            if (roomInfo == null) return;
            EditRoomDialog edit = new EditRoomDialog(LiveRoomActivity.this, roomInfo);
            edit.setActionSheetListener(new EditListener());
            showSheet(edit);
        }

        @Override
        public void onBeautyClicked() {
            CommonUtils.showToastRes(R.string.beauty_kit_not_ready);
        }

        @Override
        public void onSpeakerClicked(boolean isMuted) {
            // Muted sets audioMode 0 and unmuted sets 1, matching the values becomeHost uses.
            audioMode = isMuted ? 0 : 1;
            RtcEngine engine = getRtcEngine();
            if (engine != null) engine.muteLocalAudioStream(isMuted);
        }

        @Override
        public void onRotateClicked() {
            switchCamera();
        }

        @Override
        public void onVideoClicked(boolean isMuted) {
            // The camera tool only stops or starts the shared capture.
            if (isMuted) stopCameraPreview();
            else startCameraPreview();
        }

        @Override
        public boolean onEarMonitoringClicked(boolean inEarMonitoring) {
            earMonitoring = inEarMonitoring;
            return earMonitoring;
        }

        @Override
        public void onOpenClicked(boolean isOpen) {
            // Opening deletes the password on the server and marks the room open; closing asks for
            // a password first and locks the room only once one is submitted.
            if (isOpen) {
                postRoom(ClientImp.API_PARTY_DELETEPWD, null);
                setRoomOpen(1);
                return;
            }
            PasswordDialog dialog = new PasswordDialog(LiveRoomActivity.this);
            dialog.setOnPasswordSubmitListener(pwd -> {
                dialog.dismiss();
                postRoom(ClientImp.API_PARTY_SETPWD, pwd);
                setRoomOpen(0);
            });
            dialog.show();
        }
    }

    private class EditListener implements EditRoomDialog.EditRoomDialogDialogListener {
        @Override
        public void onUpdate(EnterRoomResponse.RoomInfo room) {
            // Sends the edited fields to the server and broadcasts at once, without waiting for
            // the answer; broadcastRoomUpdate reads roomInfo, not room.
            Map<String, String> params = CommonUtils.getBaseParams();
            params.put("roomId", roomId);
            params.put("roomName", room.roomName);
            params.put("noticTitle", room.noticTitle);
            params.put("notic", room.notic);
            params.put("noticStatus", String.valueOf(room.noticStatus));
            HttpRestClient.postDefault(ApiUrls.buildUrl(ClientImp.API_UPDATE_ROOM), new RequestParams(params),
                    new LogHandler("update room"));
            broadcastRoomUpdate();
            if (sheetDialog != null) sheetDialog.dismiss();
        }

        @Override
        public void onClose() {
            if (sheetDialog != null) sheetDialog.dismiss();
        }
    }

    private void postRoom(String api, String pwd) {
        Map<String, String> params = CommonUtils.getBaseParams();
        params.put("roomId", roomId);
        // Only the set-password call carries a pwd.
        if (pwd != null) params.put("pwd", pwd);
        HttpRestClient.postDefault(ApiUrls.buildUrl(api), new RequestParams(params), new LogHandler(api));
    }

    /**
     * 1 is open and 0 locked; members are told, and the notice is refreshed.
     */
    private void setRoomOpen(int open) {
        if (roomInfo == null) return;
        roomInfo.isOpen = open;
        broadcastRoomUpdate();
    }

    /** Sends the room's name, notice and open flag to the other members. */
    private void broadcastRoomUpdate() {
        // Needs roomInfo: setRoomOpen checks it, and the edit path opens only when roomInfo is
        // set.
        UpdateRoomMessage.UpdateRoomData data = new UpdateRoomMessage.UpdateRoomData();
        data.roomName = roomInfo.roomName;
        data.noticTitle = roomInfo.noticTitle;
        data.notic = roomInfo.notic;
        data.noticStatus = roomInfo.noticStatus;
        data.isOpen = roomInfo.isOpen;
        rtm.send(RtmMessageManager.CMD_UPDATE_ROOM, hostUserId, null, 0, data);
        updateNotice();
    }

    /** Requests whose answer only matters when it fails: the failure is logged. */
    static class LogHandler extends TypedJsonResponseHandler {
        private final String what;

        LogHandler(String what) {
            super(HttpBaseResponse.class, false);
            this.what = what;
        }

        @Override
        public void onSuccess(Object result) {
            Log.d(TAG, what + " done");
        }

        @Override
        public void onFailure(Throwable throwable) {
            Log.w(TAG, what + " failed", throwable);
        }
    }

    private void showChatInput() {
        android.widget.EditText input = new android.widget.EditText(this);
        input.setHint(R.string.live_chat_hint);
        // The text is trimmed before sending, so whitespace-only input sends nothing.
        AlertDialog d = new AlertDialog.Builder(this).setView(input)
                .setPositiveButton(R.string.live_chat_send, (di, w) -> sendChatMessage(input.getText().toString().trim()))
                .create();
        d.show();
        dialog = d;
    }

    private class TopListener implements LiveRoomTopView.LiveRoomTopListener {
        @Override
        public void onUserClicked(AudienceListResponse.AudienceInfo userInfo) {
            showUserInfoDialog(userInfo);
        }

        @Override
        public void onMoreClicked() {
            updateUserDrawer(0);
        }
    }

    private class AudioSeatListener implements LiveAudioHostLayout.SeatListener {
        @Override
        public void onSeatClicked(int seat) {
            // The owner or a manager gets the invite list for that seat; anyone else applies for
            // it.
            if (canInvite()) showInviteList(seat);
            else showHostInAudienceApply(seat);
        }

        @Override
        public void onUserClicked(SeatInfo.User user) {
            // A seated user missing from the audience list opens nothing.
            for (AudienceListResponse.AudienceInfo a : audienceList) {
                if (a.userId != null && a.userId.equals(user.userId)) {
                    showUserInfoDialog(a);
                    return;
                }
            }
        }
    }

    /** The room's users, for the owner to invite one to the seat. */
    private void showInviteList(int seat) {
        LiveUserListView users = new LiveUserListView(this);
        List<SeatInfo.User> hosts = new ArrayList<>();
        for (SeatInfo s : roomInfo == null ? new ArrayList<SeatInfo>() : roomInfo.coVideoSeats) {
            // Any seat with a user object counts, even one with an empty id.
            if (s.user != null) hosts.add(s.user);
        }
        users.setHostList(hosts);
        users.setIsOwner(canInvite());
        users.setSeatNo(seat);
        users.setActionSheetListener(new UserListListener());
        users.append(audienceList);
        showSheet(users);
    }

    private class UserListListener extends DrawerListener implements LiveUserListView.LiveUserListViewListener {
        @Override
        public void onUserInvited(int seatNo, String userId, String userName) {
            // Sends the invitation as the drawer does, then also closes the sheet.
            super.onUserInvited(seatNo, userId, userName);
            if (sheetDialog != null) sheetDialog.dismiss();
        }
    }

    private class DrawerListener implements LiveUserDrawerView.LiveUserDrawerListener {
        @Override
        public void onUserClicked(AudienceListResponse.AudienceInfo user) {
            showUserInfoDialog(user);
        }

        @Override
        public void onUserInvited(int seatNo, String userId, String userName) {
            int uid;
            try {
                // A non-numeric user id cancels the invitation silently.
                uid = Integer.parseInt(userId);
            } catch (NumberFormatException e) {
                return;
            }
            // The invitation goes only to that user and carries their uid; seatNo is not sent.
            rtm.sendTo(userId, RtmMessageManager.CMD_SEAT_INVITE, hostUserId, UserSession.getInstance().getNickname(), uid, null);
            CommonUtils.showToast(getString(R.string.live_seat_invited, userName));
            userDrawer.hide();
        }
    }
}
