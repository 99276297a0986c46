// Stand-in for the Tencent effect beauty kit (com.tencent.effect.beautykit, native GL SDK with a
// licence, not served): it keeps the effect values the panel sets and exports them as JSON; frames
// pass through unchanged.
package com.tencent.effect.beautykit.model;

/** Asset paths of the panel's JSON item lists. */
public class TEPanelViewResModel {
    public String beauty;
    public String lut;
    public String motion;
    public String makeup;
}
