/*
 * Logs in with phone number, password and area code through LoginManager.loginWithPhone, which
 * drives this screen through the LoginView methods. showLoading and hideLoading toggle the
 * progress dialog, navigate starts the next activity with a transition, and onLoginComplete
 * finishes this one. The screen also links to registration, password reset, the area-code picker
 * and the agreement and privacy pages.
 */
package com.lanlarex.qy.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.route.ActivityAnimator;
import app.route.AppRouter;
import app.util.CommonUtils;
import app.util.MediaPathUtil;

import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.ApiUrls;

import config.LoginManager;

import java.lang.ref.WeakReference;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {

    private TextView areaCodeText;
    private EditText phoneInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initViews();
        // Reports the "api_page_first_login" event through LoginManager each time the screen is
        // created; trackFirstLoginEvent decides what counts as first.
        LoginManager.getInstance().trackFirstLoginEvent("api_page_first_login");
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // The LoginManager listener is reset to null before teardown, so it no longer refers to
        // this activity.
        LoginManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.login_btn:
                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                String areaCode = areaCodeText.getText().toString();

                // The keyboard is hidden before the login request is handed to LoginManager.
                CommonUtils.setSoftInputVisible(false, this, phoneInput);
                LoginManager.getInstance().loginWithPhone(this, phone, password, areaCode);
                break;

            case R.id.area_code_view:
                Intent intent = new Intent(PhoneLoginActivity.this, AreaCodeActivity.class);
                // The picker is opened without the filterCode extra that the code-login screen
                // passes.
                startActivityForResult(intent, 100);
                break;
            case R.id.login_to_reg_btn:
                startActivity(new Intent(PhoneLoginActivity.this, RegActivity.class));
                break;
            case R.id.login_forget_password:
                startActivity(new Intent(PhoneLoginActivity.this, ForgetPasswordActivity.class));
                break;

            case R.id.user_agreement:
                AppRouter.openWebView(this, CommonUtils.getString(R.string.user_agreement), ApiUrls.getUrl("/h5/guide/license"));
                break;
            case R.id.privacy_policy:
                AppRouter.openWebView(this, CommonUtils.getString(R.string.privacy_policy), ApiUrls.getUrl("/h5/guide/privacy"));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The chosen code is shown and saved through MediaPathUtil, which initViews
                    // reads to prefill the field.
                    String areCode = data.getStringExtra("area_code");
                    areaCodeText.setText(areCode);
                    MediaPathUtil.setAreaCode(areCode);
                    break;
            }
        }
    }

    public void initViews() {
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.area_code_view).setOnClickListener(this);
        areaCodeText = (TextView) findViewById(R.id.area_code_text);
        areaCodeText.setText(MediaPathUtil.getAreaCode());
        phoneInput = (EditText) findViewById(R.id.login_phone_input);
        passwordInput = (EditText) findViewById(R.id.login_password_input);
        findViewById(R.id.login_forget_password).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.login_to_reg_btn)).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onLoginComplete() {
        finish();
    }

    @Override
    public void showLoading() {
        loading();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void navigate(Intent intent, boolean clearTop) {
        // clearTop is not read; navigation is always startActivity plus the transition.
        startActivity(intent);
        ActivityAnimator.applyTransition(PhoneLoginActivity.this);
    }

    @Override
    public WeakReference getActivityRef() {
        // A new WeakReference per call, so holding it does not keep the activity alive.
        return new WeakReference(this);
    }
}
