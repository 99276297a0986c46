/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served from a Maven
 * repository here): only the members this app calls, written from its callers.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** One tab title; told when it becomes selected or not, and how far a swipe has moved. */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** fraction 0..1 of the move away from this title. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** fraction 0..1 of the move onto this title. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
