// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.push.packet.pack.Packer): writes a packet, little-endian.
package com.netease.nimlib.push.packet.pack;

import com.netease.nimlib.push.packet.PacketHeader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Packer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public Packer putByte(byte b) {
        out.write(b);
        return this;
    }

    public Packer putShort(short s) {
        out.write(s & 0xff);
        out.write((s >> 8) & 0xff);
        return this;
    }

    public Packer putInt(int v) {
        for (int i = 0; i < 4; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
        return this;
    }

    public Packer putString(String s) {
        byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        putInt(b.length);
        out.write(b, 0, b.length);
        return this;
    }

    public Packer put(PacketHeader header) {
        header.marshal(this);
        return this;
    }

    /** Appends the readable bytes of {@code buffer} without moving its position. */
    public Packer put(ByteBuffer buffer) {
        ByteBuffer dup = buffer.duplicate();
        byte[] b = new byte[dup.remaining()];
        dup.get(b);
        out.write(b, 0, b.length);
        return this;
    }

    public ByteBuffer getBuffer() {
        return ByteBuffer.wrap(out.toByteArray());
    }
}
