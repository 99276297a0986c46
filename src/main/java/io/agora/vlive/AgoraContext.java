package io.agora.vlive;

import android.util.Log;

import com.qy.vicq.R;

import dd.AppContext;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Holds the one RtcEngine of the app (rooms, calls and floating windows share it), created on
 * first use with the app id from R.string.live_agora_app_id. Screens add and remove their own
 * event handlers on it.
 */
public class AgoraContext {
    private static final String TAG = "AgoraContext";
    private static AgoraContext instance;
    private RtcEngine rtcEngine;

    private AgoraContext() {
    }

    public static synchronized AgoraContext getInstance() {
        if (instance == null) instance = new AgoraContext();
        return instance;
    }

    public synchronized RtcEngine rtcEngine() {
        if (rtcEngine == null) {
            try {
                rtcEngine = RtcEngine.create(AppContext.getContext(),
                        AppContext.getContext().getString(R.string.live_agora_app_id), new IRtcEngineEventHandler() { });
            } catch (Exception e) {
                Log.e(TAG, "rtc engine init failed", e);
            }
        }
        return rtcEngine;
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        RtcEngine engine = rtcEngine();
        if (engine != null && handler != null) engine.addHandler(handler);
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        if (rtcEngine != null && handler != null) rtcEngine.removeHandler(handler);
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        RtcEngine engine = rtcEngine();
        return engine == null ? -1 : engine.setupRemoteVideo(canvas);
    }
}
