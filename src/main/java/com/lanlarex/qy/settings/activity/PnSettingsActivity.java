/*
 * Controls four push-notification switches and shows a banner when system notifications are off.
 * The switch states come from session preferences in onCreate. Each tap flips the flag in memory,
 * redraws its icon and posts the new value to /pushsetting/set with a type code. Only a reply with
 * result 1 writes the flag back to preferences. onResume checks the system notification permission
 * again each time the screen returns to the front.
 */
package com.lanlarex.qy.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.NotificationPermissionHelper;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.view.MyItemLayout;
import session.UserSession;

import java.util.HashMap;

/**
 * @describe： 消息通知设置
 */

public class PnSettingsActivity extends BaseActivity implements View.OnClickListener {

    private MyItemLayout blackItem, strangerMsgItem, closeFriendMsgItem, dynamicItem;
    private TextView titleView;
    private RelativeLayout backView;
    private View notificationView;
    /**
     * One in-memory flag per switch; each is read by the success callback of updatePushSetting
     * when it saves to preferences.
     */
    private boolean previewEnabled, strangerEnabled, closeFriendEnabled, dynamicEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pn_settings_layout);
        initViews();
        setupListeners();
        loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the banner disappears after the user turns notifications on
        // in system settings and comes back.
        if (!NotificationPermissionHelper.isNotificationEnabled(this)) {
            notificationView.setVisibility(View.VISIBLE);
            notificationView.setOnClickListener(this);
        } else {
            notificationView.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        backView.setOnClickListener(this);
        // The flag and the icon change at once; if the request fails, they keep the new value
        // while the stored preference keeps the old one.
        blackItem.setRightImgClick(v -> {
            previewEnabled = !previewEnabled;
            updatePushSetting(1, previewEnabled);
            updateSwitchIcon(blackItem, previewEnabled);
        });
        strangerMsgItem.setRightImgClick(v -> {
            strangerEnabled = !strangerEnabled;
            updatePushSetting(2, strangerEnabled);
            updateSwitchIcon(strangerMsgItem, strangerEnabled);
        });
        closeFriendMsgItem.setRightImgClick(v -> {
            closeFriendEnabled = !closeFriendEnabled;
            updatePushSetting(3, closeFriendEnabled);
            updateSwitchIcon(closeFriendMsgItem, closeFriendEnabled);
        });
        dynamicItem.setRightImgClick(v -> {
            dynamicEnabled = !dynamicEnabled;
            // The fourth switch uses type 621, paired with the dynamic_Flag preference key in the
            // success callback.
            updatePushSetting(621, dynamicEnabled);
            updateSwitchIcon(dynamicItem, dynamicEnabled);
        });
    }

    private void loadSettings() {
        // Missing keys default to off.
        previewEnabled = (Boolean) UserSession.getInstance().getPreferences().get("setting_preview", false);
        strangerEnabled = (Boolean) UserSession.getInstance().getPreferences().get("setting_stranger", false);
        closeFriendEnabled = (Boolean) UserSession.getInstance().getPreferences().get("setting_sweet", false);
        dynamicEnabled= (Boolean) UserSession.getInstance().getPreferences().get("dynamic_Flag", false);
        updateSwitchIcon(blackItem, previewEnabled);
        updateSwitchIcon(strangerMsgItem, strangerEnabled);
        updateSwitchIcon(closeFriendMsgItem, closeFriendEnabled);
        updateSwitchIcon(dynamicItem,dynamicEnabled);
    }

    /**
     * The flag chooses between the on and off drawables.
     */
    private void updateSwitchIcon(MyItemLayout itemLayout, boolean enabled) {
        if (enabled) {
            itemLayout.setRightImg(getResources().getDrawable(R.drawable.on));
        } else {
            itemLayout.setRightImg(getResources().getDrawable(R.drawable.off));
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.top_title);
        backView = findViewById(R.id.top_back);
        titleView.setText(CommonUtils.getString(R.string.msg_notify));
        notificationView = findViewById(R.id.chat_settings_notification);
        blackItem = findViewById(R.id.chat_settings_black);
        strangerMsgItem = findViewById(R.id.chat_settings_stranger_msg);
        closeFriendMsgItem = findViewById(R.id.chat_settings_close_friend_msg);
        dynamicItem=findViewById(R.id.chat_settings_dynamic);
    }

    public void updatePushSetting(final int type, boolean status) {
        HashMap<String, String> map = CommonUtils.getCommonParams();
        map.put("type", type + "");
        // The server gets the inverse of the switch: enabled sends status "0" and disabled sends
        // "1".
        if (status) {
            map.put("status", "0");
        } else {
            map.put("status", "1");
        }
        HttpRestClient.postDefault(ApiUrls.getUrl("/pushsetting/set"), new RequestParams(map),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Saves the current flag under the key that matches the type; failed
                        // results and network errors store nothing.
                        if (response.getResult() == 1) {
                            if (type == 1) {
                                UserSession.getInstance().getPreferences().put("setting_preview", previewEnabled);
                            } else if (type == 2) {
                                UserSession.getInstance().getPreferences().put("setting_stranger", strangerEnabled);
                            } else if (type == 3) {
                                UserSession.getInstance().getPreferences().put("setting_sweet", closeFriendEnabled);
                            } else if (type == 621) {
                                UserSession.getInstance().getPreferences().put("dynamic_Flag", dynamicEnabled);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            // The banner opens the system notification settings for the app.
            case R.id.chat_settings_notification:
                NotificationPermissionHelper.openNotificationSettings(this);
                break;
            default:
                break;
        }
    }
}
