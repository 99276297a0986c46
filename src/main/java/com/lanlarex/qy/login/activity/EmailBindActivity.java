/*
 * Binds an email address to the account through a form of email, verification code and password.
 * The get-code button posts the email to email_code_v2 and, on success, starts a 60-second
 * countdown that disables the button. The submit button posts all three fields to bindEmail and,
 * on success, finishes with RESULT_OK and the bound address in the "email" extra. Failure results
 * show the server message as a toast, and onDestroy stops the timer and clears the LoginManager
 * listener.
 */
package com.lanlarex.qy.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import analytics.Analytics;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import config.LoginManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.route.ActivityAnimator;
import app.route.AppRouter;

import app.util.CommonUtils;

public class EmailBindActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {
    private TextView getCodeButton;
    private EditText codeInput;
    private EditText emailInput;
    private EditText passwordView;
    private EditText passwordInput;

    /**
     * At most one countdown exists: startCountDown cancels the previous one and onDestroy cancels
     * the last.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set from the email field on each get-code or submit click; the requests read the field again
     * themselves.
     */
    private String email;

    /**
     * Fields are trimmed again here, so the email sent matches the text onClick checked, and that
     * captured value is what the result intent carries. Both callbacks dismiss the progress dialog
     * first.
     */
    private void bindEmail() {
        loading(false);
        String obj = emailInput.getText().toString().trim();
        String trim = codeInput.getText().toString().trim();
        HashMap params = CommonUtils.getBaseParams();
        params.put("email", obj);
        params.put("code", trim);
        params.put("password", passwordInput.getText().toString().trim());
        HttpRestClient.postDefault(ApiUrls.getUrl("/passport/bindEmail"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable th) {
                EmailBindActivity.this.dismissProgressDialog();
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                EmailBindActivity.this.dismissProgressDialog();
                if (httpBaseResponse.getResult() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("email", obj);
                    EmailBindActivity.this.setResult(RESULT_OK, intent);
                    EmailBindActivity.this.finish();
                    return;
                }
                CommonUtils.showToast(httpBaseResponse.getMsg());
            }
        });
    }

    private void requestEmailCode() {
        loading(false);
        String obj = emailInput.getText().toString().trim();
        HashMap params = CommonUtils.getBaseParams();
        params.put("email", obj);
        HttpRestClient.postDefault(ApiUrls.getUrl("/passport/email_code_v2"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable th) {
                EmailBindActivity.this.dismissProgressDialog();
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                EmailBindActivity.this.dismissProgressDialog();
                // The countdown starts only after the server accepts the request, so a failed
                // request leaves the button enabled for another try.
                if (httpBaseResponse.getResult() == 1) {
                    startCountDown();
                    return;
                }
                CommonUtils.showToast(httpBaseResponse.getMsg());
            }
        });
    }

    private void initViews() {
        getCodeButton = findViewById(R.id.email_code_get);
        getCodeButton.setOnClickListener(this);
        emailInput = findViewById(R.id.login_email_input);
        codeInput = findViewById(R.id.email_code_input);
        passwordView = findViewById(R.id.login_password_input);
        passwordInput = findViewById(R.id.login_password_input);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
        findViewById(R.id.reg_btn).setOnClickListener(this);
    }

    /**
     * Counts 60 s in 1 s ticks, showing whole seconds by integer division, so 59,400 ms left reads
     * "59s". The button is disabled right after starting and re-enabled with the retry text in
     * onFinish.
     */
    private void startCountDown() {
        cancelCountDown();
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onFinish() {
                getCodeButton.setText(CommonUtils.getString(R.string.phone_code_get_again));
                getCodeButton.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + "s");
            }
        }.start();
        getCodeButton.setEnabled(false);
    }

    /**
     * Works with no timer running, so startCountDown and onDestroy can call it unconditionally.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    @Override
    public void onLoginComplete() {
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
            case R.id.email_code_get:
                // An empty email sends nothing and shows no message.
                String input = emailInput.getText().toString().trim();
                this.email = input;
                if (TextUtils.isEmpty(input)) {
                    return;
                }
                requestEmailCode();
                return;
            case R.id.privacy_policy:
                AppRouter.openWebView(this, CommonUtils.getString(R.string.privacy_policy), ApiUrls.getUrl("/h5/guide/privacy"));
                return;
            case R.id.reg_btn:
                this.email = emailInput.getText().toString().trim();
                String trim = codeInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // All three fields must be non-empty after trimming, otherwise the click is
                // ignored silently.
                if (TextUtils.isEmpty(this.email) || TextUtils.isEmpty(trim) || TextUtils.isEmpty(password)) {
                    return;
                }
                bindEmail();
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
        setContentView(R.layout.activity_email_bind);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so timing covers only the time the screen is in the
        // foreground.
        Analytics.onPageStart("RegPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd("RegPage");
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        LoginManager.getInstance().setListener(null);
        // Cancelling here stops the timer from updating getCodeButton after the activity is
        // destroyed.
        cancelCountDown();
        super.onDestroy();
    }
}
