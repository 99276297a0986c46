package task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background work: getExecutor() runs the tasks one after another, in order, on one worker thread. */
public class TaskRunner {
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "task-runner");
        t.setDaemon(true);
        return t;
    });

    public TaskRunner() {
    }

    public Executor getExecutor() {
        return POOL;
    }
}
