/*
 * Static helpers that run a Callable as a Task on the default executor and block the calling
 * thread until a task finishes.
 */
package tasks;

import taskimpl.TaskUtils;

import java.util.concurrent.Callable;

public abstract class Tasks {
    private static TaskUtils taskImpl = new TaskUtils();

    public static Task call(Callable callable) {
        return taskImpl.call(TaskExecutors.defaultExecutor(), callable);
    }

    public static Object await(Task task) {
        try {
            TaskUtils.checkNotMainThread("await must not be called on the UI thread");
            if (task.isComplete()) {
                return TaskUtils.getResult(task);
            }
            TaskUtils.AwaitListener listener = new TaskUtils.AwaitListener();
            // One listener object serves both hooks; the thread then blocks on its latch until
            // that latch is counted down.
            task.addOnCompleteListener(listener).addOnFinishedListener(listener);
            listener.latch.await();
            return TaskUtils.getResult(task);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable, checked or not, is thrown as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
