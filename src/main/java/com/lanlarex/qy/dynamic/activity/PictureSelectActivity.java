/*
 * Lets the user pick images, pick a video or record one, then either returns the chosen media to
 * its caller or opens the publishing page with it. initData reads the launch extras and calls
 * openPicker, which starts a picker or, after a permission check, the video recorder. Each result
 * comes back through onActivityResult and is funnelled into returnMedia. When returnMedia opens
 * the publishing page, it does so for request 3, and onActivityResult forwards that page's result
 * and closes this screen.
 */
package com.lanlarex.qy.dynamic.activity;

import com.luck.picture.lib.utils.MediaUtils;
import com.yanzhenjie.permission.AndPermission;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.route.ActivityAnimator;
import app.util.CommonUtils;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.helper.picture.PictureLauncher;
import com.lanlarex.qy.common.helper.picture.PictureResultHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectActivity extends BaseActivity {
    private boolean fromPublic;// 从动态发布页发起
    private int mediaType;// 媒体类型
    /**
     * Selection passed in with the launch intent (may be null); the pickers receive it as the
     * current selection, and the PictureResultHelper callback appends to it.
     */
    private List mediaList = null;

    @Override
    protected boolean isPortrait() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_select);
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a cancelled picker or recorder, closes this screen without
        // setting a result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 188) {
                // 图片选择回调
                List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                returnMedia(selectList);
            } else if (requestCode == 193) {// 视频录制
                // The recorder hands back a single item under "localMedia"; if it is absent,
                // arrayList stays null, which returnMedia treats as empty and finishes.
                LocalMedia localMedia = data.getParcelableExtra("localMedia");
                ArrayList<LocalMedia> arrayList = null;
                if (localMedia != null) {
                    arrayList = new ArrayList<LocalMedia>();
                    arrayList.add(localMedia);
                }
                returnMedia(arrayList);
            } else if (requestCode == 3) {
                // Request 3 is the publishing page started by returnMedia; its result is passed on
                // unchanged to whoever launched this activity.
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {// 其他请求交给 PictureResultHelper 处理
                // Each file the helper produces becomes a LocalMedia whose MIME type is derived
                // from its path; it is appended to mediaList, created first if null, and then the
                // whole list is returned.
                new PictureResultHelper(true, new SendImageHelper.Callback() {
                    @Override
                    public void sendImage(File file, boolean isOriginal) {
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(file.getPath());
                        localMedia.setMimeType(MediaUtils.getMimeTypeFromMediaUrl(file.getPath()));
                        if (mediaList == null) {
                            mediaList = new ArrayList();
                        }
                        mediaList.add(localMedia);
                        returnMedia(mediaList);
                    }
                }).onActivityResult(this, requestCode, resultCode, data);
            }

        } else {
            finish();
        }
    }

    /**
     * Null or empty input finishes with no result. From the publishing page, the list and the
     * current media type go back as the result; otherwise the publishing page is opened for
     * request 3 and this activity stays open to forward its outcome.
     */
    private void returnMedia(List url) {
        if (url != null && url.size() > 0) {
            if (fromPublic) {
                Intent intent = new Intent();
                intent.putExtra("type", mediaType);
                intent.putExtra("media_list", (Serializable) url);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(this, DynamicPublicActivity.class);
                intent.putExtra("type", mediaType);
                intent.putExtra("media_list", (Serializable) url);
                startActivityForResult(intent, 3);
                ActivityAnimator.startEnterAnimation(this);
            }
        } else {
            finish();
        }
    }

    /**
     * Type 2 opens the image picker capped at 9 items and type 3 the video picker, both seeded
     * with the earlier list; any other type records video once permissions are granted.
     */
    private void openPicker(int type, List list) {
        if (type == 2) {
            PictureLauncher.selectPictures(this, 9, list);
        } else if (type == 3) {
            PictureLauncher.selectVideo(this, list);
        } else {
            String[] permission = {Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO};
            // Below API 30 the recorder also needs write access to external storage; from API 30
            // on, only camera and microphone are requested.
            if (Build.VERSION.SDK_INT < 30) {
                permission = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    Intent intent = new Intent(PictureSelectActivity.this, VideoRecordActivity.class);
                    startActivityForResult(intent, 193);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    try {
                        // On denial, tries to open the app's permission settings; if that throws,
                        // a toast asks the user to enable the permission by hand and the screen
                        // closes.
                        AndPermission.with(PictureSelectActivity.this).runtime().setting().start(0);
                    } catch (Exception e) {
                        CommonUtils.showToast(CommonUtils.getString(R.string.permission_open_by_hand));
                        finish();
                    }
                }
            }).checkPermission(this, 100, permission);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        fromPublic = intent.getBooleanExtra("fromPublic", false);
        // Missing extras mean the image picker (type 2), not launched from the publishing page,
        // with no prior selection.
        mediaType = intent.getIntExtra("type", 2);
        mediaList = (List) intent.getSerializableExtra("media_list");
        openPicker(mediaType, mediaList);
    }

}
