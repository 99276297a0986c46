/*
 * Runs a short-video capture screen on the Qiniu shortvideo recorder: the camera preview feeds
 * frames into a beauty renderer, and each press of the record button records one section of up to
 * 15 seconds in total. Section end times are kept both in a stack and as breakpoints on the
 * progress bar, and the recorder's section callbacks keep the delete, OK and upload buttons in
 * step. Confirming joins the sections into one file and opens the trim screen. A video picked from
 * the gallery goes to the trim screen too. The trim result is returned to the caller as a
 * LocalMedia.
 */
package com.lanlarex.qy.dynamic.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.BeautyPopupWindow;
import app.util.CommonUtils;
import app.util.FileSuffix;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraPreviewListener;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qy.vicq.R;
import com.tencent.effect.beautykit.TEBeautyKit;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.SectionProgressBar;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.common.helper.picture.PictureLauncher;
import com.lanlarex.qy.utils.record.RecordButton;

import dd.AppContext;
import prefs.PreferenceStore;

import java.util.List;
import java.util.Stack;

import live.vicq.beauty.BeautyManager;
import live.vicq.beauty.IBeautyRenderer;

import listener.RecordStateChangedListener;

import app.core.Logger;

/**
 * 视频拍摄界面
 *
 */

public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, PLRecordStateListener, PLVideoSaveListener {

    private View backButton;  //返回
    private View cameraSwitchButton; //摄像头切换
    private View beautyButton; //美颜
    private View uploadButton; //视频上传
    private RecordButton recordButton; //拍摄按钮
    private SectionProgressBar progressBar; //进度条
    private TextView timeText; //视频时间
    private View deleteButton;   //回删
    private View okButton; //确定
    /**
     * Created on the first beauty tap and reused afterwards; it stays null if no beauty kit is
     * available.
     */
    private PopupWindow beautyPanel = null;
    /**
     * Camera id 0 or 1, used only to look up the sensor orientation; it is toggled in step with
     * the recorder's own camera switch.
     */
    private int cameraIndex;
    private int sectionIndex = 0;
    private PLShortVideoRecorder recorder;
    /**
     * Running totals in milliseconds, one per finished section, so the top is the recorded length
     * so far; pushed when a section ends and popped when the recorder reports a deleted section.
     */
    private Stack sectionDurations = new Stack();

    private int orientation;

    private PreferenceStore beautyPrefs;
    /**
     * Last preview buffer, written by the preview listener and read by the draw callback; it is
     * reset to null when the GL surface is destroyed, so rendering falls back to the raw texture.
     */
    private byte[] latestFrame;
    /**
     * Created in onResume and stopped in onPause, so it is null until the first resume.
     */
    private IBeautyRenderer beautyRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show_record);
        // initViews also prepares the recorder, so onResume, which calls recorder.resume, can rely
        // on it existing.
        initViews();
    }

    /**
     * Prefers the front camera, then the third facing, and falls back to the back camera when
     * neither is reported.
     */
    private PLCameraSetting.CAMERA_FACING_ID pickCameraFacing() {
        if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        }
        if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    /**
     * Builds camera, microphone, encoder and record settings, prepares the recorder on the given
     * GL view, then hooks in the frame and preview listeners that drive the beauty rendering.
     */
    private void setupRecorder(GLSurfaceView previewView) {
        PLCameraSetting cameraSetting = new PLCameraSetting();
        cameraSetting.setCameraId(pickCameraFacing());
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_4_3);
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_1200P);
        PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();
        microphoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
        PLVideoEncodeSetting videoEncodeSetting = new PLVideoEncodeSetting(this);
        videoEncodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_3);
        // Bitrate in bits per second, 600000, which is about 600 kbps.
        videoEncodeSetting.setEncodingBitrate(600000);
        videoEncodeSetting.setHWCodecEnabled(true);
        PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
        audioEncodeSetting.setHWCodecEnabled(true);
        audioEncodeSetting.setChannels(1);
        PLRecordSetting recordSetting = new PLRecordSetting();
        // 15000 ms cap; the recorder reports onRecordCompleted when it is reached, and the
        // progress bar is given the same total in initViews.
        recordSetting.setMaxRecordDuration(15000);
        recordSetting.setVideoCacheDir(FileSuffix.VIDEO_CACHE_DIR);
        recordSetting.setVideoFilepath(FileSuffix.VIDEO_FILE_PATH);

        recorder = new PLShortVideoRecorder();
        // The state listener is set before prepare so that prepare's own callbacks, such as
        // onReady, reach this activity.
        recorder.setRecordStateListener(this);
        recorder.prepare(previewView, cameraSetting, microphoneSetting, videoEncodeSetting, audioEncodeSetting, null, recordSetting);
        cameraIndex = Camera.getNumberOfCameras() > 1 ? 1 : 0;
        getCameraOrientation(cameraIndex);
        // Saved beauty levels default to 0.5, face shape to 1 and the filter to "origin" when
        // nothing has been stored yet.
        beautyPrefs = PreferenceStore.getInstance(AppContext.getContext(), "beauty_file");
        float grindProgress = beautyPrefs.get("beauty_grind", 0.5f);
        float whiteProgress = beautyPrefs.get("beauty_white", 0.5f);
        float redProgress = beautyPrefs.get("beauty_red",0.5f);
        float thinFaceProgress = beautyPrefs.get("beauty_thin_face", 0.5f);
        float bigEyeProgress = beautyPrefs.get("beauty_big_eye", 0.5f);
        int faceShape = beautyPrefs.get("beauty_face_shape", 1);
        String selectFilterName = beautyPrefs.get("beauty_filter_name", "origin");
        recorder.setVideoFilterListener(new PLVideoFilterListener() {

            @Override
            public void onSurfaceCreated() {

            }

            @Override
            public void onSurfaceChanged(int width, int height) {

            }

            @Override
            public int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix) {
                // Both a captured frame and a live renderer are needed; otherwise the camera
                // texture is returned unchanged and the preview shows no beauty effect.
                if (latestFrame != null && beautyRenderer != null) {
                    return beautyRenderer.render(texId, 3553, texWidth, texHeight, texWidth, texHeight, 0, latestFrame);
                }
                return texId;
            }

            @Override
            public void onSurfaceDestroy() {
                latestFrame = null;
            }
        });
        recorder.setCameraPreviewListener(new PLCameraPreviewListener() {
            @Override
            public boolean onPreviewFrame(byte[] data, int width, int height, int rotatedDegrees, int fmt, long tsInNanoTime) {
                // Only the reference is stored; the draw callback picks up whichever frame arrived
                // last. False is the value returned to the recorder.
                latestFrame = data;
                return false;
            }
        });
    }

    /**
     * Posted to the UI thread because it is called from recorder section callbacks. With at least
     * one section, delete and OK are shown and upload is hidden; with zero sections the reverse
     * holds, so a gallery upload is offered only before recording starts.
     */
    private void updateSectionUi(final int sectionCount, long duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sectionCount > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.VISIBLE);
                    uploadButton.setVisibility(View.GONE);

                } else {
                    deleteButton.setVisibility(View.GONE);
                    okButton.setVisibility(View.GONE);
                    uploadButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The recorder switches the preview itself; the code below only tracks which id to query for
     * orientation.
     */
    private void switchCamera() {
        recorder.switchCamera();
        // Toggles between ids 0 and 1 when the device has both, alongside the recorder's own
        // switch.
        if (cameraIndex == 1) {
            cameraIndex = 0;
        } else if (Camera.getNumberOfCameras() > 1) {
            cameraIndex = 1;
        }
        // With a single camera, cameraIndex stays 0 and the same orientation is read again.
        orientation = getCameraOrientation(cameraIndex);
    }

    /**
     * The trim screen's result comes back to onActivityResult under request code 0xC0.
     */
    private void openTrimActivity(String videoPath) {
        Intent intent = new Intent(VideoRecordActivity.this, VideoTrimActivity.class);
        intent.putExtra("path", videoPath);
        startActivityForResult(intent, 0xC0);
    }

    /**
     * Reads the sensor mounting angle for the given camera id, logs it and returns it.
     */
    public int getCameraOrientation(int cameraId) {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);
        int orientation = camInfo.orientation;
        Logger.getInstance().debug("orientation", orientation + "");
        return orientation;
    }

    /**
     * Finds the controls, wires their listeners and finally prepares the recorder. Views used
     * inside listeners (progressBar, timeText) are assigned further down, which works because
     * those listeners fire only after this method has returned.
     */
    public void initViews() {

        backButton = findViewById(R.id.top_back_img);
        backButton.setOnClickListener(this);
        cameraSwitchButton = findViewById(R.id.top_camera_img);
        cameraSwitchButton.setOnClickListener(this);
        beautyButton = findViewById(R.id.activity_video_show_record_beauty);
        beautyButton.setOnClickListener(this);
        uploadButton = findViewById(R.id.activity_video_show_record_upload);
        uploadButton.setOnClickListener(this);

        recordButton = findViewById(R.id.activity_video_show_record_btn);
        recordButton.setOnRecordStateChangedListener(new RecordStateChangedListener() {
            // Per-listener state: when the current section began, and whether a section is open,
            // which stops a second start while one is already running.
            private long sectionStartTime;
            private boolean isRecording;
            @Override
            public void onStateChanged(int state) {
                // State 1 starts a section; any other state ends the open section, if there is
                // one.
                if (state == 1) {
                    if (!isRecording && recorder.beginSection()) {
                        isRecording = true;
                        sectionStartTime = System.currentTimeMillis();
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setCurrentState(SectionProgressBar.State.START);
                        backButton.setVisibility(View.GONE);
                        cameraSwitchButton.setVisibility(View.GONE);
                        beautyButton.setVisibility(View.GONE);
                        uploadButton.setVisibility(View.GONE);
                        okButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);

                    } else {
                        // Reached when a section is already open or the recorder refuses to begin
                        // one; no section starts, and the user is told recording could not start.
                        recordButton.performClick();
                        CommonUtils.showToast(R.string.unable_to_start_video_recording);
                    }

                } else if (isRecording) {
                    // Cumulative end time of this section: for example, a first section of 3000 ms
                    // pushes 3000, then a 2000 ms second section pushes 2000 + 3000 = 5000, and
                    // the breakpoint is drawn at 5000.
                    long time = System.currentTimeMillis() - sectionStartTime;
                    time += sectionDurations.isEmpty() ? 0 : (long)sectionDurations.peek();
                    sectionDurations.push(time);
                    progressBar.addBreakPoint(time);
                    progressBar.setCurrentState(SectionProgressBar.State.PAUSE);
                    // Ending the section makes the recorder report onSectionIncreased, which then
                    // shows the delete and OK buttons.
                    recorder.endSection();
                    isRecording = false;
                    backButton.setVisibility(View.VISIBLE);
                    cameraSwitchButton.setVisibility(View.VISIBLE);
                    beautyButton.setVisibility(View.VISIBLE);
                    timeText.setText(CommonUtils.getString(R.string.start_recording));
                }
            }
        });
        progressBar = findViewById(R.id.activity_video_show_record_progress);
        // Same 15000 ms total as the recorder's maximum, so the bar fills exactly when recording
        // is cut off.
        progressBar.setTotalTime(this, 15000);
        progressBar.setProgressListener(new SectionProgressBar.ProgressListener() {

            @Override
            public void onProgress(float currentTime) {
                // Integer division truncates to whole seconds, so 4500 ms shows "4s".
                timeText.setText(String.valueOf((int)currentTime / 1000 + "s"));
            }
        });
        timeText = findViewById(R.id.activity_video_show_record_time);
        okButton = findViewById(R.id.activity_video_show_record_ok);
        deleteButton = findViewById(R.id.activity_video_show_record_delete);
        okButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        setupRecorder((GLSurfaceView) findViewById(R.id.activity_video_show_record_preview));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                // Only the first selected item is used; an empty selection does nothing.
                if (selectList.size() > 0) {
                    String path = selectList.get(0).getPath();
                    openTrimActivity(path);
                }
            } else if (requestCode == 0xC0 && data != null) {
                String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    // Missing extras become 0 for duration, width and height.
                    long duration = data.getLongExtra("duration", 0);
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setMimeType("video/mp4");
                    localMedia.setDuration(duration);
                    localMedia.setWidth(width);
                    localMedia.setHeight(height);
                    localMedia.setPath(path);
                    Intent intent = new Intent();
                    intent.putExtra("localMedia", localMedia);
                    // Hands the trimmed video back as a LocalMedia under the "localMedia" extra
                    // and closes the recording screen.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same exit confirmation as the back icon, so leaving
        // always asks first.
        onClick(backButton);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_img:
                final ConfirmDialog exit = new ConfirmDialog(this);
                exit.setMessage(CommonUtils.getString(R.string.confirm_exit_shooting));
                exit.setPositiveButton(CommonUtils.getString(R.string.exit), v -> {
                    exit.dismiss();
                    // Destroys the recorder before finishing once the user confirms the exit.
                    recorder.destroy(true);
                    finish();
                });
                exit.setNegativeButton(CommonUtils.getString(R.string.continue_str), v -> exit.dismiss());
                exit.show();
                break;
            case R.id.top_camera_img:
                switchCamera();
                break;
            case R.id.activity_video_show_record_upload:
                PictureLauncher.pickSingleVideo(this, null);
                break;
            case R.id.activity_video_show_record_beauty:
                // When no beauty kit exists, a toast is shown, beautyPanel stays null and nothing
                // is displayed; the next tap tries again.
                if (beautyPanel == null) {
                    TEBeautyKit beautyKit = BeautyManager.getInstance().getBeautyKit();
                    if (beautyKit != null) {
                        BeautyPopupWindow beautyPopupWindow = new BeautyPopupWindow(this, beautyKit);
                        beautyPanel = beautyPopupWindow;
                    } else {
                        Toast.makeText(this, "Error: No beauty kit", Toast.LENGTH_LONG).show();
                    }
                }
                if (beautyPanel != null) {
                    beautyPanel.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.activity_video_show_record_ok:
                // A total under 5000 ms is rejected, for example 4999 ms; from 5000 ms on, the
                // sections are joined.
                if (progressBar.getCurrentTime() < 5000) {
                    CommonUtils.showToast(R.string.video_too_short);
                    break;
                }
                // This activity is the save listener, so the result comes back through
                // onSaveVideoSuccess, onSaveVideoFailed or onSaveVideoCanceled.
                recorder.concatSections(this);
                break;
            case R.id.activity_video_show_record_delete:
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setMessage(CommonUtils.getString(R.string.sure_to_delete_the_previous_video));
                confirmDialog.setPositiveButton(CommonUtils.getString(R.string.ok3), v -> {
                    confirmDialog.dismiss();
                    // A successful delete is reported by the recorder through onSectionDecreased,
                    // which updates the bar, the stack and the buttons.
                    if (!recorder.deleteLastSection()) {
                        CommonUtils.showToast(R.string.failed_to_delete_video_segment);
                    }
                });
                confirmDialog.setNegativeButton(CommonUtils.getString(R.string.cancel), v -> confirmDialog.dismiss());
                confirmDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder when the activity is torn down.
        recorder.destroy();
    }

    @Override
    public void onDurationTooShort() {
        Logger.getInstance().info("VideoShowRecordActivity", "onDurationTooShort");
    }

    @Override
    public void onError(int code) {
        Logger.getInstance().info("VideoShowRecordActivity", "onError-->code:" + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onPause() {
        // Pauses capture and stops the renderer; onResume resumes the recorder and creates a fresh
        // renderer.
        super.onPause();
        recorder.pause();
        if (beautyRenderer != null) {
            beautyRenderer.stop();
        }
    }

    @Override
    public void onProgressUpdate(float percent) {

    }

    @Override
    public void onReady() {
        Logger.getInstance().info("VideoShowRecordActivity", "onReady");
    }

    @Override
    public void onRecordCompleted() {
        Logger.getInstance().info("VideoShowRecordActivity", "onRecordCompleted");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordButton.performClick();
                CommonUtils.showToast(R.string.total_shooting_time_has_been_reached);
            }
        });
    }

    @Override
    public void onRecordStarted() {
        Logger.getInstance().info("VideoShowRecordActivity", "onRecordStarted-->time: " + System.currentTimeMillis());
    }

    @Override
    public void onRecordStopped() {
        Logger.getInstance().info("VideoShowRecordActivity", "onRecordStopped-->time: " + System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        recorder.resume();
        // A new renderer is requested on every resume, and it stays null if the manager cannot
        // create one.
        beautyRenderer = BeautyManager.getInstance().createRenderer();
        if (beautyRenderer != null) {
            beautyRenderer.start();
        }
    }

    @Override
    public void onSaveVideoCanceled() {
        Logger.getInstance().info("VideoShowRecordActivity", "onSaveVideoCanceled");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onSaveVideoFailed(int i) {
        Logger.getInstance().info("VideoShowRecordActivity", "onSaveVideoFailed-->code: " + i);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                CommonUtils.showToastText(CommonUtils.getString(R.string.video_segmentation_failed) + i);
            }
        });
    }

    @Override
    public void onSaveVideoSuccess(final String videoPath) {
        // The joined file goes to the trim screen, the same step a gallery pick leads to.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openTrimActivity(videoPath);
            }
        });
        Logger.getInstance().info("VideoShowRecordActivity", "onSaveVideoSuccess-->path: " + videoPath);
    }

    @Override
    public void onSectionDecreased(long decDuration, long totalDuration, int sectionCount) {
        // Removes the last breakpoint and pops the matching running total so the bar and the stack
        // stay in step. Popping an empty Stack throws, so that case is caught and logged instead.
        updateSectionUi(sectionCount, totalDuration);
        progressBar.removeLastBreakPoint();
        try {
            sectionDurations.pop();
        } catch (Exception e) {
            Logger.getInstance().error(e);
        }
    }

    @Override
    public void onSectionIncreased(long incDuration, long totalDuration, int sectionCount) {
        Logger.getInstance().info("VideoShowRecordActivity", "onSectionIncreased-->incDuration: " + incDuration);
        // Called after each endSection; the section count decides which buttons updateSectionUi
        // shows.
        updateSectionUi(sectionCount, totalDuration);
    }

    @Override
    public void onSectionRecording(long l, long l1, int i) {
    }
}
