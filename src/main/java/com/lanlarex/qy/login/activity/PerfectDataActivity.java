/*
 * Collects the profile a new user must complete (avatar, sex, nickname and birthday) and submits
 * it before entering the app. A single onClick handles every tap. The avatar tap checks storage
 * permissions, opens the picker and then the crop screen, whose returned path is kept as
 * localAppfacePath. Submitting posts /passport/update; on success it either goes straight to
 * loadConfigAndEnter when appface is set, or uploads the cropped file through ImageUploader and
 * AppfaceUploadCallback, which lead to uploadAppface and then loadConfigAndEnter.
 * loadConfigAndEnter fetches /cfg/initCfg, saves it and opens SkillSelectActivity.
 */
package com.lanlarex.qy.login.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.Analytics;

import app.util.ClipboardUtil;
import app.util.CommonUtils;
import app.util.ImageLoader;
import app.route.ActivityAnimator;

import com.adjust.sdk.Adjust;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.login.LoginResponse;
import com.lanlarex.qy.bean.http.my.UserPhotoResponse;
import com.lanlarex.qy.bean.http.pay.PayProportionResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.helper.picture.PictureLauncher;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.activity.PhotoClipActivity;
import com.yanzhenjie.permission.AndPermission;

import config.LoginManager;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;

import picker.BirthdayPicker;
import picker.BirthdayPickerListener;

import prefs.PreferenceStore;

import result.ImageUploader;

import session.UserSession;

public class PerfectDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts at 1, so man is preselected. The sex taps store 1 for man and 2 for woman, and
     * submitProfile sends the value as a string.
     */
    private int sex = 1;
    /**
     * Set in onDestroy and read by AppfaceUploadCallback, whose asynchronous callbacks can run
     * after this activity is gone.
     */
    boolean destroyed;
    private SimpleDraweeView photoView;
    private ImageView manImage;
    private ImageView womanImage;
    private EditText nicknameEdit;
    private TextView birthdayText;
    /**
     * Remote avatar taken from the intent. setLocalAppface clears it, and submitProfile treats an
     * empty value as the signal to upload localAppfacePath instead.
     */
    private String appface;
    private String nickname;
    private BirthdayPicker birthdayPicker;
    private String localAppfacePath;
    private ConfirmDialog noteDialog;
    /**
     * Package-visible because AppfaceUploadCallback creates, shows and dismisses it.
     */
    ConfirmDialog failDialog;
    private String inviteCode;
    /**
     * True while /passport/update is in flight, so repeated taps on the confirm button send no
     * duplicate request. Both response callbacks reset it before doing anything else.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);
        appface = getIntent().getStringExtra("appface");
        nickname = getIntent().getStringExtra("nickname");
        initViews();

        birthdayPicker = new BirthdayPicker(this, null, new BirthdayPickerListener() {
            @Override
            public void onDateSelected(String selectedDate) {
                setBirthday(selectedDate);
            }
        });
        // Fills the field with the picker's default date right away, so validateInput's birthday
        // check passes without opening the picker whenever getDefaultDate returns non-empty text.
        setBirthday(birthdayPicker.getDefaultDate());

        // The invite code comes from the "file_settings" store. When none is saved, it falls back
        // to ClipboardUtil.getClipboardFromUid and writes that value back, so later launches reuse
        // it. It is sent as fromuid on submit.
        PreferenceStore preference = PreferenceStore.of(this, "file_settings");
        inviteCode = String.valueOf(preference.get("msg_invite_code", ""));
        if (TextUtils.isEmpty(inviteCode)) {
            inviteCode = ClipboardUtil.getClipboardFromUid(this);
            preference.put("msg_invite_code", inviteCode);
        }

        // 初始化默认值
        if (!TextUtils.isEmpty(appface)) {
            ImageLoader.load(photoView, appface);
        }
        if (!TextUtils.isEmpty(nickname)) {
            nicknameEdit.setText(nickname);
            nicknameEdit.setSelection(nickname.length());
        }

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // The confirm view also serves as the immersion title bar, and keyboardEnable lets the
        // layout adjust when the soft keyboard opens.
        ImmersionBar.with(this)
                .titleBar(R.id.activity_perfect_info_ok)
                .keyboardEnable(true)
                .init();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so a callback arriving during or after teardown already sees
        // it.
        destroyed = true;
        super.onDestroy();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(CommonUtils.getString(R.string.perfect_data));
        findViewById(R.id.top_back).setOnClickListener(this);

        photoView = findViewById(R.id.activity_perfect_info_photo);
        LinearLayout manLinear = findViewById(R.id.activity_perfect_info_sex_man);
        LinearLayout womanLinear = findViewById(R.id.activity_perfect_info_sex_woman);
        manImage = findViewById(R.id.activity_perfect_info_sex_man_img);
        womanImage = findViewById(R.id.activity_perfect_info_sex_woman_img);
        nicknameEdit = findViewById(R.id.activity_perfect_info_nickname_edit);
        birthdayText = findViewById(R.id.activity_perfect_info_birthday);
        TextView ok = findViewById(R.id.activity_perfect_info_ok);

        photoView.setOnClickListener(this);
        manLinear.setOnClickListener(this);
        womanLinear.setOnClickListener(this);
        ok.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it calls LoginManager.exitApp. The top back
        // button is routed here too.
        LoginManager.getInstance().exitApp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_perfect_info_photo:
                String[] permissions;
                // Android 13 (TIRAMISU) and later ask for READ_MEDIA_IMAGES; older versions ask
                // for the external storage read and write pair.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions = new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES
                    };
                } else {
                    permissions = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                }
                AndPermissionCheck permessionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onFailed(int requestCode, List deniedPermissions) {
                        try {
                            // On denial, opens the runtime-permission settings screen with the
                            // same request code, 100.
                            AndPermission.with(PerfectDataActivity.this).runtime().setting().start(requestCode);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSucceed(int requestCode, List grantedPermissions) {
                        openPictureSelector();
                    }
                });
                permessionCheck.checkPermission(this, 100, permissions);
                break;

            case R.id.activity_perfect_info_sex_man:
                // showNoteDialog builds and shows the notice only the first time; later sex taps
                // just switch the selection and icons.
                showNoteDialog();
                sex = 1;
                manImage.setImageResource(R.drawable.choice_yes);
                womanImage.setImageResource(R.drawable.choice_no);
                break;

            case R.id.activity_perfect_info_sex_woman:
                showNoteDialog();
                sex = 2;
                womanImage.setImageResource(R.drawable.choice_yes);
                manImage.setImageResource(R.drawable.choice_no);
                break;

            case R.id.activity_perfect_info_ok:
                if (validateInput()) {
                    submitProfile();
                }
                break;

            case R.id.activity_perfect_info_birthday:
                birthdayPicker.show();
                break;
            case R.id.top_back:
                onBackPressed();
                break;
        }
    }

    private void openPictureSelector() {
        PictureLauncher.pickSingleImage(this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Results with code 188 are read as picture-selector results. Only the first
                // selected item is used, and it goes to the crop screen rather than straight to
                // the avatar.
                case 188:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    if (selectList.size() > 0) {
                        String path = selectList.get(0).getPath();
                        startPhotoClip(path);
                    }
                    break;
                // 191 is the request code startPhotoClip uses, so this branch receives the cropped
                // image path.
                case 191:
                    if (data != null) {
                        //头像剪切结果返回
                        String path = data.getStringExtra("path");
                        setLocalAppface(path);
                    }
                    break;
            }
        }
    }

    private void setLocalAppface(String path) {
        ImageLoader.load(photoView, "file://" + path);
        // Clearing appface marks that the avatar must be uploaded from localAppfacePath after the
        // profile update succeeds.
        appface = null;
        localAppfacePath = path;
    }

    private void setBirthday(String date) {
        birthdayText.setText(date);
    }

    private void showNoteDialog() {
        // noteDialog is null only before the first call, so the tip appears once per activity
        // instance.
        if (noteDialog == null) {
            noteDialog = new ConfirmDialog(this);
            noteDialog.setTitle(CommonUtils.getString(R.string.note));
            noteDialog.setContent(CommonUtils.getString(R.string.reg_sex_tips));
            noteDialog.setConfirmButton(CommonUtils.getString(R.string.ok2), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteDialog.dismiss();
                }
            });
            noteDialog.show();
        }
    }

    private void uploadAppfaceFile() {
        // A new uploader and callback are made per call; on success the callback passes the
        // storage key to uploadAppface.
        new ImageUploader(new AppfaceUploadCallback(this)).uploadPath(localAppfacePath);
    }

    /**
     * Package-visible for AppfaceUploadCallback, which calls it from the failure dialog, so a
     * failed avatar upload still lets the user continue.
     */
    final void loadConfigAndEnter() {
        // The chosen sex is reported with the current session uid before the config request is
        // sent.
        Analytics.reportUserSex("" + UserSession.getInstance().getUid(), sex);
        loading();
        HashMap<String, String> args = CommonUtils.getCommonParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/cfg/initCfg"), new RequestParams(args), new FlexibleJsonResponseHandler(PayProportionResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                // Only result 1 with non-null data proceeds. Otherwise the progress dialog is
                // already closed and the user stays on this screen.
                if (response.getResult() == 1) {
                    PayProportionResponse result = (PayProportionResponse)response;
                    if (result.getData() != null) {
                        // The config is saved and ActivityTracker is notified before
                        // SkillSelectActivity starts. The transition is applied after finish.
                        LoginManager.getInstance().saveLoginConfig(result.getData());
                        ActivityTracker.onLoginCompleted(PerfectDataActivity.this);
                        startActivity(new Intent(PerfectDataActivity.this, SkillSelectActivity.class));
                        finish();
                        ActivityAnimator.applyTransition(PerfectDataActivity.this);
                    }
                }
            }
        });
    }

    private void submitProfile() {
        if (submitting) {
            return;
        }
        submitting = true;
        // The values are captured before the request, so updateUserProfile stores exactly what was
        // sent even if the fields change while it is in flight.
        final int newSex = sex;
        final String newNickName = nicknameEdit.getText().toString();
        final String newBirthday = birthdayText.getText().toString();
        loading();
        HashMap<String, String> args = CommonUtils.getCommonParams();
        args.put("nickname", newNickName);
        args.put("sex", newSex + "");
        args.put("birthday", newBirthday);
        args.put("fromuid", inviteCode);
        args.put("adid", Adjust.getAdid());
        HttpRestClient.postDefault(ApiUrls.getUrl("/passport/update"), new RequestParams(args), new FlexibleJsonResponseHandler(LoginResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                submitting = false;
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                submitting = false;
                if (response.getResult() == 1) {
                    // HttpRestClient is reinitialised once the profile update succeeds and before
                    // any avatar upload or config request.
                    HttpRestClient.init();
                    LoginManager.getInstance().updateUserProfile(newSex, newNickName, newBirthday);
                    // An empty appface means the user picked a local image, and validateInput
                    // guarantees localAppfacePath then. That file is uploaded, and the progress
                    // dialog stays open until uploadAppface or the upload-failure callback closes
                    // it.
                    if (TextUtils.isEmpty(appface)) {
                        uploadAppfaceFile();
                    } else {
                        dismissProgressDialog();
                        loadConfigAndEnter();
                    }
                } else {
                    dismissProgressDialog();
                    CommonUtils.showToastMessage(response.getMsg());
                }
            }
        });
    }

    private boolean validateInput() {
        // Either a remote avatar from the intent or a cropped local file passes this check.
        if (TextUtils.isEmpty(appface) && TextUtils.isEmpty(localAppfacePath)) {
            CommonUtils.showToast(R.string.select_appface_tips);
            return false;
        }
        String name = nicknameEdit.getText().toString();
        String birthday = birthdayText.getText().toString();
        if (sex == 0) {
            CommonUtils.showToast(R.string.select_sex_tips);
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            CommonUtils.showToast(R.string.select_nickname_tips);
            return false;
        }
        if (TextUtils.isEmpty(birthday)) {
            CommonUtils.showToast(R.string.select_birthday_tips);
            return false;
        }
        return true;
    }

    /**
     * Called by AppfaceUploadCallback with the storage key. It posts the key to
     * /photo/uploadAppface and calls loadConfigAndEnter only when the result is 1.
     */
    public void uploadAppface(String key) {
        HashMap<String, String> args = CommonUtils.getCommonParams();
        args.put("key", key);
        HttpRestClient.postDefault(ApiUrls.getUrl("/photo/uploadAppface"), new RequestParams(args), new FlexibleJsonResponseHandler(UserPhotoResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    loadConfigAndEnter();
                }
            }
        });
    }

    /**
     * Starts the crop screen with request code 191, which onActivityResult maps back to
     * setLocalAppface.
     */
    public void startPhotoClip(String path) {
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 191);
    }

}
