/*
 * Shows a one-to-one chat as a dialog-style activity that hosts a MessageFragment and adds a title
 * bar, call buttons, a floating live card and a game WebView. start packs the peer account,
 * nickname, optional message and call type into extras. onCreate passes them to the fragment and
 * registers the views, the notification observer and RxBus; onDestroy undoes those and resets
 * shared static state. Peer notifications briefly turn the title into a typing hint. The live card
 * joins the peer's party channel as audience through the shared AgoraContext, and the game WebView
 * answers page calls through the appJS bridge, adding the token only for the launched game's
 * origin.
 */
package com.netease.nim.uikit.business.session.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.MatchChatDialog;
import app.util.AppStartHelper;
import app.util.CommonUtils;
import app.util.DeviceUtil;
import tools.PathConfig;

import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;
import com.lanlarex.qy.VicqApplication;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.GameInfo;
import com.lanlarex.qy.bean.http.MatchAnchorResponse;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.live.util.PartyIdFormatter;
import com.lanlarex.qy.me.activity.UserInfoActivity;
import com.lanlarex.qy.msg.WarnTips;
import com.lanlarex.qy.msg.activity.MsgChatSettingActivity;
import com.lanlarex.qy.utils.room.constants.SoundPlayer;

import immersion.StatusBarHelper;

import io.agora.capture.video.camera.VideoModule;
import io.agora.framework.RtcVideoConsumer;
import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.protocol.model.model.RoomInfo;
import io.agora.vlive.protocol.model.response.UserPartyResponse;

import java.util.List;
import java.util.Map;

import session.UserSession;

import analytics.Analytics;

import org.json.JSONObject;

import app.core.Logger;

import call.AudioCallMode;

/**
 * 点对点聊天界面(弹窗模式)
 */
public class P2PDialogMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag shared by the RTC and game callbacks below.
     */
    static final String TAG = P2PDialogMessageActivity.class.getSimpleName();

    /**
     * Both fields are overwritten on every addFragment call; the transaction is committed at once
     * and not reused afterwards.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    // modules
    private TextView tvTitle;
    private View earIcon;
    private ImageView voiceImg;
    /**
     * True from onResume until onStop; showCommandMessage drops typing notifications while it is
     * false.
     */
    private boolean isResume = false;
    private ImageView gameCloseButton;

    /**
     * Peer account id from the intent extras; it is the key for alias lookup, the notification
     * filter, the call settings page and the anchorId handed to games, and onCreate parses it into
     * toUid.
     */
    protected String account;
    /**
     * Name shown in the title; setNickname may replace it with a session alias or the display name
     * from user info.
     */
    private String mNickName;
    MessageFragment messageFragment;

    /**
     * Registered in onCreate and removed in onDestroy through registerObservers. It passes on only
     * notifications whose session id equals the peer account or the logged-in user's id as a
     * string; every other notification is ignored.
     */
    Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification command) {
            if (!command.getSessionId().equals(account)
                    &&!command.getSessionId().equals(UserSession.getInstance().getUserId()+"")) {
                return;
            }
            showCommandMessage(command);
        }
    };

    /**
     * Restores the title after the typing hint; showCommandMessage posts it with a 3000 ms delay
     * and onDestroy removes it so it cannot run on a destroyed view.
     */
    private Runnable mBackNicknameRunnable = new Runnable() {
        @Override
        public void run() {
            tvTitle.setText(mNickName);
        }
    };

    /**
     * 启动聊天
     *
     * @param context     上下文
     * @param account     要聊天的帐号
     * @param anchor      主播信息
     * @param mNickName   主播昵称
     * @param phoneOrViop 通话类型
     */
    public static void start(Context context, String account, IMMessage anchor, String mNickName, AgoraAVChatType phoneOrViop) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("nickName", mNickName);
        // The call type becomes the int extra toStartType: AUDIO gives 1, VIDEO gives 2, and null
        // adds no extra. The IMMessage is attached as the anchor extra only when present.
        if (phoneOrViop != null) {
            if (phoneOrViop == AgoraAVChatType.AUDIO) {
                intent.putExtra("toStartType", 1);
            } else if (phoneOrViop == AgoraAVChatType.VIDEO) {
                intent.putExtra("toStartType", 2);
            }
        }
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, P2PDialogMessageActivity.class);
        // If this activity is already on top, the intent goes to the existing instance instead of
        // creating a second dialog; for another account, onNewIntent opens a new one in its place.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Finishing first lets the single-top start make a new dialog.
        if (!TextUtils.equals(account, intent.getStringExtra("account"))) {
            // Reached only for a different account; for the same account this dialog stays and the
            // new extras, such as a call type, are not read.
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void initImmersionBar() {
        // Turns on the helper's keyboard handling and dark status-bar text for the dialog window.
        StatusBarHelper.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2F)
                .init();
    }

    /**
     * Uses replace, so any fragment already in the container is removed; commit is asynchronous,
     * so the fragment is not yet attached when this returns.
     */
    private void addFragment(Fragment fragment, int containerId) {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        setContentView(R.layout.nim_message_dialog_activity);
        // Created before the extras are read so the whole extras bundle can be handed to it as
        // arguments before it is added.
        messageFragment = new MessageFragment();

        // Fire-and-forget request that refreshes PathConfig.headUrl; nothing in onCreate waits for
        // its reply.
        getUserInfo();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            account = extras.getString("account");
            mNickName = extras.getString("nickName");
            messageFragment.setArguments(extras);

            // Publishes this dialog's peer in the static route target; onDestroy clears it only
            // while it still names this peer.
            VicqApplication.routeTarget = account;
            // parseInt needs account to be a decimal number. The value is the RTC uid matched in
            // the join and leave callbacks and the userId sent when loading live info.
            toUid = Integer.parseInt(account);
        }
        // The floating live card stays hidden until the peer's video or the away view is placed in
        // it.
        mCardView = (FrameLayout) findViewById(R.id.smallCardView);
        mCardView.setVisibility(View.GONE);

        gameView = (WebView) findViewById(R.id.gameView);
        // Game pages and the appJS bridge added below both need JavaScript enabled.
        gameView.getSettings().setJavaScriptEnabled(true);
        gameView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Both callbacks record the origin of the page actually loading, which
                // getGameNeedInfo compares with the origin the game was launched with; a redirect
                // to another host makes the two differ.
                gamePageOrigin = originOf(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                gamePageOrigin = originOf(url);
            }
        });
        // Exposes this activity's @JavascriptInterface methods to page scripts under the name
        // appJS; those calls arrive on a WebView thread, not the UI thread.
        gameView.addJavascriptInterface(this, "appJS");

        gameCloseButton = (ImageView) findViewById(R.id.btn_close_game);
        if (gameCloseButton != null) {
            // The close button is optional in the layout, hence the null check.
            gameCloseButton.setOnClickListener((v) -> hideGameView());
        }


        // Game clicks inside the chat fragment are routed to showGame; the listener is set before
        // the fragment is added.
        messageFragment.setOnGameClickListener((gameInfo) -> {
            showGame(gameInfo);
        });

        addFragment(messageFragment, R.id.message_fragment_container);
        // Paired with registerObservers(false) in onDestroy.
        registerObservers(true);
        initViews();
        checkPermission();

        // The isRegistered check keeps this activity from being registered twice; onDestroy
        // unregisters it the same guarded way.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }

        // Taps on the area outside the dialog act like the back key.
        View layout = findViewById(R.id.viewdismis);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.p2p_top_title);
        earIcon = findViewById(R.id.p2p_top_ear_icon);

        // All four header buttons share onClick, which branches on the view id.
        findViewById(R.id.p2p_top_back).setOnClickListener(this);
        findViewById(R.id.p2p_top_more).setOnClickListener(this);
        findViewById(R.id.p2p_top_video).setOnClickListener(this);
        findViewById(R.id.p2p_top_phone).setOnClickListener(this);

        // 扬声器与听筒模式切换
        setEarIcon();

        // mode
        findViewById(R.id.p2p_top_video).setVisibility(AudioCallMode.isAudioOnly() ? View.GONE : View.VISIBLE);
        // In audio-only mode the video button is hidden, the header loses its call background and
        // the phone button gets its own drawable; otherwise the header has the background and the
        // phone button has none.
        findViewById(R.id.p2p_top_layout).setBackgroundResource(
                AudioCallMode.isAudioOnly() ? 0 : R.drawable.p2p_avchat_bg);
        findViewById(R.id.p2p_top_phone).setBackgroundResource(
                AudioCallMode.isAudioOnly() ? R.drawable.btn_phone : 0);

    }

    private void checkPermission() {
        String[] per;
        // From API 33 reading images needs READ_MEDIA_IMAGES; older versions ask for external
        // storage read and write instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            per = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
            };
        } else {
            per = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }

        // A grant needs no action; a denial opens the app's system permission settings with the
        // same request code, 100.
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {

                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {

                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        com.yanzhenjie.permission.AndPermission.with(P2PDialogMessageActivity.this).runtime().setting().start(requestCode);
                    }
                })
                .checkPermission(this, 100, per);
    }

    @Override
    public void onClick(View v) {
        // Back hides the soft keyboard from the focused view first, then finishes; input manager
        // errors are only logged so finish still runs.
        if (v.getId() == R.id.p2p_top_back) {
            try {
                // 隐藏键盘
                InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                View v2 = getCurrentFocus();
                if (v2 != null) {
                    inputMgr.hideSoftInputFromWindow(v2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if (v.getId() == R.id.p2p_top_more) {
            // The settings page gets the account and a display name, falling back to the SDK title
            // name when no nickname is known.
            Intent intent = new Intent(this, MsgChatSettingActivity.class);
            intent.putExtra("account", account);
            intent.putExtra("nickname", !TextUtils.isEmpty(mNickName) ? mNickName : UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P));
            startActivity(intent);
        } else if (v.getId() == R.id.p2p_top_video) {
            // Both call buttons delegate to the fragment's startAudioVideo with the matching call
            // type.
            selectChat(AgoraAVChatType.VIDEO);
        } else if (v.getId() == R.id.p2p_top_phone) {
            selectChat(AgoraAVChatType.AUDIO);
        }
    }

    /**
     * 注册/注销自定义通知观察者
     */
    private void registerObservers(boolean register) {
        // Passing true adds this observer and false removes the same instance, so each
        // registration needs a matching false call.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, register);
    }

    @Override
    public void onBackPressed() {
        // Cleared before the fragment is asked, so the flag is false even when the fragment
        // consumes the back press and the dialog stays open.
        PathConfig.chatDialogShowing = false;
        // 返回时先交给MessageFragment处理
        if (messageFragment != null && messageFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        AppStartHelper.release(this);
        tvTitle.removeCallbacks(mBackNicknameRunnable);
        // A dialog opened in this one's place has set its own account already.
        if (TextUtils.equals(VicqApplication.routeTarget, account)) {
            VicqApplication.routeTarget = null;
        }
        // Closing resets shared state: the head URL, sound playback, the notification observer,
        // queued warning tips and the RxBus subscription.
        UserInfoActivity.headUrl = "";
        super.onDestroy();
        SoundPlayer.getInstance().stop();
        registerObservers(false);
        WarnTips.messages.clear();
        WarnTips.setEnabled(false);

        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
    }

    public void setEarIcon() {
        // The ear icon is visible only while earpiece mode is enabled in user preferences.
        if (UserPreferences.isEarPhoneModeEnable()) {
            earIcon.setVisibility(View.VISIBLE);
        } else {
            earIcon.setVisibility(View.GONE);
        }
    }

    public void selectChat(AgoraAVChatType type) {
        // Does nothing if the fragment is not created; otherwise the fragment starts the audio or
        // video call.
        if (messageFragment != null) {
            messageFragment.startAudioVideo(type);
        }
    }

    public void getMatchChatGirl() {
        Map map = CommonUtils.getBaseParams();
        // Role 1 users send an extra type parameter of 1; other roles send only the base
        // parameters.
        if (UserSession.getInstance().getRole() == 1) {
            map.put("type", "1");
        }
        HttpRestClient.postDefault(ApiUrls.getUrl("/social/mission/getGirl"), new RequestParams(map),
                new FlexibleJsonResponseHandler(MatchAnchorResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse result) {
                        // A dialog is shown only when the result is 1, data is present and isPop
                        // is nonzero; any other reply is dropped.
                        if (result.getResult() == 1) {
                            MatchAnchorResponse response = (MatchAnchorResponse) result;
                            MatchAnchorResponse.MatchAnchorBean matchAnchorBean = response.getData();
                            if (matchAnchorBean != null && matchAnchorBean.getIsPop() != 0) {
                                startChatDialog(matchAnchorBean);
                            }
                        }
                    }
                });
    }

    /**
     * Created lazily on the first match and reused for every later one.
     */
    private MatchChatDialog mStartChatDialog;

    private void startChatDialog(MatchAnchorResponse.MatchAnchorBean matchAnchorBean) {
        if (mStartChatDialog == null) {
            mStartChatDialog = new MatchChatDialog(this);
            mStartChatDialog.bind(matchAnchorBean);
            mStartChatDialog.setCancelable(false);
            mStartChatDialog.setCanceledOnTouchOutside(true);
        }
        // A showing dialog is dismissed first so it is rebound with the new match and shown again.
        if (mStartChatDialog.isShowing()) {
            mStartChatDialog.dismiss();
        }
        mStartChatDialog.bind(matchAnchorBean);
        mStartChatDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so requests the fragment started through this activity reach it.
        messageFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 回到界面时重新设置标题
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Re-reads the title on each resume so an alias changed in the settings page appears on
        // return.
        setNickname();

        Analytics.onPageStart("im_p2p");
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so typing hints still show while the dialog is
        // only partly covered.
        isResume = false;

        Analytics.onPageEnd("im_p2p");
    }

    /**
     * 设置昵称
     */
    private void setNickname() {
        // Title order: a session alias wins over the intent nickname, and then the user info title
        // name overrides both when it is non-empty and differs from the account id. Example: no
        // alias, nickname N, title name equal to the account, so the title stays N.
        String alias = UserSession.getInstance().getAlias(account);
        if (!TextUtils.isEmpty(alias)) {
            mNickName = alias;
            tvTitle.setText(alias);
        } else {
            if (!TextUtils.isEmpty(mNickName)) {
                tvTitle.setText(mNickName);
            }
        }

        alias = UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P);
        if (!TextUtils.isEmpty(alias) && !alias.equals(account)) {
            mNickName = alias;
            tvTitle.setText(alias);
        }
    }

    protected void showCommandMessage(CustomNotification message) {
        // Typing hints are dropped while the activity is stopped.
        if (!isResume) {
            return;
        }
        String content = message.getContent();
        try {
            // The content must be a JSON object; malformed content is logged and ignored. Only id
            // 1 is handled: {"id":1} shows the typing text and the nickname returns 3000 ms later,
            // while other ids leave the title alone.
            int id = com.alibaba.fastjson.JSON.parseObject(content).getIntValue("id");
            if (id == 1) {
                // 正在输入
                tvTitle.setText(CommonUtils.getString(R.string.other_party_is_typing));
                tvTitle.postDelayed(mBackNicknameRunnable, 3000);
            }
        } catch (Exception e) {
            Logger.getInstance().logError(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity entity) {
        switch (entity.what) {
            case 102:
                getMatchChatGirl();
                break;
        }
    }

    private void getUserInfo() {
        Map map = CommonUtils.getBaseParams();
        // Sends the device brand along with the base parameters.
        map.put("buildBrand", Build.BRAND);
        final String url = ApiUrls.getUrl("/account/userinfo");
        HttpRestClient.postDefault(url, new RequestParams(map), new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse result) {
                if (result.getResult() == 1) {
                    ToUserRoomInfoResponse response = (ToUserRoomInfoResponse) result;
                    // A result of 1 without data, honour or head stores an empty URL; a failure or
                    // any other result leaves the previous value.
                    if (response.getData() == null || response.getData().getHonour() == null
                            || TextUtils.isEmpty(response.getData().getHonour().getHead())) {
                        PathConfig.headUrl = "";
                    } else {
                        PathConfig.headUrl = response.getData().getHonour().getHead();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });

    }

    FrameLayout mCardView;
    private float mCardViewDX = 0;
    private float mCardViewDY = 0;
    private long mCardViewDownTime = 0;

    /**
     * Drag and tap handler for the live card. On down it stores the offset between the card
     * position and the finger's screen position; moves keep that offset, so with the card at x 100
     * and the finger at 150 the offset is -50, and a finger at 300 puts the card at 250. An up
     * within 100 ms of the down counts as a tap and opens the live room, whether or not the finger
     * moved.
     */
    View.OnTouchListener mCardViewListener = (v, event) -> {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCardViewDX = mCardView.getX() - event.getRawX();
                mCardViewDY = mCardView.getY() - event.getRawY();
                mCardViewDownTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                float newX = event.getRawX() + mCardViewDX;
                float newY = event.getRawY() + mCardViewDY;

                mCardView.setX(newX);
                mCardView.setY(newY);

                break;

            case MotionEvent.ACTION_UP:
                if ((System.currentTimeMillis() - mCardViewDownTime) < 100) {
                    enterLive();
                }
                break;

            default:
                break;
        }
        // Consuming every event keeps the move and up events coming to this listener.
        return true;
    };


    private void enterLive() {
        // Opens the peer's room as a non-owner, using the room that loadLiveInfo stored.
        Intent intent = new Intent(this, LiveRoomActivity.class);
        intent.putExtra("is-room-owner", false);
        intent.putExtra("room-name", mPartyRoom.roomName);
        intent.putExtra("room-id", mPartyRoom.roomId);
        intent.putExtra("room-type", mPartyRoom.type);
        startActivity(intent);
    }

    /**
     * Peer uid parsed from account in onCreate; 0 until then.
     */
    int toUid = 0;
    /**
     * Party role from the server: 1 or 2 count as live, and 0 means no room.
     */
    private int mPartyRole = 0;
    private RoomInfo mPartyRoom = null;
    private boolean mIsPartyOwner = false;

    private void loadLiveInfo() {
        // The card is hidden while the request runs and shown again only by the RTC callbacks.
        mCardView.setVisibility(View.GONE);
        Map map = CommonUtils.getBaseParams();
        map.put("userId", String.valueOf(toUid));
        HttpRestClient.postDefault(ApiUrls.getUrl("/live/party/user_party"), new RequestParams(map),
                new TypedJsonResponseHandler(UserPartyResponse.class) {
                    public void onSuccess(UserPartyResponse response) {
                        // Only code 1 with data is used. A null room resets the role to 0;
                        // otherwise the role is stored and the peer counts as owner when it owns a
                        // room of type 1. Example: role 2 with a room makes isLive true and joins
                        // the channel.
                        if (response.code == 1) {
                            UserPartyResponse.UserPartyData partyData = response.data;
                            if (partyData != null) {
                                mPartyRoom = partyData.room;
                                if (null == mPartyRoom) {
                                    mPartyRole = 0;
                                } else {
                                    mPartyRole = response.data.role;
                                    mIsPartyOwner =
                                            (mPartyRoom.ownerId == toUid && mPartyRoom.type == 1);
                                }
                                if (isLive()) {
                                    showLive();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.i("HttpRestClient", "onFailure/live/party/user_party");
                        error.printStackTrace();
                        CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));
                    }

                    // The untyped callback casts and forwards to the typed onSuccess above.
                    @Override
                    public void onSuccess(Object response) {
                        onSuccess((UserPartyResponse) response);
                    }
                });
    }

    private boolean isLive() {
        return mPartyRole == 2 || mPartyRole == 1;
    }

    private void showLive() {
        if (isLive() && mPartyRoom != null) {
            // Joins the peer's party channel as audience with the app's video consumer as source,
            // after leaving any channel the shared engine was in. The channel name comes from
            // PartyIdFormatter, the token is null and the local uid is the user id; remote audio
            // is muted so only video is seen.
            RtcEngine rtc_engine = agoraContext().rtcEngine();
            rtc_engine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
            rtc_engine.setVideoSource(new RtcVideoConsumer(VideoModule.instance()));
            String channelTitle = PartyIdFormatter.formatPartyId(mPartyRoom.roomId);
            rtc_engine.leaveChannel();
            int r = rtc_engine.joinChannel(null, channelTitle, null, UserSession.getInstance().getUserId());
            Log.d(TAG, "xdf joinChannel " + r);
            agoraContext().addHandler(mRtcHandler);
            rtc_engine.muteAllRemoteAudioStreams(true);
        }
    }

    /**
     * RTC callbacks arrive off the UI thread, so view work is posted with runOnUiThread; events
     * for uids other than the peer are ignored.
     */
    private IRtcEngineEventHandler mRtcHandler =
            new IRtcEngineEventHandler() {
                @Override
                public void onUserJoined(int uid, int elapsed) {
                    super.onUserJoined(uid, elapsed);

                    Log.d(TAG, "xdf user joined " + uid + ", " + toUid);
                    if (uid == toUid) {
                        runOnUiThread(() -> {
                            // A new renderer replaces whatever the card held, fills it, and takes
                            // the card's touch handler because it covers the card.
                            View surface = setupRemoteVideo(toUid);
                            if (surface != null) {
                                Log.d(TAG, "xdf show surface view...");
                                mCardView.setVisibility(View.VISIBLE);
                                mCardView.setBackgroundResource(0);
                                mCardView.removeAllViews();
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                mCardView.addView(surface, params);
                                surface.setOnTouchListener(mCardViewListener);
                            }
                        });
                    }
                }

                @Override
                public void onUserOffline(int uid, int reason) {
                    super.onUserOffline(uid, reason);

                    Log.d(TAG, "xdf user left " + uid + ", " + toUid);
                    if (uid == toUid) {
                        // When the peer leaves, the card switches to the away layout instead of
                        // hiding.
                        runOnUiThread(() -> showLiveAway());
                    }
                }
            };

    final void showLiveAway() {
        // Inflated with attach set to true, so inflate returns the card itself and the touch
        // listener is set on the card.
        mCardView.setVisibility(View.VISIBLE);
        mCardView.removeAllViews();
        mCardView.setBackgroundResource(R.drawable.live_bg);
        View liveAway =
                LayoutInflater.from(this).inflate(R.layout.view_live_away_small, mCardView, true);
        liveAway.setOnTouchListener(mCardViewListener);
    }

    protected SurfaceView setupRemoteVideo(int uid) {
        // Binds a new SurfaceView to the uid in hidden render mode, which crops to fill; the
        // return code is only logged.
        SurfaceView view = RtcEngine.CreateRendererView(this);
        int r = agoraContext().setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        Log.d(TAG, "xdf remote video " + r + " surface " + view);
        return view;
    }

    protected void removeRemoteVideo(int uid) {
        // A null view unbinds the remote video of that uid.
        agoraContext().setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    private void hideLive() {
        // Undoes showLive: unbinds the peer video, stops the handler's events, leaves the channel
        // and empties the card.
        if (isLive() && mPartyRoom != null) {
            Log.d(TAG, "leave room " + toUid);
            removeRemoteVideo(toUid);
            agoraContext().removeHandler(mRtcHandler);
            RtcEngine rtc_engine = agoraContext().rtcEngine();
            rtc_engine.leaveChannel();
            mCardView.removeAllViews();
        }
    }

    protected AgoraContext agoraContext() {
        return AgoraContext.getInstance();
    }

    //region 游戏代码
    private WebView gameView;
    /**
     * Origin of the URL last loaded as a game, null when none; volatile because getGameNeedInfo
     * reads it on the bridge thread.
     */
    private volatile String gameOrigin;
    /**
     * Origin of the page the WebView is actually showing, set by the WebViewClient callbacks.
     */
    private volatile String gamePageOrigin;

    /**
     * Builds lowercased scheme and host plus port; Uri.getPort returns -1 when the URL names no
     * port, so the port part is then -1. Empty input, or a URL without scheme or host, gives null,
     * which never yields a match in getGameNeedInfo.
     */
    public static String originOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return null;
        }
        return scheme.toLowerCase() + "://" + host.toLowerCase() + ":" + uri.getPort();
    }

    // isGetUrl 为 1 时通过接口获取游戏地址，否则直接加载游戏地址
    private void launchGame(GameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        if (gameInfo.isGetUrl == 1) {
            fetchGameUrlAndLoad(gameInfo);
        } else {
            loadGameWithUrl(gameInfo.url);
        }
    }

    private void fetchGameUrlAndLoad(GameInfo gameInfo) {
        // Both outcomes post back to the UI thread because the WebView must be used there; a
        // failed fetch falls back to the static URL in gameInfo.
        AppStartHelper.fetchGameUrl(gameInfo.id, new AppStartHelper.GameUrlListener() {
            @Override
            public void onGameUrlFetched(String gameUrl) {
                runOnUiThread(() -> {
                    loadGameWithUrl(gameUrl);
                });
            }

            @Override
            public void onGameUrlFailed() {
                runOnUiThread(() -> {
                    loadGameWithUrl(gameInfo.url);
                });
            }
        });
    }

    final void loadGameWithUrl(String url) {
        // A missing view or an empty URL does nothing, so a failed fetch with no static URL leaves
        // the shown game area blank.
        if (gameView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The expected origin is set before loading so later page callbacks and bridge calls
        // compare against the new game.
        gameOrigin = originOf(url);
        gameView.loadUrl(url);
        callGameApi(true);
    }


    private void hideGameView() {
        if (gameView == null) {
            return;
        }
        gameView.setVisibility(View.GONE);
        if (gameCloseButton != null) {
            gameCloseButton.setVisibility(View.GONE);
        }
        gameOrigin = null;
        // With gameOrigin cleared and a blank page loaded, the old game stops and bridge calls no
        // longer receive the token.
        gameView.loadUrl("about:blank");
        callGameApi(false);
    }

    protected void callGameApi(boolean show) {
        // Reports the show or hide state together with the peer account.
        AppStartHelper.notifyGameApi(this, show, account);
    }

    private void showGame(GameInfo gameInfo) {
        Log.d(TAG, "xdf show game: " + gameInfo);
        // Hidden first so the new height applies before the view is shown again.
        if (gameView.getVisibility() == View.VISIBLE) {
            gameView.setVisibility(View.GONE);
        }
        updateWebView(gameInfo.ratio, gameInfo.isHigh);
        gameView.setVisibility(View.VISIBLE);
        if (gameCloseButton != null) {
            // The native close button appears only for isHigh 1; other games close through the
            // closeGame bridge call.
            gameCloseButton.setVisibility((gameInfo.isHigh == 1) ? View.VISIBLE : View.GONE);
        }
        launchGame(gameInfo);
    }

    void updateWebView(double ratio, int isHigh) {
        if (gameView != null) {
            // Height defaults to three quarters of the screen width; for isHigh 0 with a positive
            // ratio it is width divided by ratio, floored. Example: width 1080 and ratio 1.5 give
            // 720, and ratio 0 gives 810. Only the height is changed.
            int w = getResources().getDisplayMetrics().widthPixels;
            int h = DeviceUtil.getScreenWidth() * 3 / 4;
            if (isHigh == 0 && ratio > 0) // 按游戏传入的ratio计算高度
            {
                h = (int) (Math.floor((w / ratio)));
            }
            ViewGroup.LayoutParams lp = gameView.getLayoutParams();
            if (lp != null) {
                lp.height = h;
                gameView.setLayoutParams(lp);
            }
        }

    }


    @JavascriptInterface
    public String getGameNeedInfo() {
        Log.i(TAG, "game callback getGameNeedInfo " + account);
        try {
            UserSession t = UserSession.getInstance();
            JSONObject json = new JSONObject();
            json.put("userId", t.getUserId());
            String expectedOrigin = gameOrigin;
            // The session token is added only while the showing page's origin equals the launched
            // game's origin; userId, platform, anchorId and language are always sent, and a JSON
            // error returns an empty object.
            if (expectedOrigin != null && expectedOrigin.equals(gamePageOrigin)) {
                json.put("token", t.getToken());
            }
            json.put("platform", "android");
            json.put("anchorId", account);
            json.put("language", t.getLanguage());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    @JavascriptInterface
    public void closeGame() {
        Log.i(TAG, "game callback onClose");
        // Bridge calls run off the UI thread, so the view changes are posted there.
        runOnUiThread(() -> {
            hideGameView();
        });

    }

    @JavascriptInterface
    public void hideCloseIcon() {
        Log.i(TAG, "game callback hideCloseIcon");
        runOnUiThread(() -> {
        });

    }

    @JavascriptInterface
    public void gameLoaded() {
        Log.i(TAG, "game callback onLoaded");
    }
    //endregion
}
