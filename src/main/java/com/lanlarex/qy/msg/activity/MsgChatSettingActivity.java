/*
 * Shows the chat settings page for one peer, named by the "account" intent extra, and keeps six
 * per-peer switches in step with their on/off icons. onCreate reads the peer's account, nickname
 * and remark name from the intent, looks up the views, shows the names and asks the server for the
 * switch states. onResume fetches the peer's profile again each time the page comes to the front.
 * The six boolean flags are the shared state: loadImSettings fills them, each switch tap flips one
 * and posts a request that reads it, and updateSwitch draws it. Taps on the profile card and the
 * report, clear-record and remark-name rows go through onClick, and a remark name set on the next
 * screen comes back through onActivityResult.
 */
package com.lanlarex.qy.msg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.dialog.ClearRecordDialog;
import im.ImUserCache;
import app.route.AppRouter;
import translate.TranslateManager;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.DisturbResponse;
import com.lanlarex.qy.bean.http.ImSettingsResponse;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.activity.ReportActivity;
import com.lanlarex.qy.me.activity.SetRemarkNameActivity;
import com.lanlarex.qy.me.view.MyItemLayout;

import java.util.HashMap;

public class MsgChatSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView topTitleView;
    private View topBackView;

    /**
     * userinfo
     */
    private RelativeLayout userInfoLayout;
    private ImageView userPhotoView;

    private TextView nicknameView;
    private TextView ageView;
    private TextView levelView;
    private TextView positionView;
    private TextView timeView;

    private LinearLayout nickname2Layout;
    private TextView nickname2View;
    /**
     * im选项
     */
    private MyItemLayout disturbItem;// 免打扰
    private MyItemLayout blackDynamicItem; // 屏蔽对方动态
    private MyItemLayout realtimeTransItem; // 实时聊天翻译
    private MyItemLayout followItem; // 关注
    private MyItemLayout blackItem; // 黑名单
    private MyItemLayout reportItem;// 举报
    private MyItemLayout clearRecordItem;// 清空记录
    private MyItemLayout remarkNameItem;// 备注名
    private MyItemLayout upItem;// UP

    /**
     * Peer id sent with every request, under "touid", "tuid" or "follow_uid" depending on the
     * endpoint, and parsed as an int when the profile is opened.
     */
    private String peerAccount;// 对方的accid
    private String nickname; // 对方的昵称
    /**
     * When non-empty, the remark name takes the main name line and the nickname moves to the
     * second line; see updateNicknameViews.
     */
    private String remarkName; // 备注名

    /**
     * Each flag mirrors one switch row: true means its icon shows on. All start false until
     * loadImSettings succeeds with data.
     */
    private boolean noPush; // 消息免打扰
    private boolean feedEnabled; // 屏蔽对方的动态
    private boolean followEnabled; // 关注
    private boolean blackEnabled; // 是否拉黑
    private boolean translateEnabled; // 实时聊天翻译
    private boolean upEnabled; // UP

    /**
     * Request code that lets onActivityResult match the reply from SetRemarkNameActivity.
     */
    private int remarkRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_chatsetting);

        // Any of these extras may be absent and then stays null. Nickname and remark name are
        // replaced once getUserInfo gets a reply.
        peerAccount = getIntent().getStringExtra("account");
        nickname = getIntent().getStringExtra("nickname");
        remarkName = getIntent().getStringExtra("remarkname");

        // initViews has to run first, because updateNicknameViews and loadImSettings use the views
        // it looks up.
        initViews();
        updateNicknameViews();
        loadImSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again on every resume, including the first one after onCreate. Android delivers
        // onActivityResult before onResume, so the names from the server reply later replace the
        // ones returned by the remark screen.
        getUserInfo();
    }

    public void initViews() {
        topTitleView = findViewById(R.id.top_title);
        topTitleView.setText(CommonUtils.getString(R.string.chat_settings));

        topBackView = findViewById(R.id.top_back);
        topBackView.setOnClickListener(this);

        userInfoLayout = (RelativeLayout) findViewById(R.id.chat_settings_userinfo_layout);
        userPhotoView = (ImageView) findViewById(R.id.chat_settings_userinfo_photo);
        nicknameView = (TextView) findViewById(R.id.chat_settings_userinfo_nickname);
        nickname2Layout = (LinearLayout) findViewById(R.id.chat_settings_userinfo_nickname2_layout);
        nickname2View = (TextView) findViewById(R.id.chat_settings_userinfo_nickname2);
        ageView = (TextView) findViewById(R.id.chat_settings_userinfo_age);
        levelView = (TextView) findViewById(R.id.chat_settings_userinfo_level);
        positionView = (TextView) findViewById(R.id.chat_settings_userinfo_position);
        timeView = (TextView) findViewById(R.id.chat_settings_userinfo_time);

        disturbItem = (MyItemLayout) findViewById(R.id.chat_settings_disturb);
        blackDynamicItem = (MyItemLayout) findViewById(R.id.chat_settings_black_dynamic);
        realtimeTransItem = (MyItemLayout) findViewById(R.id.chat_settings_realtime_trans);
        followItem = (MyItemLayout) findViewById(R.id.chat_settings_follow);
        blackItem = (MyItemLayout) findViewById(R.id.chat_settings_black);
        reportItem = (MyItemLayout) findViewById(R.id.chat_settings_report);
        clearRecordItem = (MyItemLayout) findViewById(R.id.chat_settings_clear_record);
        remarkNameItem = (MyItemLayout) findViewById(R.id.chat_settings_remarkname);
        upItem = (MyItemLayout) findViewById(R.id.chat_settings_up);

        // Each switch handler flips its flag before calling its toggle method, because that method
        // reads the flag to pick the endpoint or the "type" value. The switch icon updates at
        // once, without waiting for the reply. If the request fails, only a toast appears: the
        // flag and the icon keep the new value. A blacklist change the server refuses is switched
        // back.
        disturbItem.setRightImgClick((view) -> {
            noPush = !noPush;
            toggleNoPush();
            updateSwitch(disturbItem, noPush);
        });

        blackDynamicItem.setRightImgClick((view) -> {
            feedEnabled = !feedEnabled;
            toggleFeed();
            updateSwitch(blackDynamicItem, feedEnabled);
        });

        realtimeTransItem.setRightImgClick((view) -> {
            translateEnabled = !translateEnabled;
            toggleTranslate();
            updateSwitch(realtimeTransItem, translateEnabled);
        });

        followItem.setRightImgClick((view) -> {
            followEnabled = !followEnabled;
            toggleFollow();
            updateSwitch(followItem, followEnabled);
        });

        blackItem.setRightImgClick((view) -> {
            blackEnabled = !blackEnabled;
            toggleBlack();
            updateSwitch(blackItem, blackEnabled);
        });

        upItem.setRightImgClick((view) -> {
            upEnabled = !upEnabled;
            toggleUp();
            updateSwitch(upItem, upEnabled);
        });

        userInfoLayout.setOnClickListener(this);
        reportItem.setOnClickListener(this);
        clearRecordItem.setOnClickListener(this);
        remarkNameItem.setOnClickListener(this);
    }

    /**
     * Posts the peer id as "touid" to the user-space endpoint. Only a reply with result 1 and
     * non-null data is bound. Any other reply is dropped without notice, and a network failure
     * only shows a toast.
     */
    private void getUserInfo() {
        HashMap<String, String> map = CommonUtils.getBaseParams();
        map.put("touid", peerAccount);
        HttpRestClient.postDefault(ApiUrls.a("/v1-1/user/space"),
            new RequestParams(map),
            new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class) {
                @Override
                public void onFailure(Throwable exc) {
                    CommonUtils.showToast(R.string.fail_to_net);
                }

                @Override
                public void onSuccess(HttpBaseResponse result) {
                    if (result.getResult() == 1) {
                        ToUserRoomInfoResponse parser = (ToUserRoomInfoResponse)result;
                        if (parser.getData() != null) {
                            ToUserRoomInfoResponse.ToUserRoom room = parser.getData();
                            bindUserInfo(room);
                        }
                    }
                }
            }
        );
    }

    /**
     * Fills the profile card from one server record. Nickname and remark name are overwritten from
     * the record, so the intent values only show until the first reply arrives.
     */
    public void bindUserInfo(ToUserRoomInfoResponse.ToUserRoom room) {
        String avatar = room.getAppface();
        CommonUtils.loadAvatar(getApplicationContext(), avatar, R.drawable.default_circle_bg, userPhotoView);

        nickname = room.getOriginal_name();
        remarkName = room.getRemark_name();
        updateNicknameViews();

        CommonUtils.setSexAge(ageView, room.getSex(), room.getAge());
        CommonUtils.setUserLevel(levelView, room.getSex(), room.getWealthLevel(), room.getCharmLevel());

        positionView.setText(room.getDistance());
        timeView.setText(room.getTime());
        // An onlineflg of exactly 1 colors the time with color_07da66. Any other value uses
        // gray_99.
        if (room.getOnlineflg()==1){
            timeView.setTextColor(getResources().getColor(R.color.color_07da66));
        } else {
            timeView.setTextColor(getResources().getColor(R.color.gray_99));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to the remark request that ended with RESULT_OK and carries data is used. A
        // cancelled remark screen leaves the names as they were.
        if (requestCode == remarkRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                remarkName = data.getStringExtra("remarkname");
                updateNicknameViews();
            }
        }
    }

    /**
     * Example: remark "Al" and nickname "Alice" put "Al" in the main line and "Alice" in the
     * visible second line. With an empty remark the second line hides and the nickname fills the
     * main line. If both are empty nothing changes, so the views keep their earlier text and
     * visibility.
     */
    private void updateNicknameViews() {
        if (!TextUtils.isEmpty(remarkName)){
            nicknameView.setText(remarkName);
            nickname2Layout.setVisibility(View.VISIBLE);
            nickname2View.setText(nickname);
        } else {
            if (!TextUtils.isEmpty(nickname)){
                nickname2Layout.setVisibility(View.GONE);
                nicknameView.setText(nickname);
            }
        }
    }

    /**
     * The six switch rows stay hidden until a reply with result 1 arrives, so no icon shows before
     * its state is known. After a failure or any other result they stay hidden for the life of the
     * page.
     */
    private void loadImSettings() {
        // 初始是隐藏状态
        disturbItem.setVisibility(View.GONE);
        blackDynamicItem.setVisibility(View.GONE);
        realtimeTransItem.setVisibility(View.GONE);
        followItem.setVisibility(View.GONE);
        blackItem.setVisibility(View.GONE);
        upItem.setVisibility(View.GONE);

        HashMap<String, String> map = CommonUtils.getBaseParams();
        map.put("tuid", peerAccount);
        HttpRestClient.postDefault(ApiUrls.a("/social/im/setting"),
            new RequestParams(map),
            new FlexibleJsonResponseHandler(ImSettingsResponse.class) {
                @Override
                public void onFailure(Throwable exc) {
                    CommonUtils.showToast(R.string.fail_to_net);
                }

                @Override
                public void onSuccess(HttpBaseResponse result) {
                    // With result 1 the rows show even when data is null. In that case the flags
                    // stay false and the icons keep whatever image the layout set.
                    if (result.getResult() == 1 && disturbItem!=null) {
                        disturbItem.setVisibility(View.VISIBLE);
                        blackDynamicItem.setVisibility(View.VISIBLE);
                        realtimeTransItem.setVisibility(View.VISIBLE);
                        followItem.setVisibility(View.VISIBLE);
                        blackItem.setVisibility(View.VISIBLE);
                        upItem.setVisibility(View.VISIBLE);

                        ImSettingsResponse parser = (ImSettingsResponse)result;
                        if (parser.getData() != null) {
                            // Only the value 1 counts as on. A 0 or any other number reads as off.
                            noPush = (parser.getData().getIsnopush()==1?true:false);
                            feedEnabled = (parser.getData().getIsfeed()==1?true:false);
                            translateEnabled = (parser.getData().getIstranslate()==1?true:false);
                            followEnabled = (parser.getData().getIsfollow()==1?true:false);
                            blackEnabled = (parser.getData().getIsblack()==1?true:false);
                            upEnabled = (parser.getData().getIsup()==1?true:false);

                            updateSwitch(disturbItem, noPush);
                            updateSwitch(blackDynamicItem, feedEnabled);
                            updateSwitch(realtimeTransItem, translateEnabled);
                            updateSwitch(followItem, followEnabled);
                            updateSwitch(blackItem, blackEnabled);
                            updateSwitch(upItem, upEnabled);
                        }
                    }
                }
            }
        );
    }

    /**
     * 消息免打扰
     */
    private void toggleNoPush() {
        // The add or remove endpoint is chosen from noPush, which the click handler has already
        // flipped. On success the list returned by the server replaces the whole no-push list in
        // ImUserCache; this peer is not added or removed locally.
        String api;
        if (noPush) {
            api = ApiUrls.a("/user/add_nopush");
        } else {
            api = ApiUrls.a("/user/remove_nopush");
        }

        HashMap<String, String> map = CommonUtils.getBaseParams();
        map.put("touid", peerAccount);
        HttpRestClient.postDefault(api, new RequestParams(map),
            new FlexibleJsonResponseHandler(DisturbResponse.class){
                @Override
                public void onFailure(Throwable exc) {
                    CommonUtils.showToast(R.string.fail_to_net);
                }

                @Override
                public void onSuccess(HttpBaseResponse result) {
                    if (result.getResult() == 1) {
                        DisturbResponse tmp = (DisturbResponse)result;
                        if (tmp.getData()!=null){
                            ImUserCache.getInstance().setNoPushList(tmp.getData().getList());
                        }
                    }
                }
            }
        );
    }

    /**
     * 屏蔽对方的动态
     */
    private void toggleFeed() {
        // Picks the feed block endpoint when feedEnabled is true and the unblock endpoint when it
        // is false. A result other than 1 only shows the server's message.
        String api;
        if (feedEnabled) {
            api = ApiUrls.a("/feed/users/black");
        } else {
            api = ApiUrls.a("/feed/users/blackrm");
        }

        HashMap<String, String> map = CommonUtils.getBaseParams();
        map.put("tuid", peerAccount);
        HttpRestClient.postDefault(api, new RequestParams(map),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class){
                    @Override
                    public void onFailure(Throwable exc) {
                        CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));
                    }
                    @Override
                    public void onSuccess(HttpBaseResponse result) {
                        if (result.getResult() != 1){
                            CommonUtils.showToast(result.getMsg());
                        }
                    }
                }
        );
    }

    /**
     * 实时聊天翻译的调用
     */
    private void toggleTranslate() {
        // Sends "type" 1 to turn translation on for this peer and 0 to turn it off.
        // TranslateManager is told only when the server accepts an enable; accepting a disable
        // makes no local call. The reply reads translateEnabled when it arrives, not when the
        // request was sent.
        HashMap<String, String> map = CommonUtils.getBaseParams();
        map.put("tuid", peerAccount);
        map.put("type", translateEnabled ? "1" : "0");
        HttpRestClient.postDefault(ApiUrls.a("/social/friend/translate"), new RequestParams(map),
            new FlexibleJsonResponseHandler(HttpBaseResponse.class){
                @Override
                public void onFailure(Throwable exc) {
                    CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));
                }

                @Override
                public void onSuccess(HttpBaseResponse result) {
                    if (result.getResult() != 1){
                        CommonUtils.showToast(result.getMsg());
                    } else {
                        if (translateEnabled) {
                            TranslateManager.onTranslateEnabled();
                        }
                    }
                }
            }
        );
    }

    /**
     * 添加/移除黑名单
     */
    private void toggleBlack() {
        String api;
        // add keeps the requested value from the moment of the call, so a refusal restores its
        // opposite even if blackEnabled has changed again before the reply.
        final boolean add = blackEnabled;
        if (blackEnabled) {
            api = ApiUrls.a("/user/add_black");
        } else {
            api = ApiUrls.a("/user/remove_black");
        }

        HashMap<String, String> map = CommonUtils.getBaseParams();
        map.put("touid", peerAccount);
        HttpRestClient.postDefault(api, new RequestParams(map),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable exc) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse result) {
                        if (result.getResult() != 1){
                            CommonUtils.showToast(result.getMsg());
                            // Example: switching on sets blackEnabled and add to true. If the
                            // server answers with any result other than 1, blackEnabled goes back
                            // to false and the icon back to off.
                            blackEnabled = !add;
                            updateSwitch(blackItem, blackEnabled);
                        }
                    }
                }
        );
    }


    /**
     * Follows or unfollows the peer, sent as "follow_uid", according to followEnabled. A result
     * other than 1 shows the server's message and leaves the flag and icon as they are.
     */
    private void toggleFollow() {
        String api;
        if (followEnabled) {
            api = ApiUrls.a("/live/fans/follow");
        } else {
            api = ApiUrls.a("/live/fans/cancel_follow");
        }

        HashMap<String, String> map = CommonUtils.getBaseParams();
        map.put("follow_uid", peerAccount);
        HttpRestClient.postDefault(api, new RequestParams(map),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class){
                    @Override
                    public void onFailure(Throwable exc) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse result) {
                        if (result.getResult() != 1){
                            CommonUtils.showToast(result.getMsg());
                        }
                    }
                }
        );
    }

    /**
     * Sends "type" 1 or 0 from upEnabled. When the server accepts, the peer is added to or removed
     * from ImUserCache's up accounts, using the flag's value at the time of the reply.
     */
    private void toggleUp() {
        HashMap<String, String> map = CommonUtils.getBaseParams();
        map.put("tuid", peerAccount);
        map.put("type", upEnabled?"1":"0");

        HttpRestClient.postDefault(ApiUrls.a("/social/friend/up"), new RequestParams(map),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class){
                    @Override
                    public void onFailure(Throwable exc) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse result) {
                        if (result.getResult() == 1) {
                            if (upEnabled) {
                                ImUserCache.getInstance().addUpAccount(peerAccount);
                            } else {
                                ImUserCache.getInstance().removeUpAccount(peerAccount);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Only swaps the row's right-hand image between the on and off drawables. It does not touch
     * any flag, so callers set the flag first and pass it in.
     */
    private void updateSwitch(MyItemLayout layout, boolean isOpen) {
        if (isOpen) {
            layout.setRightImg(getResources().getDrawable(R.drawable.on));
        } else {
            layout.setRightImg(getResources().getDrawable(R.drawable.off));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 清空聊天记录
            case R.id.chat_settings_clear_record:
                // The dialog gets the peer id, and any clearing is done inside ClearRecordDialog.
                ClearRecordDialog clearRecordDialog = new ClearRecordDialog(this, peerAccount);
                clearRecordDialog.show();
                break;

                // 返回
            case R.id.top_back:
                finish();
                break;

            // 举报
            case R.id.chat_settings_report:
                Intent intent = new Intent(this, ReportActivity.class);
                // The report screen receives the peer under "touid".
                intent.putExtra("touid", peerAccount);
                startActivity(intent);
                break;

            // 对方资料
            case R.id.chat_settings_userinfo_layout:
                // An empty account opens profile id 0. Otherwise the account string is parsed as
                // an int.
                AppRouter.openUserInfo(this, TextUtils.isEmpty(peerAccount)?0:Integer.valueOf(peerAccount), null);
                break;

            // 备注名
            case R.id.chat_settings_remarkname:
                intent = new Intent(this, SetRemarkNameActivity.class);
                intent.putExtra("uid", peerAccount);
                intent.putExtra("nickname", nickname);
                intent.putExtra("remarkname", remarkName);
                // The current names go to the remark screen. Its reply comes back through
                // onActivityResult under remarkRequestCode.
                startActivityForResult(intent, remarkRequestCode);
                break;
        }
    }
}
