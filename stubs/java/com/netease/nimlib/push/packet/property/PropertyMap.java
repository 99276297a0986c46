// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.push.packet.property.PropertyMap): numbered string properties of a packet.
package com.netease.nimlib.push.packet.property;

import com.netease.nimlib.push.packet.pack.Packer;
import com.netease.nimlib.push.packet.pack.Unpacker;

import java.util.Map;
import java.util.TreeMap;

public class PropertyMap {
    private final Map<Integer, String> values = new TreeMap<>();

    public void put(int key, String value) {
        values.put(key, value);
    }

    public String get(int key) {
        return values.get(key);
    }

    public int size() {
        return values.size();
    }

    public void marshal(Packer packer) {
        packer.putInt(values.size());
        for (Map.Entry<Integer, String> e : values.entrySet()) {
            packer.putInt(e.getKey());
            packer.putString(e.getValue());
        }
    }

    public void unmarshal(Unpacker unpacker) {
        values.clear();
        int n = unpacker.popInt();
        for (int i = 0; i < n; i++) {
            values.put(unpacker.popInt(), unpacker.popString());
        }
    }
}
