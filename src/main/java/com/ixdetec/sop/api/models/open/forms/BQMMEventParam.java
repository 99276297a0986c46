/*
 * Collects the parameters of one logged event under fixed snake_case keys; each setter replaces
 * any earlier value of its key.
 */
package com.ixdetec.sop.api.models.open.forms;

import java.util.HashMap;

/** Parameters of a logged store event. */
public class BQMMEventParam {
    private final HashMap<String, Object> values = new HashMap<>();

    public void setEmojiCode(String code) {
        values.put("emoji_code", code);
    }

    public void setSessionId(String sessionId) {
        values.put("session_id", sessionId);
    }

    public void setUrl(String url) {
        values.put("url", url);
    }

    public void setVideoDetailUrl(String url) {
        values.put("video_detail_url", url);
    }

    public void setFullscreen(int fullscreen) {
        values.put("fullscreen", fullscreen);
    }

    public void setIndex(int index) {
        values.put("index", index);
    }

    public void setIsNew(String isNew) {
        values.put("is_new", isNew);
    }

    /**
     * Returns a copy, so later setters don't change a map that was already handed out.
     */
    public HashMap<String, Object> toMap() {
        return new HashMap<>(values);
    }
}
