// Stand-in for the Tencent effect beauty kit (com.tencent.effect.beautykit, native GL SDK with a
// licence, not served): it keeps the effect values the panel sets and exports them as JSON; frames
// pass through unchanged.
package com.tencent.effect.beautykit.model;

/** One effect item of the panel: its shown name and the SDK parameter it sets. */
public class TEUIProperty {
    public String displayName;
    public String effectName;
    public int effectValue;

    public TEUIProperty() {
    }

    public TEUIProperty(String displayName, String effectName, int effectValue) {
        this.displayName = displayName;
        this.effectName = effectName;
        this.effectValue = effectValue;
    }
}
