package chat;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

import app.core.Logger;

/**
 * What the user is doing with calls and live streams right now. An active session (a group
 * match, a live, a stream) means the user is busy: getActiveSession() is null only when idle.
 * Also keeps the flags of the current call (outgoing, accepted) and whether calls are enabled.
 */
public final class AgoraChatState {
    /** A running match, live or stream. */
    public static final class Session {
        public final String kind;
        public final String url;
        public final long startedAt = System.currentTimeMillis();

        Session(String kind, String url) {
            this.kind = kind;
            this.url = url;
        }
    }

    private static final AgoraChatState INSTANCE = new AgoraChatState();

    private volatile Session activeSession;
    private volatile boolean outgoing;
    private volatile boolean accepted;
    private volatile boolean enabled = true;
    private volatile boolean prepared;
    private volatile boolean paused;
    private volatile boolean beautyPanelShown;
    private volatile boolean floatingWindow;
    private WeakReference<View> preview = new WeakReference<>(null);

    private AgoraChatState() {
    }

    public static AgoraChatState getInstance() {
        return INSTANCE;
    }

    public Session getActiveSession() { return activeSession; }

    public void startGroupMatch() { activeSession = new Session("group_match", null); }
    public void startLive() { activeSession = new Session("live", null); }

    public boolean isOutgoing() { return outgoing; }
    public void setOutgoing(boolean b) { outgoing = b; }
    public boolean isAccepted() { return accepted; }
    public void setAccepted(boolean b) { accepted = b; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean b) { enabled = b; }

    // ---- camera stream of the video match ----

    public void init() {
        prepared = false;
        paused = false;
    }

    public void prepare() { prepared = true; }

    /** The view showing the camera preview of activity. */
    public void attachPreview(Activity activity, View previewView) {
        preview = new WeakReference<>(previewView);
    }

    public View getPreview() { return preview.get(); }

    /** Starts pushing to url; false when not prepared or url is empty. */
    public boolean startStreaming(String url) {
        if (!prepared || TextUtils.isEmpty(url)) {
            Logger.getInstance().warn("AgoraChatState", "cannot stream: prepared=" + prepared + " url=" + url);
            return false;
        }
        activeSession = new Session("stream", url);
        return true;
    }

    public void stopStreaming() {
        if (activeSession != null && "stream".equals(activeSession.kind)) {
            activeSession = null;
        }
    }

    public boolean isStreaming() {
        return activeSession != null && "stream".equals(activeSession.kind) && !paused;
    }

    public void pause() { paused = true; }
    public void resume() { paused = false; }

    /** Ends everything: no session, not prepared, preview detached. */
    public void release() {
        activeSession = null;
        prepared = false;
        paused = false;
        floatingWindow = false;
        preview = new WeakReference<>(null);
    }

    /** Shows / hides the beauty panel (toggled by the button view). */
    public void showBeautyPanel(View anchor) {
        beautyPanelShown = !beautyPanelShown;
        if (anchor != null) {
            anchor.setSelected(beautyPanelShown);
        }
    }

    public boolean isBeautyPanelShown() { return beautyPanelShown; }

    /** The stream goes on in a floating window while the user leaves the match screen. */
    public void showFloatingWindow() { floatingWindow = true; }

    public boolean isFloatingWindow() { return floatingWindow; }
}
