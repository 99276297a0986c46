// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.Observer): an event observer of the in-process IM service.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
