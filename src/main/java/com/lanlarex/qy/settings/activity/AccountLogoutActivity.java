/*
 * Runs account deletion as two instances of the same screen, told apart by the "phone" extra. The
 * first instance, with no extra, takes a password and posts it to the password check; on success
 * it starts a second instance carrying the server's message as the phone value. The second
 * instance shows that value in its title, sends a verification code at once, runs a 180-second
 * resend countdown on the code button and posts the entered code to the deletion endpoint. On
 * success it logs out, finishes the tracked activities and opens the login screen. Every request
 * shows a progress dialog that both of its callbacks dismiss.
 */
package com.lanlarex.qy.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.utils.DoubleUtils;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.login.activity.LoginActivity;
import config.LoginManager;

import java.util.HashMap;

public class AccountLogoutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Content title under the top bar; the local variable of the same name in initViews is the
     * top-bar title instead.
     */
    private TextView titleTV;
    private EditText input;
    private TextView getCode;
    private TextView submit;

    /**
     * Empty or null means the password step. It is set from the intent in onCreate and tested
     * again on every submit.
     */
    private String phone;
    /**
     * Only the latest countdown is kept, so it can be cancelled on a resend and in onDestroy.
     */
    private CountDownTimer timer;

    /**
     * Sends the typed text as the password. On result 1 the server's msg becomes the next
     * instance's phone extra; otherwise msg is shown as a toast. This instance is not finished, so
     * it stays underneath the code step.
     */
    private void verifyPassword() {
        loading(false);
        HashMap<String, String> params = CommonUtils.baseParams();
        params.put("password", input.getText().toString());
        HttpRestClient.request(
                ApiUrls.getUrl("/passport/checkPwd"),
                new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        dismissProgressDialog();
                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response.getResult() == 1) {
                            Intent intent = new Intent(AccountLogoutActivity.this, AccountLogoutActivity.class);
                            intent.putExtra("phone", response.getMsg());
                            startActivity(intent);
                        } else {
                            CommonUtils.showToastText(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Requests a code for the bound phone. It is called from onCreate in the code step and from
     * the code button.
     */
    private void sendVerifyCode() {
        loading(false);
        HashMap<String, String> params = CommonUtils.baseParams();
        params.put("code_type", "11");
        HttpRestClient.request(
                ApiUrls.getUrl("/passport/phone_code"),
                new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        dismissProgressDialog();
                        CommonUtils.showToastText(AccountLogoutActivity.this.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response.getResult() == 1) {
                            // Cancelling the previous countdown stops two timers from writing to
                            // the same button label.
                            if (null != timer) {
                                timer.cancel();
                            }

                            timer = new CountDownTimer(180 * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Adding 500 rounds to the nearest second. For example, 179600
                                    // ms left gives 180100 / 1000 = 180, shown as "180S", while
                                    // 179400 ms gives 179.
                                    int second = (int) (((millisUntilFinished + 500) / 1000));
                                    getCode.setText(String.valueOf(second + "S"));
                                }

                                @Override
                                public void onFinish() {
                                    getCode.setText(R.string.retry_send);
                                    getCode.setClickable(true);
                                }
                            };
                            // The button stays unclickable for the whole 180 s; onFinish restores
                            // it with the retry text.
                            getCode.setClickable(false);
                            timer.start();
                        } else {
                            CommonUtils.showToastText(response.getMsg());
                        }
                    }
                });
    }

    private void initViews() {
        TextView titleTV = (TextView) findViewById(R.id.top_title);
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.top_back);
        backBtn.setOnClickListener(this);

        titleTV.setText(R.string.user_logout);

        this.titleTV = (TextView) findViewById(R.id.activity_account_logout_title);
        this.input = (EditText) findViewById(R.id.activity_account_logout_input);
        this.getCode = (TextView) findViewById(R.id.activity_account_logout_get_code);
        this.submit = (TextView) findViewById(R.id.activity_account_logout_btn);
        submit.setOnClickListener(this);
    }

    /**
     * Sends the typed text as the message code. Only result 1 clears the local session and resets
     * the screens; any other result shows the server's msg.
     */
    private void deleteAccount() {
        loading(false);
        HashMap<String, String> params = CommonUtils.baseParams();
        params.put("msg_code", input.getText().toString());
        HttpRestClient.request(
                ApiUrls.getUrl("/passport/cancer_submit"),
                new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        dismissProgressDialog();
                        CommonUtils.showToastText(AccountLogoutActivity.this.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response.getResult() == 1) {
                            LoginManager.getInstance().logout();
                            // Clears the tracked activities before login is shown; finish() below
                            // also ends this instance.
                            ActivityTracker.finishAll(AccountLogoutActivity.this);
                            Intent intent = new Intent(AccountLogoutActivity.this, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
                            finish();
                        } else {
                            CommonUtils.showToastText(response.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.top_back:
                finish();
                break;

            // A fast repeat tap is ignored before any code request is made.
            case R.id.activity_account_logout_get_code:
                if (DoubleUtils.isFastDoubleClick()) {
                    break;
                }
                sendVerifyCode();
                // no break: continues into the submit check below

            case R.id.activity_account_logout_btn:
                // Which request a submit sends depends only on whether phone is set: the password
                // check without it, deletion with it.
                if (!DoubleUtils.isFastDoubleClick()) {
                    if (TextUtils.isEmpty(phone)) {
                        verifyPassword();
                    } else {
                        deleteAccount();
                    }
                }
                break;

            // Tapping the field shows the soft keyboard again.
            case R.id.activity_account_logout_input:
                CommonUtils.showSoftInput(true, this, input);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_logout);

        initViews();

        // The extra is present only in the instance started by verifyPassword.
        phone = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {
            titleTV.setText(R.string.verification_your_pwd);
            // Password step: the input is masked text and the code button is removed from the
            // layout.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            submit.setText(R.string.next_step);
            getCode.setVisibility(View.GONE);
        } else {
            titleTV.setText(getString(R.string.please_input_bind_phone_code, phone));
            // Code step: the input is numeric, the code button is visible, and a code is requested
            // right away without a tap.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            submit.setText(R.string.confirm_logout);
            getCode.setVisibility(View.VISIBLE);
            getCode.setOnClickListener(this);
            sendVerifyCode();
        }
        input.requestFocus();
        CommonUtils.showSoftInput(true, this, input);
        input.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks do not update the label of a destroyed screen.
        if (null != timer) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
