/*
 * Entry page for general settings: each row opens its own settings screen, language, password or
 * app, and the back button closes the page. The password row is shown only for one login type,
 * read from the session once in initViews.
 */
package com.lanlarex.qy.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.login.activity.UpdatePasswordActivity;
import com.lanlarex.qy.me.view.MyItemLayout;
import session.UserSession;

/**
 * @describe： 通用
 */

public class CommonSettingsActivity extends BaseActivity implements View.OnClickListener {
    private MyItemLayout languageItem, modifyPasswordItem, appItem;
    private View modifyPasswordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_settings);
        initViews();
    }

    public void initViews() {
        ((TextView) findViewById(R.id.top_title)).setText(CommonUtils.getString(R.string.general));
        findViewById(R.id.top_back).setOnClickListener(this);
        languageItem = findViewById(R.id.settings_language);
        modifyPasswordLayout = findViewById(R.id.settings_modify_password_layout);
        modifyPasswordItem = findViewById(R.id.settings_modify_password);
        appItem = findViewById(R.id.settings_app);
        languageItem.setOnClickListener(this);
        modifyPasswordItem.setOnClickListener(this);
        appItem.setOnClickListener(this);
        // Only login type 1 shows the password option. Other types hide the whole wrapper layout,
        // not just the item.
        if (UserSession.getInstance().getLoginType() == 1) {
            modifyPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            modifyPasswordLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares the ids with if/else rather than switch; ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.top_back) {
            finish();
        } else if (id == R.id.settings_language) {
            startActivity(new Intent(CommonSettingsActivity.this, LanguageSettingsActivity.class));
        } else if (id == R.id.settings_modify_password) {
            startActivity(new Intent(CommonSettingsActivity.this, UpdatePasswordActivity.class));
        } else if (id == R.id.settings_app) {
            startActivity(new Intent(CommonSettingsActivity.this, AppSettingsActivity.class));
        }
    }
}
