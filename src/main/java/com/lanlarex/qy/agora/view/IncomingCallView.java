/*
 * Incoming-call banner that a caller places into a FrameLayout with show. show starts the ringer,
 * inflates the gender 1 layout or the other one, and fills in the avatar and price. For gender 2
 * it plays a muted, looping preview, with a screenshot shown until frames render. Hang-up and
 * accept both go through sendCallResponse, which prepares the call on AgoraAVChatManager and sets
 * its incoming state. Accepting then requests permissions, checks the network and asks
 * RechargeHelper whether the balance allows the call, and RechargeResultCallback handles the
 * answer. A 10-second timer dismisses the banner if no button is pressed; dismiss detaches the
 * view, cancels the timer, stops the ringer and releases the player.
 */
package com.lanlarex.qy.agora.view;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.view.RoundOutlineProvider;

import app.util.CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatState;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.utils.room.constants.SoundPlayer;

import dd.AppContext;

import task.DelayedTaskRunner;

import java.io.IOException;
import java.util.List;

import session.UserSession;

public class IncomingCallView extends RelativeLayout {

    /**
     * Used to inflate layouts, check permissions and network, and by RechargeResultCallback to
     * build the recharge dialog.
     */
    Context context;

    /**
     * Container passed to show; isLayoutAttached searches it to tell whether the banner is already
     * on screen.
     */
    private FrameLayout parentLayout;
    private View contentView;
    private TextView contentText;
    private TextView priceText;
    private ImageView photoView;
    private ImageView hangupButton;
    private ImageView acceptButton;
    /**
     * Preview player, found only in the gender 2 layout and set to null by releaseVideo; the
     * player listeners check it before touching it.
     */
    private KSYTextureView videoView;
    private ImageView screenshotView;
    /**
     * Auto-dismiss timer, replaced on each show that gets past the attached check and cancelled in
     * dismiss.
     */
    private CountDownTimer timeoutTimer;

    /**
     * Created on the first accept and reused after that; each accept installs a fresh
     * RechargeResultCallback on it.
     */
    private RechargeHelper rechargeHelper;

    /**
     * Package-visible so RechargeResultCallback can create it once and reuse it across balance
     * replies.
     */
    ConfirmDialog rechargeDialog;

    public IncomingCallView(Context context) {
        this(context, null, 0);
    }

    public IncomingCallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncomingCallView(Context context, AttributeSet attrs, int defstyle ) {
        super(context, attrs, defstyle);
        this.context = context;
    }

    /**
     * Runs for both buttons. prepareCall always comes first; the state is then set to incoming
     * video when callType is 2, or incoming audio for any other value, before the call is accepted
     * or hung up.
     */
    private void sendCallResponse( final boolean accept,
                                   final int callType,
                                   String account,
                                   ImCheckResponse.ImCheck check,
                                   String rtId,
                                   final int page,
                                   final String from,
                                   boolean finishActivity ) {

        Log.d("IncomingCallView", "xdf accept " + accept + " uid " + account);

        // A non-empty rtId from show overrides the rt_id already in check, and that rt_id is what
        // startAVChat later sends to receiveAVChat.
        if ( TextUtils.isEmpty(rtId) == false ) {
            check.setRt_id(rtId);
        }

        AgoraAVChatManager.getInstance().prepareCall(account, callType, page, check, from, finishActivity );

        if (callType == 2) {
            AgoraAVChatManager.getInstance().setState(AgoraAVChatState.INCOMING_VIDEO_CALLING);
        } else {
            AgoraAVChatManager.getInstance().setState(AgoraAVChatState.INCOMING_AUDIO_CALLING);
        }

        // 发回应答信息
        if (accept) {
            // Accepting does not connect yet: permissions, network and the balance check all come
            // first.
            checkPermissionAndCall(callType, account, check );
        } else {
            // Declining hangs up with a reason text and code picked by the local user's gender: 22
            // when gender is 1, otherwise 21.
            AgoraAVChatManager.getInstance().hangUp( true,
                    UserSession.getInstance().getGender() == 1 ? " 男拒绝接听" : "女拒绝接听",
                    UserSession.getInstance().getGender() == 1 ? 22 : 21);
        }

    }

    /**
     * True only when parentLayout is set and a view with id mission_incoming_layout is found
     * inside it; show uses this to avoid adding the banner twice.
     */
    private boolean isLayoutAttached() {
        if (parentLayout == null || parentLayout.findViewById(R.id.mission_incoming_layout) == null ) {
            return false;
        } else {
            return true;
        }
    }

    private void checkPermissionAndCall(int callType,
                                        final String account,
                                        final ImCheckResponse.ImCheck check ) {

            // callType 2 needs the camera and microphone, and 1 needs only the microphone; any
            // other value requests nothing and never starts the chat.
            if (callType == 2) {
                // 请求相机和录音权限
                new AndPermissionCheck( new AndPermissionCheck.AndPermissionCheckListener() {

                    @Override
                    public void onSucceed(int requestCode, List grantPermissions) {
                        startAVChat(AgoraAVChatType.VIDEO, account, check);
                    }

                    @Override
                    public void onFailed(int requestCode, List deniedPermissions) {
                        // On denial the user is sent to the permission settings page and the call
                        // is not started.
                        com.yanzhenjie.permission.AndPermission.with(context).runtime().setting().start(0);
                    }
                } ).checkPermission(context, 200, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO );
            } else if ( callType == 1 ) {
                // 请求录音权限
                AndPermissionCheck permissionCheck = new AndPermissionCheck(
                        new AndPermissionCheck.AndPermissionCheckListener() {
                            @Override
                            public void onSucceed(int requestCode, List grantPermissions) {
                                startAVChat(AgoraAVChatType.AUDIO, account, check);
                            }

                            @Override
                            public void onFailed(int requestCode, List deniedPermissions) {
                                com.yanzhenjie.permission.AndPermission.with(context).runtime().setting().start(0);
                            }
                        }
                );

                permissionCheck.checkPermission(context, 200, Manifest.permission.RECORD_AUDIO);
            }

    }

    /**
     * Stops the ringer as well as the preview, so every dismiss path silences the ring.
     */
    private void releaseVideo(){
        SoundPlayer.getInstance().stop();

        if (videoView != null) {
            videoView.stop();
            videoView.release();
            // Nulling the player makes later prepared, info and error callbacks return early.
            videoView = null;
        }
    }

    /**
     * Called again after a dismiss, it finds nothing attached, no timer and no player, so it only
     * stops the ringer again.
     */
    private void dismiss() {
        if (parentLayout != null && isLayoutAttached()) {
            removeAllViews();
            // Clearing contentView makes the next show inflate a new layout, which may differ by
            // gender.
            contentView = null;
            parentLayout.removeView(this);
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        releaseVideo();
    }

    private void startAVChat(final AgoraAVChatType callType, final String accid, final ImCheckResponse.ImCheck check ) {

        // When offline, only a toast is shown; no balance request is made.
        if ( NetworkUtil.isNetAvailable( context ) == false ) {
            CommonUtils.showToast(R.string.fail_to_net);
            return;
        }

        // 余额检查是否够接起视频
        if ( rechargeHelper == null ) {
            rechargeHelper = new RechargeHelper();
        }

        // The callback holds this view, so its dialog can use this view's context even after the
        // banner has been dismissed.
        rechargeHelper.setRechargeResultListener( new RechargeResultCallback(this, accid, callType, check ) );
        // The balance answer arrives in RechargeResultCallback.result.
        rechargeHelper.receiveAVChat(accid, callType, null, check.getRt_id() );
    }

    /**
     * Starts the preview once the player has prepared, unless the banner was dismissed in the
     * meantime.
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (videoView == null) {
                return;
            }

            int width = videoView.getVideoWidth();
            int height = videoView.getVideoHeight();
            videoView.setVideoScalingMode(1);

            videoView.start();
        }

    };

    /**
     * Shows the banner for one incoming call. The ringer starts before the attached check, so a
     * second show while a banner is up restarts the ring but keeps the first call's buttons, timer
     * and preview.
     */
    public void show(final FrameLayout parentLayout,
                     final String account,
                     final int callType,
                     int gender,
                     String avatarUrl,
                     String videoShot,
                     String previewUrl,
                     final ImCheckResponse.ImCheck check,
                     final String rtId,
                     final String from,
                     final int page,
                     final boolean finishActivity ) {

        this.parentLayout = parentLayout;

        SoundPlayer.getInstance().play(SoundPlayer.RingerTypeEnum.VIDEO_PA_RING);/*打开铃声*/

        if (isLayoutAttached()) {
            return;
        }

        parentLayout.addView(this);

        if (contentView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            if ( gender == 1 ) {
                contentView = inflater.inflate(R.layout.mission_incoming_boy_layout, this, true);
            } else {
                contentView = inflater.inflate(R.layout.mission_incoming_girl_layout, this, true);
            }

            // Wrap-content banner pinned to the parent's right edge, 3 dp below its top.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            );

            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = ScreenUtil.dip2px(3);

            setLayoutParams(layoutParams);

            photoView = (ImageView) contentView.findViewById(R.id.mission_incoming_photo);
            contentText = (TextView) contentView.findViewById(R.id.mission_incoming_content);
            priceText = (TextView) contentView.findViewById(R.id.mission_incoming_price);
            hangupButton = (ImageView) contentView.findViewById(R.id.mission_incoming_hangup);
            acceptButton = (ImageView) contentView.findViewById(R.id.mission_incoming_accept);

            // Only the gender 2 layout provides the preview player and screenshot; for other
            // genders videoView is null and the preview block below is skipped.
            if (gender == 2) {
                videoView = (KSYTextureView)contentView.findViewById(R.id.mission_incoming_texture_view);
                RoundOutlineProvider provider = new RoundOutlineProvider(ScreenUtil.dip2px(5));
                videoView.setOutlineProvider(provider);
                videoView.setClipToOutline(true);
                screenshotView = (ImageView)contentView.findViewById(R.id.mission_incoming_screenshot);
            }
        }

        // 拦截点击，不向下层传递
        contentView.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        } );

        // Gender 1 gets the plain avatar loader and any other gender the rounded one, both with a
        // circle placeholder.
        if ( gender == 1 ) {
            CommonUtils.loadAvatar(this.context.getApplicationContext(),
                    avatarUrl,
                    R.drawable.default_circle_bg,
                    photoView );

        } else {
            CommonUtils.loadRoundAvatar( this.context.getApplicationContext(), avatarUrl, R.drawable.default_circle_bg, photoView );
        }

        priceText.setText( check.getPrice_txt() );

        // Hang-up stops the ring, sends a refusal and dismisses; the closure captures this show's
        // call details.
        hangupButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance().stop();

                sendCallResponse(false, callType, account, check, rtId, page, from, finishActivity );

                dismiss();
            }
        } );

        if (callType == 1) {
            acceptButton.setImageResource(R.drawable.mission_incoming_audio_icon);
        } else {
            acceptButton.setImageResource(R.drawable.mission_incoming_video_icon);
        }

        // dismiss runs as soon as sendCallResponse returns, while the permission and balance steps
        // may still be pending.
        acceptButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance().stop();

                sendCallResponse( true, callType, account, check, rtId, page, from, finishActivity );
                dismiss();
            }
        } );

        // The preview needs both a screenshot URL and a stream URL; if either is empty, both views
        // are hidden.
        if ((gender == 2) && (videoView != null) && (screenshotView != null)) {
            if (!TextUtils.isEmpty(videoShot) && !TextUtils.isEmpty(previewUrl)) {
                videoView.setVisibility(VISIBLE);
                screenshotView.setVisibility(VISIBLE);

                // No placeholder and high priority so the screenshot loads quickly; only the
                // decoded resource is cached on disk.
                RequestOptions options = new RequestOptions()
                        .placeholder(0)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                Glide.with(AppContext.getContext())
                        .load(videoShot)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            // Keeps the screenshot's aspect ratio at the view's current width: a
                            // 300 px wide view with no padding and a 600x800 image give scale 0.5
                            // and height 400. Returning false lets Glide still set the drawable on
                            // the view.
                            public boolean fitScreenshot(
                                            Drawable drawable,
                                            Object model,
                                            Target<Drawable> target,
                                            DataSource dataSource,
                                            boolean isFirstResource
                            )
                            {
                                if (screenshotView == null) {
                                    return false;
                                }

                                // 调整ImageView高度
                                if (screenshotView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                    screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);
                                }

                                ViewGroup.LayoutParams params = screenshotView.getLayoutParams();
                                int vw = screenshotView.getWidth() - screenshotView.getPaddingLeft() - screenshotView.getPaddingRight();
                                float scale = (float)vw / (float) drawable.getIntrinsicWidth();
                                int vh = Math.round(drawable.getIntrinsicHeight() * scale) + screenshotView.getPaddingTop() + screenshotView.getPaddingBottom();
                                params.height = vh;
                                screenshotView.setLayoutParams(params);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return fitScreenshot(resource, model, target, dataSource, isFirstResource);
                            }

                        })
                        .into(screenshotView);

                // The preview loops with no sound and keeps the screen on while it plays.
                videoView.setLooping(true);
                videoView.setOnPreparedListener( preparedListener );
                videoView.setOnInfoListener( infoListener );
                videoView.setOnErrorListener( errorListener );
                videoView.setScreenOnWhilePlaying(true);
                videoView.setTimeout(5, 30);


                videoView.setBufferTimeMax(6);
                videoView.setBufferSize(15);

                videoView.setVolume(0, 0);


                videoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_HARDWARE);
                try {
                    // A bad URL is only logged; prepareAsync is still called afterwards.
                    videoView.setDataSource(previewUrl);
                }catch (IOException e){
                    e.printStackTrace();
                }

                // Asynchronous: playback starts in preparedListener, and the screenshot stays
                // visible until infoListener reports rendering.
                videoView.prepareAsync();
            } else {
                videoView.setVisibility(GONE);
                screenshotView.setVisibility(GONE);
            }
        }

        // Restarting the timer gives each shown call a fresh 10 seconds.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        timeoutTimer = new CountDownTimer( 10000,1000 ) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Timing out only removes the banner; no accept or refusal goes through
                // sendCallResponse.
                dismiss();
            }
        };
        timeoutTimer.start();
    }

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer kSYMediaPlayer, int i, int i1) {
            if (videoView == null) {
                return false;
            }

            // On a player error both the preview and its screenshot are hidden, leaving the avatar
            // and text.
            videoView.setVisibility(View.GONE);
            screenshotView.setVisibility(View.GONE);
            return false;
        }
    };

    /**
     * When the first video frame renders, hides the screenshot and scales the video so its width
     * fills the 148 dp box, pivoting on the centre of a 148x220 dp area.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, final int what, int i1) {
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoView != null) {
                final int width = ScreenUtil.dip2px(148);
                final int height = ScreenUtil.dip2px(220);
                // Example: if 148 dp is 444 px and the stream is 720 px wide, scale is 444/720,
                // about 0.62.
                final float scale = (float)width / (float)videoView.getVideoWidth();
                // Applied 100 ms later; videoView is checked again because the banner may have
                // been dismissed in between.
                DelayedTaskRunner.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        screenshotView.setVisibility(GONE);
                        if (videoView != null) {
                            videoView.setVideoScaleRatio(scale, width / 2, height / 2);
                        }
                    }
                }, 100 );
            }
            return false;
        }
    };
}
