// Stand-in for FlycoTabLayout's OnTabSelectListener (not served by any registry): told by
// CommonTabLayout when a tab is tapped, with the tab's position.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** A tab other than the current one was tapped; it is now the current tab. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
