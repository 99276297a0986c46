// Stand-in for the Tencent effect beauty kit (com.tencent.effect.beautykit, native GL SDK with a
// licence, not served): it keeps the effect values the panel sets and exports them as JSON; frames
// pass through unchanged.
package com.tencent.effect.beautykit.view.panelview;

import com.tencent.effect.beautykit.TEBeautyKit;
import com.tencent.effect.beautykit.model.TEUIProperty;

import java.util.List;

public interface TEPanelViewCallback {
    void onClickCustomSeg(TEUIProperty property);

    void onCameraClick();

    void onEffectStateChange(TEBeautyKit.EffectState state);

    void onTitleClick(TEUIProperty property);

    void onUpdateEffected(List<TEUIProperty> properties);
}
