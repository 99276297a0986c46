/*
 * Floating call window that shows either the remote video or an audio-call timer, and can be
 * dragged around the screen. init inflates the layout and picks the video or audio section from
 * AgoraAVChatManager.isVideoCall(). It also builds an AVChatViewAdapter that the call code fetches
 * through getAgoraAVChatStateListener() to push preview, viewport, duration, peer and remote-view
 * events into the view. The owner must hand over the window's LayoutParams with
 * setWindowLayoutParams before the first drag, because onTouchEvent moves the window by editing
 * those params. A tap without dragging returns to the full call screen, and detaching disposes the
 * SurfaceTextureHelper built for rendering.
 */
package com.lanlarex.qy.agora.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AVChatViewAdapter;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatState;

import task.DelayedTaskRunner;

import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.mediaio.SurfaceTextureHelper;

import java.lang.reflect.Field;

/**
 * 悬浮窗类
 */

public class AgoraAVChatFloatingView extends RelativeLayout {
    /**
     * Kept so a tap can post backFromFloatWindow onto this context's main Looper.
     */
    private Context context;

    private WindowManager windowManager;

    /**
     * Window params supplied through setWindowLayoutParams; updateWindowPosition writes x and y
     * into them, so they must be set before any ACTION_MOVE arrives.
     */
    private WindowManager.LayoutParams layoutParams;

    private FrameLayout cameraLayout;

    /**
     * Renderer from the layout; startPreview sets it to null for video calls, after which
     * setViewport and onPeerJoined return early.
     */
    private AgoraTextureView videoView;

    /**
     * Created lazily by the first setViewport that finds a renderer, reused by later calls, and
     * disposed in onDetachedFromWindow.
     */
    private SurfaceTextureHelper textureHelper;

    private ViewGroup audioLayout;

    private TextView audioTimeView;

    private AVChatViewAdapter stateListener;

    /**
     * Current finger position in screen coordinates, with the status bar height taken off y.
     */
    private float rawX;
    private float rawY;
    /**
     * Where inside this view the finger went down; subtracting it keeps the touched point under
     * the finger instead of moving the window's corner to it.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Cached by getStatusBarHeight; 0 means not yet read, so a failed lookup is tried again on the
     * next touch.
     */
    private int statusBarHeight;
    /**
     * Position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;

    public AgoraAVChatFloatingView(Context context)
    {
        this(context, null);
    }

    public AgoraAVChatFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AgoraAVChatFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context ) {

        // The callbacks use cameraLayout, videoView and audioTimeView, which are bound further
        // down in init, so none of them may be invoked before init returns.
        stateListener = new AVChatViewAdapter() {
            @Override
            public void startPreview() {
                // For video calls the layout's own renderer is dropped and the camera frame
                // emptied, leaving cameraLayout free for the TextureView handed to setRemoteView.
                if (AgoraAVChatManager.getInstance().isVideoCall()) {
                    videoView = null;
                    cameraLayout.removeAllViews();
                }
            }

            @Override
            public void onStateChanged(AgoraAVChatState state) {
                // The state passed in is ignored; the manager is asked to recompute its call state
                // itself.
                AgoraAVChatManager.getInstance().refreshCallState();
            }

            @Override
            public void setViewport(final int uid, int width, int height, int elapsed) {
                // Deferred through DelayedTaskRunner; width, height and elapsed are not used, and
                // only uid selects whose stream is rendered.
                DelayedTaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView == null) {
                            return;
                        }
                        if (textureHelper == null) {
                            textureHelper = SurfaceTextureHelper.create(
                                    "TexCamThread", null
                            );
                        }

                        // The renderer is set up on the helper's EGL context and told to expect
                        // I420 frames in byte arrays before it is registered for uid with the RTC
                        // engine.
                        videoView.init(textureHelper.getEglContext());
                        videoView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
                        videoView.setPixelFormat(MediaIO.PixelFormat.I420);
                        AgoraAVChatManager.getInstance().getRtcEngine().setRemoteVideoRenderer(uid, videoView);
                    }
                });

            }

            @Override
            public void onDurationTick(final long audioDuration) {
                // The time text exists only in the audio section, so ticks during video calls are
                // dropped.
                if (AgoraAVChatManager.getInstance().isAudioOnly()) {
                    DelayedTaskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            audioTimeView.setText(TimeUtil.formatTime(audioDuration));
                        }
                    } );
                }
            }


            @Override
            public void onPeerJoined() {
                // 截取当前视频画面
                DelayedTaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView == null) {
                            return;
                        }
                        // Captures the current frame as a 480x640 bitmap and passes it to the
                        // manager.
                        AgoraAVChatManager.getInstance().onSnapshotTaken(videoView.getBitmap(480, 640));
                    }
                } );

            }

            @Override
            public void setRemoteView(TextureView textureView) {
                final TextureView tv = textureView;
                DelayedTaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps at most one child: any earlier remote view is removed before the
                        // new one is added.
                        if (cameraLayout.getChildCount() >= 1) {
                            cameraLayout.removeAllViews();
                        }

                        cameraLayout.addView(tv);

                    }
                } );

            }

        };

        this.context = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.agora_avchat_floating_window, this);

        cameraLayout = (FrameLayout) findViewById(R.id.agora_avchat_float_window_video_camera_layout);
        videoView = (AgoraTextureView) findViewById(R.id.agora_avchat_float_window_video_view);

        audioLayout = (ViewGroup) findViewById(R.id.agora_avchat_float_window_audio_layout);
        audioTimeView = (TextView) findViewById(R.id.agora_avchat_float_window_audio_time);

        // Only one of the two sections is visible, chosen here from the call type at construction.
        if ( AgoraAVChatManager.getInstance().isVideoCall() ) {
            cameraLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
        }
        else {
            cameraLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Places the window so the first touched point stays under the finger: with the touch 40 px
     * from the view's left edge and the finger at raw x 340, the window x becomes 300.
     */
    private void updateWindowPosition(){
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams );
    }

    /**
     * Reads the platform's internal status_bar_height dimension by reflection and converts it to
     * pixels. On any exception the error is printed and 0 is returned, so dragging then ignores
     * the status bar.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                // 通过反射读取系统状态栏高度
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (int) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public void setWindowLayoutParams(WindowManager.LayoutParams p) {
        layoutParams = p;
    }

    public AVChatViewAdapter getAgoraAVChatStateListener() {
        return stateListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The window is gone for good (a new view is built for the next one), so the helper's
        // thread and EGL context are freed here.
        if (textureHelper != null) {
            textureHelper.dispose();
            textureHelper = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                // Each move recomputes the position from raw coordinates, so no error builds up
                // between events.
                rawY = event.getRawY() - getStatusBarHeight();
                updateWindowPosition();

                break;
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY() - getStatusBarHeight();

                // Seeding the current position with the down position makes a tap with no
                // ACTION_MOVE count as zero movement at ACTION_UP.
                rawX = downRawX;
                rawY = downRawY;

                break;
            case MotionEvent.ACTION_UP:
                // Less than 5 px on both axes counts as a tap. For example, down at (100, 300) and
                // up at (103, 302) returns to the call, while a 5 px move on either axis is
                // treated as a drag.
                if ((Math.abs(downRawX - rawX) < 5) && (Math.abs(downRawY - rawY) < 5)) {
                    // 回到会话
                    final Handler mainHandler = new Handler( context.getMainLooper() );

                    // Posted to the main Looper, so backFromFloatWindow runs after this touch
                    // event has finished dispatching.
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    AgoraAVChatManager.getInstance().backFromFloatWindow();
                                }
                            }
                    );
                }
                break;
            default:
                break;
        }

        // Every event is consumed, including ones it ignores, so the whole gesture keeps coming to
        // this view.
        return true;
    }

}
