package de.gardevo.pxc.catalog.utils;

import androidx.viewpager.widget.ViewPager;

/**
 * Act as Listener for ViewPager but has no implementation of onPageScrollStateChanged, onPageScrolled, onPageSelected.
 * Just to make sure that if current Listener ist not needed it is easy to implement.
 */

public class SimplePageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * All three callbacks are no-ops. Subclasses override only the ones they need.
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
