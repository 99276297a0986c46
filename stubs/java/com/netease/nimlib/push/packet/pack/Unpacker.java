// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.push.packet.pack.Unpacker): reads a packet written by Packer.
package com.netease.nimlib.push.packet.pack;

import com.netease.nimlib.push.packet.PacketHeader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class Unpacker {
    private final ByteBuffer buffer;

    public Unpacker(byte[] data) {
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public byte popByte() {
        return buffer.get();
    }

    public short popShort() {
        return buffer.getShort();
    }

    public int popInt() {
        return buffer.getInt();
    }

    public String popString() {
        byte[] b = new byte[popInt()];
        buffer.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public int remaining() {
        return buffer.remaining();
    }

    public void unmarshal(PacketHeader header) {
        header.unmarshal(this);
    }
}
