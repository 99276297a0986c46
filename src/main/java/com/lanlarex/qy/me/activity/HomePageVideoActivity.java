/*
 * Lets the user pick, trim and submit one home page video, and shows the review state of an
 * existing video passed in the "data" extra. A cover tap opens the picker; a request 188 result
 * opens VideoTrimActivity, whose request 192 result sets videoPath and shows state 3. The submit
 * button reads the file size and uploads the file through an ImageUploader. On completion the
 * uploaded path is posted to /feed/vshow/add, and the screen finishes with RESULT_OK if the server
 * accepts it. videoPath, video, uploader and loadingDialog are shared across these steps.
 */
package com.lanlarex.qy.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.FileUtil2;
import app.util.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.LoadingDialog;
import com.lanlarex.qy.bean.http.HomePageVideoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.helper.picture.PictureLauncher;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.dynamic.activity.VideoTrimActivity;
import app.core.Logger;
import result.ImageUploader;
import result.UploadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *主页视频
 */
public class HomePageVideoActivity extends BaseActivity implements View.OnClickListener{
    private SimpleDraweeView coverView;
    private View plusView;
    private View tipsView;
    private TextView submitButton;

    private ImageUploader uploader;
    /**
     * The existing home page video from the "data" extra, possibly null; when it is null, no state
     * is applied at start. showStatus reads its image for states 1 and 2.
     */
    private HomePageVideoResponse.HomePageVideo video;
    /**
     * Local path of the trimmed video. It is set only from the 192 result and stays null until
     * then; both submit paths refuse to upload while it is null.
     */
    private String videoPath;

    /**
     * Created lazily by showLoading and then reused; the upload listener and request handlers
     * dismiss it.
     */
    private LoadingDialog loadingDialog;

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void initViews(){
        TextView title = findViewById(R.id.top_title);
        findViewById(R.id.top_back).setOnClickListener(this);
        title.setText(CommonUtils.getString(R.string.home_page_video));

        coverView = findViewById(R.id.activity_home_page_video);
        plusView = findViewById(R.id.activity_home_page_video_plus);
        tipsView = findViewById(R.id.activity_home_page_video_tips);
        submitButton = findViewById(R.id.activity_home_page_video_btn);
        submitButton.setOnClickListener(this);
        coverView.setOnClickListener(this);
    }

    private void openPicker(){
        PictureLauncher.pickSingleVideo(this, null);
    }

    /**
     * 提交视频
     * @param paths
     */
    private void submitVideo(List<String> paths){
        // Only the first path is sent, and a null or empty list makes no request at all.
        if (paths != null && paths.size() > 0){
            HashMap<String,String> params = CommonUtils.getBaseParams();
            params.put("video", paths.get(0));
            // Registers the uploaded path as the home page video; the loading dialog shown in
            // checkAndUpload is dismissed on both success and failure.
            HttpRestClient.postDefault(ApiUrls.buildUrl("/feed/vshow/add"),
                    new RequestParams(params),
                    new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                        @Override
                        public void onFailure(Throwable e) {
                            dismissLoading();
                            CommonUtils.showToast(R.string.fail_to_net);
                        }

                        @Override
                        public void onSuccess(HttpBaseResponse data) {
                            dismissLoading();
                            // Result 1 means the video was accepted: the caller gets RESULT_OK
                            // with an empty intent and this screen closes. Any other result shows
                            // the server message and leaves the screen open for another try.
                            if (data.getResult() == 1){
                                CommonUtils.showToast(R.string.commit_success2);
                                Intent intent = new Intent();
                                setResult(RESULT_OK,intent);
                                finish();
                            }else{
                                CommonUtils.showToastText(data.getMsg());
                            }
                        }
                    }
            );
        }
    }

    /**
     * 显示视频状态
     * @param status
     */
    private void showStatus(int status){
        // Maps a state to the UI: 0 is nothing uploaded, 1 under review, 2 passed, and 3 is what
        // onActivityResult sets after a trim. Any other value leaves the views unchanged.
        if (status == 0){//默认
            plusView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
            coverView.setOnClickListener(this);
            submitButton.setText(CommonUtils.getString(R.string.submit));
            submitButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
            submitButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
            submitButton.setOnClickListener(this);
        }else if (status == 1){//审核中
            plusView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            // States 1 and 2 load the server cover from video, so they require video to be
            // non-null; initData calls this only when it is.
            ImageLoader.loadImage(coverView,video.getWebp_img());
            // While the video is under review, both the cover and the submit button are disabled,
            // so no new video can be picked or sent.
            coverView.setOnClickListener(null);
            submitButton.setText(CommonUtils.getString(R.string.under_review));
            submitButton.setTextColor(getResources().getColor(R.color.black_light_333333));
            submitButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            submitButton.setOnClickListener(null);
        }else if (status == 2){//审核通过
            plusView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(coverView,video.getWebp_img());
            // A passed video keeps the cover tappable, so picking a replacement leads to state 3,
            // which re-enables submit.
            coverView.setOnClickListener(this);
            submitButton.setText(CommonUtils.getString(R.string.passed));
            submitButton.setTextColor(getResources().getColor(R.color.black_light_333333));
            submitButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            submitButton.setOnClickListener(null);
        }else if(status == 3){
            // State 3 does not load a cover itself, because the caller has already loaded the
            // local file preview.
            plusView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            coverView.setOnClickListener(this);
            submitButton.setText(CommonUtils.getString(R.string.submit));
            submitButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
            submitButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
            submitButton.setOnClickListener(this);
        }
    }

    private void showLoading() {
        // The dialog is created once; later calls reuse it and only reset its text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show(CommonUtils.getString(R.string.uploading));
    }

    /**
     * 上传视频
     * @param size
     */
    private void uploadVideo(int size){
        // Wraps the single path in a list for uploadMultiple; size is the byte count computed in
        // checkAndUpload.
        List<String> paths = new ArrayList<>();
        paths.add(videoPath);
        uploader.uploadMultiple(paths,size);
    }

    private void openTrimmer(String path) {
        Intent intent = new Intent(this, VideoTrimActivity.class);
        intent.putExtra("path", path);
        // 192 is the request code onActivityResult checks for the trimmed path.
        startActivityForResult(intent, 192);
    }

    /**
     * 检查和上传
     */
    private void checkAndUpload(){
        if (videoPath != null) {
            // The dialog is shown before the uploader is created, so loadingDialog is already
            // non-null when onProgress calls setProgress.
            showLoading();
            // The uploader and its listener are built once and reused for later submits.
            if (uploader == null) {
                uploader = new ImageUploader(new UploadListener() {
                    @Override
                    public void onProgress(int progress) {
                        loadingDialog.setProgress(progress);
                    }
                    @Override
                    public void onAllUploaded(List<String> paths) {
                        // Upload has finished; submitVideo posts the resulting paths, and the
                        // dialog is dismissed when the server replies.
                        submitVideo(paths);
                    }
                    @Override
                    public void onFailure() {
                        dismissLoading();
                        CommonUtils.showToast(R.string.commit_fail);
                    }
                });
            }

            int size = 0;
            try {
                uploader.setVideoType();
                // The whole file is read only to get its length, and a null read counts as size 0.
                // Any exception stops here with a toast, a log entry and the dialog dismissed, so
                // no upload starts.
                byte[] bytes = FileUtil2.readBytes(videoPath);
                size = bytes == null ? 0: bytes.length;
            } catch (Exception e) {
                CommonUtils.showToast(R.string.file_read_fail);
                Logger.getInstance().error(e);
                dismissLoading();
                return;
            }

            uploadVideo(size);
        }else{
            CommonUtils.showToast(R.string.please_select);
        }
    }


    private void initData(){
        if (video != null){
            showStatus(video.getStatus());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled picker or trimmer leaves everything
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // Request 188 results are read with PictureSelector. The first chosen video
                    // goes to the trimmer, and an empty selection does nothing.
                    List<LocalMedia> videos = PictureSelector.obtainSelectorList(data);
                    if (videos.size() > 0){
                        openTrimmer(videos.get(0).getPath());
                    }
                    break;
                case 192:
                    if (data != null){
                        String path = data.getStringExtra("path");
                        // A missing or empty path keeps the previous videoPath and state.
                        if (!TextUtils.isEmpty(path)){
                            videoPath = path;
                            ImageLoader.loadImage(coverView,"file://" + videoPath);

                            showStatus(3);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.activity_home_page_video:
                openPicker();
                break;
            case R.id.activity_home_page_video_btn:
                // DoubleUtils ignores rapid repeat taps, so one burst of taps does not start two
                // uploads.
                if (!DoubleUtils.isFastDoubleClick()) {
                    if (videoPath == null) {
                        CommonUtils.showToast(R.string.please_select);
                    } else {
                        checkAndUpload();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_page_video);
        // Must be read before initData, which uses it to choose the starting state.
        video = (HomePageVideoResponse.HomePageVideo) getIntent().getSerializableExtra("data");
        initViews();
        initData();
    }
}
