// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushMessage): one push message (content, title, description, extras).
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private String messageId;
    private String content;
    private String title;
    private String description;
    private int passThrough;
    private final Map<String, String> extra = new HashMap<>();

    /** Reads the fields from the extras of a push broadcast. */
    public static MiPushMessage fromBundle(Bundle b) {
        MiPushMessage m = new MiPushMessage();
        m.messageId = b.getString("messageId");
        m.content = b.getString("content");
        m.title = b.getString("title");
        m.description = b.getString("description");
        m.passThrough = b.getInt("passThrough", 0);
        for (String key : b.keySet()) {
            Object v = b.get(key);
            if (key.startsWith("extra_") && v != null) {
                m.extra.put(key.substring(6), String.valueOf(v));
            }
        }
        return m;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
