/*
 * Runs the email sign-up screen. The code button calls requestCode, which posts the address and,
 * only on a result of 1, starts a 60 second countdown on the button. The sign-up button hands the
 * email, password and code to LoginManager, and this activity answers through the LoginView
 * methods. requestCode and countDown are static and take the activity and button as arguments, so
 * they hold no state of this screen. The running timer is kept in countDownTimer so it can be
 * replaced and cancelled on destroy.
 */
package com.lanlarex.qy.login.activity;

import android.content.Intent;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.route.ActivityAnimator;
import app.route.AppRouter;
import app.util.CommonUtils;
import config.LoginManager;

/**
 * Email sign-up: a code sent to the address (/passport/email_code_v2) plus a password create the
 * account through LoginManager.registerWithEmail, which then signs the user in.
 */
public class EmailRegActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {
    private EditText emailInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView getCodeButton;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_email_reg);
        emailInput = findViewById(R.id.login_email_input);
        codeInput = findViewById(R.id.email_code_input);
        passwordInput = findViewById(R.id.login_password_input);
        getCodeButton = findViewById(R.id.email_code_get);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.reg_btn).setOnClickListener(this);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
        LoginManager.getInstance().trackFirstLoginEvent("api_page_first_email_reg");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_back) {
            finish();
        } else if (id == R.id.email_code_get) {
            // The address is trimmed here; startCountDown runs only after the server accepts it.
            requestCode(this, emailInput.getText().toString().trim(), getCodeButton, this::startCountDown);
        } else if (id == R.id.reg_btn) {
            CommonUtils.setKeyboardVisible(false, this, passwordInput);
            // The fields are passed as typed, without the trimming the code request applies.
            LoginManager.getInstance().registerWithEmail(this, emailInput.getText().toString(),
                    passwordInput.getText().toString(), codeInput.getText().toString());
        } else if (id == R.id.user_agreement) {
            AppRouter.openWebView(this, CommonUtils.getString(R.string.user_agreement), ApiUrls.getUrl("/h5/guide/license"));
        } else if (id == R.id.privacy_policy) {
            AppRouter.openWebView(this, CommonUtils.getString(R.string.privacy_policy), ApiUrls.getUrl("/h5/guide/privacy"));
        }
    }

    /** Sends a code to the address; onSent runs when the server accepted it. */
    static void requestCode(BaseActivity activity, String email, TextView button, Runnable onSent) {
        // An empty address shows a toast and sends nothing, so no progress dialog appears.
        if (TextUtils.isEmpty(email)) {
            CommonUtils.showToast(R.string.start_fill_all);
            return;
        }
        // The progress dialog opened here is dismissed in both callbacks below.
        activity.loading(false);
        HashMap<String, String> params = CommonUtils.getBaseParams();
        params.put("email", email);
        HttpRestClient.postDefault(ApiUrls.getUrl("/passport/email_code_v2"), new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        activity.dismissProgressDialog();
                        // Only result 1 counts as sent; any other result shows the server's
                        // message and starts no countdown.
                        if (response.getResult() == 1) {
                            onSent.run();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        activity.dismissProgressDialog();
                        // A failed request shows a generic network error toast.
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    /** A 60 s countdown on the code button, which stays disabled until it ends. */
    static CountDownTimer countDown(TextView button) {
        // Disabled at once, before the first tick; only onFinish enables it again, so a cancelled
        // timer leaves it disabled.
        button.setEnabled(false);
        return new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds by integer division: 59400 ms left shows "59s".
                button.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                button.setText(CommonUtils.getString(R.string.phone_code_get_again));
                button.setEnabled(true);
            }
        }.start();
    }

    private void startCountDown() {
        // A running timer is cancelled first so two timers never write to the button; cancelling
        // also stops its onFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = countDown(getCodeButton);
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no tick or finish touches the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismissProgressDialog();
        LoginManager.getInstance().setListener(null);
        super.onDestroy();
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
    public WeakReference getActivityRef() {
        // A new weak reference on each call, so the caller can reach the activity without keeping
        // it alive.
        return new WeakReference(this);
    }

    @Override
    public void navigate(Intent intent, boolean finish) {
        startActivity(intent);
        // The transition is applied right after the next activity starts.
        ActivityAnimator.applyTransition(this);
    }
}
