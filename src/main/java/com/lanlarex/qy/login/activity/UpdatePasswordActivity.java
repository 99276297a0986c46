/*
 * Screen for changing the password: it reads the old password and the new one entered twice, posts
 * all three to the server, and lets PasswordUpdateCallback handle the reply. After a successful
 * change, that callback's confirm button calls onClickQuit, which logs the user out and sends them
 * back to the login screen.
 */
package com.lanlarex.qy.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.route.ActivityAnimator;
import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import config.LoginManager;

import java.util.HashMap;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPasswordInput;
    private EditText newPassword1Input;
    private EditText newPassword2Input;

    /**
     * The progress dialog opened here is closed by PasswordUpdateCallback on both its success and
     * failure paths; both new-password entries are sent as typed.
     */
    private void submitPasswordChange() {
        loading();
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword1 = newPassword1Input.getText().toString();
        String newPassword2 = newPassword2Input.getText().toString();
        HashMap<String, String> params = CommonUtils.newParams();
        params.put("old_password", oldPassword);
        params.put("new_password1", newPassword1);
        params.put("new_password2", newPassword2);
        HttpRestClient.postDefault(ApiUrls.url("/account/edit_password"), new RequestParams(params), new PasswordUpdateCallback(this, HttpBaseResponse.class));
    }

    private void initViews() {
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        oldPasswordInput = findViewById(R.id.login_password_input_old);
        newPassword1Input = findViewById(R.id.login_password_input_new1);
        newPassword2Input = findViewById(R.id.login_password_input_new2);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back: {
                finish();
                break;
            }
            case R.id.ok_btn: {
                submitPasswordChange();
                break;
            }
        }
    }

    @Override
    protected void onClickQuit() {
        LoginManager.getInstance().logout();
        ActivityTracker.clearAll(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        ActivityAnimator.animateBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initViews();
    }
}
