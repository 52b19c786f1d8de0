package de.gardevo.pxc.catalog.utils;

import android.animation.AnimatorListenerAdapter;

/**
 * An AnimatorListener that does nothing, so a caller overrides only the method it needs.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
