package taskimpl;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import tasks.OnTaskCompleteListener;
import tasks.OnTaskFinishedListener;
import tasks.Task;

/** Helpers behind tasks.Tasks. */
public class TaskUtils {
    /** Runs callable on executor; the task gets its value or its exception. */
    public Task call(Executor executor, final Callable callable) {
        final TaskImpl task = new TaskImpl();
        executor.execute(() -> {
            try {
                task.setResult(callable.call());
            } catch (Exception e) {
                task.setException(e);
            }
        });
        return task;
    }

    public static void checkNotMainThread(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /** The task's value; a failed task throws ExecutionException with its exception. */
    public static Object getResult(Task task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        throw new ExecutionException(task.getException());
    }

    /** Releases latch when the task completes (registered for both callbacks, counts once). */
    public static class AwaitListener implements OnTaskCompleteListener, OnTaskFinishedListener {
        public final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public void onComplete(Task task) {
            latch.countDown();
        }
    }
}
