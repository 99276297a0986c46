// Stand-in for the Agora RTC SDK (io.agora.rtc, native media engine, not on the JVM): an in-process
// engine without media. Joining or leaving a channel reaches the event handlers on the main
// thread; local and remote views are plain Android views.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;

import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine keeps the settings it is given and the channel it is in. joinChannel answers with
 * onJoinChannelSuccess (and onConnectionStateChanged), leaveChannel with onLeaveChannel; there is
 * no network side, so a remote user appears only through a test's own addTestRemoteUser call.
 */
public class RtcEngine {
    private static RtcEngine instance;

    private final Context context;
    private final String appId;
    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private String channel;
    private int localUid;
    private long joinedAt;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private boolean videoEnabled;
    private boolean audioEnabled = true;
    private boolean localVideoEnabled = true;
    private boolean localAudioEnabled = true;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private boolean remoteAudioMuted;
    private boolean speakerphone;
    private int localRenderMode = VideoCanvas.RENDER_MODE_HIDDEN;
    private String audioMixingUrl;
    private VideoEncoderConfiguration encoderConfiguration;
    private IVideoSource videoSource;
    private IAudioFrameObserver audioFrameObserver;
    private int recordSampleRate;
    private int recordChannels;
    private int recordSamplesPerCall;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private final Map<Integer, IVideoSink> remoteRenderers = new HashMap<>();

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        if (handler != null) handlers.add(handler);
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("context and appId are required");
        }
        if (instance == null) {
            instance = new RtcEngine(context, appId, handler);
        } else if (handler != null) {
            instance.addHandler(handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance.handlers.clear();
            instance = null;
        }
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        if (handler != null && !handlers.contains(handler)) handlers.add(handler);
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) return -2;
        if (channel != null) return -17;
        channel = channelName;
        // With uid 0 the real SDK takes a uid assigned by its server; this stub derives one from
        // uptime, masked to non-negative and made odd by the |1, so it is never 0: uptime 1000 ms
        // gives uid 1001.
        localUid = optionalUid != 0 ? optionalUid : (int) (SystemClock.uptimeMillis() & 0x7fffffff) | 1;
        joinedAt = SystemClock.elapsedRealtime();
        final String joined = channel;
        final int uid = localUid;
        // Handlers run on the main looper here, unlike the real SDK, whose callbacks arrive on its
        // own thread; the reported elapsed time is always 0.
        main.post(() -> {
            for (IRtcEngineEventHandler h : handlers) {
                h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
                h.onJoinChannelSuccess(joined, uid, 0);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        // A fixed count of 1, whatever test users were added, where the real SDK reports the users
        // actually in the channel.
        stats.users = 1;
        channel = null;
        remoteCanvases.clear();
        remoteRenderers.clear();
        main.post(() -> {
            for (IRtcEngineEventHandler h : handlers) {
                h.onLeaveChannel(stats);
                h.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
            }
        });
        return 0;
    }

    /** Test hook: a remote user joins the current channel (this engine has no network side). */
    public void addTestRemoteUser(final int uid) {
        if (channel == null) return;
        main.post(() -> {
            for (IRtcEngineEventHandler h : handlers) h.onUserJoined(uid, 0);
        });
    }

    /** Test hook: a remote user leaves the current channel. */
    public void removeTestRemoteUser(final int uid, final int reason) {
        if (channel == null) return;
        main.post(() -> {
            for (IRtcEngineEventHandler h : handlers) h.onUserOffline(uid, reason);
        });
    }

    public String getCurrentChannel() {
        return channel;
    }

    public int getLocalUid() {
        return channel == null ? 0 : localUid;
    }

    public String getAppId() {
        return appId;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) return -2;
        final int old = clientRole;
        clientRole = role;
        if (channel != null && old != role) {
            main.post(() -> {
                for (IRtcEngineEventHandler h : handlers) h.onClientRoleChanged(old, role);
            });
        }
        return 0;
    }

    public int getClientRole() {
        return clientRole;
    }

    /**
     * These enable, mute and speakerphone setters only store flags; unlike the real SDK, nothing
     * is captured, sent or played.
     */
    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public VideoEncoderConfiguration getVideoEncoderConfiguration() {
        return encoderConfiguration;
    }

    public int setVideoSource(IVideoSource source) {
        if (videoSource != null && videoSource != source) {
            videoSource.onStop();
            videoSource.onDispose();
        }
        videoSource = source;
        return 0;
    }

    public IVideoSource getVideoSource() {
        return videoSource;
    }

    /**
     * mirrorMode is ignored, unlike in the real SDK.
     */
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        localRenderMode = renderMode;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) return -2;
        if (canvas.view == null) {
            remoteCanvases.remove(canvas.uid);
        } else {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return 0;
    }

    public VideoCanvas getRemoteCanvas(int uid) {
        return remoteCanvases.get(uid);
    }

    public int setRemoteVideoRenderer(int uid, IVideoSink sink) {
        IVideoSink old = remoteRenderers.remove(uid);
        if (old != null && old != sink) {
            old.onStop();
            old.onDispose();
        }
        if (sink != null) {
            remoteRenderers.put(uid, sink);
            sink.onInitialize();
            sink.onStart();
        }
        return 0;
    }

    /**
     * Only stored, never called, as no audio exists; the real SDK hands audio frames to it.
     */
    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        audioFrameObserver = observer;
        return 0;
    }

    public IAudioFrameObserver getAudioFrameObserver() {
        return audioFrameObserver;
    }

    public int setRecordingAudioFrameParameters(int sampleRate, int channels, int mode, int samplesPerCall) {
        recordSampleRate = sampleRate;
        recordChannels = channels;
        recordSamplesPerCall = samplesPerCall;
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return interval <= 0 || interval >= 200 ? 0 : -2;
    }

    /**
     * Only the path is kept and nothing is played, unlike the real SDK, which mixes the file into
     * the audio.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle, int startPos) {
        if (TextUtils.isEmpty(filePath)) return -2;
        audioMixingUrl = filePath;
        return 0;
    }

    public int stopAudioMixing() {
        audioMixingUrl = null;
        return 0;
    }

    public String getAudioMixingUrl() {
        return audioMixingUrl;
    }
}
