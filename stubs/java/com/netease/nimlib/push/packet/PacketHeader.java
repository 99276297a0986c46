// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.push.packet.PacketHeader): header of a link packet
// (service id, command id, serial id, tag, and the result code on replies).
package com.netease.nimlib.push.packet;

import com.netease.nimlib.push.packet.pack.Packer;
import com.netease.nimlib.push.packet.pack.Unpacker;

public class PacketHeader {
    public static final byte TAG_RESPONSE = 0x01;

    private byte sid;
    private byte cid;
    private short serialId;
    private byte tag;
    private short resCode = 200;

    public PacketHeader() {
    }

    public PacketHeader(byte sid, byte cid) {
        this.sid = sid;
        this.cid = cid;
    }

    public byte getServiceId() {
        return sid;
    }

    public byte getCommandId() {
        return cid;
    }

    public short getSerialId() {
        return serialId;
    }

    public void setSerialId(short serialId) {
        this.serialId = serialId;
    }

    public boolean isResponse() {
        return (tag & TAG_RESPONSE) != 0;
    }

    public void setResCode(short resCode) {
        this.resCode = resCode;
        this.tag |= TAG_RESPONSE;
    }

    public short getResCode() {
        return resCode;
    }

    public void marshal(Packer packer) {
        packer.putByte(sid);
        packer.putByte(cid);
        packer.putShort(serialId);
        packer.putByte(tag);
        if (isResponse()) {
            packer.putShort(resCode);
        }
    }

    public void unmarshal(Unpacker unpacker) {
        sid = unpacker.popByte();
        cid = unpacker.popByte();
        serialId = unpacker.popShort();
        tag = unpacker.popByte();
        if (isResponse()) {
            resCode = unpacker.popShort();
        }
    }

    @Override
    public String toString() {
        return "PacketHeader{sid=" + sid + ", cid=" + cid + ", sn=" + serialId + ", tag=" + tag + ", res=" + resCode + "}";
    }
}
