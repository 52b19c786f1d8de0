/*
 * Integer-indexed pager adapter in which each page is named by an integer indicator: moving
 * forward or back adds or subtracts one from the current indicator, and indicators round-trip
 * through their decimal string form. The context and inflater kept here are left for subclasses.
 */
package de.gardevo.pxc.catalog.ui.pager;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

/**
 * Simple example implementation for an {@link InfinitePagerAdapter}
 */
public abstract class SimpleInfinitePagerAdapter  extends InfinitePagerAdapter<Integer> {
    protected Context mContext;
    protected LayoutInflater mInflater;

    public SimpleInfinitePagerAdapter(Integer currentIndicator, Context context) {
        super(currentIndicator);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public Integer getNextIndicator() {
        // No bounds are applied, so 5 gives 6, and Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
        int next = getCurrentIndicator() + 1;
        Log.d("LL", "getNextIndicator "+next);
        return next;
    }

    @Override
    public Integer getPreviousIndicator() {
        int previous = getCurrentIndicator() - 1;
        Log.d("LL", "getNextIndicator "+previous);
        return previous;
    }

    @Override
    public String getStringRepresentation(Integer indicator) {
        return String.valueOf(indicator);
    }

    @Override
    public Integer convertToIndicator(String indicator) {
        // The input must be a decimal integer string such as "7", which yields 7; anything else
        // throws NumberFormatException.
        return Integer.valueOf(indicator);
    }
}
