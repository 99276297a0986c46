/*
 * Plays full-screen gift animations in a room and the count effects that follow them, one at a
 * time, and shows level-up and win tips on top. showGift checks the gift cache and hands animated
 * gifts to startGift. startGift picks an SVGA file, a Fresco drawee run by GiftLoadTask, or a
 * scaling matrix image, and queues the gift in giftQueue while svgaPlaying, matrixPlaying or a
 * running drawee says another animation is on screen. Each way an animation ends posts finishTask,
 * which plays the next queued entry. Count effects take a separate path: loadGift draws a bitmap
 * along a point list on a GiftSurfaceView, surfaceBusy holds later requests in numEffectQueue, and
 * onPlayFinished drains them through nextSvgaTask.
 */
package com.lanlarex.qy.utils.room.view.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.GiftFileCache;
import app.util.PointsParser;
import app.util.ScreenMetrics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.GiftInfo;
import com.lanlarex.qy.bean.GiftModel;
import com.lanlarex.qy.bean.RoomLevelUpTips;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.utils.room.constants.SoundPlayer;
import com.lanlarex.qy.view.GiftSurfaceView;

import dd.AppContext;
import com.facebook.drawee.interfaces.DraweeController;
import fd.BigGiftHelper;
import app.core.Logger;

import com.bumptech.glide.request.transition.Transition;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public class BigGiftPanel extends FrameLayout implements GiftSurfaceView.SelectItemListener {

    /**
     * First-in, first-out list of GiftInfo entries waiting for the big-animation slot.
     * enqueueGifts adds one entry per play, showGift adds an id-only entry for queued gifts, and
     * finishTask polls the head.
     */
    private Deque giftQueue = new LinkedList();

    /**
     * Count effects waiting for the surface, either because surfaceBusy was set or because their
     * point file was not cached yet; nextSvgaTask takes one entry per run.
     */
    private Deque numEffectQueue = new LinkedList();

    private SVGAImageView svgaView;

    /**
     * Drawee for animations set by GiftLoadTask. startGift treats a running animatable here as
     * busy, and finishTask stops it and clears the controller.
     */
    SimpleDraweeView webpView;

    /**
     * Second drawee, used by GiftLoadTask for gift ids 48 and 50 and handled like webpView
     * everywhere else.
     */
    SimpleDraweeView nobleView;

    /**
     * Circle-cropped sender (castlePhoto1) and receiver (castlePhoto2) avatars, faded in by
     * castleShowTask and out by castleHideTask.
     */
    ImageView castlePhoto1;

    ImageView castlePhoto2;

    private TextView levelUpTipsContent;

    private Context context;

    /**
     * Set when playSvga starts loading. It is cleared by onFinished, by onError after the last
     * retry, by an IOException or by the timer timeout; startGift and isBusy read it.
     */
    private boolean svgaPlaying;
    private FrameLayout numEffectLayout;

    private LinearLayout levelUpTipsContentLayout;

    private ImageView levelUpTipsPhoto;

    /**
     * Set while the matrix scale animation runs; cleared when the animator ends or when timer
     * message 1 times out.
     */
    private boolean matrixPlaying;

    private TextView levelUpTipsNickname;
    private LinearLayout levelUpTipsLayout;

    private TextView levelUpTipsTitle;

    private GiftSurfaceView giftSurfaceView;

    /**
     * Dialogs handed in through addDialog, shown together by finishTask once the gift queue is
     * empty and isBusy is false.
     */
    private ArrayList pendingDialogs = new ArrayList();
    /**
     * True while the surface plays a number effect; onPlayFinished or a failed start clears it.
     * While it is set, loadGift queues instead of playing.
     */
    private boolean surfaceBusy;

    private TextView winTips;
    /**
     * Failed SVGA loads for the current gift; startGift sets it to 0 before each playSvga, so
     * every gift gets exactly one retry.
     */
    private int retryCount = 0;

    /**
     * Takes the oldest queued count effect and passes it back to loadGift. An entry missing its
     * URL or point file name is dropped, and if the surface is busy again loadGift puts the entry
     * back at the tail.
     */
    private Runnable nextSvgaTask = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            GiftInfo info = (GiftInfo) BigGiftPanel.this.numEffectQueue.pollFirst();
            if (info != null && info.getGiftUrl() != null && info.getGiftNumJsonFileName() != null) {
                BigGiftPanel.this.loadGift(info.getGiftId(), info.getGiftUrl(), info.getGiftNumJsonFileName());
            }
        }
    };

    /**
     * Seconds since the current SVGA or matrix load began; playSvga and playMatrixAnimation set it
     * back to 0 before sending the first tick.
     */
    long elapsedSeconds = 0;
    // Counts seconds while an animation loads and gives up after seven of them.
    Handler timerHandler = new Handler(Looper.myLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BigGiftPanel.this.elapsedSeconds++;
            // Message 0 watches an SVGA load and message 1 a matrix animation. The counter is
            // incremented before the switch, so tick n sees n, and elapsedSeconds > 7 first holds
            // on the eighth tick, about eight seconds in. Until then each tick re-sends itself
            // after one second; a successful load stops the chain with removeMessages.
            switch (msg.what) {
                case 0:
                    // Timeout path: frees the SVGA slot and posts finishTask so the queue keeps
                    // moving even if the load never reports back.
                    if (BigGiftPanel.this.elapsedSeconds > 7) {
                        BigGiftPanel.this.svgaPlaying = false;
                        BigGiftPanel.this.svgaView.stopAnimation();
                        BigGiftPanel bigGiftPanel = BigGiftPanel.this;
                        bigGiftPanel.post(bigGiftPanel.finishTask);
                        break;
                    } else {
                        BigGiftPanel.this.timerHandler.sendEmptyMessageDelayed(0, 1000L);
                        break;
                    }
                case 1:
                    if (BigGiftPanel.this.elapsedSeconds > 7) {
                        // Same give-up for the matrix image, hiding it so it does not stay frozen
                        // on screen.
                        BigGiftPanel.this.matrixPlaying = false;
                        BigGiftPanel.this.matrixView.setVisibility(View.GONE);
                        BigGiftPanel bigGiftPanel2 = BigGiftPanel.this;
                        bigGiftPanel2.post(bigGiftPanel2.finishTask);
                        break;
                    } else {
                        BigGiftPanel.this.timerHandler.sendEmptyMessageDelayed(1, 1000L);
                        break;
                    }
            }
        }
    };
    private SimpleDraweeView matrixView;

    /**
     * Fades both avatars from transparent to opaque together over 2 s. They are made visible only
     * when the set starts, so they don't show before the fade begins.
     */
    Runnable castleShowTask = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            ObjectAnimator castleAnim1 = ObjectAnimator.ofFloat(BigGiftPanel.this.castlePhoto1, "alpha", 0.0f, 1.0f);
            castleAnim1.setInterpolator(new android.view.animation.OvershootInterpolator());
            castleAnim1.setDuration(2000L);
            ObjectAnimator castleAnim2 = ObjectAnimator.ofFloat(BigGiftPanel.this.castlePhoto2, "alpha", 0.0f, 1.0f);
            castleAnim2.setInterpolator(new android.view.animation.OvershootInterpolator());
            castleAnim2.setDuration(2000L);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(castleAnim1).with(castleAnim2);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationCancel(Animator animation) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animation) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationRepeat(Animator animation) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationStart(Animator animation) {
                    BigGiftPanel.this.castlePhoto1.setVisibility(View.VISIBLE);
                    BigGiftPanel.this.castlePhoto2.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.start();
        }
    };
    /**
     * Reverse fade over 2 s. The avatars are set to GONE only when the set ends, so they stay on
     * screen through the fade.
     */
    Runnable castleHideTask = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            ObjectAnimator castleAnim1 = ObjectAnimator.ofFloat(BigGiftPanel.this.castlePhoto1, "alpha", 1.0f, 0.0f);
            castleAnim1.setInterpolator(new android.view.animation.OvershootInterpolator());
            castleAnim1.setDuration(2000L);
            ObjectAnimator castleAnim2 = ObjectAnimator.ofFloat(BigGiftPanel.this.castlePhoto2, "alpha", 1.0f, 0.0f);
            castleAnim2.setInterpolator(new android.view.animation.OvershootInterpolator());
            castleAnim2.setDuration(2000L);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(castleAnim1).with(castleAnim2);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationCancel(Animator animation) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animation) {
                    BigGiftPanel.this.castlePhoto1.setVisibility(GONE);
                    BigGiftPanel.this.castlePhoto2.setVisibility(GONE);
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationRepeat(Animator animation) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationStart(Animator animation) {
                }
            });
            animatorSet.start();
        }
    };
    /**
     * Runs after every big animation ends or fails. It stops and detaches both drawees so
     * startGift's running-animatable checks no longer see them, then starts the next queued gift
     * or, with the queue empty, shows held dialogs.
     */
    Runnable finishTask = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            Animatable anim;
            DraweeController controller = BigGiftPanel.this.webpView.getController();
            if (controller != null && (anim = controller.getAnimatable()) != null) {
                anim.stop();
            }
            BigGiftPanel.this.webpView.setController(null);
            controller = BigGiftPanel.this.nobleView.getController();
            if (controller != null) {
                Animatable anim2 = controller.getAnimatable();
                if (anim2 != null) {
                    anim2.stop();
                }
            }
            BigGiftPanel.this.nobleView.setController(null);
            GiftInfo next = (GiftInfo) BigGiftPanel.this.giftQueue.pollFirst();
            // A null head means the queue is empty; an entry with id 0 also ends the chain here
            // and is dropped without playing.
            if (next == null || next.getGiftId() == 0) {
                // Dialogs held back during an animation are shown once the panel is idle.
                if (BigGiftPanel.this.pendingDialogs.size() > 0 && !BigGiftPanel.this.isBusy()) {
                    // The busy check is repeated after the 3 s delay, since a new gift may have
                    // started meanwhile. In that case the dialogs stay in the list for a later
                    // finishTask.
                    BigGiftPanel.this.postDelayed(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            if (BigGiftPanel.this.isBusy()) {
                                return;
                            }
                            Iterator it = BigGiftPanel.this.pendingDialogs.iterator();
                            while (it.hasNext()) {
                                ((Dialog) it.next()).show();
                            }
                            BigGiftPanel.this.pendingDialogs.clear();
                        }
                    }, 3000L);
                    return;
                }
                return;
            }
            // Count 1 because each queued entry is a single play; the stored fromAppface and
            // toAppface go in as startGift's filePath and imagePath.
            BigGiftPanel.this.startGift(next.getGiftId(), 1, next.getFromAppface(), next.getToAppface(), next.getSvgaurl(), next.getEffect());
        }
    };
    private Runnable levelUpHideTask = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            BigGiftPanel.this.levelUpTipsLayout.setVisibility(GONE);
        }
    };
    private Runnable winTipsHideTask = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            BigGiftPanel.this.winTips.setVisibility(GONE);
        }
    };

    public BigGiftPanel(Context context) {
        super(context);
        init(context);
    }

    public BigGiftPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BigGiftPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Appends state identical entries, one per play, so a state of 0 or less adds nothing. For
     * example, state 3 adds three entries that finishTask plays one after another.
     */
    private void enqueueGifts(int giftId, int state, String fromAppface, String toAppface, String animationUrl, int isMatrix) {
        for (int index = 0; index < state; index++) {
            GiftInfo info = new GiftInfo();
            info.setGiftId(giftId);
            info.setFromAppface(fromAppface);
            info.setToAppface(toAppface);
            info.setSvgaurl(animationUrl);
            info.setEffect(isMatrix);
            this.giftQueue.add(info);
        }
    }

    /**
     * Inflates big_gift_layout into this panel, keeps references to its views and sizes the SVGA
     * and matrix views from ScreenMetrics. Every other method uses these views, so each
     * constructor calls this first.
     */
    private void init(Context context) {
        this.context = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.big_gift_layout, this, true);
        this.webpView = (SimpleDraweeView) inflate.findViewById(R.id.room_gift_webp);
        this.nobleView = (SimpleDraweeView) inflate.findViewById(R.id.room_gift_noble);
        this.svgaView = (SVGAImageView) inflate.findViewById(R.id.room_gift_svga_image);
        FrameLayout.LayoutParams svgaParams = (FrameLayout.LayoutParams)this.svgaView.getLayoutParams();
        // Full screen width at a 500:889 aspect ratio.
        svgaParams.width = (int) ScreenMetrics.screenWidth;
        // For example, a 1080-px-wide screen gives 1080 * 889 / 500 = 1920.24, cast down to 1920.
        svgaParams.height = (int) ((ScreenMetrics.screenWidth * 889.0f) / 500.0f);
        // The last frame is cleared on stop so nothing of the animation stays behind.
        this.svgaView.setClearsAfterStop(true);
        this.svgaView.setCallback(new SVGACallback() {
            @Override // com.opensource.svgaplayer.SVGACallback
            public void onFinished() {
                BigGiftPanel.this.svgaPlaying = false;
                BigGiftPanel bigGiftPanel = BigGiftPanel.this;
                bigGiftPanel.post(bigGiftPanel.finishTask);
            }

            @Override // com.opensource.svgaplayer.SVGACallback
            public void onPause() {
            }

            @Override // com.opensource.svgaplayer.SVGACallback
            public void onRepeat() {
            }

            @Override // com.opensource.svgaplayer.SVGACallback
            public void onStep(int frame, double percentage) {
            }
        });
        this.numEffectLayout = (FrameLayout) inflate.findViewById(R.id.room_gift_num_effect);
        this.castlePhoto1 = (ImageView) inflate.findViewById(R.id.room_castle_photo1);
        this.castlePhoto2 = (ImageView) inflate.findViewById(R.id.room_castle_photo2);
        this.levelUpTipsLayout = (LinearLayout) inflate.findViewById(R.id.room_level_up_tips_layout);
        this.levelUpTipsContentLayout = (LinearLayout) inflate.findViewById(R.id.room_level_up_tips_content_layout);
        this.levelUpTipsPhoto = (ImageView) inflate.findViewById(R.id.room_level_up_tips_photo);
        this.levelUpTipsTitle = (TextView) inflate.findViewById(R.id.room_level_up_tips_title);
        this.levelUpTipsNickname = (TextView) inflate.findViewById(R.id.room_level_up_tips_nickname);
        this.levelUpTipsContent = (TextView) inflate.findViewById(R.id.room_level_up_tips_content);
        this.matrixView = (SimpleDraweeView) inflate.findViewById(R.id.room_gift_matrix_view);
        FrameLayout.LayoutParams matrixParams = (FrameLayout.LayoutParams)this.matrixView.getLayoutParams();
        // The matrix image is a square half the screen wide, for example 540 x 540 on a 1080-px
        // screen.
        matrixParams.width = (int) ScreenMetrics.screenWidth / 2;
        matrixParams.height = (int) ScreenMetrics.screenWidth / 2;
        this.winTips = (TextView) inflate.findViewById(R.id.room_win_tips);
    }

    /**
     * Plays the ringtone tied to gift ids 6011, 84 and 46, and does nothing for other ids. For 46
     * it also schedules the avatar fade-in at 7 s and the fade-out at 11.5 s, and loads the
     * avatars from str and str2.
     */
    private void playGiftEffects(int giftId, String str, String str2) {
        if (giftId == 6011) {
            SoundPlayer.getInstance().playRingtone(SoundPlayer.RingerTypeEnum.FLY_MUSIC);
        } else if (giftId == 84) {
            SoundPlayer.getInstance().playRingtone(SoundPlayer.RingerTypeEnum.SHOUHU_MUSIC);
        } else if (giftId == 46) {
            SoundPlayer.getInstance().playRingtone(SoundPlayer.RingerTypeEnum.CASTLE_MUSIC);
            // Fades still pending from an earlier play are cancelled first, so the 7 s and 11.5 s
            // timings count from this play.
            removeCallbacks(this.castleShowTask);
            removeCallbacks(this.castleHideTask);
            postDelayed(this.castleShowTask, 7000L);
            postDelayed(this.castleHideTask, 11500L);
            post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    Glide.with(AppContext.getContext()).load(str).apply(new RequestOptions().placeholder(0).transform(new CircleCrop()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(BigGiftPanel.this.castlePhoto1);
                    Glide.with(AppContext.getContext()).load(str2).apply(new RequestOptions().placeholder(0).transform(new CircleCrop()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(BigGiftPanel.this.castlePhoto2);
                }
            });
        }
    }

    /**
     * Plays one gift now and queues state - 1 more, or queues all state plays if an animation is
     * running. Sources are tried in this order: the model's own animation URL as SVGA, the matrix
     * animation when isMatrix is 1, a Fresco drawee for special gifts, then the helper's SVGA path
     * with animationUrl as fallback. With none of these, finishTask is posted so the queue
     * advances.
     */
    private void startGift(int giftId, int state, String filePath, String imagePath, String animationUrl, int isMatrix) {
        GiftModel gift = GiftCache.getInstance().getGift(giftId);
        if (gift == null) {
            Log.e("xdf", "xdf gift not exists: " + giftId);
            return;
        }
        SVGAImageView sVGAImageView = this.svgaView;
        // This covers the SVGA flag, the player's own state and the matrix flag; the two drawee
        // checks below cover animations started by GiftLoadTask.
        if ((sVGAImageView != null && (this.svgaPlaying || sVGAImageView.isAnimating())) || this.matrixPlaying) {
            enqueueGifts(giftId, state, filePath, imagePath, animationUrl, isMatrix);
            return;
        }
        DraweeController controller = this.webpView.getController();
        if (controller != null) {
            Animatable anim = controller.getAnimatable();
            if (anim != null && anim.isRunning()) {
                enqueueGifts(giftId, state, filePath, imagePath, animationUrl, isMatrix);
                return;
            }
        }
        DraweeController controller2 = this.nobleView.getController();
        if (controller2 != null) {
            Animatable anim2 = controller2.getAnimatable();
            if (anim2 != null && anim2.isRunning()) {
                enqueueGifts(giftId, state, filePath, imagePath, animationUrl, isMatrix);
                return;
            }
        }
        if (!TextUtils.isEmpty(gift.getAnimationUrl())) {
            this.retryCount = 0;
            // No onReady callback is passed here, so playGiftEffects does not run for gifts that
            // carry their own animation URL.
            playSvga(giftId, gift.getAnimationUrl(), null);
        } else if (isMatrix == 1) {
            playMatrixAnimation(giftId);
        } else if (BigGiftHelper.isSpecialGift(giftId)) {
            // Posted rather than run inline, so the drawee controller is set from the view's
            // message queue.
            post(new GiftLoadTask(this, giftId, filePath, imagePath));
        } else {
            String svgaUrl = BigGiftHelper.getSvgaPath(giftId, AppContext.getContext());
            Log.d("xdf", "xdf gift show svga 2 path " + svgaUrl + " svga " + animationUrl);
            if (TextUtils.isEmpty(svgaUrl)) {
                svgaUrl = animationUrl;
            }
            if (!TextUtils.isEmpty(svgaUrl)) {
                this.retryCount = 0;
                // playGiftEffects runs in onReady, after the SVGA has parsed, so the sound and
                // avatar timers start with the animation rather than when loading starts.
                playSvga(giftId, svgaUrl, new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        BigGiftPanel.this.playGiftEffects(giftId, filePath, imagePath);
                    }
                });
            } else {
                post(this.finishTask);
            }
        }
        // The remaining plays are queued after the first has started. For example, state 3 plays
        // once now and leaves two entries for finishTask.
        if (state > 1) {
            enqueueGifts(giftId, state - 1, filePath, imagePath, animationUrl, isMatrix);
        }
    }

    /**
     * Loads the gift image into matrixView and scales it from 0 to 1 on both axes over 1.5 s. The
     * end listener stops timer message 1, hides the view and posts finishTask; the timer is the
     * fallback if the animator never ends.
     */
    private void playMatrixAnimation(int giftId) {
        this.matrixPlaying = true;
        CommonUtils.loadImage(this.matrixView, ApiUrls.getGiftImageUrl(giftId));
        this.elapsedSeconds = 0L;
        this.timerHandler.sendEmptyMessageDelayed(1, 1000L);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        ObjectAnimator obj = ObjectAnimator.ofPropertyValuesHolder(this.matrixView, scaleX, scaleY).setDuration(1500L);
        obj.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                BigGiftPanel.this.timerHandler.removeMessages(1);
                BigGiftPanel.this.matrixPlaying = false;
                BigGiftPanel.this.matrixView.setVisibility(GONE);
                BigGiftPanel bigGiftPanel = BigGiftPanel.this;
                bigGiftPanel.post(bigGiftPanel.finishTask);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
                BigGiftPanel.this.matrixView.setVisibility(View.VISIBLE);
            }
        });
        obj.setInterpolator(new AccelerateDecelerateInterpolator());
        obj.start();
    }

    /**
     * Marks the SVGA slot busy, starts the timer and parses imagePath with the shared parser: from
     * the network for http and https paths, from a local file otherwise. On success onReady runs
     * first, then the video is set and started. A null path does nothing and leaves every flag
     * unchanged.
     */
    private void playSvga(final int giftId, final String imagePath, final Runnable onReady) {
        if (imagePath != null) {
            this.svgaPlaying = true;
            this.elapsedSeconds = 0L;
            this.timerHandler.sendEmptyMessageDelayed(0, 1000L);
            SVGAParser.Companion companion = SVGAParser.Companion;
            SVGAParser parser = companion.shareParser();
            parser.init(AppContext.getContext());
            SVGAParser parser2 = companion.shareParser();
            parser2.setFrameSize(0, 0);
            SVGAParser.ParseCompletion completion = new SVGAParser.ParseCompletion() {
                @Override // com.opensource.svgaplayer.SVGAParser.ParseCompletion
                public void onComplete(SVGAVideoEntity videoItem) {
                    // The load succeeded, so the timeout chain is stopped before playback; the
                    // animation's own length is then ended by onFinished.
                    BigGiftPanel.this.timerHandler.removeMessages(0);
                    Runnable runnable = onReady;
                    if (runnable != null) {
                        runnable.run();
                    }
                    BigGiftPanel.this.svgaView.setVideoItem(videoItem);
                    BigGiftPanel.this.svgaView.startAnimation();
                }

                @Override // com.opensource.svgaplayer.SVGAParser.ParseCompletion
                public void onError() {
                    Log.e("xdf", "xdf gift loading error");
                    // retryCount starts at 0, so the first error makes it 1 and retries with the
                    // same arguments; the second makes it 2 and gives up.
                    BigGiftPanel.this.retryCount++;
                    BigGiftPanel.this.timerHandler.removeMessages(0);
                    BigGiftPanel.this.svgaPlaying = false;
                    // One retry before giving up on this animation.
                    if (BigGiftPanel.this.retryCount < 2) {
                        BigGiftPanel.this.playSvga(giftId, imagePath, onReady);
                        return;
                    }
                    BigGiftPanel.this.svgaView.stopAnimation();
                    BigGiftPanel bigGiftPanel = BigGiftPanel.this;
                    bigGiftPanel.post(bigGiftPanel.finishTask);
                }
            };
            try {
                if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                    parser2.decodeFromURL(new URL(imagePath), completion, null);
                } else {
                    // Local files are read as a stream; the true argument asks the parser to close
                    // that stream when it is done.
                    parser2.decodeFromInputStream(new FileInputStream(imagePath), "rocket", completion, true, null, null);
                }
            } catch (IOException e) {
                Log.e("xdf", "xdf gift error: " + e.getMessage());
                e.printStackTrace();
                this.timerHandler.removeMessages(0);
                this.svgaView.stopAnimation();
                this.svgaPlaying = false;
                post(this.finishTask);
            }
        }
    }

    /**
     * Entry point for a received gift. The big animation is considered only for special gifts, the
     * user's own gifts (isSelf 1), matrix gifts or models with an animation URL, and lucky gifts
     * are never started here. Queued-gift ids also get one id-only entry in giftQueue.
     * Independently, any count that has a point file plays a count effect with the gift's image.
     */
    public void showGift(int giftId, int isSelf, int count, String filePath, String imagePath, String animationUrl, int isMatrix) {
        Log.d("xdf", "xdf gift showing " + giftId);
        GiftModel mGift = GiftCache.getInstance().getGift(giftId);
        if (mGift == null) {
            Log.e("xdf", "xdf gift not exists: " + giftId);
            return;
        }
        if (BigGiftHelper.isSpecialGift(giftId) || isSelf == 1 || isMatrix == 1 || !TextUtils.isEmpty(mGift.getAnimationUrl())) {
            if (!GiftCache.getInstance().isLuckyGift(giftId)) {
                startGift(giftId, count, filePath, imagePath, animationUrl, isMatrix);
            }
            // Only the id is set on this entry, so when finishTask reaches it startGift gets no
            // faces or URL from it.
            if (BigGiftHelper.isQueuedGift(giftId)) {
                GiftInfo info = new GiftInfo();
                info.setGiftId(giftId);
                this.giftQueue.add(info);
            }
        }
        // The count selects the point file; a count without one plays no count effect.
        String giftNumJsonFileName = GiftFileCache.getNumFileName(count);
        if (giftNumJsonFileName != null) {
            loadGift(giftId, ApiUrls.getGiftImageUrl(giftId), giftNumJsonFileName);
        }
    }

    /**
     * Drops both queues, the count-effect views and the surface, and stops any running SVGA and
     * drawee animations. Unlike reset it leaves posted runnables, timer messages and held dialogs
     * in place.
     */
    public void release() {
        this.giftQueue.clear();
        this.numEffectQueue.clear();
        this.numEffectLayout.removeAllViews();
        GiftSurfaceView surfaceView = this.giftSurfaceView;
        if (surfaceView != null && surfaceView.getHolder() != null) {
            // The surface is released and the reference dropped, so the next loadGift builds a
            // fresh GiftSurfaceView and adds it to the now empty layout.
            this.giftSurfaceView.getHolder().getSurface().release();
            this.giftSurfaceView = null;
        }
        if (this.svgaView.isAnimating()) {
            this.svgaView.stopAnimation(true);
        }
        SimpleDraweeView simpleDraweeView = this.webpView;
        if (simpleDraweeView != null) {
            DraweeController controller = simpleDraweeView.getController();
            if (controller != null) {
                Animatable anim = controller.getAnimatable();
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                }
            }
        }
        SimpleDraweeView simpleDraweeView2 = this.nobleView;
        if (simpleDraweeView2 != null) {
            DraweeController controller2 = simpleDraweeView2.getController();
            if (controller2 != null) {
                Animatable anim2 = controller2.getAnimatable();
                if (anim2 != null && anim2.isRunning()) {
                    anim2.stop();
                }
            }
        }
    }

    /**
     * Dialogs are not shown here; they wait in pendingDialogs until finishTask finds the panel
     * idle.
     */
    public void addDialog(Dialog dialog) {
        this.pendingDialogs.add(dialog);
    }

    /**
     * Only the SVGA and matrix flags count; a running drawee or count effect does not make the
     * panel busy.
     */
    public boolean isBusy() {
        return this.matrixPlaying || this.svgaPlaying;
    }

    // Called when the number effect has finished; plays the next queued one.
    @Override // com.lanlarex.qy.view.GiftSurfaceView.SelectItemListener
    public void onPlayFinished() {
        // surfaceBusy is cleared before posting, so the loadGift called by nextSvgaTask plays the
        // next entry instead of queuing it again.
        if (this.surfaceBusy) {
            this.surfaceBusy = false;
        }
        post(this.nextSvgaTask);
    }

    /**
     * Clears the queues, held dialogs, timer messages and every runnable this panel posts,
     * releases the surface and stops a running SVGA. Drawee animations are not stopped here.
     */
    public void reset() {
        this.pendingDialogs.clear();
        this.giftQueue.clear();
        this.numEffectQueue.clear();
        this.pendingDialogs.clear();
        this.numEffectLayout.removeAllViews();
        this.timerHandler.removeCallbacksAndMessages(null);
        GiftSurfaceView surfaceView = this.giftSurfaceView;
        if (surfaceView != null && surfaceView.getHolder() != null) {
            this.giftSurfaceView.getHolder().getSurface().release();
            this.giftSurfaceView = null;
        }
        if (this.svgaView.isAnimating()) {
            this.svgaView.stopAnimation(true);
        }
        removeCallbacks(this.winTipsHideTask);
        removeCallbacks(this.levelUpHideTask);
        removeCallbacks(this.finishTask);
        removeCallbacks(this.nextSvgaTask);
        removeCallbacks(this.castleShowTask);
        removeCallbacks(this.castleHideTask);
    }

    /**
     * Shows the level-up banner for 5 s. Type "cost" uses the boy title, text and background,
     * "rcost" the girl ones, and any other type changes nothing. Removing the pending hide first
     * makes each new tip get its full 5 s.
     */
    public void showLevelUpTips(RoomLevelUpTips levelUpTips) {
        if (levelUpTips.getType().equals("cost")) {
            removeCallbacks(this.levelUpHideTask);
            postDelayed(this.levelUpHideTask, 5000L);
            this.levelUpTipsLayout.setVisibility(0);
            this.levelUpTipsTitle.setText(CommonUtils.getString(R.string.boy_upgrade_title2));
            this.levelUpTipsContentLayout.setBackgroundResource(R.drawable.room_level_up_tips_boy);
            this.levelUpTipsNickname.setText(levelUpTips.getNickname());
            this.levelUpTipsContent.setText(String.format(CommonUtils.getString(R.string.boy_upgrade_tips2), Integer.valueOf(levelUpTips.getLevel())));
            CommonUtils.loadCircleImage(AppContext.getContext(), levelUpTips.getAppface(), R.drawable.default_circle_bg, this.levelUpTipsPhoto);
        } else if (levelUpTips.getType().equals("rcost")) {
            removeCallbacks(this.levelUpHideTask);
            postDelayed(this.levelUpHideTask, 5000L);
            this.levelUpTipsLayout.setVisibility(0);
            this.levelUpTipsTitle.setText(CommonUtils.getString(R.string.girl_upgrade_title2));
            this.levelUpTipsContentLayout.setBackgroundResource(R.drawable.room_level_up_tips_girl);
            this.levelUpTipsNickname.setText(levelUpTips.getNickname());
            this.levelUpTipsContent.setText(String.format(CommonUtils.getString(R.string.girl_upgrade_tips2), Integer.valueOf(levelUpTips.getLevel())));
            CommonUtils.loadCircleImage(AppContext.getContext(), levelUpTips.getAppface(), R.drawable.default_circle_bg, this.levelUpTipsPhoto);
        }
    }

    /**
     * Fills gift_win_tips with the name, the sender id and the formatted amount, the last two
     * coloured, and shows the line for 3 s. A newer tip cancels the older hide so it is not cut
     * short.
     */
    public void showWinTips(String toUserName, int fromId, int effect) {
        String str = CommonUtils.getString(R.string.gift_win_tips);
        this.winTips.setText(Html.fromHtml(String.format(str, toUserName, "<font color='#ff5676'>" + fromId + "</font>", "<font color='#ff5676'>" + CommonUtils.formatCount(effect) + "</font>")));
        this.winTips.setVisibility(0);
        removeCallbacks(this.winTipsHideTask);
        postDelayed(this.winTipsHideTask, 3000L);
    }

    /**
     * Tells the sender their gift won coins, in the win tip line, hidden again after 3 s.
     */
    public void showGiftWin(String giftName, int giftNum, long winCoin) {
        // The arguments fill live_gift_win in order: gift name, count, then the coloured coin
        // amount.
        this.winTips.setText(Html.fromHtml(getContext().getString(R.string.live_gift_win, giftName, giftNum,
                "<font color='#ff5676'>" + winCoin + "</font>")));
        this.winTips.setVisibility(VISIBLE);
        removeCallbacks(this.winTipsHideTask);
        postDelayed(this.winTipsHideTask, 3000L);
    }

    /**
     * Plays a count effect: the gift image drawn along the points of numJsonFileName on the shared
     * GiftSurfaceView. The request is queued when the surface is busy. When the point file is not
     * cached it is queued and the file is loaded on a worker thread, which then posts nextSvgaTask
     * to retry. Otherwise Glide fetches the bitmap and onResourceReady configures and plays the
     * surface.
     */
    public void loadGift(int giftId, String effectPath, final String numJsonFileName) {
        if (numJsonFileName == null) {
            return;
        }
        if (this.surfaceBusy) {
            GiftInfo info = new GiftInfo();
            info.setGiftId(giftId);
            info.setGiftUrl(effectPath);
            info.setGiftNumJsonFileName(numJsonFileName);
            this.numEffectQueue.add(info);
            return;
        }
        final String finalEffectPath = effectPath;
        final String finalNumJsonFileName = numJsonFileName;
        final String finalEffectPath2 = effectPath;
        // A null cache result means the points have to be parsed first; the retry through
        // nextSvgaTask checks the cache again.
        if (GiftFileCache.getCachedFile(finalNumJsonFileName) == null) {
            GiftInfo pending = new GiftInfo();
            pending.setGiftId(giftId);
            pending.setGiftUrl(finalEffectPath2);
            pending.setGiftNumJsonFileName(finalNumJsonFileName);
            this.numEffectQueue.add(pending);
            // Loads the point file in the background, then retries from the queue.
            new Thread() {
                @Override // java.lang.Thread, java.lang.Runnable
                public void run() {
                    try {
                        PointsParser.loadPoints(AppContext.getContext(), numJsonFileName);
                        BigGiftPanel bigGiftPanel = BigGiftPanel.this;
                        // The worker thread must not touch the queue or the views itself, so it
                        // posts back to the view's thread.
                        bigGiftPanel.post(bigGiftPanel.nextSvgaTask);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            return;
        }
        post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Glide.with(AppContext.getContext()).asBitmap().load(finalEffectPath).apply(new RequestOptions().placeholder(0).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(new com.bumptech.glide.request.target.SimpleTarget() {
                    @Override
                    public void onResourceReady(Object obj, Transition transition) {
                        onResourceReady((Bitmap) obj, transition);
                    }

                    public void onResourceReady(Bitmap bitmap, Transition transition) {
                        if (bitmap != null) {
                            try {
                                // Set before setup, so a loadGift arriving meanwhile queues; the
                                // catch below clears it if setup fails.
                                BigGiftPanel.this.surfaceBusy = true;
                                if (BigGiftPanel.this.giftSurfaceView == null) {
                                    BigGiftPanel.this.giftSurfaceView = new GiftSurfaceView(AppContext.getContext());
                                }
                                // The image scale is half the screen height over 1920, for example
                                // 0.5 on a 1920-px-tall screen.
                                BigGiftPanel.this.giftSurfaceView.setImageBitmap(bitmap, (ScreenMetrics.screenHeight * 0.5f) / 1920.0f);
                                BigGiftPanel.this.giftSurfaceView.setListener(BigGiftPanel.this);
                                // Each known point file sets its own run time, scale arguments and
                                // point list: v66 runs 4.5 s and the others 3.5 s. The second
                                // scale argument is the screen width divided by 10, 6, 7 or 5 by
                                // file, and the third is the screen height / 3.8 for all. On a
                                // 1080 x 1920 screen v66 gets 108 and 505 (1920 / 3.8 = 505.26,
                                // cast down). Other file names leave these settings unchanged.
                                if (finalNumJsonFileName.equals("assets/json/v66.json")) {
                                    BigGiftPanel.this.giftSurfaceView.setRunTime(4500);
                                    BigGiftPanel.this.giftSurfaceView.setPointScale(ScreenMetrics.screenHeight / 1920.0f, (int) (ScreenMetrics.screenWidth / 10.0f), (int) (ScreenMetrics.screenHeight / 3.8f));
                                    BigGiftPanel.this.giftSurfaceView.setListPoint(PointsParser.loadPoints(AppContext.getContext(), "assets/json/v66.json"), true);
                                } else if (finalNumJsonFileName.equals("assets/json/v188.json")) {
                                    BigGiftPanel.this.giftSurfaceView.setRunTime(3500);
                                    BigGiftPanel.this.giftSurfaceView.setPointScale(ScreenMetrics.screenHeight / 1920.0f, (int) (ScreenMetrics.screenWidth / 6.0f), (int) (ScreenMetrics.screenHeight / 3.8f));
                                    BigGiftPanel.this.giftSurfaceView.setListPoint(PointsParser.loadPoints(AppContext.getContext(), "assets/json/v188.json"));
                                } else if (finalNumJsonFileName.equals("assets/json/v520.json")) {
                                    BigGiftPanel.this.giftSurfaceView.setRunTime(3500);
                                    BigGiftPanel.this.giftSurfaceView.setPointScale(ScreenMetrics.screenHeight / 1920.0f, (int) (ScreenMetrics.screenWidth / 6.0f), (int) (ScreenMetrics.screenHeight / 3.8f));
                                    BigGiftPanel.this.giftSurfaceView.setListPoint(PointsParser.loadPoints(AppContext.getContext(), "assets/json/v520.json"));
                                } else if (finalNumJsonFileName.equals("assets/json/v1314.json")) {
                                    BigGiftPanel.this.giftSurfaceView.setRunTime(3500);
                                    BigGiftPanel.this.giftSurfaceView.setPointScale(ScreenMetrics.screenHeight / 1920.0f, (int) (ScreenMetrics.screenWidth / 7.0f), (int) (ScreenMetrics.screenHeight / 3.8f));
                                    BigGiftPanel.this.giftSurfaceView.setListPoint(PointsParser.loadPoints(AppContext.getContext(), "assets/json/v1314.json"));
                                } else if (finalNumJsonFileName.equals("assets/json/v9999.json")) {
                                    BigGiftPanel.this.giftSurfaceView.setRunTime(3500);
                                    BigGiftPanel.this.giftSurfaceView.setPointScale(ScreenMetrics.screenHeight / 1920.0f, (int) (ScreenMetrics.screenWidth / 5.0f), (int) (ScreenMetrics.screenHeight / 3.8f));
                                    BigGiftPanel.this.giftSurfaceView.setListPoint(PointsParser.loadPoints(AppContext.getContext(), "assets/json/v9999.json"));
                                }
                                // The surface is added only once; after release or reset the
                                // layout is empty again and the new surface is added.
                                if (BigGiftPanel.this.numEffectLayout.getChildCount() == 0) {
                                    BigGiftPanel.this.numEffectLayout.addView(BigGiftPanel.this.giftSurfaceView);
                                }
                                BigGiftPanel.this.giftSurfaceView.play();
                            } catch (Exception e) {
                                Logger.getInstance().report(e);
                                BigGiftPanel.this.surfaceBusy = false;
                                BigGiftPanel.this.post(BigGiftPanel.this.nextSvgaTask);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }
                });
            }
        });
    }

}
