/*
 * Producer handle: getTask always returns its one TaskImpl, which setResult and setException
 * complete.
 */
package tasks;

import taskimpl.TaskImpl;

public class TaskSource {
    private final TaskImpl source = new TaskImpl();

    public Task getTask() {
        return this.source;
    }

    public void setException(Exception e) {
        this.source.setException(e);
    }

    public void setResult(Object res) {
        this.source.setResult(res);
    }
}
