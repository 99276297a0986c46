// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.push.protocol.request.LinkRequest): the first request on a new link
// (service 1, command 1), carrying the link address and a property map.
package com.netease.nimlib.push.protocol.request;

import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.Packer;
import com.netease.nimlib.push.packet.property.PropertyMap;

public class LinkRequest {
    private final LinkAddress address;
    private final PacketHeader header = new PacketHeader((byte) 1, (byte) 1);
    private PropertyMap properties = new PropertyMap();

    public LinkRequest(LinkAddress address) {
        this.address = address;
    }

    public PacketHeader getHeader() {
        return header;
    }

    public void setProperties(PropertyMap properties) {
        this.properties = properties;
    }

    public Packer pack() {
        Packer packer = new Packer();
        packer.putString(address == null ? "" : address.toString());
        properties.marshal(packer);
        return packer;
    }
}
