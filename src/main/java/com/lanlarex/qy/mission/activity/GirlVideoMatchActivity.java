/*
 * Runs the screen where a user starts a video or voice match broadcast and waits for partners.
 * onCreate reads stored preferences to decide whether the camera preview is shown, and prepares
 * the AgoraChatState singleton. It then either attaches the preview or, when launched with
 * from_window, goes straight to the matching layout. While the activity is resumed, a
 * self-rescheduling task polls the status endpoint every five seconds to refresh the counts and
 * the horizontal avatar strip. The start button posts start_live: state 1 starts streaming with
 * the returned rtmp address and switches to the matching layout, while state 0 opens
 * LiveStartDialog. matchStarted is the shared flag that decides whether start taps are ignored and
 * whether back only stops matching or finishes the screen.
 */
package com.lanlarex.qy.mission.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.utils.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.yanzhenjie.permission.AndPermission;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.FilterResponse;
import com.lanlarex.qy.bean.http.GirlVideoMatchStartResponse;
import com.lanlarex.qy.bean.http.GirlVideoMatchStatusResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.find.view.FilterDialog;
import com.lanlarex.qy.mission.view.CameraPreviewFrameView;
import session.UserSession;
import chat.AgoraChatState;
import matchdialog.LiveStartDialog;
import matchdialog.MatchTipsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GirlVideoMatchActivity extends BaseActivity implements View.OnClickListener, CameraPreviewFrameView.OnZoomListener {

    private UserAdapter userAdapter;
    private RecyclerView userList;
    /**
     * Backing list for UserAdapter; updateStatus clears and refills it before notifying the
     * adapter.
     */
    private List<String> faceUrls = new ArrayList<>();
    private TextView tipsText;
    private TextView onlineCountText;
    private TextView chatCountText;
    private View beautyButton;
    private View filterButton;
    private View windowButton;
    private View startButton;
    private View startCloseButton;
    private TextView startTitleText;
    private TextView startTipsText;
    private CameraPreviewFrameView previewView;
    /**
     * Read from preferences in onCreate; together with voiceOnly it decides preview visibility and
     * whether titles say video or voice.
     */
    private boolean videoAuthorized;
    private boolean voiceOnly;
    private View backButton;
    private View helpButton;
    /**
     * Set true only by showMatchingState and false only by stopMatching; startLive returns early
     * while it is true.
     */
    private boolean matchStarted = false;
    /**
     * Prevents overlapping config requests from repeated filter taps; cleared in both request
     * callbacks.
     */
    private boolean filterLoading = false;
    /**
     * Becomes null in stopRefreshing, after which onPause and onResume skip it, so polling cannot
     * restart once the match is finished.
     */
    private Handler handler;
    // Polls the match status every 5 seconds
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            fetchStatus();
            handler.postDelayed(refreshTask, 5000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girl_video_match);
        // Keeps the display awake while waiting for a match.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        previewView = (CameraPreviewFrameView) findViewById(R.id.activity_girl_video_match_preview_parent);
        StreamingEnv.setLogLevel(4);
        // The streaming log file opened here is closed in onDestroy.
        StreamingEnv.startLogFile();
        handler = new Handler();
        initViews();
        // init and prepare run before handleLaunchMode, which may attach the preview to this state
        // object.
        AgoraChatState.getInstance().init();
        AgoraChatState.getInstance().prepare();
        // The preference defaults to true and is written false after the first display, so the
        // tips dialog appears only on the first visit.
        if ((Boolean) UserSession.getInstance().getPreferences().get("girl_video_match_tips", true)) {
            new MatchTipsDialog(this).show();
            UserSession.getInstance().getPreferences().put("girl_video_match_tips", false);
        }
        // These flags must be read before handleLaunchMode, because showMatchingState uses them to
        // choose the title.
        videoAuthorized = (Boolean) UserSession.getInstance().getPreferences().get("fast_chat_audio_Auth", false);
        voiceOnly = (Boolean) UserSession.getInstance().getPreferences().get("fast_chat_audio", false);
        handleLaunchMode();
        // Example: authorized and voiceOnly false shows the preview; authorized with voiceOnly
        // true, or not authorized at all, hides it.
        if (videoAuthorized) {
            if (voiceOnly) {
                previewView.setVisibility(View.GONE);
            } else {
                previewView.setVisibility(View.VISIBLE);
            }
        } else {
            previewView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPinchZoom(float distanceRatio) {
        return false;
    }

    private class UserAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return faceUrls == null ? 0 : faceUrls.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            // Each row shows one avatar URL from faceUrls at the same position.
            String url = faceUrls.get(position);
            CommonUtils.loadImage(userViewHolder.avatarView, url);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.girl_video_match_users_item, parent, false);
            return new UserViewHolder(v);
        }
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarView;

        UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.appface_view);
        }

    }

    private void handleLaunchMode() {
        // A true from_window extra shows the matching layout at once instead of attaching the
        // camera preview.
        boolean fromWindow = getIntent().getBooleanExtra("from_window", false);
        if (fromWindow) {
            showMatchingState();
        } else {
            AgoraChatState.getInstance().attachPreview(this, previewView);
        }
    }

    private void onLiveStarted() {
        // The view changes are posted to the main thread, whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMatchingState();
                dismissProgressDialog();
            }
        });
    }

    private void stopRefreshing() {
        // Removes any pending poll and drops the handler, so polling stays off for the rest of
        // this activity's life.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            handler = null;
        }
    }

    private void updateStatus(GirlVideoMatchStatusResponse.GirlVideoMatchStatus status) {
        onlineCountText.setText(String.valueOf(status.getOnlinenum()));
        chatCountText.setText(String.valueOf(status.getChatnum()));
        // The start tips view shows the recommended count from the status.
        startTipsText.setText(String.valueOf(status.getRecomnum()));
        onlineCountText.setVisibility(View.VISIBLE);
        chatCountText.setVisibility(View.VISIBLE);
        faceUrls.clear();
        // The strip is replaced wholesale; a null or empty face list leaves it empty.
        if (status.getFaces() != null && status.getFaces().size() > 0) {
            faceUrls.addAll(status.getFaces());
        }
        userAdapter.notifyDataSetChanged();
    }

    private void startLive() {
        if (matchStarted) {
            return;
        }
        // Shows the progress dialog that each callback path below dismisses.
        loading(false);
        HashMap<String, String> params = CommonUtils.newParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/live/videopa/start_live"), new RequestParams(params), new FlexibleJsonResponseHandler(GirlVideoMatchStartResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                GirlVideoMatchStartResponse resp = (GirlVideoMatchStartResponse) response;
                if (resp.getResult() == 1 && resp.getData() != null) {
                    if (resp.getData().getState() == 1) {
                        // The matching layout appears only when startStreaming reports success; on
                        // false the screen stays idle with the progress dialog already gone.
                        boolean joined = AgoraChatState.getInstance().startStreaming(resp.getData().getRtmp());
                        if (joined) {
                            onLiveStarted();
                        }
                    } else {
                        // States other than 0 and 1 only dismiss the progress dialog.
                        if (resp.getData().getState() == 0) {
                            dismissProgressDialog();
                            new LiveStartDialog(GirlVideoMatchActivity.this, resp.getData()).show();
                        }
                    }
                } else {
                    dismissProgressDialog();
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void fetchStatus() {
        HashMap<String, String> params = CommonUtils.newParams();
        // Only a result of 1 updates the screen; any other result leaves the previous counts and
        // avatars in place until the next poll.
        HttpRestClient.postDefault(ApiUrls.getUrl("/live/videopa/status"), new RequestParams(params), new FlexibleJsonResponseHandler(GirlVideoMatchStatusResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Each poll also dismisses the progress dialog, so a poll finishing during
                // startLive can close it early.
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    GirlVideoMatchStatusResponse resp = (GirlVideoMatchStatusResponse) response;
                    updateStatus(resp.getData());
                }
            }
        });
    }

    private void initViews() {
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        helpButton = findViewById(R.id.activity_girl_video_match_help);
        helpButton.setOnClickListener(this);
        userList = (RecyclerView) findViewById(R.id.activity_girl_video_match_users);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userList.setLayoutManager(layoutManager);
        userList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Five dp on each side leaves ten dp between neighbouring avatars.
                outRect.left = ScreenUtil.dip2px(5.0F);
                outRect.right = ScreenUtil.dip2px(5.0F);
            }
        });
        userAdapter = new UserAdapter();
        userList.setAdapter(userAdapter);
        onlineCountText = (TextView) findViewById(R.id.activity_girl_video_match_online);
        chatCountText = (TextView) findViewById(R.id.activity_girl_video_match_chatnum);
        tipsText = (TextView) findViewById(R.id.activity_girl_video_match_tips);
        beautyButton = findViewById(R.id.activity_girl_video_match_beauty);
        beautyButton.setOnClickListener(this);
        filterButton = findViewById(R.id.activity_girl_video_match_filter);
        filterButton.setOnClickListener(this);
        windowButton = findViewById(R.id.activity_girl_video_match_window);
        windowButton.setOnClickListener(this);
        startButton = findViewById(R.id.activity_girl_video_match_start);
        startButton.setOnClickListener(this);
        startTitleText = (TextView) findViewById(R.id.activity_girl_video_match_start_title);
        startTipsText = (TextView) findViewById(R.id.activity_girl_video_match_start_tips);
        startCloseButton = findViewById(R.id.activity_girl_video_match_start_close);
        startCloseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.activity_girl_video_match_help:
                AppRouter.openWebView(this, "", ApiUrls.getUrl("/event/jump/match_skill"));
                break;
            case R.id.activity_girl_video_match_beauty:
                AgoraChatState.getInstance().showBeautyPanel(v);
                break;
            case R.id.activity_girl_video_match_filter:
                // The filter and window buttons ignore rapid repeat taps, while the start button
                // relies on the matchStarted guard instead.
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                showFilterDialog();
                break;
            case R.id.activity_girl_video_match_window:
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                // The overlay permission is checked with request code 100. Once it is granted, the
                // floating window opens and this activity finishes. If it is denied, a dialog
                // offers the settings screen, using the same request code.
                AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        AgoraChatState.getInstance().showFloatingWindow();
                        finishMatch(false);
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        new android.app.AlertDialog.Builder(GirlVideoMatchActivity.this)
                                .setTitle(CommonUtils.getString(R.string.friendly_reminder))
                                .setMessage(CommonUtils.getString(R.string.float_window_permission))
                                .setPositiveButton(CommonUtils.getString(R.string.go_to_setting), (d, w) -> AndPermission.with(GirlVideoMatchActivity.this).runtime().setting().start(requestCode))
                                .show();
                    }
                });
                andPermissionCheck.checkSystemAlertWindowPermission(this, 100);
                break;
            case R.id.activity_girl_video_match_start:
                startLive();
                break;
            case R.id.activity_girl_video_match_start_close:
                stopMatching();
                break;
        }
    }

    /**
     * Returns to the idle layout and stops streaming; the status polling keeps running.
     */
    public void stopMatching() {
        beautyButton.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.VISIBLE);
        windowButton.setVisibility(View.GONE);
        startTitleText.setText(videoAuthorized && !voiceOnly ? CommonUtils.getString(R.string.start_video_match) : CommonUtils.getString(R.string.start_voice_match));
        startTipsText.setVisibility(View.GONE);
        startCloseButton.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        matchStarted = false;
        AgoraChatState.getInstance().stopStreaming();
    }

    public void finishMatch(boolean sendRequest) {
        // Polling stops before release and finish, so no queued status fetch runs against a
        // released state; onDestroy later calls release again.
        stopRefreshing();
        AgoraChatState.getInstance().release();
        finish();
    }

    @Override
    protected void onDestroy() {
        StreamingEnv.stopLogFile();
        AgoraChatState.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While matching, the first back press only stops the match; a second one leaves the
        // screen.
        if (matchStarted) {
            stopMatching();
        } else {
            finishMatch(true);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the pending poll is removed; the handler is kept so onResume can restart the chain.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null && refreshTask != null) {
            // Posting without delay makes every resume, including the first after onCreate, fetch
            // the status at once.
            handler.post(refreshTask);
        }
        AgoraChatState.getInstance().resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with pause in onStop so the chat state follows the activity's visibility.
        AgoraChatState.getInstance().resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AgoraChatState.getInstance().pause();
    }

    private void showMatchingState() {
        beautyButton.setVisibility(View.GONE);
        // INVISIBLE keeps the filter button's space in the layout while hiding it; beauty is GONE
        // and gives up its space.
        filterButton.setVisibility(View.INVISIBLE);
        windowButton.setVisibility(View.VISIBLE);
        startTitleText.setText((videoAuthorized && !voiceOnly) ? CommonUtils.getString(R.string.video_matching) : CommonUtils.getString(R.string.voice_matching));
        startTipsText.setVisibility(View.VISIBLE);
        startCloseButton.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        matchStarted = true;
    }

    private void showFilterDialog() {
        // A second tap while a config request is in flight is ignored.
        if (filterLoading) {
            return;
        }
        filterLoading = true;
        HashMap<String, String> params = CommonUtils.newParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/live/videopa/getCfg"), new RequestParams(params), new FlexibleJsonResponseHandler(FilterResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                filterLoading = false;
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                FilterResponse filterResponse = (FilterResponse) response;
                if (filterResponse.getResult() == 1) {
                    // The dialog is built from the fetched config; a non-1 result only shows the
                    // server message.
                    FilterDialog dialog = new FilterDialog(GirlVideoMatchActivity.this, false, filterResponse.getData());
                    dialog.show();
                } else {
                    CommonUtils.showToast(filterResponse.getMsg());
                }
                filterLoading = false;
            }
        });
    }
}
