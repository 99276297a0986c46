package com.valnezo.a.c.request;

import android.os.Handler;
import android.os.Message;

import com.valnezo.core.thread.BackgroundThread;

import java.util.LinkedList;
import java.util.Map;

/**
 * Queues request tasks on the background looper and runs them only while a session is present and
 * valid; tasks arriving earlier wait in pendingTasks.
 */
public abstract class RequestHandler extends Handler
        implements RequestDispatcher {
    final LinkedList<RequestTask> pendingTasks = new LinkedList<>();
    boolean started = false;
    RequestResult session;

    public RequestHandler() {
        super(BackgroundThread.thread.getLooper());
    }

    public void get(String url, HttpRequest.ResultCallback2<String> callback) {
        getWithParams(url, null, callback);
    }

    public void getWithParams(String url, Map<String, String> params, HttpRequest.ResultCallback2<String> callback) {
        GetTask task = new GetTask(this, callback, url, params);
        obtainMessage(0, task).sendToTarget();
    }

    public void postWithBody(String url, Map<String, String> params, byte[] body, HttpRequest.ResultCallback2<String> callback) {
        PostTask task = new PostTask(this, callback, url, params, body);
        obtainMessage(0, task).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // A message without a task only re-checks the session and drains the queue.
        if (msg.obj != null) {
            pendingTasks.add((RequestTask) msg.obj);
        }

        // Run queued tasks while the session is valid; otherwise request a new one once.
        if (session != null) {
            // An expired session is dropped, so the queued tasks wait instead of running with it.
            if (!session.isValid()) {
                session = null;
            } else {
                // Tasks run in arrival order, all with the same session, and the queue is cleared
                // only after every one has been handed it.
                for (RequestTask task : pendingTasks) {
                    task.process(session);
                }
                pendingTasks.clear();

                return;
            }
        }

        // SuccessRunnable and FailureRunnable reset started when the fetch ends, so at most one
        // fetch runs at a time and a later expiry fetches again.
        if (!started) {
            started = true;
            fetchToken(new MainThreadCallback(this));
        }
    }
}
