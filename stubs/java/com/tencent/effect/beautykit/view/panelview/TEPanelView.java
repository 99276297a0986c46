// Stand-in for the Tencent effect beauty kit (com.tencent.effect.beautykit, native GL SDK with a
// licence, not served): it keeps the effect values the panel sets and exports them as JSON; frames
// pass through unchanged.
package com.tencent.effect.beautykit.view.panelview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.effect.beautykit.TEBeautyKit;
import com.tencent.effect.beautykit.config.TEUIConfig;
import com.tencent.effect.beautykit.model.TEPanelViewResModel;
import com.tencent.effect.beautykit.model.TEUIProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The beauty panel: one slider per effect item of the JSON lists that TEUIConfig names (asset
 * paths, {"items": [{displayName, effectName}]}, beauty first, then the LUT filters); each change
 * is applied to the kit.
 */
public class TEPanelView extends LinearLayout {
    private TEBeautyKit beautyKit;
    private TEPanelViewCallback callback;
    private TEPanelViewCallback shownCallback;
    private final List<TEUIProperty> properties = new ArrayList<>();
    private final List<SeekBar> bars = new ArrayList<>();

    public TEPanelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setupWithTEBeautyKit(TEBeautyKit kit) {
        this.beautyKit = kit;
    }

    public void setTEPanelViewCallback(TEPanelViewCallback callback) {
        this.callback = callback;
    }

    public void setLastParamList(String json) {
        List<TEUIProperty> last = TEBeautyKit.parseParamList(json);
        if (beautyKit != null) beautyKit.setEffectList(last);
    }

    public void showView(TEPanelViewCallback callback) {
        this.shownCallback = callback;
        removeAllViews();
        properties.clear();
        bars.clear();
        for (TEUIProperty property : items()) {
            property.effectValue = beautyKit == null ? 0 : beautyKit.getEffectValue(property.effectName);
            properties.add(property);
            TextView label = new TextView(getContext());
            label.setText(property.displayName);
            addView(label);
            SeekBar bar = new SeekBar(getContext());
            bar.setMax(100);
            bar.setProgress(property.effectValue);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) updateEffect(property, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bars.add(bar);
            addView(bar);
        }
    }

    private List<TEUIProperty> items() {
        List<TEUIProperty> items = new ArrayList<>();
        TEPanelViewResModel res = TEUIConfig.getInstance().getTEPanelViewRes();
        if (res == null) {
            return items;
        }
        for (String path : new String[]{res.beauty, res.lut}) {
            if (path == null) {
                continue;
            }
            try (InputStream in = getContext().getAssets().open(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONArray list = new JSONObject(out.toString("UTF-8")).getJSONArray("items");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    items.add(new TEUIProperty(o.getString("displayName"), o.getString("effectName"), 0));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("unreadable beauty panel list " + path, e);
            }
        }
        return items;
    }

    /** Sets one effect as a slider does. */
    public void updateEffect(TEUIProperty property, int value) {
        property.effectValue = value;
        if (beautyKit != null) beautyKit.setEffect(property);
        List<TEUIProperty> changed = Collections.singletonList(property);
        if (callback != null) callback.onUpdateEffected(changed);
        if (shownCallback != null) shownCallback.onUpdateEffected(changed);
    }

    public List<TEUIProperty> getProperties() {
        return properties;
    }
}
