// Stand-in for the Tencent effect beauty kit (com.tencent.effect.beautykit, native GL SDK with a
// licence, not served): it keeps the effect values the panel sets and exports them as JSON; frames
// pass through unchanged.
package com.tencent.effect.beautykit;

import android.content.Context;

import com.tencent.effect.beautykit.model.TEUIProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the effect values in use; an effect set to 0 is no longer in use. */
public class TEBeautyKit {

    public enum EffectState {
        ENABLED, DISABLED
    }

    private final Context context;
    private final Map<String, Integer> effects = new LinkedHashMap<>();
    private EffectState state = EffectState.ENABLED;

    public TEBeautyKit(Context context) {
        this.context = context;
    }

    public synchronized void setEffect(TEUIProperty property) {
        if (property == null || property.effectName == null) return;
        if (property.effectValue == 0) {
            effects.remove(property.effectName);
        } else {
            effects.put(property.effectName, property.effectValue);
        }
    }

    public synchronized void setEffectList(List<TEUIProperty> properties) {
        for (TEUIProperty p : properties) setEffect(p);
    }

    public synchronized int getEffectValue(String effectName) {
        Integer v = effects.get(effectName);
        return v == null ? 0 : v;
    }

    public void setEffectState(EffectState state) {
        this.state = state;
    }

    public EffectState getEffectState() {
        return state;
    }

    /** The effects in use as a JSON array of {effectName, effectValue}, or null when none is. */
    public synchronized String exportInUseSDKParam() {
        if (effects.isEmpty()) return null;
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, Integer> e : effects.entrySet()) {
                array.put(new JSONObject().put("effectName", e.getKey()).put("effectValue", e.getValue()));
            }
        } catch (JSONException e) {
            return null;
        }
        return array.toString();
    }

    /** Reads a list written by exportInUseSDKParam. */
    public static List<TEUIProperty> parseParamList(String json) {
        List<TEUIProperty> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new TEUIProperty(o.optString("effectName"), o.optString("effectName"), o.optInt("effectValue")));
            }
        } catch (JSONException ignored) {
            // an unreadable list restores nothing
        }
        return list;
    }

    /** Applies the effects to a frame; without the native renderer the frame is returned as it is. */
    public int process(int textureId, int width, int height) {
        return textureId;
    }
}
