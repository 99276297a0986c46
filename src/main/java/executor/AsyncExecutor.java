package executor;

import app.core.Logger;
import task.CompressTask;
import task.DelayedTaskRunner;
import task.TaskRunner;

/**
 * Runs a CompressTask: the work on a worker thread, the result on the main thread (null when the
 * work threw).
 */
public final class AsyncExecutor {
    private static final TaskRunner RUNNER = new TaskRunner();

    private AsyncExecutor() {
    }

    public static <P, R> void execute(final CompressTask<P, R> task) {
        RUNNER.getExecutor().execute(() -> {
            R value;
            try {
                value = task.doInBackground(task.getInput());
            } catch (Exception e) {
                // A failed job hands null to its main-thread step.
                Logger.getInstance().logException(e);
                value = null;
            }
            final R result = value;
            DelayedTaskRunner.post(() -> task.onPostExecute(result));
        });
    }
}
