package task;

/**
 * A job with one input: doInBackground(input) runs on a worker thread (see
 * executor.AsyncExecutor), then its result goes to onPostExecute on the main thread, which by
 * default hands it to doInUIThread and then onResult.
 */
public abstract class CompressTask<P, R> {
    private final P input;

    public CompressTask(P input) {
        this.input = input;
    }

    public P getInput() {
        return input;
    }

    public abstract R doInBackground(P input);

    public void onPostExecute(R result) {
        doInUIThread(result);
    }

    public void doInUIThread(R result) {
        onResult(result);
    }

    /** Last step of the default chain; subclasses override the step they need. */
    public void onResult(R result) {
    }
}
