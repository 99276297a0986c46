/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served from a Maven
 * repository here): only the members this app calls, written from its callers.
 */
package net.lucode.hackware.magicindicator.abs;

/** A tab strip driven by MagicIndicator. */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
