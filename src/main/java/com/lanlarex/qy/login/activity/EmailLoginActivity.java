/*
 * Email login screen: the login button hands the typed account and password to LoginManager, which
 * reports back through the LoginView methods implemented here. A completed login finishes the
 * activity. Other buttons open password recovery, email registration and the user agreement and
 * privacy pages. onCreate records a first-login tracking event, and onDestroy clears the
 * LoginManager listener.
 */
package com.lanlarex.qy.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.ApiUrls;

import config.LoginManager;

import java.lang.ref.WeakReference;

import app.route.ActivityAnimator;
import app.route.AppRouter;

import app.util.CommonUtils;

public class EmailLoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {
    private EditText phoneInput;
    private EditText passwordInput;

    private void initViews() {
        phoneInput = findViewById(R.id.login_phone_input);
        passwordInput = findViewById(R.id.login_password_input);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
        findViewById(R.id.login_to_reg_btn).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_to_findpwd_btn).setOnClickListener(this);
    }

    @Override
    public void onLoginComplete() {
        // A completed login closes only this screen.
        finish();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showLoading() {
        loading();
    }

    @Override
    public void navigate(Intent intent, boolean z) {
        startActivity(intent);
        ActivityAnimator.animateEnter(this);
    }

    @Override
    public WeakReference getActivityRef() {
        return new WeakReference(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                // Account and password are passed exactly as typed, with no trimming or empty
                // checks here, and the keyboard is hidden for both fields before the login call.
                String account = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                CommonUtils.setKeyboardVisible(false, this, phoneInput);
                CommonUtils.setKeyboardVisible(false, this, passwordInput);
                LoginManager.getInstance().loginWithEmail(this, account, password);
                return;
            case R.id.login_to_findpwd_btn:
                startActivity(new Intent(this, ForgetEmailPasswordActivity.class));
                return;
            case R.id.login_to_reg_btn:
                startActivity(new Intent(this, EmailRegActivity.class));
                return;
            case R.id.privacy_policy:
                AppRouter.openWebView(this, CommonUtils.getString(R.string.privacy_policy), ApiUrls.getUrl("/h5/guide/privacy"));
                return;
            case R.id.top_bar_back:
                finish();
                return;
            case R.id.user_agreement:
                AppRouter.openWebView(this, CommonUtils.getString(R.string.user_agreement), ApiUrls.getUrl("/h5/guide/license"));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_email_login);
        initViews();
        LoginManager.getInstance().trackFirstLoginEvent("api_page_first_login");
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog and passes null to LoginManager.setListener before
        // the base class tears the activity down.
        dismissProgressDialog();
        LoginManager.getInstance().setListener(null);
        super.onDestroy();
    }
}
