/*
 * Recycler view laid out as a vertical staggered grid whose column count comes from the standard
 * numColumns XML attribute.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Extends RecyclerView
 * Uses a vertical staggered grid with the column count taken from the numColumns attribute.
 */
public class AutoFitRecyclerView extends RecyclerView {

    private int numColumn;
    private StaggeredGridLayoutManager manager;

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            int[] attrsArray = { android.R.attr.numColumns };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // A missing attribute yields -1 and a null attrs leaves 0; both fall back to one
            // column in updateLayoutManager.
            numColumn = array.getInteger(0, -1);
            array.recycle();
        }
        updateLayoutManager();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reapplied on every measure so the manager keeps the configured count; non-positive
        // counts keep the single column set earlier.
        if (numColumn > 0) {
            manager.setSpanCount(numColumn);
        }
    }

    public final void updateLayoutManager() {
        // Replaces the layout manager, so the onMeasure override then works on this new instance.
        manager = new StaggeredGridLayoutManager(numColumn <= 0 ? 1 : numColumn, StaggeredGridLayoutManager.VERTICAL);
        setLayoutManager(manager);
    }
}
