/*
 * Runs the phone reset screen. The area code label starts from MediaPathUtil and can be changed
 * through AreaCodeActivity under request code 100; the chosen value is shown and stored back.
 * requestCode asks for an SMS code and, on result 1, starts a countdown on the get-code button,
 * while resetPassword checks the fields and passes them to submitReset. submitReset is static and
 * takes the activity as a parameter, so the email reset screen shares the same post, progress
 * dialog, toasts and finish-on-success. countDownTimer is replaced on each successful code request
 * and cancelled in onDestroy.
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

import java.util.HashMap;
import java.util.Map;

import app.util.CommonUtils;
import app.util.MediaPathUtil;

/**
 * Resets the password of a phone account: an SMS code (/passport/phone_code, code_type 2) proves
 * the number, then /passport/reset_password sets the new password and the screen closes.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView areaCodeText;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView getCodeButton;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_forget_password);
        areaCodeText = findViewById(R.id.area_code_text);
        areaCodeText.setText(MediaPathUtil.getAreaCode());
        phoneInput = findViewById(R.id.login_phone_input);
        codeInput = findViewById(R.id.phone_code_input);
        passwordInput = findViewById(R.id.login_password_input);
        getCodeButton = findViewById(R.id.phone_code_get);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.area_code_view).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_back) {
            finish();
        } else if (id == R.id.area_code_view) {
            // Request code 100 must match the check in onActivityResult, or the picked area code
            // is ignored.
            startActivityForResult(new Intent(this, AreaCodeActivity.class), 100);
        } else if (id == R.id.phone_code_get) {
            requestCode();
        } else if (id == R.id.ok_btn) {
            resetPassword();
        }
    }

    private void requestCode() {
        String phone = phoneInput.getText().toString().trim();
        // Only the phone is required here; the code and password fields are checked later, in
        // resetPassword.
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast(R.string.start_fill_all);
            return;
        }
        // The progress dialog stays up until one of the two callbacks dismisses it.
        loading(false);
        // This map is a plain HashMap and does not use getBaseParams, so it holds only the four
        // fields put below.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code_type", "2");
        // The area code is read from the label, so it follows whatever onActivityResult or
        // onCreate last set there.
        params.put("area_code", areaCodeText.getText().toString());
        // device_id is derived from the phone number with a fixed string appended, passed through
        // CommonUtils.digest.
        params.put("device_id", CommonUtils.digest(phone + "YOUR_DEVICE_ID_SALT"));
        HttpRestClient.postDefault(ApiUrls.getUrl("/passport/phone_code"), new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        // Only result 1 starts the countdown; any other result shows the server's
                        // message and leaves the button as it was.
                        if (response.getResult() == 1) {
                            // Any earlier timer is cancelled first, so two countdowns never write
                            // to the same button.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            countDownTimer = EmailRegActivity.countDown(getCodeButton);
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        dismissProgressDialog();
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    private void resetPassword() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            CommonUtils.showToast(R.string.start_fill_all);
            return;
        }
        HashMap<String, String> params = CommonUtils.getBaseParams();
        params.put("phone", phone);
        // The area code goes with the number, read from the label as in requestCode.
        params.put("area_code", areaCodeText.getText().toString());
        params.put("code", code);
        params.put("password", password);
        submitReset(this, "/passport/reset_password", params);
    }

    /** Posts a password reset; on result 1 the user is told and the screen closes. */
    static void submitReset(BaseActivity activity, String path, Map<String, String> params) {
        // Progress is shown on the activity that was passed in, so the dialog belongs to whichever
        // screen called; both callbacks dismiss it before doing anything else.
        activity.loading(false);
        HttpRestClient.postDefault(ApiUrls.getUrl(path), new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        activity.dismissProgressDialog();
                        // On any result other than 1, the screen stays open with the server's
                        // message, so the user can correct the code and send again.
                        if (response.getResult() == 1) {
                            CommonUtils.showToast(R.string.start_password_reset_done);
                            activity.finish();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        activity.dismissProgressDialog();
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The label changes only when the picker returns RESULT_OK with an intent; otherwise the
        // current area code stays.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            String areaCode = data.getStringExtra("area_code");
            areaCodeText.setText(areaCode);
            // Storing the code in MediaPathUtil makes it the value onCreate shows the next time
            // this screen opens.
            MediaPathUtil.setAreaCode(areaCode);
        }
    }

    @Override
    protected void onDestroy() {
        // This stops the countdown from touching the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismissProgressDialog();
        super.onDestroy();
    }
}
