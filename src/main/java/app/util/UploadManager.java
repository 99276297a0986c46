/*
 * Sends one byte array as a multipart file part, with every form param turned into a string field,
 * through a new AsyncHttpClient per call. The callback and the listener are captured when upload
 * starts, so setting one later does not redirect an upload already running. Each of the three
 * response events goes to whichever of the two was captured.
 */
package app.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.core.Logger;

/**
 * Multipart uploads: the bytes go as one file part (field name, file name, MIME type) together
 * with the form params. Progress reports the bytes sent so far; success gives the HTTP status and
 * the body text; failure the HTTP status (0 when the server was not reached). The callback or
 * the listener, whichever was set last (setting one drops the other), hears of it on the thread
 * that called upload.
 */
public final class UploadManager {
    public interface Callback {
        void onProgress(int progress);

        void onFailure(int statusCode);

        void onSuccess(int statusCode, String response);
    }

    public interface UploadListener {
        void onUploadProgress(int progress);

        void onUploadError(int errorCode);

        void onUploadSuccess(int retCode, String response);
    }

    private static final UploadManager INSTANCE = new UploadManager();
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    /**
     * These are volatile so that a setter on one thread is seen by an upload started on another.
     */
    private volatile Callback callback;
    private volatile UploadListener listener;

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        // Clearing the other handler keeps at most one receiver set at a time.
        this.listener = null;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
        this.callback = null;
    }

    public void upload(byte[] data, String fileName, String fieldName, String url, Map params, String mimeType) {
        upload(data, fileName, fieldName, url, params, mimeType, DEFAULT_TIMEOUT_MS);
    }

    /**
     * Keys and values pass through String.valueOf, so a null becomes the text "null".
     */
    public void upload(byte[] data, String fileName, String fieldName, String url, Map params, String mimeType, int timeoutMs) {
        RequestParams rp = new RequestParams();
        if (params != null) {
            for (Object e : params.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                rp.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        // Null data still sends the file part, but with zero bytes.
        rp.put(fieldName, new ByteArrayInputStream(data == null ? new byte[0] : data), fileName, mimeType);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeoutMs);
        // The handlers are copied now, so the response goes to whoever was set when the request
        // began.
        final Callback cb = callback;
        final UploadListener ls = listener;
        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress is the bytes written, not a percentage. The long is clamped to int, so
                // 3,000,000,000 bytes reports 2147483647.
                int sent = (int) Math.min(Integer.MAX_VALUE, bytesWritten);
                if (cb != null) {
                    cb.onProgress(sent);
                }
                if (ls != null) {
                    ls.onUploadProgress(sent);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // The body is decoded as UTF-8, and a missing body becomes "".
                String text = body == null ? "" : new String(body, StandardCharsets.UTF_8);
                if (cb != null) {
                    cb.onSuccess(statusCode, text);
                }
                if (ls != null) {
                    ls.onUploadSuccess(statusCode, text);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // The error is logged before either handler hears the status code.
                Logger.getInstance().logError("UploadManager", error);
                if (cb != null) {
                    cb.onFailure(statusCode);
                }
                if (ls != null) {
                    ls.onUploadError(statusCode);
                }
            }
        });
    }
}
