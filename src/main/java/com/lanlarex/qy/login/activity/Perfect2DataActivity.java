/*
 * Finishes a new account's profile by having the user pick a sex and then submitting it. The
 * choice is posted with the Adjust advertising id to /passport/updateV2. On success the HTTP
 * client is reinitialised and the cached profile updated, and only then is /cfg/initCfg requested.
 * Its data is saved as the login config, registration is tracked and the user moves on to
 * SkillSelectActivity. On creation the screen also looks for an invite code, first in the
 * "file_settings" preferences and then on the clipboard, and requests location permissions. Back
 * exits the app, so the user cannot leave the flow half done.
 */
package com.lanlarex.qy.login.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.route.ActivityAnimator;
import app.util.ClipboardUtil;
import app.util.CommonUtils;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.login.LoginResponse;
import com.lanlarex.qy.bean.http.pay.PayProportionResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import config.LoginManager;

import prefs.PreferenceStore;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;

import session.UserSession;

import analytics.Analytics;

public class Perfect2DataActivity extends BaseActivity implements View.OnClickListener {
    private ImageView manImage, womanImage;

    /**
     * Selected sex: 1 for man, 2 for woman. It starts at 1, matching the man option, and is sent
     * to the server as a decimal string.
     */
    private int sex = 1;
    private String nickname;
    private String faceUrl;
    private String inviteCode;
    private boolean destroyed;

    /**
     * Set while the updateV2 request is in flight and cleared in both of its callbacks, so
     * repeated taps on OK send only one request.
     */
    private boolean submitting = false;

    private ConfirmDialog sexTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_perfect2_info);

        faceUrl = getIntent().getStringExtra("appface");
        nickname = getIntent().getStringExtra("nickname");

        initViews();
        PreferenceStore store = PreferenceStore.getStore(this, "file_settings");

        // A stored invite code takes priority; the clipboard is read only when none is saved, and
        // whatever it returns is stored under the same key for later launches.
        inviteCode = String.valueOf(store.getString("msg_invite_code", ""));
        if (TextUtils.isEmpty(inviteCode)) {
            inviteCode = ClipboardUtil.getClipboardFromUid(this);
            store.putString("msg_invite_code", inviteCode);
        }

        // Both callbacks are empty, so the profile flow continues whether location permission is
        // granted or denied.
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

    private void initViews() {
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText(CommonUtils.getStringRes(R.string.perfect_data));

        findViewById(R.id.top_back).setOnClickListener(this);

        LinearLayout manLinearLayout = (LinearLayout) findViewById(R.id.activity_perfect_info_sex_man);
        LinearLayout womanLinearLayout = (LinearLayout) findViewById(R.id.activity_perfect_info_sex_woman);
        manImage = findViewById(R.id.activity_perfect_info_sex_man_img);
        womanImage = findViewById(R.id.activity_perfect_info_sex_woman_img);
        TextView ok = (TextView) findViewById(R.id.activity_perfect_info_ok);

        manLinearLayout.setOnClickListener(this);
        womanLinearLayout.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    private void showSexTips() {
        // The dialog is built and shown only while the field is null, so the note appears on the
        // first sex tap only; later taps reuse the existing instance without showing it again.
        if (null == sexTipDialog) {
            sexTipDialog = new ConfirmDialog(this);
            sexTipDialog.setTitle(CommonUtils.getStringRes(R.string.note));
            sexTipDialog.setMessage(CommonUtils.getStringRes(R.string.reg_sex_tips));
            sexTipDialog.setPositiveButton(CommonUtils.getStringRes(R.string.ok2), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sexTipDialog.dismiss();
                }
            });
            sexTipDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                onBackPressed();
                break;
            case R.id.activity_perfect_info_sex_man:
                showSexTips();
                // Keeps the field and both check icons in step, so the highlighted option always
                // matches the value that submitSex will send.
                sex = 1;
                manImage.setImageResource(R.drawable.choice_yes);
                womanImage.setImageResource(R.drawable.choice_no);
                break;
            case R.id.activity_perfect_info_sex_woman:
                showSexTips();
                sex = 2;
                womanImage.setImageResource(R.drawable.choice_yes);
                manImage.setImageResource(R.drawable.choice_no);
                break;
            case R.id.activity_perfect_info_ok:
                if(isSexSelected()) {
                    submitSex();
                }
                break;
            default:
                break;
        }
    }

    private void requestInitConfig() {
        // Records the sex selection with the current uid before the config request, so it is
        // tracked even if the request fails.
        Analytics.trackSexSelect("" + UserSession.get().getUid(), sex);
        loading();
        HashMap<String, String> params = CommonUtils.buildBaseParams();
        String url = ApiUrls.getUrl("/cfg/initCfg");
        HttpRestClient.postDefault(url, new RequestParams(params), new FlexibleJsonResponseHandler(PayProportionResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                // When the result is not 1 or data is null, the dialog is dismissed and the user
                // stays on this screen with no message.
                if (response.getResult() == 1) {
                    PayProportionResponse proportionResponse = (PayProportionResponse) response;
                    if (proportionResponse.getData() != null) {
                        // The config is saved before registration is tracked and the next screen
                        // opens, so SkillSelectActivity starts with the config already stored.
                        LoginManager.getInstance().saveLoginConfig(proportionResponse.getData());
                        ActivityTracker.trackRegistration(Perfect2DataActivity.this);
                        startActivity(new Intent(Perfect2DataActivity.this, SkillSelectActivity.class));
                        finish();
                        ActivityAnimator.applyTransition(Perfect2DataActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }
        });
    }


    private void submitSex() {
        if (submitting) return;
        submitting = true;
        // Copied into a local variable because the anonymous handler can only capture effectively
        // final locals, and this also fixes the value that updateUserProfile later records even if
        // the user changes the option mid-request.
        int finalSex = sex;
        loading();
        HashMap<String, String> params = CommonUtils.buildBaseParams();
        params.put("sex", finalSex + "");
        String adjustId = Adjust.getAdid();
        params.put("adid", adjustId);

        HttpRestClient.postDefault(ApiUrls.getUrl("/passport/updateV2"), new RequestParams(params), new FlexibleJsonResponseHandler(LoginResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                submitting = false;
                if (response.getResult() == 1) {
                    // Reinitialises the shared client after a successful update, before the
                    // follow-up initCfg request goes out.
                    HttpRestClient.init();
                    LoginManager.getInstance().updateUserProfile(finalSex, null, null);
                    // The dialog is dismissed here because requestInitConfig opens its own dialog
                    // right after.
                    dismissProgressDialog();
                    requestInitConfig();
                } else {
                    dismissProgressDialog();
                    // Server rejections show the server's own message, while transport failures
                    // below show the generic network error.
                    CommonUtils.showToast(response.getMsg());
                }

            }

            @Override
            public void onFailure(Throwable error) {
                submitting = false;
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    private boolean isSexSelected() {
        // Only a value of 0 counts as no selection; 1 and 2 both pass.
        if (sex == 0) {
            CommonUtils.showToast(R.string.select_sex_tips);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Uses the OK button as the title bar for immersion padding and switches to dark
        // status-bar text, layered on top of the base setup.
        ImmersionBar.with(this).titleBar(R.id.activity_perfect_info_ok)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public void onBackPressed() {
        LoginManager.getInstance().exitApp();
    }
}
