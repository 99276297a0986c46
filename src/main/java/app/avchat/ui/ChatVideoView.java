/*
 * Manages the video call screen: a remote video view and a container for the local preview that
 * swap between small and full size, a cover over each, buttons for camera, beauty and camera
 * switching, and a ChatMessagePanel for in-call chat. The base class drives it. bindViews looks up
 * the views and builds the panel, setupLocalVideo and setupRemoteVideo attach video, and onReset
 * detaches it. IM and status callbacks are passed on to the panel. localFullScreen, the two
 * camera-off flags and switchVideoLayout together decide which feed is small and whether the small
 * cover shows.
 */
package app.avchat.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;
import com.lanlarex.qy.VicqApplication;
import com.lanlarex.qy.agora.framework.PreprocessorMMBeauty;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;

import io.agora.framework.modules.processors.IPreprocessor;
import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.mediaio.SurfaceTextureHelper;

import session.UserSession;

public class ChatVideoView extends CallViewBase {
    private ChatMessagePanel messagePanel;
    private boolean localCameraOff = false;
    private boolean remoteCameraOff = false;
    /**
     * True while smallContainer, which holds the local preview, is the small window.
     * switchVideoLayout makes that container full size and clears the flag, and the next swap
     * reverses both.
     */
    private boolean localFullScreen = true;
    /**
     * Set once setupRemoteVideo has finished, so later calls return at once.
     */
    private boolean remoteViewReady = false;

    private AgoraTextureView largeView;
    private View largeCover;
    private FrameLayout smallContainer;
    private View smallCover;

    private ImageView closeCameraButton;
    private ImageView beautyButton;
    private View cameraButton;

    /**
     * Starts false and only tracks switches made through toggleCamera.
     */
    private boolean frontCamera;

    /**
     * Posted with a delay by setupRemoteVideo and cancelled in onReset.
     */
    private Runnable hideCoverTask = new Runnable() {
        @Override
        public void run() {
            hideLargeCover();
        }
    };

    /**
     * Taken from the camera manager in setupLocalVideo; it stays null if that preprocessor is of
     * another type.
     */
    private PreprocessorMMBeauty beautyProcessor;

    /**
     * Provides the EGL context the remote view renders with; disposed and cleared in onReset.
     */
    private SurfaceTextureHelper textureHelper;

    /**
     * The view fields used here are only assigned in bindViews, so they must already be bound when
     * super returns. Fields given initializers in this class are set only after super returns.
     */
    public ChatVideoView(View root) {
        super(root);

        closeCameraButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        smallContainer.setOnClickListener(this);
    }

    /**
     * The flag flips even when no camera manager exists. After every flip, the beauty processor is
     * told which camera is active.
     */
    private void toggleCamera() {
        if (VicqApplication.getInstance().getCameraManager() != null) {
            VicqApplication.getInstance().getCameraManager().switchCamera();
        }
        frontCamera = !frontCamera;
        boolean front = frontCamera;
        if (beautyProcessor != null) {
            beautyProcessor.setFrontCamera(front);
        }
    }

    /**
     * The cover is sized to a quarter of the display, for example 270 by 480 on a 1080 by 1920
     * screen. It shows when the small window holds a feed whose camera is off: the local feed
     * while localFullScreen is true, the remote feed otherwise. The toast fires on every call
     * while the remote camera is off and the remote view is the large one.
     */
    private void updateSmallCover() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) smallCover.getLayoutParams();
        lp.width = ScreenUtil.getDisplayWidth() / 4;
        lp.height = ScreenUtil.getDisplayHeight() / 4;
        smallCover.setLayoutParams(lp);

        if ((localCameraOff && localFullScreen)
                || (remoteCameraOff && !localFullScreen)) {
            smallCover.setVisibility(View.VISIBLE);
        } else {
            smallCover.setVisibility(View.GONE);
        }

        if (remoteCameraOff && localFullScreen) {
            CommonUtils.showToast(R.string.other_close_camera);
        }
    }

    /**
     * Swaps the two windows. The small one gets 82 by 146 dp, pinned top-right with a 16 dp right
     * margin and a 94 dp top margin, and the other fills the parent. Only the small view keeps a
     * click listener, so a tap on it swaps back, and it is brought to the front to stay above the
     * full one. A null largeView returns before the flag flips, which keeps localFullScreen in
     * step with the layout.
     */
    private void switchVideoLayout() {
        if (localFullScreen) {
            if (largeView == null) {
                return;
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) smallContainer.getLayoutParams();
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.rightMargin = 0;
            lp.topMargin = 0;
            smallContainer.setLayoutParams(lp);
            smallContainer.setOnClickListener(null);

            lp = (RelativeLayout.LayoutParams) largeView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.width = ScreenUtil.dip2px(82);
            lp.height = ScreenUtil.dip2px(146);
            lp.rightMargin = ScreenUtil.dip2px(16);
            lp.topMargin =ScreenUtil.dip2px(94);
            largeView.setLayoutParams(lp);

            largeView.setOnClickListener(this);
            largeView.bringToFront();
        } else {
            if (largeView == null) {
                return;
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) smallContainer.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.width = ScreenUtil.dip2px(82);
            lp.height = ScreenUtil.dip2px(146);
            lp.rightMargin = ScreenUtil.dip2px(16);
            lp.topMargin =ScreenUtil.dip2px(94);
            smallContainer.setLayoutParams(lp);
            smallContainer.setOnClickListener(this);

            lp = (RelativeLayout.LayoutParams) largeView.getLayoutParams();
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.rightMargin = 0;
            lp.topMargin = 0;
            largeView.setLayoutParams(lp);
            largeView.getParent().requestLayout();
            largeView.setOnClickListener(null);
            smallContainer.bringToFront();
        }
        localFullScreen = !localFullScreen;
        updateSmallCover();
    }

    @Override
    protected void bindViews(View root) {
        audioLayout = root.findViewById(R.id.agora_avchat_video_layout);
        waitLayout = root.findViewById(R.id.agora_avchat_video_wait_layout);
        waitNickname = root.findViewById(R.id.agora_avchat_video_wait_nickname);
        waitAvatar = root.findViewById(R.id.agora_avchat_video_wait_appface);
        waitTip = root.findViewById(R.id.agora_avchat_video_wait_tip);
        chattingLayout = root.findViewById(R.id.agora_avchat_video_chatting);
        smallerButton = root.findViewById(R.id.agora_chat_video_smaller);
        closeCameraButton = root.findViewById(R.id.agora_chat_video_close_camera);
        beautyButton = root.findViewById(R.id.agora_chat_video_beauty);
        sendGiftButton = root.findViewById(R.id.agora_avchat_video_send_gift);
        hangupButton = root.findViewById(R.id.agora_chat_video_hangup);
        cameraButton = root.findViewById(R.id.agora_avchat_video_camera);
        largeView = root.findViewById(R.id.agora_avchat_video_large_view);
        largeCover = root.findViewById(R.id.agora_avchat_video_large_cover);
        smallContainer = root.findViewById(R.id.agora_avchat_video_small_container);
        smallCover = root.findViewById(R.id.agora_avchat_video_small_cover);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) smallContainer.getLayoutParams();
        lp.width = ScreenUtil.getDisplayWidth() / 4;
        lp.height = ScreenUtil.getDisplayHeight() / 4;
        smallContainer.setLayoutParams(lp);
        messagePanel = new ChatMessagePanel(AgoraAVChatManager.getInstance().getPeerAccount(), context, root.findViewById(R.id.im_chat_layout));
    }

    @Override
    void onConnected() {
        super.onConnected();

        // When a check is required, the large view is covered once the call connects.
        if (AgoraAVChatManager.getInstance().needsIllegalCheck()) {
            largeCover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void onReset() {
        smallContainer.removeAllViews();
        largeCover.removeCallbacks(hideCoverTask);
        if (textureHelper != null) {
            textureHelper.dispose();
            textureHelper = null;
        }
    }

    @Override
    public void onImMessage(IMMessage msg) {
        super.onImMessage(msg);

        // Goes through postMessage so the list is updated on the main thread.
        messagePanel.postMessage(msg);
    }

    @Override
    public void onStatusUpdate(String status, long timestamp, boolean enabled, int duration) {
        if (messagePanel != null) {
            messagePanel.sendMessage(status, timestamp, enabled, duration);
        }
    }

    @Override
    public void onAccountChanged(String val) {
        if (messagePanel != null) {
            messagePanel.setVipTip(val);
        }
    }

    @Override
    public void onLocalMuteChanged(boolean enabled) {
        if (messagePanel != null) {
            messagePanel.setVipTipVisible(enabled);
        }
    }

    void hideLargeCover() {
        largeCover.setVisibility(View.GONE);
    }

    void setRemoteCameraOff(int uid, boolean closed) {
        // Events for the logged-in user's own uid are ignored, so only the peer's camera state is
        // recorded.
        if (uid != UserSession.getInstance().getUid()) {
            remoteCameraOff = closed;
            updateSmallCover();
        }
    }

    /**
     * Clears the container first so it holds a single preview. If addView throws and the view has
     * a parent, the view is detached from that parent and added again. The beauty processor is
     * picked up only when the camera manager exists and its preprocessor is of that type.
     */
    void setupLocalVideo(TextureView view) {
        Log.d("vicq.", "xdf ChatVideo setupLocalVideo");
        if (smallContainer.getChildCount() >= 1) {
            smallContainer.removeAllViews();
        }
        try {
            smallContainer.addView(view);
        } catch(Exception e) {
            if(view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();

                if(parent != null) {
                    parent.removeView(view);

                    smallContainer.removeAllViews();
                    smallContainer.addView(view);
                }
            }
        }
        smallContainer.setVisibility(View.VISIBLE);

        if(VicqApplication.getInstance().getCameraManager() != null) {
            IPreprocessor processor = VicqApplication.getInstance().getCameraManager().getPreprocessor();
            if (processor != null && processor instanceof PreprocessorMMBeauty) {
                beautyProcessor = (PreprocessorMMBeauty) processor;
            }
        }
    }

    /**
     * Early returns for a missing large view or texture helper leave remoteViewReady false, so a
     * later call tries again. The view renders byte-array I420 frames using the helper's EGL
     * context and is registered as the renderer for uid. With float state 3 the cover is hidden at
     * once. Otherwise, if a check is needed, the cover shows and hideCoverTask hides it after 3000
     * ms.
     */
    void setupRemoteVideo(int uid) {
        if (remoteViewReady) {
            return;
        }
        // The camera switch button appears even when the remote view is missing.
        cameraButton.setVisibility(View.VISIBLE);
        if (largeView == null) {
            return;
        }
        largeView.setVisibility(View.VISIBLE);

        SurfaceTextureHelper handle = SurfaceTextureHelper.create("TexCamThread", null);
        textureHelper = handle;

        if (handle == null) {
            return;
        }

        largeView.init(handle.getEglContext());
        largeView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
        largeView.setPixelFormat(MediaIO.PixelFormat.I420);

        if (AgoraAVChatManager.getInstance().getRtcEngine() != null) {
            AgoraAVChatManager.getInstance().getRtcEngine().setRemoteVideoRenderer(uid,largeView);
        }

        if (AgoraAVChatManager.getInstance().getFloatState() == 3) {
            largeCover.setVisibility(View.GONE);
        } else if (AgoraAVChatManager.getInstance().needsIllegalCheck()) {
            largeCover.postDelayed(hideCoverTask, 3000);
            largeCover.setVisibility(View.VISIBLE);
        }

        remoteViewReady = true;
    }

    @Override
    public void onClick(View v) {
        // Base-class buttons are handled by super first; here each id maps to one action.
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.agora_chat_video_close_camera) {
            // For gender value 2 the camera cannot be turned off: the toast is shown and no state
            // changes.
            if (UserSession.getInstance().getGender() == 2) {
                CommonUtils.showToast(R.string.girl_no_close_camera);

                return;
            }

            // The flag flips before the engine call, so the icon and cover follow it even when
            // there is no engine.
            localCameraOff = !localCameraOff;
            if (AgoraAVChatManager.getInstance().getRtcEngine() != null) {
                AgoraAVChatManager.getInstance().getRtcEngine().muteLocalVideoStream(localCameraOff);
            }
            if (localCameraOff) {
                closeCameraButton.setImageResource(R.drawable.chating_video_close_camera);
            } else {
                closeCameraButton.setImageResource(R.drawable.chating_video_open_camera);
            }
            updateSmallCover();
        } else if (id == R.id.agora_chat_video_beauty) {
            // When the flag is set, the layout swaps first, so smallContainer with the local
            // preview is full size while the beauty dialog is open.
            if (localFullScreen) {
                switchVideoLayout();
            }

            AgoraAVChatManager.getInstance().showBeautyDialog();
        } else if (id == R.id.agora_avchat_video_camera) {
            toggleCamera();
        } else if (id == R.id.agora_avchat_video_small_container || id == R.id.agora_avchat_video_large_view) {
            switchVideoLayout();
        }
    }

    void captureSnapshot() {
        // Reads the large view as a 480 by 640 bitmap and hands it to the call manager.
        Bitmap bitmap = largeView.getBitmap(480, 640);
        AgoraAVChatManager.getInstance().onSnapshotTaken(bitmap);
    }
}
