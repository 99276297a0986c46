/*
 * Records a short front-facing video clip with the Qiniu short-video recorder and uploads it for
 * face verification. initRecorder prepares the camera, microphone and encoders, begins the first
 * section and marks the screen as recording; every preview frame also calls beginSection. When a
 * take stops (the maximum duration is set to 3 seconds), onRecordStopped concatenates the
 * sections. onSaveVideoSuccess then either discards the result and records again or, from the
 * third save on, hands the file to AppfaceAuthClient. The client's callbacks open the result
 * screen on success or offer a retry-or-exit dialog on failure. The recording flag decides whether
 * leaving needs confirmation, and the recorder and uploader are released in onDestroy.
 */
package com.lanlarex.qy.auth;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.FileSuffix;

import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraPreviewListener;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.AppfaceAuthResponse;

import com.gyf.immersionbar.ImmersionBar;

import result.AppfaceAuthClient;

import app.core.Logger;

/**
 * 授权录制界面
 */
public class PersonfaceAuthRecordActivity extends BaseActivity implements View.OnClickListener,
        PLRecordStateListener, PLVideoSaveListener {

    /**
     * Created and prepared in initRecorder, then paused and resumed with the activity and
     * destroyed in onDestroy.
     */
    private PLShortVideoRecorder recorder;
    /**
     * Set by initRecorder and the retry button. Cleared on recorder error, save failure or cancel,
     * and after a successful upload. confirmExit reads it to decide whether to ask before leaving.
     */
    private boolean recording;
    /**
     * Holds the exit-confirmation dialog. The failure dialog keeps its own reference.
     */
    private ConfirmDialog exitDialog;
    /**
     * Resolved when the activity object is constructed; the third entry is shown when a clip is
     * handed to the uploader.
     */
    private String[] tips = new String[]{
            CommonUtils.getStringRes(R.string.appface_verify_record_tips1),
            CommonUtils.getStringRes(R.string.appface_verify_record_tips2),
            CommonUtils.getStringRes(R.string.appface_verify_record_tips3)};
    /**
     * Counts discarded saves and is not reset on retry, so after a failed upload the next save
     * goes to the uploader directly.
     */
    private int recordCount = 0;
    private TextView tipsView;

    private AppfaceAuthClient videoUploader;

    public void initViews() {
        findViewById(R.id.top_back_img).setOnClickListener(this);
        tipsView = (TextView) findViewById(R.id.activity_appface_auth_record_tips);
        GLSurfaceView preview = (GLSurfaceView) findViewById(R.id.activity_appface_auth_preview);
        initRecorder(preview);
        // Each clip reaches this client through loadImage in onSaveVideoSuccess, and its two
        // callbacks choose between the result screen and the retry dialog.
        videoUploader = new AppfaceAuthClient(new AppfaceAuthClient.AuthCallback() {
            @Override
            public void onAuthSuccess(AppfaceAuthResponse.AppfaceAuthData data) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The result screen gets the returned data plus from="record", which the entries
                // from PersonfaceAuthActivity never set.
                Intent intent = new Intent(PersonfaceAuthRecordActivity.this, PersonfaceAuthResultActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("from", "record");
                startActivity(intent);
                finish();
                recording = false;
            }

            @Override
            public void onAuthFailure(String msg) {
                if (isFinishing()) {
                    return;
                }
                final ConfirmDialog failDialog = new ConfirmDialog(PersonfaceAuthRecordActivity.this);
                failDialog.setMessage(CommonUtils.getStringRes(R.string.appface_verify_record_fail_result));
                failDialog.setLeftButton(CommonUtils.getStringRes(R.string.appface_verify_record_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failDialog.dismiss();
                        recording = true;
                        // Retry clears the sections and marks the screen as recording. New sections
                        // are begun from the preview-frame listener set in initRecorder.
                        recorder.deleteAllSections();
                    }
                });
                failDialog.setRightButton(CommonUtils.getStringRes(R.string.exit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failDialog.dismiss();
                        finish();
                    }
                });
                failDialog.show();
            }
        }, "2");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_img:
                confirmExit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        // With no take in progress the screen closes at once; otherwise the user must confirm, so
        // one tap of back does not drop an active recording.
        if (!recording) {
            finish();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this);
            exitDialog = dialog;
            dialog.setMessage(CommonUtils.getStringRes(R.string.appface_verify_record_exit));
            dialog.setLeftButton(CommonUtils.getStringRes(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            dialog.setRightButton(CommonUtils.getStringRes(R.string.ok3), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appface_auth_record);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordCount = 0;
        // The recorder and the upload client are released after the base teardown.
        recorder.destroy();
        videoUploader.release();
    }


    @Override
    public void onReady() {
        Log.e("FaceAuthRecordActivity", "onReady");
    }

    @Override
    public void onDurationTooShort() {
        Log.e("FaceAuthRecordActivity", "onDurationTooShort");
    }

    @Override
    public void onRecordStarted() {
        Log.e("FaceAuthRecordActivity", "onRecordStarted-->time: " + System.currentTimeMillis());
    }

    /**
     * Fires when a take ends; because this activity is the save listener, the merged file arrives
     * in onSaveVideoSuccess, or the outcome in onSaveVideoFailed or onSaveVideoCanceled.
     */
    @Override
    public void onRecordStopped() {
        //录制结束后将所有片段合并成一个文件
        recorder.concatSections(this);
        Log.e("FaceAuthRecordActivity", "onRecordStopped-->time: " + System.currentTimeMillis());
    }

    @Override
    public void onSectionIncreased(long l, long l1, int i) {
    }

    @Override
    public void onSectionDecreased(long l, long l1, int i) {
    }

    @Override
    public void onRecordCompleted() {
        Log.e("FaceAuthRecordActivity", "onRecordCompleted");
    }

    @Override
    public void onSectionRecording(long l, long l1, int i) {

    }

    /**
     * A recorder error only clears the recording flag on the UI thread, so back or the top button
     * then closes the screen without a dialog.
     */
    @Override
    public void onError(int i) {
        Log.e("FaceAuthRecordActivity", "onError-->code:" + i);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recording = false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder follows the activity lifecycle: it is paused here and resumed in onResume.
        recorder.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("FaceAuthRecordActivity", "onSaveVideoSuccess-->onResume: ");
        recorder.resume();
    }

    @Override
    public void onSaveVideoSuccess(final String path) {
        // Example: saves arrive with recordCount 0, then 1, then 2. The first two take the else
        // branch and record again, and the third is uploaded.
        if (recordCount > 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Switches the hint to the third tip and starts the upload, both on the UI
                    // thread because they touch views and the client.
                    tipsView.setText(tips[2]);
                    videoUploader.loadImage(path);
                    Log.e("mShortVideoRecorder", "mShortVideoRecorder onSaveVideoSuccess   1111  " + path);

                }
            });
            Log.e("FaceAuthRecordActivity", "onSaveVideoSuccess-->path: " + path);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Discards the merged clip's sections, counts the attempt and resumes the
                    // recorder; the preview listener then begins a new section.
                    recorder.deleteAllSections();
                    recordCount++;
                    recorder.resume();
                }
            });
        }
    }

    @Override
    public void onSaveVideoFailed(final int i) {
        Log.e("FaceAuthRecordActivity", "onSaveVideoFailed-->code: " + i);
        // Like onError, a failed save only clears the recording flag; nothing here starts a new
        // take.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recording = false;
            }
        });
    }

    @Override
    public void onSaveVideoCanceled() {
        Log.e("FaceAuthRecordActivity", "onSaveVideoCanceled");
        // A cancelled save is handled the same way as a failed one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recording = false;
            }
        });
    }

    @Override
    public void onProgressUpdate(float v) {
    }

    /**
     * Prefers the front camera, then the third facing type, and falls back to the back camera when
     * neither is reported.
     */
    private PLCameraSetting.CAMERA_FACING_ID getCameraFacing() {
        if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    /**
     * 参数初始化，并设置录制的监听回调
     *
     * @param preview     预览的容器
     */
    private void initRecorder(GLSurfaceView preview) {

        // With a null preview nothing is prepared and recorder stays null.
        if (preview != null) {

            // 1 Config PLCamera 相机预览的配置设定
            PLCameraSetting cameraSetting = new PLCameraSetting();
            cameraSetting.setCameraId(getCameraFacing());
            cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_4_3);
            cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P);

            // 2 Config PLMicrophone 收音的设定等
            PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();
            microphoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);

            // 3 Config PLVideoEncode 视频编码的设定
            PLVideoEncodeSetting videoEncodeSetting = new PLVideoEncodeSetting(this);
            // Video is encoded at the 480P level with 500 kbps, 60 fps, bitrate priority and
            // hardware encoding; audio is mono, matching the microphone setting.
            videoEncodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_1);
            videoEncodeSetting.setEncodingBitrate(500 * 1000);
            videoEncodeSetting.setEncodingFps(60);
            videoEncodeSetting.setIFrameInterval(100);
            videoEncodeSetting.setEncodingBitrateMode(PLVideoEncodeSetting.BitrateMode.BITRATE_PRIORITY);
            videoEncodeSetting.setHWCodecEnabled(true);

            // 4 Config PLAudioEncode 音频编码的设定
            PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
            audioEncodeSetting.setHWCodecEnabled(true);
            audioEncodeSetting.setChannels(1);

            // 5 Config record 视频录制相关的设定
            PLRecordSetting recordSetting = new PLRecordSetting();
            recordSetting.setMaxRecordDuration(3 * 1000);//设置视频拍摄最大时长 3s
            // Sections are cached in the FileSuffix cache directory and merged into its video
            // path, which onSaveVideoSuccess receives.
            recordSetting.setVideoCacheDir(FileSuffix.videoCacheDir);
            recordSetting.setVideoFilepath(FileSuffix.videoFilePath);

            // 6 Config PLFaceBeautySetting 美颜、美型的设定
            PLFaceBeautySetting faceBeautySetting = new PLFaceBeautySetting(0.8f, 0.8f, 0.8f);

            recorder = new PLShortVideoRecorder();
            // The activity is the state listener, so onRecordStopped and the other record
            // callbacks above come from this recorder.
            recorder.setRecordStateListener(this);
            recorder.prepare(preview, cameraSetting, microphoneSetting,
                    videoEncodeSetting, audioEncodeSetting, faceBeautySetting, recordSetting);

            // Calling beginSection on every preview frame is what starts a new take after
            // deleteAllSections, both on retry and after a discarded save; the listener returns
            // false for every frame.
            recorder.setCameraPreviewListener(new PLCameraPreviewListener() {
                @Override
                public boolean onPreviewFrame(byte[] data, int width, int height, int
                        rotatedFrameIndex, int format, long ts) {
                    recorder.beginSection();
                    return false;
                }

            });
            // The return value is unused. The call matters only for its failure path, which shows
            // a toast and closes the screen. Camera id 1 is used when the device has more than one
            // camera, otherwise id 0.
            getCameraOrientation(Camera.getNumberOfCameras() > 1 ? 1 : 0);

            // recording is still false on first creation, so the first section begins right after
            // prepare.
            if (!recording) {
                // 录制开始前根据具体的业务需要调用 beginSection 方法来开始录制片段
                recorder.beginSection();
                recording = true;
            }
        }
    }

    /**
     * 获取相机的显示方向。
     *
     * @param cameraId 相机id
     * @return 显示方向，失败时为 -1
     */
    public int getCameraOrientation(int cameraId) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Logger.getInstance().d("orientation", "" + info.orientation);
            return info.orientation;
        } catch (Exception e) {
            Logger.getInstance().e(e);
            CommonUtils.showToast(R.string.open_camera_fail);
            finish();
        }
        return -1;
    }

    @Override
    protected void initImmersionBar() {
        // The status bar uses light text (dark font off), with 0.2 passed as the ImmersionBar
        // alpha.
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();

    }
}
