// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.push.net.lbs.LinkAddress): host and port of a link server.
package com.netease.nimlib.push.net.lbs;

public class LinkAddress {
    public enum LinkType {
        TCP, WEBSOCKET
    }

    public final String host;
    public final int port;

    public LinkAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
