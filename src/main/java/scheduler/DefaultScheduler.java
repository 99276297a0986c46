package scheduler;

/** The Scheduler app.core.ComponentFactory hands out. */
public class DefaultScheduler implements Scheduler {
}
