// Stand-in for com.facebook.AccessToken (facebook-core): the token a Facebook login hands back,
// with the Facebook user it belongs to.
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
