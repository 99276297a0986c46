package com.lanlarex.qy.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanlarex.qy.base.view.dialog.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import app.core.Logger;
import dd.AppContext;
import session.UserSession;

/**
 * The one HTTP client of the app (loopj AsyncHttpClient). Every call goes to an absolute URL built
 * by ApiUrls; the answer reaches the handler on the thread that made the call (a worker thread's
 * on the request's own thread). The session's uid and token also travel as headers ("uid",
 * "token") so the backend can tell who calls.
 */
public final class HttpRestClient {
    private static final int TIMEOUT_MS = 20000;
    private static AsyncHttpClient client;

    private HttpRestClient() {
    }

    /** (Re)creates the client and its headers from the current session; called after login. */
    public static synchronized void init() {
        AsyncHttpClient c = new AsyncHttpClient();
        c.setTimeout(TIMEOUT_MS);
        c.setMaxRetriesAndTimeout(0, TIMEOUT_MS);
        UserSession session = UserSession.getInstance();
        c.addHeader("uid", String.valueOf(session.getUid()));
        c.addHeader("token", session.getToken());
        client = c;
    }

    private static synchronized AsyncHttpClient client() {
        if (client == null) {
            init();
        }
        return client;
    }

    /** POST with the app's common handling. */
    public static void postDefault(String url, RequestParams params, ResponseHandlerInterface handler) {
        post(url, params, handler);
    }

    /** Same as postDefault (both names are used). */
    public static void request(String url, RequestParams params, ResponseHandlerInterface handler) {
        post(url, params, handler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        if (noNetwork(handler)) {
            return;
        }
        Logger.getInstance().debug("HttpRestClient", "POST " + url + " " + params);
        client().post(url, orEmpty(params), onCallingThread(handler));
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        if (noNetwork(handler)) {
            return;
        }
        Logger.getInstance().debug("HttpRestClient", "GET " + url + " " + params);
        client().get(url, orEmpty(params), onCallingThread(handler));
    }

    /** POST while dialog shows; the dialog is dismissed when the request finishes. */
    public static void postWithLoading(final LoadingDialog dialog, String url, RequestParams params,
            ResponseHandlerInterface handler) {
        if (dialog != null) {
            dialog.show();
            Runnable dismiss = new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            };
            if (handler instanceof FlexibleJsonResponseHandler) {
                ((FlexibleJsonResponseHandler) handler).finishAction = dismiss;
            } else if (handler instanceof TypedJsonResponseHandler) {
                ((TypedJsonResponseHandler<?>) handler).finishAction = dismiss;
            }
        }
        post(url, params, handler);
    }

    /** A worker thread has no looper to hear the answer on: it comes on the request's own thread. */
    private static ResponseHandlerInterface onCallingThread(ResponseHandlerInterface handler) {
        if (android.os.Looper.myLooper() == null) {
            handler.setUsePoolThread(true);
        }
        return handler;
    }

    private static RequestParams orEmpty(RequestParams params) {
        return params == null ? new RequestParams() : params;
    }

    /** With no connection the handler hears of it at once (NO_NETWORK) and nothing is sent. */
    private static boolean noNetwork(ResponseHandlerInterface handler) {
        if (isNetworkAvailable()) {
            return false;
        }
        Throwable t = new java.net.ConnectException("no network");
        if (handler instanceof FlexibleJsonResponseHandler) {
            ((FlexibleJsonResponseHandler) handler).onPreCheckNoNetwork(t);
        } else if (handler instanceof TypedJsonResponseHandler) {
            ((TypedJsonResponseHandler<?>) handler).onPreCheckNoNetwork(t);
        } else {
            return false;
        }
        return true;
    }

    public static boolean isNetworkAvailable() {
        Context context = AppContext.getContext();
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
