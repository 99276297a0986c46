// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.auth.AuthService): log the IM account in and out of the in-process service.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
