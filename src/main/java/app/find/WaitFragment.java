/*
 * Shows a swipeable stack of user cards, fetched page by page from the server, and lets user type
 * 1 call the current card while other user types go live. onViewCreated creates the shared
 * waitList and recharge helper. initViews then wires the buttons and sends the first request, and
 * setupRecycler binds that same list to the adapter, the swipe helper and the layout manager.
 * Swiping the stack to index 0 fetches the next page, whose items replace the list. A call click
 * stores targetUid and videoPrice, asks for camera and microphone permission, and hands the check
 * result to CallResultListener. On a first visit, a one-off box-opening animation plays over the
 * screen.
 */
package app.find;

import com.yanzhenjie.permission.AndPermission;
import android.Manifest;
import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import base.BaseFragment;
import app.card.CardConfig;
import app.card.VideoHelper;
import chat.AgoraChatState;
import loading.DialogFactory;
import com.lanlarex.qy.base.view.dialog.LoadingDialog;
import app.display.DensityUtil;
import org.greenrobot.eventbus.Subscribe;
import app.core.Logger;
import prefs.PreferenceStore;
import session.UserSession;
import app.util.CommonUtils;
import app.util.ImageLoader;
import app.util.OnlineIndicator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYVideoView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.SkillBean;
import com.lanlarex.qy.bean.http.WaitResponse;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.find.adapter.UniversalRecyclerAdapter;
import com.lanlarex.qy.find.adapter.UniversalViewHolder;
import com.lanlarex.qy.find.adapter.WaitSkillAdapter;
import com.lanlarex.qy.find.custom.CustomRvLayoutManager;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.main.bean.EventisVideoCouponNUMChange;
import com.lanlarex.qy.me.activity.UserInfoActivity;
import com.lanlarex.qy.view.RippleImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class WaitFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "l";


    /**
     * These start as the display size in pixels. initViews then overwrites them with the card
     * fly-off offsets: width becomes a fixed 180 px, and height becomes half the screen minus half
     * of linCall's bottom margin.
     */
    private int screenWidth;
    private int screenHeight;
    private TextView callCouponDesc;
    private ImageView animalCard1;
    private ImageView animalCard2;
    private ImageView animalCard3;
    private ImageView animalCard4;
    private ImageView animalBg;
    private ImageView animalBox;
    private FrameLayout animalLayout;
    /**
     * Counts which card the unpacking thread has reached. It is shared between that worker thread
     * and the close animation's end callback, which resets it to 0.
     */
    private int animalStep;
    /**
     * Set only when the first-login flag was present, so it may stay null; onDestroy checks for
     * that before interrupting.
     */
    private AnimationThread firstLoginThread;

    /**
     * Created on the first voice-intro tap and reused by every later one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Only one countdown runs at a time, because a new voice-intro tap cancels the previous timer
     * before starting its own.
     */
    private CountDownTimer voiceTimer;
    private String voiceDuration;

    /**
     * Waits two seconds off the UI thread, then switches back with post, because views may only be
     * changed on the UI thread.
     */
    private class AnimationThread extends Thread{
        @Override
        public void run() {
            super.run();
            //该线程等待2秒，然后设置为可见
            try {
                Thread.sleep(2000);
                animalLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        animalLayout.setVisibility(View.VISIBLE);
                        startCallAnimation();
                    }
                });
            } catch (InterruptedException e) {
                // onDestroy interrupted the wait: the screen is gone, so no animation is shown.
            }
        }
    }

    /**
     * Runs the two-stage intro. The box pulses and shakes, and when that set ends the box is
     * swapped for four cards that a worker thread sends off one by one. It must run on the UI
     * thread, which AnimationThread ensures by posting.
     */
    private void startCallAnimation(){
        // shareInterpolator is false, so the scale and the rotation each keep their own linear
        // interpolator.
        AnimationSet bodyymationSet = new AnimationSet(false);

        // Grows the box by 10% over 700 ms. REVERSE with one repeat then shrinks it back, so this
        // part lasts 1400 ms and ends at the original size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(700);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(1);
        //盒子抖动动画
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, -5f, 40.0f, 40.0f);
        // Tilts the box 5 degrees counter-clockwise around the point 40 px right and 40 px down
        // from its top-left corner. Three repeats give four 700 ms swings, and without fill-after
        // it snaps back upright.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(700);
        rotateAnimation.setRepeatCount(3);
        rotateAnimation.setFillAfter(false);

        bodyymationSet.addAnimation(scaleAnimation);
        bodyymationSet.addAnimation(rotateAnimation);

        animalBox.startAnimation(bodyymationSet);

        // Built here but only started for the fourth card. Its end listener, attached once the box
        // set ends, tears the whole layer down.
        AnimationSet closeAnimationSet = new AnimationSet(false);

        // 缩小动画
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f);
        // Shrinks to 20% while the translation moves the view by screenWidth and screenHeight
        // pixels, the offsets initViews computed. Fill-after keeps the view at that end state.
        scaleAnimation2.setFillAfter(true);
        scaleAnimation2.setDuration(1000);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0.0f, screenWidth, 0.0f, screenHeight);

        translateAnimation2.setDuration(1000);
        translateAnimation2.setRepeatMode(Animation.REVERSE);
        translateAnimation2.setInterpolator(new AccelerateInterpolator());
        translateAnimation2.setFillAfter(true);

        closeAnimationSet.addAnimation(scaleAnimation2);
        closeAnimationSet.addAnimation(translateAnimation2);

        // Everything after the box animation is chained from this end callback, so the cards
        // appear only once the shake has finished.
        bodyymationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.i(getClass().getSimpleName(), "onAnimationEnd");
                // Shows the full picture and the four cards in place of the background and box;
                // animalAll is hidden again 800 ms later on the worker thread.
                animalAll.setVisibility(View.VISIBLE);
                animalBg.setVisibility(View.GONE);
                animalBox.setVisibility(View.GONE);
                animalCard1.setVisibility(View.VISIBLE);
                animalCard2.setVisibility(View.VISIBLE);
                animalCard3.setVisibility(View.VISIBLE);
                animalCard4.setVisibility(View.VISIBLE);
                // Waits 800 ms before hiding animalAll, then steps through the cards 30 ms apart;
                // each card's animation is posted to the UI thread.
                // animalStep runs 1..5. Steps 1–3 use a fresh per-card set and step 4 uses
                // closeAnimationSet. Step 5 matches no card and ends the loop.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(800);
                            // Posted because this code runs on a worker thread, and only the UI
                            // thread may change visibility.
                            animalAll.post(new Runnable() {
                                @Override
                                public void run() {
                                    animalAll.setVisibility(View.GONE);
                                }
                            });
                            while (animalStep < 5){
                                //该线程拆包
                                animalStep++;

                                // The 30 ms pause staggers the cards. With the 800 ms wait, card 1
                                // starts about 830 ms after the box ends, card 2 about 860 ms,
                                // card 3 about 890 ms and card 4 about 920 ms, plus posting delay.
                                Thread.sleep(30);
                                // A fresh set per step gives each card its own end listener. The
                                // set is built on this worker thread and started only on the UI
                                // thread through post.
                                AnimationSet cardAnimationSet = new AnimationSet(false);
                                // 缩小动画
                                ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f);
                                scaleAnimation2.setFillAfter(true);
                                scaleAnimation2.setDuration(1000);
                                Log.i("TranslateAnimation", "with = "+screenWidth+"hight = "+screenHeight);
                                TranslateAnimation translateAnimation2 = new TranslateAnimation(0.0f, screenWidth, 0.0f, screenHeight);
                                translateAnimation2.setDuration(1000);
                                translateAnimation2.setRepeatMode(Animation.REVERSE);
                                translateAnimation2.setInterpolator(new AccelerateInterpolator());
                                translateAnimation2.setFillAfter(true);
                                cardAnimationSet.addAnimation(scaleAnimation2);
                                cardAnimationSet.addAnimation(translateAnimation2);

                                Log.i(getClass().getSimpleName(), "onAnimationEnd num = "+animalStep);
                                if(animalStep == 1){
                                    animalCard1.post(() -> animalCard1.startAnimation(cardAnimationSet));
                                    // When card 1's flight ends, the card is hidden so it does not
                                    // stay drawn at its filled-after end position.
                                    cardAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            animalCard1.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }
                                if(animalStep == 2){
                                    animalCard2.post(() -> animalCard2.startAnimation(cardAnimationSet));
                                    cardAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            animalCard2.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }
                                if(animalStep == 3){
                                    animalCard3.post(() -> animalCard3.startAnimation(cardAnimationSet));
                                    cardAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            animalCard3.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }
                                if(animalStep == 4){
                                    // 最后一张卡片使用收尾动画，结束时隐藏整个动画层
                                    animalCard4.post(() -> animalCard4.startAnimation(closeAnimationSet));
                                    cardAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            animalCard4.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }
                            }
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }).start();

                // Attached only after the box ends, and fired by the fourth card's
                // closeAnimationSet. It hides the layer and every card and resets animalStep to 0,
                // so a later run starts again from card 1.
                closeAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animalLayout.setVisibility(View.GONE);
                        animalStep= 0;
                        animalAll.setVisibility(View.GONE);
                        animalCard1.setVisibility(View.GONE);
                        animalCard2.setVisibility(View.GONE);
                        animalCard3.setVisibility(View.GONE);
                        animalCard4.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * The full-picture view shown briefly when the box opens.
     */
    private ImageView animalAll;

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private LinearLayout coupinLay;
    private LinearLayout linCall;
    private RelativeLayout rlCallButton;
    private ImageView ivCallButton;
    private ImageView ivHeart;
    private TextView tvShow;
    private RippleImageView rippleImageView;
    /**
     * Binds waitList with item_data rows. Its bindItem override sets every card's content and
     * video.
     */
    private UniversalRecyclerAdapter waitAdapter;
    /**
     * One list instance is shared by the adapter and VideoHelper, so it is only cleared and
     * refilled, never replaced.
     */
    private List waitList;
    /**
     * Serves as the ItemTouchHelper callback and reports swipes through OnSwipeListener.
     */
    private VideoHelper videoHelper;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Server page number. It is 1 at start and after an empty-view tap, and it goes up by one each
     * time a swipe reaches index 0.
     */
    private int page = 1;
    private ScrollView emptyScrollView;
    private ImageView callCouponIcon;
    /**
     * The card the call button acts on. It is filled lazily from the last list item when null and
     * moved by each swipe.
     */
    private WaitResponse.WaitData lastWaitData;
    /**
     * Created in onViewCreated; startAudioVideoCall gives it a new CallResultListener before each
     * check.
     */
    private RechargeHelper rechargeHelper;
    /**
     * Package-private so CallResultListener can create it once and reuse it across pay prompts.
     */
    ConfirmDialog payDialog;

    /**
     * Main-thread handler used for the delayed empty check and the delayed next-page load.
     */
    private Handler handler = new Handler();

    /**
     * One-shot check 45 seconds after startup. If no cards have arrived by then, the ripple loader
     * is replaced by the empty view; if a page came in meanwhile, nothing changes.
     */
    private void scheduleEmptyCheck() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waitList != null && waitList.size() == 0) {
                        rippleImageView.setVisibility(View.GONE);
                        emptyScrollView.setVisibility(View.VISIBLE);
                    }
                }
            }, 45 * 1000); // 45秒
        }
    }

    /**
     * Posts the current page to the list endpoint and, on a usable answer, replaces the whole
     * stack with it.
     */
    private void loadWaitList() {
        try {
            Map<String, String> param = CommonUtils.baseParams();
            // The page number is sent as a string alongside the base params from CommonUtils.
            param.put("page", page + "");
            RequestParams params = new RequestParams(param);
            String url = ApiUrls.buildUrl("/live/videopa/getLiveV2");
            FlexibleJsonResponseHandler handler = new FlexibleJsonResponseHandler(WaitResponse.class) {
                @Override
                public void onSuccess(HttpBaseResponse response) {
                    WaitResponse response1 = (WaitResponse) response;
                    // Result 1 with at least one item replaces the stack and hides both the ripple
                    // loader and the empty view. Result 1 with no items, or any other result,
                    // shows the empty view but leaves the ripple as it is; onFailure hides the
                    // ripple too.
                    if (response1.getResult() == 1) {
                        if (response1.getData() != null && response1.getData().size() > 0) {
                            showWaitList(response1.getData());
                            rippleImageView.setVisibility(View.GONE);
                            emptyScrollView.setVisibility(View.GONE);
                            return;
                        }
                        emptyScrollView.setVisibility(View.VISIBLE);
                        return;
                    }
                    emptyScrollView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    rippleImageView.setVisibility(View.GONE);
                    emptyScrollView.setVisibility(View.VISIBLE);
                }
            };
            HttpRestClient.postDefault(url, params, handler);
        } catch (Exception e) {
            // Any exception while building or sending the request is reported and dropped, and the
            // screen keeps its current state.
            Logger.getInstance().report(e);
            return;
        }
    }


    private boolean skipThisTime = false;

    /**
     * touid is sent as an int. The face URL is added only when non-empty, so the profile screen
     * may get no such extra.
     */
    private void openUserInfo(android.content.Context context, int touid, String webappface) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("touid", touid);
        if (!TextUtils.isEmpty(webappface)) {
            intent.putExtra("webappface", webappface);
        }
        context.startActivity(intent);
    }

    private void resetLayout(FrameLayout layout) {
    }

    /**
     * Must run after initViews has found recyclerView and after onViewCreated has created
     * waitList, because the adapter and VideoHelper both take that list.
     */
    private void setupRecycler() {

        layoutManager = new CustomRvLayoutManager(getContext());
        recyclerView.setVisibility(View.VISIBLE);
        waitAdapter = new UniversalRecyclerAdapter(getContext(), waitList, R.layout.item_data) {
            @Override
            public void bindItem(UniversalViewHolder holder, Object item) {
                // 调用子类的回调方法
                bindWaitItem(holder, (WaitResponse.WaitData) item);
            }

            // Fills one card: name with age, location, online badge, skills row, video or image,
            // voice intro, follow card, level badge and the sized face picture.
            public void bindWaitItem(UniversalViewHolder holder, WaitResponse.WaitData waitData) {

                // Name and age are joined with two spaces; a nickname A aged 23 shows as "A  23".
                holder.setText2(R.id.tv_name, waitData.getNickname() + "  " + waitData.getAge());
                holder.setText2(R.id.tv_loction, waitData.getLocation());

                TextView tvState = (TextView) holder.getView(R.id.tv_state);
                OnlineIndicator.bind(tvState, waitData.getOnline());

                //技能的加载
                RecyclerView skilRecy = (RecyclerView) holder.getView(R.id.skil_recy);
                // A new horizontal skill adapter is made on each bind. When the skill list is null
                // or empty, the whole row is hidden.
                if (waitData.getSkill() != null && waitData.getSkill().size() > 0) {
                    skilRecy.setVisibility(View.VISIBLE);
                    skilRecy.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
                    BaseQuickAdapter<SkillBean, BaseViewHolder> skilAdapter = new WaitSkillAdapter(R.layout.wait_skil_item);
                    skilRecy.setAdapter(skilAdapter);
                    skilAdapter.setNewData(waitData.getSkill());
                } else {
                    skilRecy.setVisibility(View.GONE);
                }


                ImageView heartIV = (ImageView) holder.getView(R.id.iv_girl);


                AVLoadingIndicatorView avi = (AVLoadingIndicatorView) holder.getView(R.id.avi);
                KSYVideoView videoView = (KSYVideoView) holder.getView(R.id.video_view);
                SimpleDraweeView sDraweeView = (SimpleDraweeView) holder.getView(R.id.sDraweeView);
                FrameLayout LL_item_layout = (FrameLayout) holder.getView(R.id.liveView);

                // Types 1, 2 and 4 use the video view. Every other type shows the still image and
                // hides the loading indicator.
                if (waitData.getType() == 1 || waitData.getType() == 2 || waitData.getType() == 4) {
                    videoView.setVisibility(View.VISIBLE);
                    sDraweeView.setVisibility(View.GONE);
                    // Only the item at the last adapter position plays, and every other video card
                    // is stopped. With 5 items, only position 4 plays.
                    if ((waitList.size() - 1) == holder.getAdapterPosition()) {
                        playVideo( avi,videoView,waitData.getUrl());
                    } else {
                        videoView.stop();
                    }

                } else {
                    sDraweeView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    avi.setVisibility(View.GONE);
                    CommonUtils.loadImage(sDraweeView, waitData.getUrl());
                }


                CardView addCard = (CardView) holder.getView(R.id.cardViewAdd);
                //如果没有关注的就显示关注的布局
                ImageView followBtn = (ImageView) holder.getView(R.id.iv_follow_btn);
                TextView meetBtn = (TextView) holder.getView(R.id.tv_join_party_btn);
                TextView teLevel = (TextView) holder.getView(R.id.tv_level);

                final LinearLayout voiceInfo = (LinearLayout) holder.getView(R.id.activity_userinfo_play_voice);
                final TextView time = (TextView) holder.getView(R.id.activity_userinfo_play_time);
                final ImageView voiceImg = (ImageView) holder.getView(R.id.activity_userinfo_play_voice_image);

                // The voice row is hidden on one's own card. On other cards it shows only when a
                // voice intro with a non-empty duration exists, e.g. "12s".
                if(UserSession.get().isCurrentUser(waitData.getUid())){
                    voiceInfo.setVisibility(View.GONE);
                }else{
                    if(waitData.getVoiceIntro() != null && ! TextUtils.isEmpty(waitData.getVoiceIntro().getDuration())){
                        voiceInfo.setVisibility(View.VISIBLE);
                        // voiceDuration is one shared field, so it holds the duration of the card
                        // bound most recently.
                        voiceDuration = waitData.getVoiceIntro().getDuration();
                        time.setText(voiceDuration + "s");
                    }else{
                        voiceInfo.setVisibility(View.GONE);
                    }
                }


                // The listener is set whatever the visibility. It can only be tapped while the row
                // is visible, which requires a non-null voice intro.
                voiceInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playVoiceIntro(waitData.getVoiceIntro().getUrl(),waitData.getVoiceIntro().getDuration(),voiceImg,time);
                    }
                });



                // Follow-card visibility is decided only for the last position, with the uid
                // parsed as an int to compare with the session uid.
                if (waitList.size() - 1 == holder.getAdapterPosition()) {
                    if(Integer.parseInt(waitData.getUid())==UserSession.get().getUid()){
                        addCard.setVisibility(View.GONE);
                    }else{
                        // An unfollowed user gets the follow button with the meet button hidden; a
                        // followed user gets no card.
                        if (waitData.getIsFollow() == 0) {
                            addCard.setVisibility(View.VISIBLE);

                            followBtn.setVisibility(View.VISIBLE);
                            meetBtn.setVisibility(View.GONE);
                        } else {
                            addCard.setVisibility(View.GONE);
                        }
                    }
                }

                // Level 0 hides the badge; any other value is shown as plain number text.
                if (waitData.getLevel() != 0) {
                    teLevel.setVisibility(View.VISIBLE);
                    teLevel.setText(waitData.getLevel() + "");
                } else {
                    teLevel.setVisibility(View.GONE);
                }

                // On a successful follow, followUser hides this card.
                addCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        followUser(addCard, waitData.getUid());
                    }
                });

                // The space left below the picture depends on the screen height in dp: 140 dp on a
                // 685 dp screen, 216 dp on a 780 dp screen, and 196 dp otherwise.
                int high = 0;
                if (DensityUtil.get().getScreenHeightDp(getContext()) == 685) {
                    high = 140;
                } else if (DensityUtil.get().getScreenHeightDp(getContext()) == 780) {
                    high = 216;
                } else {
                    DensityUtil.get().getScreenHeightDp(getContext());
                    high = 196;
                }

                // Width is the screen width minus 40 dp, and height is the screen height minus
                // that space, both converted to px. A 360×780 dp screen gives 320×564 dp.
                FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(DensityUtil.get()
                        .dp2px(DensityUtil.get().getScreenWidthDp(getContext()) - 40, getContext()), DensityUtil.get()
                        .dp2px(DensityUtil.get().getScreenHeightDp(getContext()) - high, getContext()));

                heartIV.setLayoutParams(lParams);
                ImageLoader.load(heartIV, waitData.getAppface());
            }
        };
        // VideoHelper gets the same adapter and list, so its swipe handling and this adapter see
        // the same items.
        videoHelper =new VideoHelper(recyclerView, waitAdapter, waitList);
        videoHelper.setOnSwipeListener(new VideoHelper.OnSwipeListener() {
            @Override
            public void onSwiped(int index) {
                Log.e("mVideoView", "mVideoView  size    " + index);
                // An index of 0 is handled as the end of the stack: animations pause, the ripple
                // returns, and the next page loads 1.5 seconds later.
                if (index == 0) {
                    pauseAnimations();
                }
                // The item just before the reported index becomes the call target; index 3 makes
                // item 2 current.
                lastWaitData = (WaitResponse.WaitData) waitAdapter.getItem(index - 1);
                updateStateText();
                if (index == 0) {
                    rippleImageView.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // showWaitList replaces the list with the next page rather than adding
                            // to it.
                            page = page + 1;
                            loadWaitList();
                        }
                    }, 1500); // 1.5秒的延时
                }
            }
        });
        videoHelper.setOnFinishListener(new VideoHelper.OnFinishListener() {
            @Override
            public void onFinish() {

            }
        });


        // The touch helper is attached only after the layout manager and adapter are set on the
        // RecyclerView.
        itemTouchHelper = new ItemTouchHelper(videoHelper);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(waitAdapter);
        itemTouchHelper.attachToRecyclerView(recyclerView);


        // A tap opens the live room when the card has a positive room id, and otherwise the user's
        // profile.
        waitAdapter.setOnItemListener(new UniversalRecyclerAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(ViewGroup parent, View itemView, Object data, int position) {
                if (waitAdapter != null) {
                    WaitResponse.WaitData waitData = (WaitResponse.WaitData) waitAdapter.getItem(position);
                    if (waitData.getRoomId() > 0) {
                        openLiveRoom(waitData.getRoomId());

                    } else {
                        openUserInfo(getContext(), Integer.parseInt(waitData.getUid()), waitData.getAppface());
                    }
                }
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View itemView, Object data, int position) {
                return false;
            }
        });


    }


    /**
     * Clears and refills the shared list in place, so the adapter and VideoHelper see the new page
     * without being rebuilt. It then hides linCall and refreshes the prompt text.
     */
    private void showWaitList(List datas) {
        waitList.clear();
        waitList.addAll(datas);
        waitAdapter.notifyDataSetChanged();
        hideCallButton();
        updateStateText();
    }


    /**
     * Wires the views and lays them out by user type. It starts the ripple loader, the 45-second
     * empty check and the first page request, computes the intro offsets and, on a first visit,
     * starts the intro.
     */
    private void initViews(View root) {
        CardConfig.init(getContext());
        rippleImageView = (RippleImageView) root.findViewById(R.id.RippleImageView);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        emptyLayout = (LinearLayout) root.findViewById(R.id.empty_layout);
        emptyScrollView = (ScrollView) root.findViewById(R.id.empty_scrollview);
        linCall = (LinearLayout) root.findViewById(R.id.linCall);
        rlCallButton = (RelativeLayout) root.findViewById(R.id.rl_call_button);
        ivCallButton = (ImageView) root.findViewById(R.id.iv_call_button);
        ivHeart = (ImageView) root.findViewById(R.id.ivXintiao);
        tvShow = (TextView) root.findViewById(R.id.tvShow);
        //设置点击事件
        linCall.setOnClickListener(this);
        rlCallButton.setOnClickListener(this);
        emptyScrollView.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);


        //添加赠送内容。

        callCouponIcon = (ImageView) root.findViewById(R.id.call_coupon);
        coupinLay = root.findViewById(R.id.coupin_lay);
        callCouponDesc = (TextView) root.findViewById(R.id.call_coupon_desc);

        coupinLay.setOnClickListener(this);


        // User type 1 is the caller. The call button shows and pulses, and the invisible linCall
        // moves to the bottom right with a 130 dp bottom margin, which the intro later uses for
        // its card offset.
        if (UserSession.get().getUserType() == 1) {
            tvShow.setText(getString(R.string.wait_state_call));
            linCall.setVisibility(View.INVISIBLE);
            ivHeart.setVisibility(View.GONE);
            rlCallButton.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linCall.getLayoutParams();

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = ScreenUtil.dip2px(130);
            linCall.setLayoutParams(params);

            // The pulse starts 2 seconds after setup and repeats without end. It is posted through
            // a new Handler, not the field one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator animator = createPulseAnimator(ivCallButton);
                    animator.setRepeatCount(-1); // Infinite repeat
                    animator.start();
                }
            }, 2000);
            //添加赠送内容。
            RelativeLayout.LayoutParams paramsCoupin = (RelativeLayout.LayoutParams) coupinLay.getLayoutParams();
            // Both branches pin the coupon layout to the right edge with a 30 dp right margin and
            // no left alignment.
            paramsCoupin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsCoupin.removeRule(RelativeLayout.ALIGN_LEFT);
            paramsCoupin.leftMargin = 0;
            paramsCoupin.rightMargin = ScreenUtil.dip2px(30);
            coupinLay.setLayoutParams(paramsCoupin);
        } else {

            // Other user types get no call button. linCall keeps its layout, and a click on it
            // starts live instead of a call.
            rlCallButton.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams paramsCoupin = (RelativeLayout.LayoutParams) coupinLay.getLayoutParams();
            paramsCoupin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsCoupin.removeRule(RelativeLayout.ALIGN_LEFT);
            paramsCoupin.leftMargin = 0;
            paramsCoupin.rightMargin = ScreenUtil.dip2px(30);
            coupinLay.setLayoutParams(paramsCoupin);


        }

        if (rippleImageView != null) {
            rippleImageView.setVisibility(View.VISIBLE);
            rippleImageView.animate();
        }
        // Scheduled before the request, so the empty view appears after 45 s if no page arrives.
        scheduleEmptyCheck();


        //从这里开始，网络请求
        page = 1;
        // The first page is requested before the intro views are looked up; its callbacks touch
        // only the list views.
        loadWaitList();

        //等待页面动图初始化
        animalCard1 = root.findViewById(R.id.animal_card1);
        animalCard2 = root.findViewById(R.id.animal_card2);
        animalCard3 = root.findViewById(R.id.animal_card3);
        animalCard4 = root.findViewById(R.id.animal_card4);
        animalBg = root.findViewById(R.id.animal_bg);
        animalBox = root.findViewById(R.id.animal_box);
        animalAll = root.findViewById(R.id.animal_all);
        animalLayout = root.findViewById(R.id.animal_layout);

        // The pixel metrics are only logged here; the fields are then replaced by the intro
        // offsets.
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        screenWidth= metrics.widthPixels;
        screenHeight= metrics.heightPixels;

        // linCall's margins are read after the user-type branch may have changed its bottom
        // margin.
        RelativeLayout.LayoutParams bodyymationSet = (RelativeLayout.LayoutParams) linCall.getLayoutParams();
        int topMargin = ((RelativeLayout.LayoutParams) bodyymationSet).topMargin;
        int leftMargin = ((RelativeLayout.LayoutParams) bodyymationSet).leftMargin;
        int bottomMargin = ((RelativeLayout.LayoutParams) bodyymationSet).bottomMargin;
        int rightMargin = ((RelativeLayout.LayoutParams) bodyymationSet).rightMargin;

        Log.i("DisplayMetrics", "with = "+screenWidth+"hight = "+screenHeight);
        Log.i("DisplayMetrics", "topMargin = "+topMargin+"leftMargin = "+leftMargin+"bottomMargin = "+bottomMargin+"rightMargin = "+rightMargin);
        // Cards fly 180 px right and down by half the screen height minus half the bottom margin.
        // A 2000 px screen with a 390 px margin gives 1000 - 195 = 805 px.
        screenWidth = 180;
        screenHeight = screenHeight /2 - bottomMargin/ 2;
        Log.i("DisplayMetrics", "with = "+screenWidth+"hight = "+screenHeight);

        //如果有需要，就提示

        PreferenceStore store = PreferenceStore.open(getActivity(), "buvid_file");
        // The flag is read as a string; any non-empty value means the intro has not played yet.
        String isFirst = (String) store.get("FIRST_LOGIN_IN_HOME", "");
        if (!TextUtils.isEmpty(isFirst)) {
            // Clearing it before the thread starts makes the intro run on one visit only.
            store.put("FIRST_LOGIN_IN_HOME", "");
            firstLoginThread = new AnimationThread();
            firstLoginThread .start();
        }
    }

    /**
     * Opens the room as a viewer, not the owner, and passes the id as a string.
     */
    private void openLiveRoom(int roomId) {
        Intent intent = new Intent(getActivity(), LiveRoomActivity.class);
        intent.putExtra("is-room-owner", false);
        intent.putExtra("room-name", "Live");
        intent.putExtra("room-id", String.valueOf(roomId));
        startActivity(intent);
    }

    /**
     * The arguments bundle is empty; the fragment needs no input from its creator.
     */
    public static WaitFragment newInstance() {
        Bundle args = new Bundle();
        WaitFragment fragment = new WaitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses one MediaPlayer. reset returns it to idle, which setDataSource needs. It prepares in
     * the background and starts once prepared. Only IOException is caught.
     */
    private void playVoiceIntro(String url,String duration,ImageView voiceImg,TextView timeText){
        try {
            if(mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();

            // The icon's background must be an AnimationDrawable, whose frames run while the
            // countdown runs.
            AnimationDrawable frameAnim = (AnimationDrawable) voiceImg.getBackground();
            // An empty duration gives 0, so the timer finishes at once and restores the label.
            int mun = TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration);
            if (voiceTimer != null) {
                voiceTimer.cancel();
            }
            // Counts down in one-second steps; for "10" the label shows falling whole seconds,
            // then "10s" is put back and the icon stops. The timer drives only the label and icon,
            // not the audio.
            voiceTimer = new CountDownTimer(mun * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timeText.setText(millisUntilFinished / 1000 + "s");
                }
                @Override
                public void onFinish() {
                    timeText.setText(duration + "s");
                    if (frameAnim != null) {
                        frameAnim.stop();
                    }
                }
            };
            voiceTimer.start();
            // Starting the frames only when idle keeps a second tap from restarting them.
            if (!frameAnim.isRunning()) {
                frameAnim.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the card video muted, looping and software-decoded, with the loading indicator shown
     * until the first frame renders. An empty url hides the video view instead.
     */
    private void playVideo(AVLoadingIndicatorView avi,KSYVideoView videoView,String url){

        if (TextUtils.isEmpty(url)) {
            videoView.setVisibility(View.GONE);
            return;
        }
        avi.smoothToShow();
        videoView.setVisibility(View.VISIBLE);
        // stop and reset clear the previous source, because the same view is reused when a card is
        // rebound.
        videoView.stop();
        videoView.reset();
        videoView.setLooping(true);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                if (videoView != null) {

                    int w = videoView.getVideoWidth();

                    int h = videoView.getVideoHeight();
                    // Once prepared, scaling mode 2 is set and playback begins; the video width
                    // and height are only read.
                    videoView.setVideoScalingMode(2);
                    videoView.start();
                }
            }
        });


        // Only the first-rendered-frame event changes the UI, by hiding the loading indicator;
        // other events are only logged.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                Log.d("mVideoView", "mVideoView  onInfo   i " + i + " i1 " + i1);
                switch (i) {
                    case 50001://reload成功的消息通知
                        Log.d("TAG", "reload成功的消息通知");
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START://开始缓冲数据
                        Log.d("TAG", "开始缓冲数据");
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END://数据缓冲完毕
                        Log.d("TAG", "数据缓冲完毕");
                        break;
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START://开始播放音频
                        Log.d("TAG", "开始播放音频");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://开始渲染视频
                        avi.smoothToHide();
                        Log.d("TAG", "开始渲染视频");
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // On a playback error the video view is hidden; the loading indicator is left as it is.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                Log.e("mVideoView", "mVideoView  onError   i " + i + " i1 " + i1);
                if (videoView != null) {
                    videoView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Card videos play without sound.
        videoView.setVolume(0, 0);
        videoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE);
        // If setting the source fails, the exception is printed and prepareAsync still runs.
        try {
            videoView.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoView.prepareAsync();
    }


    /**
     * Fills lastWaitData from the last list item if it is still null. Then it shows the call
     * prompt for user type 1 and the go-live prompt otherwise.
     */
    private void updateStateText() {
        if (lastWaitData == null) {
            lastWaitData = (WaitResponse.WaitData) waitAdapter.getItem(waitList.size() - 1);
        }
        if (UserSession.get().getUserType() == 1) {
            //如果是用户，就显示电话提醒。
            tvShow.setText(getString(R.string.wait_state_call));

        } else {
            //如果是主播，就显示上播提醒。
            tvShow.setText(getString(R.string.wait_state_live));

        }
    }

    /**
     * Called when a page is shown and when a coupon count change event arrives.
     */
    private void hideCallButton() {
        linCall.setVisibility(View.GONE);
    }

    /**
     * The call button and linCall share one branch. The empty layout and its scroll view reload
     * from page 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linCall:
            case R.id.rl_call_button:
                // Falls back to the last list item, the one that plays, when no swipe has set a
                // target yet.
                if (lastWaitData == null) {
                    lastWaitData = (WaitResponse.WaitData) waitAdapter.getItem(waitList.size() - 1);
                }
                // A call starts only when the target has a nickname. targetUid and videoPrice are
                // set first because startAudioVideoCall and CallResultListener read them.
                if (UserSession.get().getUserType() == 1) {
                    //如果是用户，就显示电话提醒。 ----> 用户模式下点击拨打电话
                    if (lastWaitData != null && !TextUtils.isEmpty(lastWaitData.getNickname())) {
                        targetUid = lastWaitData.getUid();
                        videoPrice = lastWaitData.getVideopricePopup();
                        requestCallPermission();
                        Analytics.onEvent("analy_standby_call");
                    }
                } else {
                    //如果是主播，就显示上播提醒。  --- > 主播模式  点击直播
                    Analytics.onEvent("analy_standby_woman");
                    // Other user types start live instead of calling.
                    AgoraChatState.getInstance().startLive();
                }
                break;
            case R.id.empty_layout:
            case R.id.empty_scrollview:
                page = 1;
                loadWaitList();
                break;
        }

    }

    /**
     * Package-private so CallResultListener can launch the call to this uid.
     */
    String targetUid;
    /**
     * Price sent with the pre-call check, taken from the target's popup price.
     */
    private String videoPrice;

    private int pauseCount = 0;
    private int extraCount = 0;


    /**
     * The Subscribe annotation asks for delivery on the main thread, so the view can be hidden
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(EventisVideoCouponNUMChange event) {
        hideCallButton();
    }


    @Override
    public void onDestroy() {
        // Interrupting wakes AnimationThread from its two-second sleep, so it exits without
        // posting the intro. Once it has posted, interrupting no longer stops it.
        if(firstLoginThread != null){
            //结束时，主动结束
            firstLoginThread.interrupt();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "xdf onPause " + pauseCount);
        resetLayout(null);

        super.onPause();
    }

    /**
     * Rebinding all cards on resume restarts the last card's video. waitAdapter exists by now
     * because onViewCreated runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();

        waitAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_wait_child, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list and helper must exist before initViews, which starts the first request, and
        // before setupRecycler, which hands the list to the adapter.
        this.waitList = new ArrayList();
        this.rechargeHelper = new RechargeHelper();

        initViews(view);
        // Runs after initViews, so recyclerView has already been found.
        setupRecycler();
    }


    /**
     * Asks for camera and microphone with request code 100; on success it always starts a video
     * call.
     */
    private void requestCallPermission(){
        AndPermissionCheck permissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                try {
                    // On denial the permission settings screen opens; if that throws, a toast asks
                    // the user to grant the permissions by hand.
                    AndPermission.with(getActivity()).runtime().setting().start(requestCode);
                } catch (Exception e) {
                    CommonUtils.toastRes(R.string.permission_open_by_hand);
                }
            }

            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                startAudioVideoCall(AgoraAVChatType.VIDEO);
            }
        });
        permissionCheck.checkPermission(getActivity(), 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }


    /**
     * Checks the network first. It then runs the recharge helper's pre-call check for targetUid at
     * videoPrice with a loading dialog, and the outcome goes to CallResultListener.
     */
    public void startAudioVideoCall(AgoraAVChatType type) {


        if (!NetworkUtil.isNetAvailable(getActivity())) {
            CommonUtils.toastRes(R.string.fail_to_net);
            return;
        }
        // Set before the check so the result reaches a listener that carries this call's type.
        // Each call replaces the previous listener.
        rechargeHelper.setRechargeResultListener(new CallResultListener(WaitFragment.this,type));
        LoadingDialog loadingDialog = DialogFactory.createLoading(getActivity(), CommonUtils.getResString(R.string.loading1), false);

        rechargeHelper.avChatCheck(getActivity(), loadingDialog, targetUid, type, videoPrice, null);
    }


    @Override
    public void onHidden() {

    }

    @Override
    public View getEmptyView() {
        return null;
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Follows the given uid. On result 1 the follow card is hidden, and the server message is
     * toasted for any result.
     */
    public void followUser(CardView cardView, String id) {
        Map param = CommonUtils.baseParams();
        param.put("follow_uid", id);
        RequestParams params = new RequestParams(param);
        String url = ApiUrls.buildUrl("/live/fans/follow");
        FlexibleJsonResponseHandler handler = new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.toastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    cardView.setVisibility(View.GONE);
                }
                CommonUtils.toast(response.getMsg());
            }
        };
        HttpRestClient.postDefault(url, params, handler);
    }

    /**
     * Hides the coupon layout when the stack runs out; the animator and animation are stopped only
     * if set.
     */
    private void pauseAnimations() {
        if (animator != null) {
            animator.pause();
        }
        if (animation != null) {
            animation.cancel();
        }

        coupinLay.setVisibility(View.GONE);
    }

    private Animator animator;
    private Animation animation;

    /**
     * The same pulse with the default rotation strength of 1.
     */
    public static ObjectAnimator createPulseAnimator(View target) {
        return createPulseAnimator(target, 1);
    }

    /**
     * Builds a 1500 ms pulse: the view dips to 90% in the first fifth, holds at 110% from 30% to
     * 90% of the run, and returns to 100%. Meanwhile it swings between -3 and +3 degrees times
     * force, so force 2 gives ±6 degrees. The caller sets the repeat count and starts it.
     */
    public static ObjectAnimator createPulseAnimator(View target, float force) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0f, 0),
                Keyframe.ofFloat(0.1f, -3f * force),
                Keyframe.ofFloat(0.2f, -3f * force),
                Keyframe.ofFloat(0.3f, 3f * force),
                Keyframe.ofFloat(0.4f, -3f * force),
                Keyframe.ofFloat(0.5f, 3f * force),
                Keyframe.ofFloat(0.6f, -3f * force),
                Keyframe.ofFloat(0.7f, 3f * force),
                Keyframe.ofFloat(0.8f, -3f * force),
                Keyframe.ofFloat(0.9f, 3f * force),
                Keyframe.ofFloat(1f, 0)
        );

        return ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY, rotation).setDuration(1500);
    }
}
