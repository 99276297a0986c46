/*
 * Gates entry into real-person face verification. It reads two status values and an edit flag from
 * the launching intent, and the verify button then takes one of three paths. A realPersonVerify of
 * 1 or 2 jumps straight to the result screen. A realPersonComplete of 1 asks the server to verify
 * and passes the returned data to the result screen. Otherwise camera and microphone permissions
 * are requested before the recording screen opens. The requesting flag is shared by these paths so
 * repeated taps do not start a second attempt while one is pending, and picking a new photo resets
 * both statuses and restarts verification.
 */
package com.lanlarex.qy.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.AppfaceAuthResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.constant.AppConfig2;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.HashMap;
import java.util.List;

import result.PhotoUploadHelper;
import result.UploadListener;

public class PersonfaceAuthActivity extends BaseActivity implements View.OnClickListener {
    private PhotoUploadHelper authHelper;
    /**
     * Value 1 makes startVerify call the server verify request instead of recording; it comes from
     * the "realpersoncomplete" extra and is overridden by saved state.
     */
    private int realPersonComplete;
    /**
     * Read from the "edit" extra in onCreate before initViews runs; it is not saved in the
     * instance state, so a recreated screen reads it again from the intent.
     */
    private boolean editMode = false;
    /**
     * Values 1 and 2 make startVerify skip every other step and open the result screen without
     * data.
     */
    private int realPersonVerify;

    public void initViews() {
        TextView textView = (TextView) findViewById(R.id.top_title);
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.top_back);
        backBtn.setOnClickListener(this);
        textView.setText(CommonUtils.getStringRes(R.string.appface_verify));
        View verifyButton = findViewById(R.id.activity_appface_auth_btn);
        View updateButton = findViewById(R.id.activity_appface_auth_update_appface_btn);
        View cancelButton = findViewById(R.id.activity_appface_auth_cancel_btn);
        verifyButton.setOnClickListener(this);
        // In edit mode the cancel button replaces the update-photo button, and only the visible
        // one gets a click listener.
        if (editMode) {
            cancelButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(this);
        } else {
            cancelButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results reach the photo helper, so a cancelled pick leaves both statuses
        // as they were.
        if (resultCode == Activity.RESULT_OK) {
            authHelper.onActivityResult(requestCode, data);
        }
    }

    /**
     * Set by startVerify and cleared by the network or permission callback that ends the attempt;
     * while it is true, startVerify returns at once.
     */
    private boolean requesting;

    private void submitRealPersonVerify() {
        loading(false);
        HashMap params = CommonUtils.baseParams();
        params.put("type", "1");
        // The response is parsed as AppfaceAuthResponse, which is why onSuccess can cast it after
        // checking result == 1.
        HttpRestClient.postDefault(ApiUrls.url("/v1-1/user/realPersonVerify"), new RequestParams(params), new FlexibleJsonResponseHandler(AppfaceAuthResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Cleared before the finishing check, so the flag is reset even when the screen is
                // already closing.
                requesting = false;
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                requesting = false;
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                dismissProgressDialog();
                // Result 1 with non-null data opens the result screen and closes this one. Result
                // 1 with null data only hides the progress dialog and leaves the user here. Any
                // other result shows the server message.
                if (response.getResult() == 1) {
                    AppfaceAuthResponse appfaceAuthResponse = (AppfaceAuthResponse) response;
                    if (appfaceAuthResponse.getData() != null) {
                        Intent intent = new Intent(PersonfaceAuthActivity.this, PersonfaceAuthResultActivity.class);
                        intent.putExtra("data", appfaceAuthResponse.getData());
                        startActivity(intent);
                        finish();
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }

            }
        });
    }

    private void startVerify() {
        if (requesting) {
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        requesting = true;
        // Already verified or pending: the result screen opens with no "data" extra, unlike the
        // path through submitRealPersonVerify.
        if (realPersonVerify == 1 || realPersonVerify == 2) {
            Intent intent = new Intent(PersonfaceAuthActivity.this, PersonfaceAuthResultActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        if (realPersonComplete == 1) {
            submitRealPersonVerify();
            return;
        }
        String[] permissions;
        // From API 30 onward only camera and microphone are requested; older versions also ask for
        // external storage write access.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO};
        } else {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int resultCode, List permissions) {
                requesting = false;
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                try {
                    // Sends the user to the permission settings screen through AndPermission,
                    // passing resultCode along; if that throws, a toast asks them to grant the
                    // permissions by hand.
                    com.yanzhenjie.permission.AndPermission.with(PersonfaceAuthActivity.this).runtime().setting().start(resultCode);
                } catch (Exception e) {
                    CommonUtils.showToast(R.string.permission_open_by_hand);
                }
            }

            @Override
            public void onSucceed(int resultCode, List permissions) {
                requesting = false;
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The recording screen opens only when this route check passes; otherwise the
                // screen stays open with requesting already cleared, so the button works again.
                if (AppRouter.checkChatAvailable(4)) {
                    Intent intent = new Intent(PersonfaceAuthActivity.this, PersonfaceAuthRecordActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }).checkPermission(this, 100, permissions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.activity_appface_auth_btn:
                startVerify();
                break;
            case R.id.activity_appface_auth_update_appface_btn:
                authHelper.pickPhoto();
                break;
            case R.id.activity_appface_auth_cancel_btn:
                // Cancel in edit mode asks first: the left button restarts verification and the
                // right one closes the screen.
                final ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessage(CommonUtils.getStringRes(R.string.appface_verify_tips));
                dialog.setLeftButton(CommonUtils.getStringRes(R.string.to_verify), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startVerify();
                    }
                });
                dialog.setRightButton(CommonUtils.getStringRes(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appface_auth);
        // After a new photo is uploaded, both statuses and the stored auth state are set to 0. The
        // following startVerify therefore skips both early exits and goes to the permission and
        // recording path.
        authHelper = new PhotoUploadHelper(this, new UploadListener() {
            @Override
            public void onPhotoUpdated() {
                realPersonComplete = 0;
                realPersonVerify = 0;
                AppConfig2.getInstance().setAuthState(0);
                startVerify();
            }
        });
        realPersonComplete = getIntent().getIntExtra("realpersoncomplete", 0);
        realPersonVerify = getIntent().getIntExtra("realpersonverify", 0);
        // Saved values override the intent extras, so statuses zeroed by a photo update survive
        // recreation.
        if (savedInstanceState != null) {
            realPersonComplete = savedInstanceState.getInt("realpersoncomplete");
            realPersonVerify = savedInstanceState.getInt("realpersonverify");
        }
        editMode = getIntent().getBooleanExtra("edit", false);
        initViews();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("realpersoncomplete", realPersonComplete);
        outState.putInt("realpersonverify", realPersonVerify);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
