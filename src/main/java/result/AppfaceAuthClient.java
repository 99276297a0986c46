/*
 * Uploads a recorded video for real-person verification and reports the server's verdict to an
 * AuthCallback. loadImage reads the file into memory and posts message 1. The handler then builds
 * the request parameters and starts the upload through the UploadManager singleton. That
 * singleton's callbacks post messages 2 (server reply) and 3 (failure) back to the same handler,
 * so apart from a read failure in loadImage, the caller is notified on the handler's thread.
 */
package result;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.util.CommonUtils;
import app.util.FileUtil2;
import app.util.UploadManager;

import config.LoginManager;

import com.google.gson.Gson;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.http.AppfaceAuthResponse;
import com.lanlarex.qy.common.constant.ApiUrls;

import session.UserSession;

import app.core.Logger;

import java.io.IOException;
import java.util.HashMap;

public class AppfaceAuthClient {
    private String type = "1";
    /**
     * 授权上传回调
     */
    private AuthCallback callback;
    /**
     * 视频字节
     */
    private byte[] imageBytes;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this client, and that thread needs a Looper; progress messages (4) have no case
     * here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    submitAuth();
                    break;
                case 2:
                    String result = (String) msg.obj;
                    Logger.getInstance().log(result);
                    //解析返回
                    handleAuthResponse(result);
                    break;
                case 3:
                    if (callback != null) {
                        callback.onAuthFailure(CommonUtils.getString(R.string.fail_to_net));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 接收回调
     */
    public interface AuthCallback {
        void onAuthSuccess(AppfaceAuthResponse.AppfaceAuthData data);

        void onAuthFailure(String msg);
    }

    /**
     * @param callback 接收回调
     */
    public AppfaceAuthClient(AuthCallback callback, String type) {
        this.callback = callback;
        this.type = type;
    }

    private void handleAuthResponse(String response) {
        Log.i("HttpRestClient", "response" + response);
        if (handler != null) {
            // Removes progress messages still queued, so none are delivered after the reply has
            // been handled.
            handler.removeMessages(4);
        }
        try {
            AppfaceAuthResponse info = new Gson().fromJson(response, AppfaceAuthResponse.class);
            // Success needs result 1 and a data object; anything else, including a null parse
            // result, is reported as failure, using the server's message when a response was
            // parsed.
            if (info != null && info.getResult() == 1 && info.getData() != null) {
                if (callback != null) {
                    callback.onAuthSuccess(info.getData());
                }
            } else {
                if (callback != null) {
                    String msg = info == null ? CommonUtils.getString(R.string.fail_to_net) : info.getMsg();
                    callback.onAuthFailure(msg);
                }
            }
        } catch (Exception e) {
            // Parse errors such as malformed JSON land here; the raw reply is logged and the
            // caller gets a fixed error text.
            Logger.getInstance().logError(response + "\n" + e);
            if (callback != null) {
                callback.onAuthFailure("系统错误");
            }
        }
    }

    private void submitAuth() {
        HashMap map = CommonUtils.getCommonParams();
        map.put("deviceSystemName", "android");
        map.put("version_code", LoginManager.getInstance().getAppVersionCode() + "");
        map.put("type", type);
        if ("2".equals(type)) {
            map.put("realperson_reason_version", "1");
        }
        uploadVideo(map);
    }

    private void uploadVideo(HashMap map) {
        final UploadManager manager = UploadManager.getInstance();
        manager.setCallback(new UploadManager.Callback() {
            @Override
            public void onProgress(int progress) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode) {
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
        // The file name is the current millisecond time followed by the user id as text, e.g. time
        // 1234 and id 56 give "123456".
        String fileName = System.currentTimeMillis() + String.valueOf(UserSession.getInstance().getUserId());
        String objName = "video";
        String path = ApiUrls.buildUrl("/v1-1/user/realPersonVerify");
        manager.upload(imageBytes, fileName, objName, path, map, "video/mp4", 60000);
    }

    /**
     * 清空资源
     */
    public void release() {
        // Clearing callback keeps later handler messages from reaching the caller, since every
        // callback use checks for null; the handler and any queued messages stay in place.
        imageBytes = null;
        callback = null;
    }

    /**
     * 加载视频文件
     *
     * @param path 视频文件路径
     */
    public void loadImage(String path) {
        try {
            // The whole file is read into memory first; a read failure reports the exception
            // message directly on the calling thread and posts nothing.
            imageBytes = FileUtil2.readBytes(path);
            // The upload starts from the handler, not here, so parameter building and sending
            // happen on the handler's thread.
            handler.sendEmptyMessage(1);
        } catch (IOException e) {
            if (callback != null) {
                callback.onAuthFailure(e.getMessage());
            }
        }
    }
}
