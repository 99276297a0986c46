package tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Where Tasks.call runs its work: a shared pool of daemon threads. */
public final class TaskExecutors {
    private static final ExecutorService DEFAULT = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tasks");
        t.setDaemon(true);
        return t;
    });

    private TaskExecutors() {
    }

    public static Executor defaultExecutor() {
        return DEFAULT;
    }
}
