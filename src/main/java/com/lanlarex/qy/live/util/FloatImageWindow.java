/*
 * Shows a small draggable overlay window with the room owner's avatar while the user is outside a
 * voice room, and leaves the room when the overlay is closed. The one instance from getInstance()
 * holds the touch state, while the window manager, layout parameters, canAddView and roomInfo are
 * static and so outlive any single call. show() builds the view once and adds it only while
 * canAddView is true. close() detaches it, sets canAddView back to true and asks the server to
 * leave the room before the engine leaves its channel. Touches drag the window, snap it to a side
 * on release and open LiveRoomActivity on a quick tap.
 */
package com.lanlarex.qy.live.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;
import app.util.DeviceUtil;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.live.activity.LiveRoomActivity;

import io.agora.rtc.RtcEngine;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;
import io.agora.vlive.protocol.model.response.LeaveRoomResponse;

import java.util.Map;

/**
 * 图片悬浮窗 iv_float_close, iv_float_img
 */
public class FloatImageWindow implements View.OnTouchListener {
    /**
     * Kept from the latest show() call, and used to start the room activity on a quick tap.
     */
    private static Context appContext;

    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;

    /**
     * Created lazily by getInstance(); every later call returns the same object.
     */
    private static FloatImageWindow instance;
    private boolean isShowing = false;
    /**
     * Public and static, so the flag is shared. show() adds the view only while it is true and
     * then sets it to false, and close() sets it back, so repeated show() calls never add the same
     * view twice.
     */
    public static boolean canAddView = true;
    private int lastRawX, lastRawY;
    /**
     * Cap on y that is applied only after a release on the right half of the screen; computed
     * together with initialY when the view is first built.
     */
    private int maxY;
    private int initialY;
    private View rootView;
    /**
     * Room that the window stands for. enterRoom reads it, and close() clears it once the leave
     * request finishes, but only if no other room was set in the meantime.
     */
    public static EnterRoomResponse.RoomInfo roomInfo;
    /**
     * Press and release times that onTouch uses to tell a tap from a drag.
     */
    private long downTime, upTime;

    private ImageView imageView;
    /**
     * Engine handed to show(); close() captures it so it can leave the channel after the server
     * replies.
     */
    private RtcEngine rtcEngine;

    public static FloatImageWindow getInstance() {
        FloatImageWindow inst = instance;
        if (inst == null) {
            inst = new FloatImageWindow();
            instance = inst;
        }

        return inst;
    }

    /**
     * 点击浮窗进入语音房间
     *
     * @param context 入口Activity
     */
    public static void enterRoom(Context context) {
        // With no room there is nothing to open, for example after close() has finished clearing
        // roomInfo.
        if (roomInfo == null) return;


        // Opens the room as a non-owner, passing its name and id as extras; the overlay itself
        // stays on screen.
        Intent intent = new Intent();
        intent.setClass(context, LiveRoomActivity.class);
        intent.putExtra("is-room-owner", false);
        intent.putExtra("room-name", roomInfo.roomName);
        intent.putExtra("room-id", roomInfo.roomId);
        context.startActivity(intent);
    }

    // 点击浮窗上的关闭按钮
    public void close() {
        // Acts only while the view is attached, so a second close() before another show() does
        // nothing and sends no second leave request.
        if (windowManager == null || rootView == null) return;
        if (!isShowing) return;
        windowManager.removeView(rootView);
        // Clearing windowManager makes the next show() inflate and set up a fresh view.
        windowManager = null;
        rootView = null;
        isShowing = false;
        canAddView = true;
        // Room and engine are captured now because a later show() may replace roomInfo and
        // rtcEngine before the leave response arrives.
        final EnterRoomResponse.RoomInfo closedRoom = roomInfo;
        final RtcEngine closedEngine = rtcEngine;


        Map params = CommonUtils.newParamMap();
        params.put("roomId", roomInfo.roomId);
        params.put("reason", "float_window_close");
        // 调用离开房间接口
        HttpRestClient.request(ApiUrls.buildUrl("/live/party/leave_room"),
                new RequestParams(params), new TypedJsonResponseHandler(LeaveRoomResponse.class) {
                    // The engine leaves the channel after the response, successful or not, and
                    // only if show() was given an engine.
                    public void handleLeaveRoom(LeaveRoomResponse res) {
                        // 清空 浮窗房间数据
                        boolean current = roomInfo == closedRoom;
                        // Compared by identity: if show() set another room in the meantime, that
                        // newer room is kept.
                        if (current) roomInfo = null;

                        // 通知引擎离开
                        if (closedEngine != null && (current || closedEngine != rtcEngine)) {
                            // Example: if show() brought a new room on the same engine before the
                            // reply, current is false and the engines match, so the new room's
                            // channel is not left. If the engine was replaced, the old engine
                            // still leaves.
                            closedEngine.leaveChannel();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // 忽略错误, 直接清空 浮窗房间数据
                        handleLeaveRoom(null);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleLeaveRoom((LeaveRoomResponse) response);
                    }
                });
    }

    /**
     * Stores the context and engine even when room is null, then returns without touching the
     * window. The view, listeners, avatar and layout are built only while windowManager is null,
     * that is on first use or after close(). Later calls only switch roomInfo and the engine.
     */
    public void show(Context context, EnterRoomResponse.RoomInfo room, RtcEngine engine, View.OnClickListener clickListener) {
        appContext = context;
        rtcEngine = engine;
        if (room == null) return;
        roomInfo = room;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);//获取WindowManager
            rootView = LayoutInflater.from(appContext).inflate(R.layout.view_float, null);
            RelativeLayout layout = rootView.findViewById(R.id.float_root_view);
            ImageView ivClose = rootView.findViewById(R.id.iv_float_close);
            imageView = rootView.findViewById(R.id.iv_float_img);

            // The caller's listener runs first, then the room is left; a null roomInfo skips
            // close().
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onClick(v);
                    if (roomInfo == null) return;
                    // 离开房间操作
                    close();
                }
            });

            // The avatar is loaded only when the view is built, so a later show() with another
            // room keeps the old image.
            if (roomInfo != null && roomInfo.owner != null
                    && !TextUtils.isEmpty(roomInfo.owner.appface))
                Glide.with(appContext).load(roomInfo.owner.appface).into(imageView);

            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = 99;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so keys and text input keep going to the app window underneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            layoutParams.gravity = 0x800015;

            //设置大小
            layoutParams.width = DeviceUtil.dp2px(78);
            layoutParams.height = DeviceUtil.dp2px(68);

            // Both values count from half the screen height. For example, with a 2000 px screen
            // and dp2px returning 825 for 275 and 555 for 185, initialY is 175 and maxY is 445.
            initialY = DeviceUtil.getScreenHeight(appContext) / 2 - DeviceUtil.dp2px(275);
            maxY = DeviceUtil.getScreenHeight(appContext) / 2 - DeviceUtil.dp2px(185);
            layoutParams.y = initialY;//设置Y位置

            // Both the root layout and the image get the listener, so a drag works on either one.
            layout.setOnTouchListener(this);
            imageView.setOnTouchListener(this);
        }


        // Skipped when the view is already attached, so show() on a visible window only updates
        // roomInfo and the engine.
        if (canAddView) {
            windowManager.addView(rootView, layoutParams);
            isShowing = true;
            canAddView = false;
        }
    }

    //手势拖动悬浮窗
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false for every action, so the views still receive the events after this
        // handler.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Clicks are turned off on press and on move, so a tap is decided here by timing
                // rather than by a click listener.
                imageView.setClickable(false);
                downTime = System.currentTimeMillis();
                //获取相对屏幕的坐标，即以屏幕左上角为原点
                lastRawX = (int) motionEvent.getRawX();
                lastRawY = (int) motionEvent.getRawY();

                break;
            }
            case android.view.MotionEvent.ACTION_UP: {
                upTime = System.currentTimeMillis();


                if (windowManager != null && rootView != null) {
                    // On the right half, x becomes 0 and y is capped at maxY. On the left half, x
                    // becomes the screen width minus 86 dp; for example, width 1080 with dp2px(86)
                    // = 258 gives x 822.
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
                    // Only the time between press and release is checked, not the distance moved,
                    // and the snap above has already run by this point.
                    enterRoom(appContext);
                }
                break;
            }
            case android.view.MotionEvent.ACTION_MOVE: {
                imageView.setClickable(false);
                // Deltas are measured from the previous event, not from the press, because the
                // last raw values are updated at the end of each move.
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
