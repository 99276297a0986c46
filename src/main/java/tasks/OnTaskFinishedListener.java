/*
 * Matches OnTaskCompleteListener's signature, so one method can satisfy both interfaces.
 */
package tasks;

public interface OnTaskFinishedListener {
    void onComplete(Task task);
}
