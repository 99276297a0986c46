// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.RequestCallback): result callback of an in-process IM call.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
