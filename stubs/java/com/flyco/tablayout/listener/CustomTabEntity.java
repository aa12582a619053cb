// Stand-in for FlycoTabLayout's CustomTabEntity (not served by any registry): what one tab of
// CommonTabLayout shows, as the app's TabEntity gives it (title, selected icon, unselected icon).
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
