// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.biz.response.ResponseParser): holder of a raw reply (header + unread body).
package com.netease.nimlib.biz.response;

import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.Unpacker;

public final class ResponseParser {
    private ResponseParser() {
    }

    public static class RawResponse {
        public PacketHeader header;
        public Unpacker unpacker;

        @Override
        public String toString() {
            return "RawResponse{" + header + "}";
        }
    }
}
