/*
 * Caches child-view lookups per View by storing itself as that view's tag, so obtain on the same
 * view returns the same holder. It also carries one int and one arbitrary object for the caller.
 */
package de.gardevo.pxc.catalog.utils;

import android.util.SparseArray;
import android.view.View;

public final class ViewHolder {
    private static final Object NULL = new Object();

    private final View mView;
    private final SparseArray<Object> mViews;

    private int mInt;
    private Object mObject;

    public static ViewHolder obtain(View view) {
        return view.getTag() instanceof ViewHolder ?
                (ViewHolder)view.getTag() :
                new ViewHolder(view);
    }

    private ViewHolder(View view) {
        view.setTag(this);
        mView = view;
        mViews = new SparseArray<Object>();
    }

    public int getInt() {
        return mInt;
    }

    public void set(int value) {
        mInt = value;
    }

    public <T> T get() {
        return (T)mObject;
    }

    public void set(Object object) {
        mObject = object;
    }

    /**
     * Searches for resourceId once: hits are kept in the SparseArray, and a miss is stored as the
     * NULL sentinel so later calls return null without searching again.
     */
    public <V extends View> V get(int resourceId) {
        Object view = mViews.get(resourceId);
        if (view == NULL) {
            return null;
        } else if (view != null) {
            return (V)view;
        } else {
            view = mView.findViewById(resourceId);
            if (view == null) {
                mViews.put(resourceId, NULL);
            } else {
                mViews.put(resourceId, view);
            }
            return (V)view;
        }
    }
}
