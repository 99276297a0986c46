/*
 * Single-method callback that takes the Task concerned as its only argument.
 */
package tasks;

public interface OnTaskCompleteListener {
    void onComplete(Task task);
}
