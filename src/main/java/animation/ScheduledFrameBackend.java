/*
 * Wraps an animation backend so that drawing frames keeps a repeating idle check alive on a
 * scheduled executor. drawFrame records the draw time, delegates to the superclass and makes sure
 * a check is pending. Each check then either reports idleness to the IdleListener, once no frame
 * has been drawn for longer than idleTimeoutMs, or schedules the next check frameDelayMs later.
 * The scheduled flag, read and written under this object's monitor, keeps at most one check
 * queued.
 */
package animation;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import time.Clock;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledFrameBackend extends AnimationBackendDelegate {

    private final Clock clock;
    private final ScheduledExecutorService executor;
    private IdleListener idleListener;
    /**
     * Volatile because drawFrame writes it outside the lock while the executor thread reads it in
     * hasIdleTimedOut.
     */
    private volatile long lastDrawTime;
    private boolean scheduled = false;
    /**
     * Drawable超时时间
     */
    private long idleTimeoutMs = 2000;
    /**
     * 帧延迟时间
     */
    private long frameDelayMs = 1000;

    private final Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ScheduledFrameBackend.this) {
                scheduled = false;
                // Example with the defaults, if the executor runs on time: last draw at 0 ms, so
                // the checks at 1000 and 2000 ms see gaps not above 2000 and reschedule; the check
                // at 3000 ms calls onIdle and stops scheduling until the next draw.
                if (hasIdleTimedOut()) {
                    if (idleListener != null) {
                        idleListener.onIdle();
                    }
                    return;
                }
                //继续调度
                scheduleNextFrame();
            }
        }
    };

    private ScheduledFrameBackend(AnimationBackend backend, IdleListener idleListener, Clock clock, ScheduledExecutorService executor) {
        super(backend);
        this.idleListener = idleListener;
        this.clock = clock;
        this.executor = executor;
    }

    public static AnimationBackendDelegate create(AnimationBackend backend,
                                                  IdleListener idleListener,
                                                  Clock clock,
                                                  ScheduledExecutorService executor) {
        return new ScheduledFrameBackend(backend, idleListener, clock, executor);
    }

    public static AnimationBackendDelegate createFromBackend(AnimationBackend backend,
                                                             Clock clock,
                                                             ScheduledExecutorService executor) {
        // The backend must itself implement IdleListener, otherwise this cast throws
        // ClassCastException.
        return create(backend, (IdleListener) backend, clock, executor);
    }

    private boolean hasIdleTimedOut() {
        return clock.now() - lastDrawTime > idleTimeoutMs;
    }

    private synchronized void scheduleNextFrame() {
        if (!scheduled) {
            scheduled = true;
            executor.schedule(renderRunnable, frameDelayMs, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public boolean drawFrame(Drawable parent, Canvas canvas, int frameNumber) {
        lastDrawTime = clock.now();
        boolean b = super.drawFrame(parent, canvas, frameNumber);
        scheduleNextFrame();
        return b;
    }

    public interface IdleListener {
        void onIdle();
    }

}
