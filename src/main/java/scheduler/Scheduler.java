package scheduler;

/** A Scheduler made by app.core.ComponentFactory. */
public interface Scheduler {
}
