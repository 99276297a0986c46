// Stand-in for the Tencent effect beauty kit (com.tencent.effect.beautykit, native GL SDK with a
// licence, not served): it keeps the effect values the panel sets and exports them as JSON; frames
// pass through unchanged.
package com.tencent.effect.beautykit.config;

import com.tencent.effect.beautykit.model.TEPanelViewResModel;

public class TEUIConfig {
    private static final TEUIConfig INSTANCE = new TEUIConfig();
    private TEPanelViewResModel panelViewRes;

    public static TEUIConfig getInstance() {
        return INSTANCE;
    }

    public void setTEPanelViewRes(TEPanelViewResModel res) {
        panelViewRes = res;
    }

    public TEPanelViewResModel getTEPanelViewRes() {
        return panelViewRes;
    }
}
