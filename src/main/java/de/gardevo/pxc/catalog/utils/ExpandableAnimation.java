/*
 * Contract for components that animate open and closed, show or hide a popup and react to a back
 * press, with a shared rotation constant of -45.
 */
package de.gardevo.pxc.catalog.utils;

public interface ExpandableAnimation {
    int ROTATE_ANGLE = -45;

    void startOpenAnimation();

    void startCloseAnimation();

    void openPopup();

    void hidePopup();

    boolean onBackPressed();
}
