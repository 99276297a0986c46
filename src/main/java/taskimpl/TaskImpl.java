/*
 * Holds the outcome of one piece of work, guarded by one lock. finish records a result or
 * exception only once. Listeners queued before that run on the finishing thread once the lock is
 * released. Listeners added afterwards run at once on the thread that adds them. Both listener
 * kinds share one queue, so they run in the order they were added.
 */
package taskimpl;

import java.util.ArrayList;
import java.util.List;

import tasks.OnTaskCompleteListener;
import tasks.OnTaskFinishedListener;
import tasks.Task;

/** The Task a TaskSource completes; the first setResult / setException wins. */
public class TaskImpl extends Task {
    /**
     * Guards complete, result, exception and pending.
     */
    private final Object lock = new Object();
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // setException(null) therefore counts as success, with a null result.
            return complete && exception == null;
        }
    }

    @Override
    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public void setResult(Object res) {
        finish(res, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(Object res, Exception e) {
        List<Runnable> toRun;
        synchronized (lock) {
            // After the first outcome, later setResult or setException calls are ignored.
            if (complete) {
                return;
            }
            complete = true;
            result = res;
            exception = e;
            // The queue is copied and cleared inside the lock but run outside it, so other threads
            // are not blocked while listener code runs. A listener added from inside a listener
            // sees complete and runs at once.
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }

    private void whenDone(Runnable r) {
        synchronized (lock) {
            if (!complete) {
                pending.add(r);
                return;
            }
        }
        // Runs outside the lock, synchronously, on the caller's thread.
        r.run();
    }

    @Override
    public Task addOnCompleteListener(final OnTaskCompleteListener listener) {
        whenDone(() -> listener.onComplete(this));
        return this;
    }

    @Override
    public Task addOnFinishedListener(final OnTaskFinishedListener listener) {
        whenDone(() -> listener.onComplete(this));
        return this;
    }
}
