package tasks;

/**
 * The result of work that finishes later: complete once a result or an exception is set;
 * listeners added before or after completion hear of it once.
 */
public abstract class Task {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract Exception getException();

    public abstract Task addOnCompleteListener(OnTaskCompleteListener listener);

    public abstract Task addOnFinishedListener(OnTaskFinishedListener listener);
}
