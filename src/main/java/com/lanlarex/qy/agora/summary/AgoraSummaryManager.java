package com.lanlarex.qy.agora.summary;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;

/**
 * The end-of-call summary. When a call ends a Summary is created for its room; it is shown (the
 * call summary screen, with the cost toast) once both the server has accepted the session cost
 * (retainSummary) and the RTC channel has been left (saveSummary). A new call or clear() drops it.
 */
public class AgoraSummaryManager {
    public static final String EXTRA_ROOM_ID = "room_id";

    public static final class Summary {
        private final String roomId;
        private final long endedAt = System.currentTimeMillis();
        private boolean retained;
        private boolean saved;
        private Runnable onShown;

        Summary(String roomId) {
            this.roomId = roomId;
        }

        public String getRoomId() {
            return roomId;
        }

        public long getEndedAt() {
            return endedAt;
        }
    }

    private static final AgoraSummaryManager INSTANCE = new AgoraSummaryManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Summary current;
    private Summary ready;

    public static AgoraSummaryManager getInstance() {
        return INSTANCE;
    }

    public synchronized Summary createSummary(String roomId) {
        current = new Summary(roomId);
        return current;
    }

    public synchronized void discardSummary(Summary summary) {
        if (summary != null && summary == current) {
            current = null;
        }
    }

    /** Keeps the summary to show; onShown runs when it shows. False when it was dropped meanwhile. */
    public synchronized boolean retainSummary(Summary summary, Runnable onShown) {
        if (summary == null || summary != current) {
            return false;
        }
        summary.retained = true;
        summary.onShown = onShown;
        showIfReady();
        return true;
    }

    public synchronized void saveSummary(Summary summary) {
        if (summary == null || summary != current) {
            return;
        }
        summary.saved = true;
        showIfReady();
    }

    private void showIfReady() {
        if (current != null && current.retained && current.saved) {
            ready = current;
            current = null;
            main.post(this::refresh);
        }
    }

    /** Shows a ready summary over the top activity, if there is one to show it over. */
    public void refresh() {
        Summary toShow;
        Activity top = ActivityTracker.getTopActivity();
        synchronized (this) {
            if (ready == null || top == null || top.isFinishing() || top instanceof CallSummaryActivity) {
                return;
            }
            toShow = ready;
            ready = null;
        }
        if (toShow.onShown != null) {
            toShow.onShown.run();
        }
        top.startActivity(new Intent(top, CallSummaryActivity.class).putExtra(EXTRA_ROOM_ID, toShow.getRoomId()));
    }

    /** A summary is pending or on screen. */
    public synchronized boolean isActive() {
        return current != null || ready != null || isShowing();
    }

    public boolean isShowing() {
        return ActivityTracker.getTopActivity() instanceof CallSummaryActivity;
    }

    /** A call is going on or its summary is still to come. */
    public boolean isInCall() {
        return AgoraAVChatManager.getInstance().isCallActive() || isActive();
    }

    /** The activity a dialog should go over: the one under the summary screen when it is on top. */
    public Activity getHostActivity(Activity activity) {
        if (activity instanceof CallSummaryActivity) {
            Activity previous = ActivityTracker.getPreviousActivity(activity);
            return previous != null ? previous : activity;
        }
        return activity;
    }

    public void dismiss() {
        Activity top = ActivityTracker.getTopActivity();
        if (top instanceof CallSummaryActivity) {
            top.finish();
        }
    }

    /** Drops the summary of the last call (a new call is being set up). */
    public synchronized void clearSummary() {
        current = null;
    }

    /** Forgets everything pending, before a new call starts. */
    public synchronized void reset() {
        current = null;
        ready = null;
    }

    /** Forgets everything and closes the summary screen. */
    public void clear() {
        reset();
        dismiss();
    }
}
