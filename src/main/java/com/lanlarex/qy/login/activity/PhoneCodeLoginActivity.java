/*
 * Lets a user log in or register with a phone number and an SMS code. requestPhoneCode posts
 * /passport/phone_code and, on success, starts a 60-second countdown that disables the resend
 * button. The login button passes phone, input text and area code to
 * LoginManager.loginOrRegisterWithPhone, which drives the LoginView methods at the end of the
 * class. Area codes are fetched into ConfigCache when not yet loaded, and the chosen code is kept
 * through MediaPathUtil.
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
import com.luck.picture.lib.rxbus2.RxBus;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import config.ConfigCache;
import config.LoginManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PhoneCodeLoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {

    private TextView areaCodeText;
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView getCodeButton;

    /**
     * Null when no countdown is running. At most one timer exists because startCountDown cancels
     * the previous one first.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_code_login);
        initViews();
        if (!ConfigCache.getInstance().isAreaCodeLoaded()) {
            loadAreaCodes();
        }
        // The isRegistered check keeps this activity from being registered on the bus twice.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy. Cancelling the timer stops onTick from writing to
        // getCodeButton after teardown, and the LoginManager listener is reset to null.
        dismissProgressDialog();
        LoginManager.getInstance().setListener(null);
        cancelCountDown();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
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

                // The keyboard is hidden before LoginManager takes over the login.
                CommonUtils.setSoftInputVisible(false, this, phoneInput);
                LoginManager.getInstance().loginOrRegisterWithPhone(this, phone, password, areaCode);
                break;

            case R.id.area_code_view:
                Intent intent = new Intent(PhoneCodeLoginActivity.this, AreaCodeActivity.class);
                // Passes filterCode as true, unlike the password screen, which opens the picker
                // without it.
                intent.putExtra("filterCode", true);
                startActivityForResult(intent, 100);
                break;

            case R.id.login_forget_password:
                // The view with id login_forget_password opens PhoneLoginActivity, the password
                // login screen.
                startActivity(new Intent(PhoneCodeLoginActivity.this, PhoneLoginActivity.class));
                break;
            case R.id.phone_code_get:
                requestPhoneCode();
                break;
            case R.id.user_agreement:
                AppRouter.openWebView(this, CommonUtils.getString(R.string.user_agreement), ApiUrls.getUrl("/h5/guide/license"));
                break;
            case R.id.privacy_policy:
                AppRouter.openWebView(this, CommonUtils.getString(R.string.privacy_policy), ApiUrls.getUrl("/h5/guide/privacy"));
                break;
        }
    }

    private void requestPhoneCode() {
        loading(false);

        String phone = phoneInput.getText().toString();
        HashMap<String, String> args = new HashMap<>();
        args.put("phone", phone);
        args.put("code_type", "4");
        args.put("area_code", areaCodeText.getText().toString());
        // device_id is computed by CommonUtils.digest from the phone number joined with a fixed
        // suffix.
        args.put("device_id", CommonUtils.digest(phone + "YOUR_DEVICE_ID_SALT"));
        HttpRestClient.postDefault(ApiUrls.getUrl("/passport/phone_code"), new RequestParams(args), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable t) {
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                dismissProgressDialog();
                // Only result 1 starts the countdown. Any other result shows the server message
                // and leaves the button enabled for another try.
                if (baseResponse.getResult() == 1) {
                    startCountDown();
                } else {
                    CommonUtils.showToastMessage(baseResponse.getMsg());
                }
            }
        });
    }

    private void startCountDown() {
        cancelCountDown();
        // Runs 60000 ms with 1000 ms ticks. onTick shows whole seconds by integer division, e.g.
        // 42300 ms left gives 42 and the label "42s".
        countDownTimer = new CountDownTimer(60000, 1000) {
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
        // Disabled right after the timer starts; only onFinish enables it again.
        getCodeButton.setEnabled(false);
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Nulled in every case, so a null field always means no timer is running.
        countDownTimer = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Shows the "area_code" returned by AreaCodeActivity and saves it through
                    // MediaPathUtil, which initViews reads to prefill the field next time.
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
        getCodeButton = findViewById(R.id.phone_code_get);
        getCodeButton.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.login_phone_input);
        passwordInput = (EditText) findViewById(R.id.login_password_input);
        findViewById(R.id.login_forget_password).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
    }

    /**
     * Failures are ignored. Only a result 1 that is an AreaCodeListResponse with a non-empty int
     * array replaces the cached area codes.
     */
    private void loadAreaCodes() {
        HashMap<String, String> args = new HashMap<>();
        HttpRestClient.postDefault(ApiUrls.getUrl("/passport/area_code_list"), new RequestParams(args), new FlexibleJsonResponseHandler(AreaCodeActivity.AreaCodeListResponse.class) {
            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                if (baseResponse.getResult() == 1) {
                    if (baseResponse instanceof AreaCodeActivity.AreaCodeListResponse) {
                        int[] codes = ((AreaCodeActivity.AreaCodeListResponse) baseResponse).data;
                        if (codes != null && codes.length > 0) {
                            ConfigCache.getInstance().setAreaCodes(codes);
                        }
                    }
                }
            }
        });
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
        // clearTop is not read; every navigation is a plain startActivity followed by the
        // transition.
        startActivity(intent);
        ActivityAnimator.applyTransition(PhoneCodeLoginActivity.this);
    }

    @Override
    public WeakReference getActivityRef() {
        // Returns a new WeakReference on each call, so a holder of it does not keep this activity
        // from being collected.
        return new WeakReference(this);
    }
}
