/*
 * Drives a photo update for an activity: pick, crop, upload the file, then register the uploaded
 * key with the server. The hosting activity must pass its results to onActivityResult. A picker
 * result (request 188) opens PhotoClipActivity with request 191, and the path that screen returns
 * is uploaded through an ImageUploader. The resulting key is posted to /photo/uploadAppface, and a
 * result of 1 ends with a toast and onPhotoUpdated.
 */
package result;

import android.content.Intent;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.my.UserPhotoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.helper.picture.PictureLauncher;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.activity.PhotoClipActivity;

import java.util.HashMap;
import java.util.List;

public class PhotoUploadHelper {
    private UploadListener listener;
    private BaseActivity activity;
    private ImageUploader uploader;

    public PhotoUploadHelper(final BaseActivity activity, UploadListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Upload failures only dismiss the progress dialog; no message is shown.
        uploader = new ImageUploader(new UploadListener() {
            @Override
            public void onFailure() {
                activity.dismissProgressDialog();
            }

            @Override
            public void onUploaded(String key) {
                if (PhotoUploadHelper.this.listener != null) {
                    // The caller learns the key before the server has recorded it; onPhotoUpdated
                    // follows only if that second request succeeds.
                    PhotoUploadHelper.this.listener.onUploaded(key);
                }
                uploadPhoto(key);
            }
        });
    }

    private void startUpload(String path) {
        uploader.uploadPath(path);
        // uploadPath reads the file now but sends it later through the uploader's handler, so the
        // loading dialog is already up when the request goes out.
        activity.loading();
    }

    private void startCrop(String selectPath) {
        Intent intent = new Intent(activity, PhotoClipActivity.class);
        intent.putExtra("path", selectPath);
        // Request code 191 is the one onActivityResult watches for to start the upload.
        activity.startActivityForResult(intent, 191);
    }

    private void uploadPhoto(String key) {
        HashMap map = CommonUtils.getCommonParams();
        map.put("key", key);
        String url = ApiUrls.buildUrl("/photo/uploadAppface");
        RequestParams params = new RequestParams(map);
        FlexibleJsonResponseHandler handler = new FlexibleJsonResponseHandler(UserPhotoResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                activity.dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                activity.dismissProgressDialog();
                if (response.getResult() == 1) {
                    CommonUtils.showToast(R.string.appface_update_success);
                    if (listener != null) {
                        listener.onPhotoUpdated();
                    }
                } else {
                    CommonUtils.showToastText(response.getMsg());
                }
            }
        };
        HttpRestClient.postDefault(url, params, handler);
    }

    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == 188) {
            List<LocalMedia> list = PictureSelector.obtainSelectorList(data);
            // Only the first selected item is used; an empty selection does nothing.
            if (list.size() > 0) {
                LocalMedia localMedia = list.get(0);
                String currentPath = localMedia.getPath();
                startCrop(currentPath);
            }
        } else if (requestCode == 191) {
            // A null result Intent is ignored, so no upload starts.
            if (data != null) {
                String path = data.getStringExtra("path");
                startUpload(path);
            }
        }
    }

    public void pickPhoto() {
        PictureLauncher.pickSingleImage(activity, null);
    }
}
