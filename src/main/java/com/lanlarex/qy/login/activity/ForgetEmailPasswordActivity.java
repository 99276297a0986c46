/*
 * Runs the email reset screen from three inputs. The get-code button passes the trimmed address
 * and the button to EmailRegActivity.requestCode, together with a callback that starts a fresh
 * countdown from EmailRegActivity.countDown. The OK button checks all three fields and hands them,
 * on top of the base params, to ForgetPasswordActivity.submitReset, which shows progress, toasts
 * the outcome and closes this screen on result 1. The countDownTimer field is the only state the
 * handlers share: each code callback replaces it, and onDestroy cancels it.
 */
package com.lanlarex.qy.login.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.HashMap;

import app.util.CommonUtils;

/**
 * Resets the password of an email account: a code sent to the address (/passport/email_code_v2)
 * proves it, then /passport/reset_email_password sets the new password and the screen closes.
 */
public class ForgetEmailPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText emailInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView getCodeButton;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_forget_email_password);
        emailInput = findViewById(R.id.login_email_input);
        codeInput = findViewById(R.id.email_code_input);
        passwordInput = findViewById(R.id.login_password_input);
        getCodeButton = findViewById(R.id.email_code_get);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_back) {
            finish();
        } else if (id == R.id.email_code_get) {
            // The callback cancels any running countdown before storing the new one, so only one
            // timer counts down on getCodeButton at a time.
            EmailRegActivity.requestCode(this, emailInput.getText().toString().trim(), getCodeButton, () -> {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = EmailRegActivity.countDown(getCodeButton);
            });
        } else if (id == R.id.ok_btn) {
            resetPassword();
        }
    }

    private void resetPassword() {
        String email = emailInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // Unlike the email and code, the password is not trimmed, so leading or trailing spaces
        // are sent as part of it.
        String password = passwordInput.getText().toString();
        // If any field is empty, one generic toast is shown and no request is made.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            CommonUtils.showToast(R.string.start_fill_all);
            return;
        }
        // The reset fields are added on top of the common base params rather than into an empty
        // map.
        HashMap<String, String> params = CommonUtils.getBaseParams();
        params.put("email", email);
        params.put("code", code);
        params.put("password", password);
        ForgetPasswordActivity.submitReset(this, "/passport/reset_email_password", params);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a running timer from ticking into getCodeButton after the screen is
        // gone, and dismissProgressDialog closes a dialog a pending request left open.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismissProgressDialog();
        super.onDestroy();
    }
}
