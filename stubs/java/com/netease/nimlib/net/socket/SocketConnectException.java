// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.net.socket.SocketConnectException): connecting a link failed.
package com.netease.nimlib.net.socket;

import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.io.IOException;

public class SocketConnectException extends IOException {
    private final LinkAddress.LinkType linkType;

    public SocketConnectException(LinkAddress.LinkType linkType, String message) {
        super(message);
        this.linkType = linkType;
    }

    public SocketConnectException(LinkAddress.LinkType linkType, String message, Throwable cause) {
        super(message, cause);
        this.linkType = linkType;
    }

    public LinkAddress.LinkType getLinkType() {
        return linkType;
    }
}
