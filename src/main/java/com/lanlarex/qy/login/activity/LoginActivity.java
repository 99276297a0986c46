/*
 * Shows the sign-in choices (phone, email, Google, Facebook and quick device registration) and
 * hands each one to the LoginManager singleton. LoginManager calls back through the LoginView
 * methods here to show or hide loading, navigate or finish. On creation the screen wires the
 * buttons, asks the server whether Facebook login and a phone-first button should appear, marks
 * the last-used login type and requests location permissions. Activity results go to the Facebook
 * CallbackManager, and request code 100 also goes to Google sign-in handling. Pressing back exits
 * the app instead of returning to an earlier screen.
 */
package com.lanlarex.qy.login.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.route.ActivityAnimator;
import app.route.AppRouter;
import app.util.CommonUtils;
import app.util.DeviceUtil;
import app.util.PrefUtils;

import com.facebook.CallbackManager;
import com.gyf.immersionbar.BarHide;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.VicqApplication;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.login.LoginFbIsOpenBean;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;

import config.LoginManager;

import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import account.UserPrefs;

/**
 * Implements LoginManager.LoginView so that the login flows started from onClick can report
 * progress and results back to this screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {
    private RelativeLayout debugSwitchLayout;
    private RadioButton onlineRadio, testRadio;
    private TextView lastLoginTip1, lastLoginTip2, lastLoginTip3 , lastLoginTip4;

    private int domainClickCount = 0;
    /**
     * One instance is created per activity, and the same one is passed to loginWithFacebook and
     * fed in onActivityResult, so the Facebook SDK can match the returned result to the login it
     * started.
     */
    private CallbackManager callbackManager;

    private FrameLayout facebookButton;
    private FrameLayout phoneFirstButton;
    private ImageView phoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login);

        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init();

        lastLoginTip1 = findViewById(R.id.tv_laste1);
        lastLoginTip2 = findViewById(R.id.tv_laste2);
        lastLoginTip3 = findViewById(R.id.tv_laste3);
        lastLoginTip4 = findViewById(R.id.tv_laste4);

        initViews();

        // Optional message from the caller, for example a reason the user was sent back to login;
        // it is toasted only when non-empty.
        String msg = getIntent().getStringExtra("msg_tips");
        if (!TextUtils.isEmpty(msg)) {
            CommonUtils.showToast(msg);
        }

        setupChangeDomainListener();

        // Both callbacks are empty, so the login screen works the same whether location permission
        // is granted or denied.
        AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
            }
        });

        String[] permissionRequest;
        permissionRequest = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        andPermissionCheck.checkPermission(this, 100, permissionRequest);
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

    /**
     * Builds a new weak reference on each call, so LoginManager can reach the activity without
     * keeping it alive after it is destroyed.
     */
    @Override
    public WeakReference getActivityRef() {
        return new WeakReference(this);
    }

    /**
     * Starts the target, applies the shared transition animation and then finishes this screen, so
     * pressing back from the target does not return to login.
     */
    @Override
    public void navigate(Intent intent, boolean finish) {
        startActivity(intent);
        Log.e("jumpToPage", "jumpToPage  jumpToPage");
        ActivityAnimator.applyTransition(this);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Clears the singleton's listener before destruction so that LoginManager no longer holds
        // or calls into this activity.
        LoginManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Facebook CallbackManager first, because the Facebook flow
        // completes only through this call.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Code 100 is treated as the Google sign-in result, and it hides the dialog that
            // onClick opened before loginWithGoogle.
            case 100:
                hideLoading();
                LoginManager.getInstance().handleGoogleSignInResult(data, this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits the whole app through LoginManager, because this is the entry screen for
        // signed-out users.
        LoginManager.getInstance().exitApp();
    }

    private void setupChangeDomainListener() {
        findViewById(R.id.login_change_domain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++domainClickCount;
            }
        });
    }

    private void initViews() {
        findViewById(R.id.login_facebook_btn).setOnClickListener(this);
        facebookButton = findViewById(R.id.login_facebook_btn);
        phoneFirstButton = findViewById(R.id.login_pho_btn);
        phoneFirstButton.setOnClickListener(this);
        findViewById(R.id.login_google_btn).setOnClickListener(this);
        findViewById(R.id.login_phone_btn).setOnClickListener(this);
        findViewById(R.id.login_email_btn).setOnClickListener(this);
        findViewById(R.id.login_quite_btn).setOnClickListener(this);
        phoneButton = findViewById(R.id.login_phone_btn);

        // Debug switch
        debugSwitchLayout = findViewById(R.id.rel_switch);
        RadioGroup switchGroup = findViewById(R.id.rg_switch_for_debug);
        switchGroup.setVisibility(View.GONE);
        onlineRadio = findViewById(R.id.rb_online);
        testRadio = findViewById(R.id.rb_test);
        // Both radios read the same preference, so exactly one of them starts checked: online when
        // isOnline() is true, test otherwise.
        onlineRadio.setChecked(PrefUtils.isOnline());
        testRadio.setChecked(!PrefUtils.isOnline());
        switchGroup.setOnCheckedChangeListener((group, checkedId) -> {
        });

        TextView textView = findViewById(R.id.user_agreement);
        TextView textView1 = findViewById(R.id.privacy_policy);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        textView1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView1.getPaint().setAntiAlias(true);
        textView.setOnClickListener(this);
        textView1.setOnClickListener(this);

        // Must run after facebookButton, phoneFirstButton and phoneButton are assigned above,
        // because the response callback sets their visibility.
        queryFbLoginState();

        // Highlight the last used login type; type 1 shows no tip
        int lastLoginType = UserPrefs.getLoginType();
        if (lastLoginType == 5) {
            lastLoginTip1.setVisibility(View.VISIBLE);
        } else if (lastLoginType == 3) {
            lastLoginTip3.setVisibility(View.VISIBLE);
        } else if (lastLoginType == 4) {
            lastLoginTip4.setVisibility(View.VISIBLE);
        }
    }

    private void queryFbLoginState() {
        HashMap<String, String> params = CommonUtils.buildBaseParams();
        String url1 = ApiUrls.getUrl("/passport/isFbLogin");
        HttpRestClient.postDefault(url1, new RequestParams(params), new TypedJsonResponseHandler<LoginFbIsOpenBean>(LoginFbIsOpenBean.class) {
            @Override
            public void onSuccess(LoginFbIsOpenBean loginFbIsOpenBean) {
                handleFbState(loginFbIsOpenBean);
            }

            public void handleFbState(LoginFbIsOpenBean loginFbIsOpenBean) {
                // Facebook is shown only when data is present, result is 1 and isOpen is the
                // string "1"; for example result 1 with isOpen "0" hides it, and so does any
                // result other than 1.
                if (null != loginFbIsOpenBean.getData() && loginFbIsOpenBean.getResult() == 1 && TextUtils.equals(loginFbIsOpenBean.getData().isOpen(), "1")) {
                    facebookButton.setVisibility(View.VISIBLE);
                } else {
                    facebookButton.setVisibility(View.GONE);
                }

                // The same conditions with isPhoneFirst decide which phone entry to show, so
                // exactly one of phoneFirstButton and phoneButton is visible; when isPhoneFirst is
                // "1" only the first is visible.
                if (null != loginFbIsOpenBean.getData() && loginFbIsOpenBean.getResult() == 1 && TextUtils.equals(loginFbIsOpenBean.getData().isPhoneFirst(), "1")) {
                    phoneFirstButton.setVisibility(View.VISIBLE);
                    phoneButton.setVisibility(View.GONE);
                } else {
                    phoneFirstButton.setVisibility(View.GONE);
                    phoneButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_phone_btn:
            case R.id.login_pho_btn:
                startActivity(new Intent(this, PhoneCodeLoginActivity.class));
                break;
            case R.id.login_email_btn:
                startActivity(new Intent(this, EmailLoginActivity.class));
                break;
            case R.id.login_google_btn:
                // The dialog opened here stays up while Google sign-in is in progress, and
                // onActivityResult closes it for request code 100.
                loading(false);
                LoginManager.getInstance().loginWithGoogle(this, this);
                break;
            case R.id.login_facebook_btn:
                LoginManager.getInstance().loginWithFacebook(callbackManager, this, this);
                break;
            case R.id.login_quite_btn:
                // Quick registration is keyed on the device id, taken through the application
                // instance rather than this activity.
                LoginManager.getInstance().quickRegister(this, DeviceUtil.getDeviceId(VicqApplication.getInstance()));
                break;
            case R.id.privacy_policy:
                AppRouter.openWebView(this, CommonUtils.getStringRes(R.string.privacy_policy), ApiUrls.getUrl("/h5/guide/privacy"));
                break;
            case R.id.user_agreement:
                AppRouter.openWebView(this, CommonUtils.getStringRes(R.string.user_agreement), ApiUrls.getUrl("/h5/guide/license"));
                break;
            default:
                break;
        }
    }
}
