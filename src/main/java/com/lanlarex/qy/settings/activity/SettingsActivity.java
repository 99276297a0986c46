/*
 * Settings screen that routes taps on its rows to other screens, an update check, or logout.
 * initViews binds every row to this activity as the click listener and fills the region text from
 * session storage. onClick switches on the view id. The exit row shows a confirm dialog, and its
 * positive button calls onClickQuit. onClickQuit logs out of the app and the Facebook SDK, closes
 * tracked activities, clears data on a background executor and opens the login screen, guarded by
 * isQuitting so it runs once.
 */
package com.lanlarex.qy.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.route.ActivityAnimator;
import app.util.CommonUtils;
import app.util.DataCleaner;

import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.login.activity.LoginActivity;
import com.lanlarex.qy.me.activity.AddMassActivity;
import com.lanlarex.qy.me.activity.PrivacyActivity;
import com.lanlarex.qy.me.view.MyItemLayout;

import config.LoginManager;

import session.UserSession;

import pay.UpdateChecker;

import ui.ScreenSetup;

import task.TaskRunner;

/**
 * SettingsActivity 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private MyItemLayout accountSafetyItem;         // 账户安全
    private MyItemLayout privacyItem;               // 隐私设置
    private MyItemLayout commonItem;                // 通用设置
    private MyItemLayout disturbItem;               // 防打扰设置
    private MyItemLayout regionItem;                // 所在地区
    private MyItemLayout massItem;
    private MyItemLayout versionUpdateItem;         // 版本更新
    private TextView exitButton;                    // 退出当前账户
    /**
     * Set on the first onClickQuit call and never cleared, so a second call, such as from a double
     * tap, returns at once.
     */
    private boolean isQuitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        initViews();
        ScreenSetup.apply(this);
    }

    @Override
    public void onClick(View v) {
        // The ids match the views registered in initViews; an id without a case does nothing.
        switch (v.getId()) {
            case R.id.settings_account_safety:               // 账户安全
                Intent safetyIntent = new Intent(this, AccountSafetyActivity.class);
                startActivity(safetyIntent);
                break;
            case R.id.settings_privacy:                      // 隐私设置
                Intent privacyIntent = new Intent(this, PrivacyActivity.class);
                startActivity(privacyIntent);
                break;
            case R.id.settings_common:
                Intent commonIntent = new Intent(this, CommonSettingsActivity.class);
                startActivity(commonIntent);
                break;
            case R.id.settings_disturb:
                Intent disturbIntent = new Intent(this, AntiDisturbActivity.class);
                startActivity(disturbIntent);
                break;
            case R.id.settings_mass:
                Intent massIntent = new Intent(this,AddMassActivity.class);
                startActivity(massIntent);
                break;
            case R.id.settings_version_update:                // 版本更新
                // Opens no screen; the checker is given this activity as its context.
                new UpdateChecker().check(this);
                break;
            case R.id.settings_exit:                          // 退出当前账户
                showExitDialog();
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * 显示退出提示框
     */
    private void showExitDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        // Touching outside the dialog dismisses it without logging out.
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setMessage(CommonUtils.getString(R.string.exit_tips));
        // Quits first, then dismisses the dialog.
        confirmDialog.setPositiveButton(CommonUtils.getString(R.string.ok3), v -> {
            onClickQuit();
            confirmDialog.dismiss();
        });
        confirmDialog.setNegativeButton(CommonUtils.getString(R.string.cancel), v -> confirmDialog.dismiss());
        confirmDialog.show();
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText(CommonUtils.getString(R.string.setting));

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.top_back);

        accountSafetyItem = (MyItemLayout) findViewById(R.id.settings_account_safety);
        privacyItem = (MyItemLayout) findViewById(R.id.settings_privacy);
        commonItem = (MyItemLayout) findViewById(R.id.settings_common);
        disturbItem = (MyItemLayout) findViewById(R.id.settings_disturb);
        regionItem = (MyItemLayout) findViewById(R.id.settings_region);
        massItem = (MyItemLayout) findViewById(R.id.settings_mass);
        versionUpdateItem = (MyItemLayout) findViewById(R.id.settings_version_update);
        exitButton = (TextView) findViewById(R.id.settings_exit);

        backButton.setOnClickListener(this);
        accountSafetyItem.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
        commonItem.setOnClickListener(this);
        disturbItem.setOnClickListener(this);
        regionItem.setOnClickListener(this);
        versionUpdateItem.setOnClickListener(this);
        massItem.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        // Reads the stored region under "is_Location", with an empty default when nothing is
        // stored. The cast expects the stored value to be a String.
        String regionValue = (String) UserSession.getInstance().getStorage().get("is_Location", "");
        regionItem.setTextRightContent(regionValue);

        versionUpdateItem.setTextRightContent(LoginManager.getInstance().getAndroidId());
    }

    /**
     * 退出当前账户
     */
    @Override
    protected void onClickQuit() {
        // Stops a repeated logout sequence if this method is reached again.
        if (isQuitting) {
            return;
        }

        isQuitting = true;

        // App logout, then Facebook SDK logout, both happen before any activity is closed.
        LoginManager.getInstance().logout();

        // 退出facebook账号
        com.facebook.login.LoginManager.getInstance().logOut();

        // Closes the activities held by ActivityTracker; this activity is passed in and is
        // finished separately below.
        ActivityTracker.finishAll(SettingsActivity.this);
        // Clearing runs on TaskRunner's executor so the UI thread goes straight on to open login.
        // The clear may therefore still be running after LoginActivity starts.
        new TaskRunner().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DataCleaner.clear();
            }
        });
        // The login screen is started before this activity finishes, and the exit animation is
        // applied afterwards.
        Intent returnLogin = new Intent(this, LoginActivity.class);
        startActivity(returnLogin);
        finish();
        ActivityAnimator.animateExit(this);
    }
}
