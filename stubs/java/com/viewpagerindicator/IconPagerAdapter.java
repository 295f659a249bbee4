/*
 * Stand-in for ViewPagerIndicator's com.viewpagerindicator.IconPagerAdapter (served only as an
 * apklib): a pager adapter that gives an icon per page.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
