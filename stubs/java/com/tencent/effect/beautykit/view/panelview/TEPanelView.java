// Stand-in for the Tencent effect beauty kit (com.tencent.effect.beautykit, native GL SDK with a
// licence, not served): it keeps the effect values the panel sets and exports them as JSON; frames
// pass through unchanged.
package com.tencent.effect.beautykit.view.panelview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.effect.beautykit.TEBeautyKit;
import com.tencent.effect.beautykit.model.TEUIProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The beauty panel: one slider per basic effect; each change is applied to the kit. */
public class TEPanelView extends LinearLayout {
    private static final List<String> EFFECTS = Arrays.asList("smooth", "whiten", "ruddy", "eye", "face");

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
        for (String name : EFFECTS) {
            TEUIProperty property = new TEUIProperty(name, name, beautyKit == null ? 0 : beautyKit.getEffectValue(name));
            properties.add(property);
            TextView label = new TextView(getContext());
            label.setText(name);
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
