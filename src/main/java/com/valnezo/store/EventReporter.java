/*
 * Forwards named events to SdkCore.trackEvent, turning each kind of parameter holder into a map,
 * or passing null when there are no parameters.
 */
package com.valnezo.store;

import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.util.JsonWriter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** Logs store events into the SDK's event log. */
public final class EventReporter {
    private EventReporter() {
    }

    public static void trackEvent(String name) {
        SdkCore.trackEvent(name, null);
    }

    public static void trackEvent(String name, BQMMEventParam param) {
        SdkCore.trackEvent(name, param != null ? param.toMap() : null);
    }

    public static void trackEvent(String name, JsonWriter params) {
        HashMap<String, Object> map = new HashMap<>();
        JSONObject json = params.json;
        // Copies every top-level key of the writer's JSON with its raw value; nested objects stay
        // as JSON values.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            map.put(k, json.opt(k));
        }
        SdkCore.trackEvent(name, map);
    }
}
