package task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background work: getExecutor() runs each task on a shared pool of worker threads. */
public class TaskRunner {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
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
