package task;

/** The TaskRunner the ComponentFactory hands out. */
public class DefaultTaskRunner extends TaskRunner {
    public DefaultTaskRunner() {
    }
}
