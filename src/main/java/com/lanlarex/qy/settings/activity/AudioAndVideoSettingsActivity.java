/*
 * Shows three settings items and keeps one switch icon in step with whether the app may draw over
 * other apps. The overlay state is read in onCreate and again in onResume, so the icon reflects a
 * change made in system settings. The stranger item opens this app's system details page. The
 * close-friend item opens a guide URL from the config when one is set, and the switch image starts
 * a CallHelper built from the top activity.
 */
package com.lanlarex.qy.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.route.AppRouter;
import app.util.CallHelper;
import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.AppConfig2;
import com.lanlarex.qy.me.view.MyItemLayout;

public class AudioAndVideoSettingsActivity extends BaseActivity implements View.OnClickListener {

    // chat settings
    private MyItemLayout blackListItem; // 黑名单管理
    private MyItemLayout strangerMsgItem; // 陌生人消息
    private MyItemLayout closeFriendMsgItem; // 密友消息

    private TextView titleView; // 标题
    private RelativeLayout backButton; // 返回按钮

    /**
     * Mirrors Settings.canDrawOverlays as of the last check and is used only to choose the switch
     * icon.
     */
    private boolean overlayAllowed;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from any Context, not only an activity; the package
     * URI opens this app's own details page.
     */
    public static void openAppSettings(Context context) {
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        // Tapping the switch image does not change the icon itself; the icon changes only when the
        // overlay permission is read again on resume.
        blackListItem.setRightImgClick(v -> {
            CallHelper callHelper = new CallHelper(ActivityTracker.getTopActivity());
            callHelper.start(8000000);
        });

        strangerMsgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings(AudioAndVideoSettingsActivity.this);
            }
        });

        closeFriendMsgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the guide URL is empty or missing, the tap does nothing.
                if (!TextUtils.isEmpty(AppConfig2.getInstance().getConfig().getPhoneGuideUrl())) {
                    AppRouter.openUrl(AudioAndVideoSettingsActivity.this, "", AppConfig2.getInstance().getConfig().getPhoneGuideUrl());
                }
            }
        });
    }

    private void refreshOverlayState() {
        // Settings.canDrawOverlays requires API level 23 or higher.
        if (!Settings.canDrawOverlays(this)) {
            overlayAllowed = false;
        } else {
            overlayAllowed = true;
        }
        // 设置窗口权限的开关
        updateSwitchIcon(blackListItem, overlayAllowed);
    }

    /**
     * 更新开关图标
     */
    private void updateSwitchIcon(MyItemLayout item, boolean open) {
        // Only the item's right image changes; its click handler is left as it was.
        if (open) {
            item.setRightImg(getResources().getDrawable(R.drawable.on));
        } else {
            item.setRightImg(getResources().getDrawable(R.drawable.off));
        }
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.top_title);
        backButton = (RelativeLayout) findViewById(R.id.top_back);

        titleView.setText(CommonUtils.getResString(R.string.msg_notify));



        blackListItem = (MyItemLayout) findViewById(R.id.chat_settings_black);

        strangerMsgItem = (MyItemLayout) findViewById(R.id.chat_settings_stranger_msg);
        closeFriendMsgItem = (MyItemLayout) findViewById(R.id.chat_settings_close_friend_msg);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_and_video_settings_layout);

        initViews();

        setListeners();

        refreshOverlayState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the check in refreshOverlayState so the icon updates after returning from system
        // settings.
        if (!Settings.canDrawOverlays(this)) {
            overlayAllowed = false;
        } else {
            overlayAllowed = true;
        }
        // 设置窗口权限的开关
        updateSwitchIcon(blackListItem, overlayAllowed);
    }

}
