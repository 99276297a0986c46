/*
 * Shows a draggable overlay that plays the room owner's video while the user is outside the room,
 * using the shared engine from AgoraContext. showFloat builds the view once, moves the engine into
 * roomInfo's channel as an audience member and registers rtcHandler. When the owner's uid joins,
 * the handler puts a remote video surface into the overlay. removeFloatView removes the handler,
 * leaves the channel and detaches the view; hideFloat and refresh leave and rejoin the channel
 * while the window stays attached. Dragging, edge snapping and quick-tap detection follow the same
 * steps as the image overlay, and a tap reopens LiveRoomActivity.
 */
package com.lanlarex.qy.live.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import app.util.CommonUtils;
import app.util.DeviceUtil;

import com.qy.vicq.R;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import task.DelayedTaskRunner;

import io.agora.capture.video.camera.VideoModule;
import io.agora.framework.RtcVideoConsumer;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;

import java.util.Map;

import session.UserSession;

/**
 * 房间主播视频浮窗
 */
public class FloatVideoUtils implements View.OnTouchListener {
    private static String logTag = "浮窗";
    private static Context appContext;
    /**
     * Static, so the window and its parameters are shared across calls; a null windowManager means
     * the view must be rebuilt.
     */
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static FloatVideoUtils instance;
    private boolean isShowing = false;
    /**
     * Shared add guard: showFloat adds the view only while this is true, and removeFloatView
     * resets it.
     */
    public static boolean canAddView = true;
    /**
     * Room being watched. Its channelName and ownerId drive the channel join and the owner check,
     * and within this class only the close button clears it.
     */
    public static EnterRoomResponse.RoomInfo roomInfo;
    private int lastRawX, lastRawY;
    /**
     * Cap on y applied after a release on the right half; initialY is the starting position.
     */
    private int maxY;
    private int initialY;
    private View rootView;
    private long downTime, upTime;
    private CardView cardView;
    /**
     * Holds the owner's remote surface, which is replaced each time the owner joins.
     */
    private FrameLayout videoLayout;


    /**
     * Created on first call; every later call returns the same object.
     */
    public static FloatVideoUtils getInstance() {
        FloatVideoUtils inst = instance;
        if (inst == null) {
            inst = new FloatVideoUtils();
            instance = inst;
        }

        return inst;
    }

    // 移除浮窗
    public void removeFloatView() {
        // Does nothing unless the view is attached, so handler removal and leaveChannel run once
        // per shown window.
        if (windowManager == null || rootView == null) return;
        if (!isShowing) return;
        AgoraContext.getInstance().removeHandler(rtcHandler);
        AgoraContext.getInstance().rtcEngine().leaveChannel();
        windowManager.removeView(rootView);
        windowManager = null;
        isShowing = false;
        rootView = null;
        // roomInfo is left untouched here, which lets enterRoom and the close button still read it
        // after calling this method.
        canAddView = true;
    }

    /**
     * A null room returns after only saving the context. Setup and the channel join happen only
     * while windowManager is null. A call on an existing window only swaps roomInfo, so the engine
     * stays in the old channel until refresh() rejoins with the new channelName.
     */
    public void showFloat(Context context, EnterRoomResponse.RoomInfo room, View.OnClickListener clickListener) {
        appContext = context;
        if (room == null) return;
        roomInfo = room;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);//获取WindowManager
            rootView = LayoutInflater.from(appContext).inflate(R.layout.view_float_video, null);
            RelativeLayout layout = rootView.findViewById(R.id.float_root_view);
            ImageView ivClose = rootView.findViewById(R.id.iv_float_close);
            cardView = rootView.findViewById(R.id.float_card_view);
            videoLayout = rootView.findViewById(R.id.owner_video_layout);

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters here. The caller's listener runs, then the window is removed
                    // and the channel left, then the leave request is sent using roomInfo.roomId,
                    // which is still set. The response is ignored, and roomInfo is cleared without
                    // waiting for it.
                    if (clickListener != null) clickListener.onClick(v);
                    if (roomInfo == null) return;
                    removeFloatView();
                    // Closing the window leaves the room, as the audio window's close does.
                    Map params = CommonUtils.newParamMap();
                    params.put("roomId", roomInfo.roomId);
                    params.put("reason", "float_window_close");
                    HttpRestClient.request(ApiUrls.buildUrl("/live/party/leave_room"), new RequestParams(params),
                            new JsonHttpResponseHandler());
                    roomInfo = null;
                }
            });

            // Leaves whatever channel the shared engine is currently in before joining this room's
            // channel as an audience member.
            RtcEngine leaveEngine = AgoraContext.getInstance().rtcEngine();
            leaveEngine.leaveChannel();
            leaveEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
            leaveEngine.setVideoSource(new RtcVideoConsumer(VideoModule.instance()));
            // Joins with a null token and the logged-in user's uid; join results arrive through
            // callbacks, which rtcHandler receives once it is added.
            leaveEngine.joinChannel(null, roomInfo.channelName, null,
                    UserSession.getInstance().getUid());
            AgoraContext.getInstance().addHandler(rtcHandler);

            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = 99;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            layoutParams.gravity = 0x800015;

            //设置大小
            layoutParams.width = DeviceUtil.dp2px(100);
            layoutParams.height = DeviceUtil.dp2px(168);

            // For example, with a 2000 px screen and dp2px giving 525 for 175 and 555 for 185,
            // initialY is 475 and maxY is 445. A release on the right half therefore pulls y up to
            // 445.
            initialY = DeviceUtil.getScreenHeight(appContext) / 2 - DeviceUtil.dp2px(175);
            maxY = DeviceUtil.getScreenHeight(appContext) / 2 - DeviceUtil.dp2px(185);
            layoutParams.y = initialY;//设置Y位置

            // Both the root layout and the card get the listener, so a drag works on either one.
            layout.setOnTouchListener(this);
            cardView.setOnTouchListener(this);
        }


        // Skipped when the view is already attached, so showFloat on a visible window only updates
        // roomInfo.
        if (canAddView) {
            windowManager.addView(rootView, layoutParams);
            isShowing = true;
            canAddView = false;
        }
    }

    /**
     * Leaves the channel and stops handling engine events, but keeps the window attached and
     * roomInfo set so refresh() can rejoin later.
     */
    public void hideFloat() {
        Log.d(logTag, "xdf on pause");
        AgoraContext.getInstance().rtcEngine().leaveChannel();
        AgoraContext.getInstance().removeHandler(rtcHandler);
    }

    /**
     * Rebuilds the audience join from roomInfo.channelName, so roomInfo must be set when this is
     * called. Leaving first means a call while already joined switches to roomInfo's current
     * channel.
     */
    public void refresh() {
        Log.d(logTag, "xdf on resume");
        RtcEngine rtcEngine = AgoraContext.getInstance().rtcEngine();
        rtcEngine.leaveChannel();
        rtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
        rtcEngine.setVideoSource(new RtcVideoConsumer(VideoModule.instance()));
        rtcEngine.joinChannel(null, roomInfo.channelName,
                null, UserSession.getInstance().getUid());
        AgoraContext.getInstance().addHandler(rtcHandler);
    }

    /**
     * Only onUserJoined acts; the other callbacks log or defer to the base class.
     */
    private IRtcEngineEventHandler rtcHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            Log.e("mRtcHandler", "onJoinChannelSucce:" + channel + " uid:" + uid);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Log.e("mRtcHandler", "onLeaveChannel");
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Log.e("mRtcHandler", "onUserJoined:" + uid);
            // Only the owner's uid gets a surface; other users who join are just logged. The
            // surface is built and attached in a task given to DelayedTaskRunner.post instead of
            // inside the engine callback.
            if (uid == roomInfo.ownerId)
                DelayedTaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        SurfaceView surfaceView = setupRemoteSurface(uid);
                        if (surfaceView != null) {
                            // Existing children are cleared first, so a rejoin by the owner
                            // replaces the old surface instead of stacking a second one.
                            videoLayout.removeAllViews();
                            videoLayout.addView(surfaceView);
                        }
                    }
                });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
        }
    };

    /**
     * Creates a renderer view and binds the uid's remote stream to it in hidden mode, which fills
     * the view and crops any overflow.
     */
    protected SurfaceView setupRemoteSurface(int uid) {
        Log.d(logTag, "xdf setupRemoteSurfaceVideo " + uid);

        SurfaceView view = RtcEngine.CreateRendererView(appContext);
        AgoraContext.getInstance().setupRemoteVideo(new
                VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        return view;
    }

    /**
     * Removes the window first, which leaves the channel, then opens the room. This works because
     * removeFloatView keeps roomInfo, and the null check makes a tap after the close button a
     * no-op.
     */
    public void enterRoom(Context context) {
        if (roomInfo == null) {
            return;
        } else {
            removeFloatView();

            Intent intent = new Intent();
            intent.setClass(context, LiveRoomActivity.class);
            intent.putExtra("is-room-owner", false);
            intent.putExtra("room-name", roomInfo.roomName);
            intent.putExtra("room-id", roomInfo.roomId);
            context.startActivity(intent);
        }
    }

    //手势拖动悬浮窗
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false for every action, so the views still receive the events after this
        // handler.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Clicks are turned off on press and on move, so taps are decided by the 150 ms
                // timing below.
                cardView.setClickable(false);
                downTime = System.currentTimeMillis();
                //获取相对屏幕的坐标，即以屏幕左上角为原点
                lastRawX = (int) motionEvent.getRawX();
                lastRawY = (int) motionEvent.getRawY();

                break;
            }
            case android.view.MotionEvent.ACTION_UP: {
                upTime = System.currentTimeMillis();


                if (windowManager != null && rootView != null) {
                    // On the right half, x becomes 0 and y is capped at maxY; on the left half, x
                    // becomes the screen width minus 86 dp.
                    int screenMid = windowManager.getDefaultDisplay().getWidth() / 2;
                    //自动恢复到边缘
                    if ((int) motionEvent.getRawX() > screenMid) {
                        layoutParams.x = 0;
                        if (layoutParams.y > maxY) layoutParams.y = maxY;
                    } else
                        layoutParams.x = windowManager.getDefaultDisplay().getWidth() - DeviceUtil.dp2px(86);
                    windowManager.updateViewLayout(rootView, layoutParams);
                }


                // 如果时间很短，执行点击事件
                if (upTime - downTime < 150) {
                    // This also removes the window through enterRoom, after the snap update above
                    // has already been applied to the still-attached view.
                    enterRoom(appContext);
                }
                break;
            }
            case android.view.MotionEvent.ACTION_MOVE: {
                cardView.setClickable(false);
                // Deltas are measured from the previous event, because the last raw values are
                // updated at the end of each move.
                int dx = (int) (motionEvent.getRawX() - lastRawX);
                int dy = (int) (motionEvent.getRawY() - lastRawY);

                //动态修改坐标
                layoutParams.x -= dx;
                layoutParams.y += dy;

                if (windowManager != null && rootView != null)
                    windowManager.updateViewLayout(rootView, layoutParams);

                lastRawX = (int) motionEvent.getRawX();
                lastRawY = (int) motionEvent.getRawY();
                break;
            }
        }
        return false;
    }
}
