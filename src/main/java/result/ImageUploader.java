/*
 * Uploads one image, voice or video payload, or a list of files one after another, and reports the
 * keys the server returns to an UploadCallback. Every upload goes through the same handler cycle:
 * message 1 builds the parameters and calls UploadManager, whose callbacks post 2 (reply), 3
 * (failure) and, in single mode, 4 (progress) back to the handler. In multi mode a successful
 * reply advances index and reads the next file, so files go strictly in order and any failure ends
 * the batch. mode, index and the byte counters are shared by all steps, so starting another upload
 * mid-way overwrites them.
 */
package result;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.util.CommonUtils;
import app.util.FileUtil2;
import app.util.UploadManager;

import config.LoginManager;

import com.google.gson.Gson;
import com.lanlarex.qy.bean.http.UploadFileResponse;
import com.lanlarex.qy.common.constant.ApiUrls;

import session.UserSession;

import app.core.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片上传类
 */
public class ImageUploader {
    /**
     * Bytes of the payload being sent now; replaced for each file in multi mode.
     */
    private byte[] data;
    private final int MODE_SINGLE = 1;
    private final int MODE_MULTI = 2;
    private int mode = MODE_SINGLE;
    private UploadCallback listener;
    private String mediaType = "pic";
    private String duration = "";
    private String size = "";
    /**
     * 多文件上传的文件
     */
    private List pendingFiles;
    /**
     * Caller-supplied total for all files in multi mode; the denominator of the progress
     * percentage.
     */
    private int totalLength;
    private int index;
    private int currentBytes;
    /**
     * Sum of the lengths of the files the server has already accepted in this batch.
     */
    private int uploadedBytes;
    /**
     * Keys of accepted files in upload order; this same list object is passed to onAllUploaded and
     * cleared by the next uploadMultiple.
     */
    private List results = new ArrayList();

    /**
     * Bound to the Looper of the thread that creates the uploader, so replies, failures and
     * single-mode progress from UploadManager are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    buildParams();
                    break;
                case 2:
                    String result = (String) msg.obj;
                    Logger.getInstance().log(result);
                    //解析返回
                    onUploadResponse(result);
                    break;
                case 3:
                    if (listener != null) {
                        listener.onFailure();
                    }
                    break;
                case 4:
                    if (listener != null) {
                        listener.onProgress(msg.arg1);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 上传回调
     */
    public interface UploadCallback {
        void onProgress(int progress);

        /**
         * 上传多个调用,
         */
        void onAllUploaded(List<String> key);

        void onFailure();

        /**
         * 上传一个调用
         */
        void onUploaded(String key);
    }

    public ImageUploader(UploadCallback callback) {
        this.listener = callback;
    }

    private void onUploadResponse(String response) {
        if (handler != null) {
            // Removes queued single-mode progress messages so none reach the listener after the
            // result.
            handler.removeMessages(4);
        }
        try {
            UploadFileResponse info = new Gson().fromJson(response, UploadFileResponse.class);
            // Only result 1 with non-null data counts as accepted; any other reply, or a parse
            // exception, calls onFailure and, in multi mode, ends the batch without sending the
            // remaining files.
            if (info != null && info.getResult() == 1 && info.getData() != null) {
                if (mode == MODE_SINGLE) {
                    if (listener != null) {
                        listener.onUploaded(info.getData());
                    }
                } else if (mode == MODE_MULTI) {
                    //单个上传成功，记录并上传下一个
                    uploadedBytes += currentBytes;
                    results.add(info.getData());
                    index++;
                    // Example: with three paths, the first two successes each start the next read;
                    // the third leaves index at 3 and falls through to onAllUploaded.
                    if (index < pendingFiles.size()) {
                        uploadCurrentFile();
                        return;
                    }
                    //全部上传完成
                    if (results != null || results.size() == pendingFiles.size()) {
                        if (listener != null) {
                            listener.onAllUploaded(results);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        } catch (Exception e) {
            Logger.getInstance().logError(response + "\n" + e);
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * 构建参数
     */
    private void buildParams() {
        // Rebuilt for every file, so each upload in a batch carries the same type and, for voice,
        // the current duration and size.
        HashMap map = CommonUtils.getCommonParams();
        map.put("deviceSystemName", "android");
        map.put("version_code", LoginManager.getInstance().getAppVersionCode() + "");
        map.put("type", mediaType);
        // Voice uploads also send the values last set through setDuration and setSize, which are
        // empty strings by default.
        if ("voice".equals(mediaType)) {
            map.put("dur", duration);
            map.put("size", size);
        }

        uploadRequest(map);
    }

    /**
     * 上传一个文件
     */
    private void uploadCurrentFile() {
        try {
            String path = (String) pendingFiles.get(index);
            // The whole file is read into memory; a read failure calls onFailure at once and stops
            // the batch.
            data = FileUtil2.readBytes(path);
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            Logger.getInstance().logException(e);
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * 开始上传
     */
    private void uploadRequest(HashMap map) {
        // Counted into uploadedBytes only after the server confirms this file (multi mode).
        currentBytes = data.length;
        if (mode == MODE_MULTI) {
            Logger.getInstance().log("fileBytes:" + data.length);
        }
        final UploadManager manager = UploadManager.getInstance();
        manager.setCallback(new UploadManager.Callback() {
            @Override
            public void onProgress(int progress) {
                // Example: totalLength 1000, 400 bytes already confirmed and progress 300 give 70.
                // A totalLength of 0 throws nothing: the float division gives Infinity, capped to
                // 100, or NaN, which the int cast turns into 0. This branch calls the listener
                // directly, on whichever thread UploadManager uses, not through the handler.
                if (mode == MODE_MULTI) {
                    // progress is the bytes of this file sent so far (UploadManager passes
                    // bytesWritten, multipart framing included), added to the bytes already
                    // confirmed and taken as a percent of the total, capped at 100.
                    int currentProgress = (int) Math.min(100f, (uploadedBytes + progress) * 100.0f / totalLength);
                    if (listener != null) {
                        listener.onProgress(currentProgress);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    // Example: 500 of 2000 bytes gives 25; Math.max keeps an empty payload from
                    // dividing by zero.
                    msg.arg1 = (int) Math.min(100L, progress * 100L / Math.max(1, currentBytes));
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                if (mode == MODE_MULTI) {
                    Logger.getInstance().log("multi upload failed at index:" + index);
                }
                Message msg = Message.obtain();
                msg.what = 3;
                msg.arg1 = statusCode;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.arg1 = statusCode;
                msg.obj = responseString;
                handler.sendMessage(msg);
            }
        });
        //上传
        String fileName = System.currentTimeMillis() + String.valueOf(UserSession.getInstance().getUserId());
        String objName = "file";
        String path = ApiUrls.getUploadUrl();
        // The request is declared as image/jpeg whatever mediaType is; mediaType reaches the
        // server only as the "type" parameter.
        manager.upload(data, fileName, objName, path, map, "image/jpeg", 60000);
    }

    /**
     * 清空资源
     */
    public void release() {
        // Clearing listener silences later callbacks, since every listener use checks for null;
        // queued handler messages stay in place.
        data = null;
        listener = null;
    }


    public String getMediaType() {
        return mediaType;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * 修改类型为上传图片
     */
    public void setPhotoType() {
        mediaType = "pic";
    }

    /**
     * 修改类型为上传音频
     */
    public void setVoiceType() {
        mediaType = "voice";
    }

    /**
     * 修改类型为上传视频
     */
    public void setVideoType() {
        mediaType = "video";
    }

    /**
     * 上传图片
     */
    public void uploadBitmap(Bitmap bitmap) {
        mode = MODE_SINGLE;
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getByteCount());
        // JPEG, to match the "image/jpeg" the upload declares; the buffer starts at the raw bitmap size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        data = out.toByteArray();
        handler.sendEmptyMessage(1);
    }

    /**
     * 上传单个文件
     */
    public void uploadPath(String path) {
        try {
            mode = MODE_SINGLE;
            data = FileUtil2.readBytes(path);
            handler.sendEmptyMessage(1);
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * 上传文件路径列表
     *
     * @param maxLength 全部文件总大小
     */
    public void uploadMultiple(List files, int maxLength) {
        // Resets all batch state before the first file. pendingFiles keeps a reference to the
        // caller's list, so changing that list during the batch changes what gets uploaded.
        mode = MODE_MULTI;
        this.totalLength = maxLength;
        index = 0;
        currentBytes = 0;
        uploadedBytes = 0;
        results.clear();
        pendingFiles = files;
        Logger.getInstance().log("mMaxLength:" + totalLength);
        uploadCurrentFile();
    }
}
