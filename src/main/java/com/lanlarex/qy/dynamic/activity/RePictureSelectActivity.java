/*
 * Lets the user pick images, or pick or record a video that must pass through a trimming screen,
 * then either returns the media to its caller or opens a follow-up publishing screen with it.
 * initData reads the launch extras and calls openPicker. Results arrive in onActivityResult in a
 * chain: video (request 193) goes to trimVideo, and the trimmed output (request 192) is rebuilt as
 * a LocalMedia. Everything ends in returnMedia. When returnMedia opens the follow-up screen for
 * request 3, that screen's result is forwarded and this activity finishes.
 */
package com.lanlarex.qy.dynamic.activity;

import com.luck.picture.lib.utils.MediaUtils;
import com.yanzhenjie.permission.AndPermission;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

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

public class RePictureSelectActivity extends BaseActivity {
    private boolean fromPublic;// 从动态发布页发起
    private int mediaType;// 媒体类型
    /**
     * Selection passed in with the launch intent (may be null); the pickers receive it, and the
     * PictureResultHelper callback appends to it.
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
        // A cancelled or failed step at any point in the chain, including the trimmer, closes this
        // screen without a result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 188) {
                // 图片选择回调
                List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                returnMedia(selectList);
            } else if (requestCode == 193) {// 视频录制回调
                // Both the gallery video picker and the camera recorder report under 193. Only the
                // first item's path goes on to trimming, and an empty list stops the chain here.
                List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                if (selectList != null && selectList.size() > 0) {
                    String path = selectList.get(0).getPath();
                    trimVideo(path);
                }
            } else if (requestCode == 192) {// 视频剪切回调
                // The trimmer returns path, duration, width and height as extras, and any missing
                // number defaults to 0. Only a non-empty path produces a result: a single
                // LocalMedia typed video/mp4, so a trimmed clip of 15000 duration, 720 wide and
                // 1280 high keeps exactly those values.
                if (data != null) {
                    String path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        long duration = data.getLongExtra("duration", 0);
                        int width = data.getIntExtra("width", 0);
                        int height = data.getIntExtra("height", 0);
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setMimeType("video/mp4");
                        localMedia.setDuration(duration);
                        localMedia.setWidth(width);
                        localMedia.setHeight(height);
                        localMedia.setPath(path);
                        List<LocalMedia> localMedias = new ArrayList<>();
                        localMedias.add(localMedia);
                        returnMedia(localMedias);
                    }
                }
            } else if (requestCode == 3) {
                // Request 3 is the screen opened by returnMedia; its result is passed on unchanged
                // to this activity's caller.
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {// 其他请求交给 PictureResultHelper 处理
                // Each produced file becomes a LocalMedia with its MIME type derived from its
                // path, is appended to mediaList (created if null), and the whole list is
                // returned.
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
     * Null or empty input finishes with no result. From the publishing page, the list and media
     * type go back as the result; otherwise WithTheDynamicActivity is opened for request 3 and
     * this screen waits to forward its outcome.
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
                Intent intent = new Intent(this, WithTheDynamicActivity.class);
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
     * The trimmed clip comes back under request 192, where it is turned into a LocalMedia.
     */
    private void trimVideo(String path){
        Intent intent = new Intent(this, VideoTrimActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 192);
    }

    /**
     * Type 2 opens the image picker capped at 9 items. Type 3 opens the video picker for request
     * 193, so its choice is trimmed like a recording. Any other type records video once
     * permissions are granted.
     */
    private void openPicker(int type, List list) {
        if (type == 2) {
            PictureLauncher.selectPictures(this, 9, list);
        } else if (type == 3) {
            PictureLauncher.selectVideoForResult(this, 193, list);
        } else {
            String[] permission = {Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO};
            // Below API 30, write access to external storage is requested along with camera and
            // microphone.
            if (Build.VERSION.SDK_INT < 30) {
                permission = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    Intent intent = new Intent(RePictureSelectActivity.this, VideoRecordActivity.class);
                    startActivityForResult(intent, 193);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    // On denial, tries to open the app's permission settings; if that throws, only
                    // a toast is shown and the activity stays open.
                    try {
                        AndPermission.with(RePictureSelectActivity.this).runtime().setting().start(0);
                    } catch (Exception e) {
                        CommonUtils.showToast(CommonUtils.getString(R.string.permission_open_by_hand));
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
