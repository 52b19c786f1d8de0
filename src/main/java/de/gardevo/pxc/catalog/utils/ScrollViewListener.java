/*
 * Callback receiving a ScrollViewWithUnScrollAreas with its new and previous horizontal and
 * vertical scroll offsets.
 */
package de.gardevo.pxc.catalog.utils;

import de.gardevo.pxc.catalog.ui.ScrollViewWithUnScrollAreas;

/**
 * Listens any change in ScrollView.
 */

public interface ScrollViewListener {

    void onScrollChanged(ScrollViewWithUnScrollAreas scrollView,
                         int x, int y, int oldx, int oldy);
}
