/*
 * Screen that either registers a new account by phone or, when started with the "bind" extra set
 * to true, binds a phone and password to the current account. The user picks an area code through
 * AreaCodeActivity, requests an SMS code, which starts a 60-second countdown that locks the
 * request button, and then submits phone, password, area code and code. Registration goes through
 * LoginManager with this activity passed as its LoginView, while binding posts directly and
 * returns RESULT_OK to the caller. The countdown timer and the LoginManager listener are released
 * in onDestroy.
 */
package com.lanlarex.qy.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.route.ActivityAnimator;
import app.route.AppRouter;
import app.util.CommonUtils;
import app.util.MediaPathUtil;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import config.LoginManager;
import session.UserSession;
import analytics.Analytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RegActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {
    private EditText phoneInput;
    private TextView areaCodeText;

    private EditText phoneCodeInput;
    private EditText passwordInput;
    private TextView getCodeButton;

    /**
     * Holds the running countdown, or null when none runs; only one exists at a time because
     * startCountDown cancels any previous one first.
     */
    private CountDownTimer countDownTimer;

    /**
     * Read once from the "bind" intent extra; decides both the screen text and which request the
     * submit button sends.
     */
    private boolean isBindMode;

    /**
     * Asks the server to send a verification code to the entered phone with code_type 1; on result
     * 1 the countdown starts, otherwise the server message is shown as a toast.
     */
    private void requestPhoneCode() {
        loading(false);

        String phone = phoneInput.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code_type", "1");
        params.put("area_code", areaCodeText.getText().toString());
        // device id is derived from the phone number and a salt
        params.put("device_id", CommonUtils.signString(phone + "YOUR_DEVICE_ID_SALT"));

        HttpRestClient.postDefault(ApiUrls.url("/passport/phone_code"), new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response.getResult() == 1) {
                            startCountDown();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        dismissProgressDialog();
                        CommonUtils.showToastRes(R.string.fail_to_net);
                    }
                });
    }

    private void startCountDown() {
        cancelCountDown();
        // 60 000 ms in total with 1 000 ms ticks; each tick shows whole seconds left, truncated by
        // integer division, so 59 400 ms shows "59s".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(String.valueOf(millisUntilFinished / 1000 + "s"));
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(CommonUtils.getString(R.string.phone_code_get_again));
                getCodeButton.setEnabled(true);
            }
        }.start();
        // Disabled until onFinish re-enables it, so another code cannot be requested while the
        // countdown runs.
        getCodeButton.setEnabled(false);
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Reset to null so a later cancel skips the timer and a new one can be created.
        countDownTimer = null;
    }

    /**
     * Binds the phone to the logged-in account with the entered code. The server message is shown
     * in either case; only result 1 sets the session login type to 1, returns RESULT_OK and closes
     * the screen.
     */
    private void bindPhone(String phone, String password, String areaCode, String code) {
        loading();
        HashMap<String, String> params = CommonUtils.newParams();
        params.put("phone", phone);
        params.put("password", password);
        params.put("area_code", areaCode);
        params.put("code", code);
        HttpRestClient.postDefault(ApiUrls.url("/passport/bind_phone"), new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        CommonUtils.showToast(response.getMsg());
                        if (response.getResult() == 1) {
                            setResult(RESULT_OK);
                            UserSession.getInstance().setLoginType(1);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        dismissProgressDialog();
                        CommonUtils.showToastRes(R.string.fail_to_net);
                    }
                });
    }

    private void initViews() {
        isBindMode = getIntent().getBooleanExtra("bind", false);

        findViewById(R.id.top_bar_back).setOnClickListener(this);

        TextView regButton = findViewById(R.id.reg_btn);
        regButton.setOnClickListener(this);
        // Bind mode retitles the screen, relabels the button and hides the agreement row, so the
        // agreement and privacy links get no listeners in that mode.
        if (isBindMode) {
            ((TextView) findViewById(R.id.activity_reg_title)).setText(R.string.phone_phone);
            regButton.setText(CommonUtils.getString(R.string.bind));
            findViewById(R.id.activity_reg_agreement).setVisibility(View.GONE);
        } else {
            findViewById(R.id.user_agreement).setOnClickListener(this);
            findViewById(R.id.privacy_policy).setOnClickListener(this);
        }
        findViewById(R.id.area_code_view).setOnClickListener(this);
        areaCodeText = findViewById(R.id.area_code_text);
        // Starts from the stored area code; onActivityResult updates both this label and the
        // stored value.
        areaCodeText.setText(MediaPathUtil.getAreaCode());

        phoneInput = findViewById(R.id.login_phone_input);
        phoneCodeInput = findViewById(R.id.phone_code_input);
        passwordInput = findViewById(R.id.login_password_input);
        getCodeButton = findViewById(R.id.phone_code_get);
        getCodeButton.setOnClickListener(this);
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
    public void navigate(Intent intent, boolean finishSelf) {
        startActivity(intent);
        ActivityAnimator.animateForward(this);
    }

    /**
     * A new WeakReference is made on each call, so holding it does not stop this activity from
     * being garbage collected.
     */
    @Override
    public WeakReference getActivityRef() {
        return new WeakReference(this);
    }

    @Override
    public void showLoading() {
        loading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 100 matches the AreaCodeActivity launch in onClick; the chosen code is
            // also saved through MediaPathUtil so initViews shows it next time.
            if (requestCode == 100) {
                String areaCode = data.getStringExtra("area_code");
                areaCodeText.setText(areaCode);
                MediaPathUtil.setAreaCode(areaCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.privacy_policy:
                AppRouter.openWebView(this, CommonUtils.getString(R.string.privacy_policy), ApiUrls.url("/h5/guide/privacy"));
                break;

            case R.id.user_agreement:
                AppRouter.openWebView(this, CommonUtils.getString(R.string.user_agreement), ApiUrls.url("/h5/guide/license"));
                break;

            case R.id.top_bar_back:
                finish();
                break;

            case R.id.phone_code_get:
                requestPhoneCode();
                break;

            // Reads all four fields at click time and sends them as typed; bind mode posts
            // directly, otherwise registration goes through LoginManager with this activity as its
            // view.
            case R.id.reg_btn:
                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                String phoneCode = phoneCodeInput.getText().toString();
                String areaCode = areaCodeText.getText().toString();
                if (isBindMode) {
                    bindPhone(phone, password, areaCode, phoneCode);
                } else {
                    LoginManager.getInstance().registerWithPhone(this, phone, password, areaCode, phoneCode);//电话注册
                }
                break;

            case R.id.area_code_view:
                startActivityForResult(new Intent(this, AreaCodeActivity.class), 100);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        initViews();
        // Reports an event to LoginManager under the key for this registration page.
        LoginManager.getInstance().trackFirstLoginEvent("api_page_first_reg");
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // Drops the LoginManager listener and stops the countdown so its ticks no longer update
        // views of this destroyed screen.
        LoginManager.getInstance().setListener(null);
        cancelCountDown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page start and end events are paired under the name "RegPage" across onResume and
        // onPause.
        Analytics.onPageEnd("RegPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart("RegPage");
    }
}
