/*
 * Shows an adapter's items as a horizontal, wrap-around strip that keeps one selected item at the
 * centre. It uses a fixed set of child views and rebinds them as the strip moves. During measure,
 * populate creates up to mViewCache views around the current position and binds any marked
 * invalid, and onLayout places each view by its signed index from the selected one. Drags shift
 * the children through moveChildren, which moves the view at one end to the other end once the
 * selected view crosses the centre. Flings, programmatic moves and finger releases hand a distance
 * to the Restorer, which animates it frame by frame through moveChildren and reports the selection
 * once it settles centred.
 */
package de.gardevo.pxc.catalog.ui.scroll;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.Adapter;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import de.gardevo.pxc.catalog.activities.InfiniteActivity;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Children are tracked both in mItems and in the ViewGroup child list, so the two must change
 * together; setAdapter and dataChanged clear one and remove all from the other.
 */
public class CyclicView extends ViewGroup {

    /**
     * Bundle keys: SAVE_KEY wraps the superclass state and CURRENT_ELEMENT holds the selected
     * adapter position.
     */
    public static final String SAVE_KEY = "SAVE";
    public static final String CURRENT_ELEMENT = "CURRENT_ELEMENT";

    /**
     * Quintic ease-out for the Restorer's Scroller: (t - 1)^5 + 1 starts fast and flattens at the
     * end, so t = 0.5 already gives 1 - 0.03125 = 0.96875 of the distance.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    private static final String TAG = CyclicView.class.getSimpleName();

    /**
     * Orders items by signed index so mItems runs left to right; createAndAddItem re-sorts with it
     * after every insert, and moveChildren relies on the first and last entries being the
     * outermost views.
     */
    private static final Comparator<ItemInfo> COMPARATOR = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo o1, ItemInfo o2) {
            return o1.index - o2.index;
        }
    };
    /**
     * One entry per child view in ascending index order; index 0 is the selected item, negatives
     * sit to its left and positives to its right.
     */
    private final LinkedList<ItemInfo> mItems = new LinkedList<ItemInfo>();
    private final GestureDetector mGestureDetector;
    private final Restorer mRestorer;
    /**
     * True only while populate runs inside onMeasure, so addView and removeView use the in-layout
     * variants, which do not request another layout pass.
     */
    private boolean mInLayout;
    private View mSelectedView;
    /**
     * Set at construction, on a new adapter and on data changes; setLayoutForChild clears it once
     * index 0 has been placed at this view's centre.
     */
    private boolean mFirstLayout;
    /**
     * Adapter position of the selected item; populate clamps it to the last position and
     * moveToNewPosition derives its scroll steps from it.
     */
    private int mCurItem;
    /**
     * The number of view visible in cyclic view
     */
    private int mViewCache = 3;
    /**
     * The space between each item
     */
    private int mDistanceBetweenItem = 20;
    /**
     * The list of listener
     */
    private Set<CyclicViewListener> mListeners;
    private Adapter mAdapter;
    /**
     * When false, onTouchEvent ignores every event, so drags, taps and flings do nothing, though
     * onInterceptTouchEvent still runs.
     */
    private boolean mTouchable;
    private ViewObserver mObserver;
    /**
     * Set when a tap or fling has handled the gesture, so the ACTION_UP in onTouchEvent does not
     * also start a re-centring; cleared on each ACTION_DOWN.
     */
    private boolean isSliding;
    /**
     * Point recorded at ACTION_DOWN and on release; ACTION_MOVE measures against it to tell
     * horizontal from vertical gestures, and onFling uses mLastX when it gets no start event.
     */
    private float mLastX, mLastY;
    /**
     * Whether listeners still have to be told that scrolling started
     */
    private boolean needScrollingNotify;

    public CyclicView(Context context) {
        this(context, null);
    }

    public CyclicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CyclicView(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mListeners = Collections.synchronizedSet(new HashSet<CyclicViewListener>());

        mRestorer = new Restorer();
        mFirstLayout = true;

        mTouchable = true;

        needScrollingNotify = true;
        // Lets getChildStaticTransformation dim the items beside the selected one.
        setStaticTransformationsEnabled(true);

        // Fling thresholds scale with density: a fling counts only if it covers more than 25 dp
        // faster than 400 dp per second, which at density 2 is 50 px and 800 px/s.
        final float density = context.getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            private int mMinimumVelocity = (int) (400 * density);
            private int mFlingDistance = (int) (25 * density);

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so it is negated: a finger
                // moving right gives a positive offset and shifts the items right.
                moveChildren((int) (-distanceX));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d(TAG, "onSingleTapConfirmed " + e.getX() + "  " + e.getY());
                // Hit-tests children in child order and reports the first one under the tap;
                // setting isSliding keeps the following ACTION_UP from re-centring the strip.
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = getChildAt(i);
                    Rect r = new Rect();
                    v.getHitRect(r);
                    boolean con = r.contains((int) e.getX(), (int) e.getY());
                    if (con) {
                        int pos = CyclicView.this.getPosition(v);
                        Log.d(TAG, "onSingleTapConfirmed, contains = " + con + "  position = " + pos);
                        if (pos >= 0) {
                            CyclicView.this.notifyClick(pos);
                        }
                        isSliding = true;
                        return true;
                    }
                }
                // No child was hit; the simple listener's onSingleTapConfirmed returns false, so
                // the tap counts as unhandled.
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.d(TAG, "onFling " + velocityX);
                float x;
                // The start event can be null, so the x from the last ACTION_DOWN stands in for
                // it.
                if (e1 == null) {
                    x = mLastX;
                } else {
                    x = e1.getX();
                }

                // next is positive when the finger moved left and pre when it moved right; a
                // leftward fling brings in the next item, a rightward one the previous.
                float next = x - e2.getX();
                float pre = e2.getX() - x;

                if (next > mFlingDistance && Math.abs(velocityX) > mMinimumVelocity) {
                    moveToNext();
                    isSliding = true;
                    return true;
                } else if (pre > mFlingDistance && Math.abs(velocityX) > mMinimumVelocity) {
                    moveToPrevious();
                    isSliding = true;
                    return true;
                }

                return false;
            }
        });

    }


    /**
     * Listeners are kept in a synchronized set, so adding the same listener twice leaves one
     * entry.
     */
    public void addListener(CyclicViewListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(CyclicViewListener listener) {
        mListeners.remove(listener);
    }


    /**
     * Used at the next layout and the next animated move, both of which space items by width plus
     * this gap.
     */
    public void setDistanceBetweenItem(int distanceBetweenItem) {
        this.mDistanceBetweenItem = distanceBetweenItem;
    }


    /**
     * Replacing an adapter drops every item and child and resets the position to 0, so the next
     * measure pass rebuilds from scratch; one observer is created once and moved to each new
     * adapter.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);

            mItems.clear();
            removeAllViews();
            setCurrentItemInternal(0);
            mFirstLayout = true;
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            if (mObserver == null) {
                mObserver = new ViewObserver();
            }
            mAdapter.registerDataSetObserver(mObserver);
        }

        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setTouchable(boolean touchable) {
        this.mTouchable = touchable;
    }

    /**
     * Only changes how many views populate builds when the child count differs from it; zero or a
     * negative value raises a RuntimeException.
     */
    public void setViewCache(int viewCache) {
        if (viewCache > 0)
            mViewCache = viewCache;
        else
            throw new RuntimeException("The number of visible view must be positive!");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            // A new touch stops any running animation, records the down point and clears
            // isSliding; the detector gets the down here so it has a start event if this view
            // takes over the gesture later.
            case MotionEvent.ACTION_DOWN:
                mGestureDetector.onTouchEvent(ev);
                mLastX = ev.getX();
                mLastY = ev.getY();
                mRestorer.stop();
                isSliding = false;
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                final float distanceX = Math.abs(x - mLastX);
                final float distanceY = Math.abs(y - mLastY);
                // Mostly horizontal movement from the down point claims the gesture and stops
                // ancestors from intercepting it; mostly vertical movement is left to others, and
                // a tie falls through to the default.
                if (distanceX > distanceY) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }

                if (distanceY > distanceX) {
                    return false;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchable) {
            return false;
        }

        // Every event feeds the detector; releasing after a plain drag, with no tap or fling,
        // animates the selected view back to the centre.
        mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && !isSliding) {
            Log.d(TAG, "onTouchEvent, start restore");
            mRestorer.restoreCentralPosition(mRestorer.mAnimationDuration);
            isSliding = false;
        }
        return true;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Placement depends only on each item's index and the selected view's centre, so the
        // bounds passed in are not used; GONE children are not laid out.
        for (ItemInfo info : mItems) {
            if (info.target.getVisibility() != GONE) {
                setLayoutForChild(info);
            }
        }
    }

    /**
     * The three notify methods skip null entries and differ only in the callback they call.
     */
    private void notifyClick(int position) {
        Iterator<CyclicViewListener> iot = mListeners.iterator();
        while (iot.hasNext()) {
            CyclicViewListener listener = iot.next();
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    private void notifySelected(int position) {
        Iterator<CyclicViewListener> iot = mListeners.iterator();
        while (iot.hasNext()) {
            CyclicViewListener listener = iot.next();
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }
    }

    private void notifyScrolling() {
        Iterator<CyclicViewListener> iot = mListeners.iterator();
        while (iot.hasNext()) {
            CyclicViewListener listener = iot.next();
            if (listener != null) {
                listener.onScrolling();
            }
        }
    }

    /**
     * Linear search over mItems; -1 means the view is not one of the items.
     */
    private int getPosition(View view) {
        for (ItemInfo info : mItems) {
            if (info.target == view) {
                return info.position;
            }
        }

        return -1;
    }


    /**
     * Horizontal centre of the content area: width 600 with paddings 20 left and 40 right gives
     * (600 - 60) / 2 + 20 = 290.
     */
    private int getCenter() {
        int left = getPaddingLeft();
        int right = getPaddingRight();
        return ((getWidth() - left - right) / 2) + left;
    }

    private int getCenterOfView(View view) {
        return view.getLeft() + (view.getWidth() / 2);
    }


    private void setLayoutForChild(ItemInfo ii) {

        View childView = ii.target;

        final int measuredWidth = childView.getMeasuredWidth();
        int childLeft;

        // Children are centred vertically in the content area: height 400, no padding and a child
        // 100 tall give top 150 and bottom 250.
        final int centerY = getPaddingTop() + ((getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2);
        int pivotLeft;
        // In the very first layout, index 0 and the items placed before it start from this view's
        // centre. Every other placement is relative to the selected view's current centre, so a
        // relayout keeps any scroll offset. Example: width 200, gap 20, index -1 gives a left edge
        // 220 left of the selected one. Outside the first layout this needs mSelectedView to be set.
        if (mFirstLayout && ii.index <= 0) {
            pivotLeft = getCenter() - (measuredWidth / 2);
            mFirstLayout = ii.index != 0;
        } else {
            pivotLeft = getCenterOfView(mSelectedView) - (measuredWidth / 2);
        }
        // Each index step adds one item width plus the gap: width 200, gap 20 and index 2 give a
        // left edge 440 right of the pivot.
        childLeft = pivotLeft + (ii.index * measuredWidth) + (mDistanceBetweenItem * ii.index);

        final int childTop = centerY - (childView.getMeasuredHeight() / 2);
        final int childBottom = childTop + childView.getMeasuredHeight();

        Log.d(TAG, "setLayoutForChild, index: " + ii.index + " l: " + childLeft);
        childView.layout(childLeft, childTop, childLeft + measuredWidth, childBottom);
        // Marks the item as placed, so populate does not lay it out again until moveChildren
        // recycles it.
        ii.isLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure ");
        // getDefaultSize takes the spec's size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so
        // this view fills whatever room it is offered.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));


        // populate has to run before the children are measured; mInLayout makes the views it adds
        // go in without asking for another layout.
        mInLayout = true;
        populate();
        mInLayout = false;

        // Counted after populate, so the views it has just added are measured too.
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final ViewGroup.LayoutParams lp = child.getLayoutParams();

                int childWidthSpec = lp.width;
                int childHeightSpec = lp.height;
                // A negative size is MATCH_PARENT or WRAP_CONTENT, and both become the full
                // content size: width 600 with paddings of 20 gives 560. Children are measured
                // EXACTLY.
                if (childWidthSpec < 0) {
                    childWidthSpec = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                }
                if (childHeightSpec < 0) {
                    childHeightSpec = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
                }

                child.measure(
                        MeasureSpec.makeMeasureSpec(childWidthSpec, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeightSpec, MeasureSpec.EXACTLY));
            }
        }
    }

    private void moveChildren(int offsetX) {
        boolean isNext = offsetX > 0;

        int childCount = getChildCount();
        // With one view there is no other end to recycle into, so a single-item strip does not
        // move.
        if (childCount <= 1) {
            return;
        }

        // onScrolling fires once per movement; the Restorer re-arms it when the strip settles on
        // an item.
        if (needScrollingNotify) {
            notifyScrolling();
            needScrollingNotify = false;
        }

        for (int i = 0; i < mItems.size(); i++) {
            final ItemInfo ii = mItems.get(i);
            final View child = ii.target;
            child.offsetLeftAndRight(offsetX);
            ii.left = child.getLeft();
            ii.top = child.getTop();
        }


        // Moving right past the centre: the last item becomes the first, one index left of the old
        // first and one position before it, marked invalid so populate binds and places it.
        // populate then selects the position before mCurItem and raises every index. Example:
        // positions 3, 4, 0 at indexes -1, 0, 1; position 0 is rebound as 2 at index -2, then the
        // shift gives 2, 3, 4 at -1, 0, 1.
        if (isNext && mSelectedView.getLeft() > getCenter()) {
            {
                ItemInfo off = mItems.removeLast();
                ItemInfo first = mItems.getFirst();
                off.index =  first.index - 1;
                off.valid = false;
                off.isLayout = false;
                off.position = getDecrementPosition(first.position);
                mItems.addFirst(off);
                populate(getDecrementPosition(mCurItem), View.FOCUS_LEFT);
            }
        }


        // Moving left mirrors this: the first item goes to the end with the next position, and
        // populate selects the position after mCurItem and lowers every index by one.
        if (!isNext && mSelectedView.getRight() < getCenter()) {
            {
                ItemInfo off = mItems.removeFirst();
                ItemInfo last = mItems.getLast();
                off.index =  last.index + 1;
                off.valid = false;
                off.isLayout = false;
                off.position = getIncrementPosition(last.position);
                mItems.addLast(off);
                populate(getIncrementPosition(mCurItem), View.FOCUS_RIGHT);
            }
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Wraps past the last position to 0: with 5 items, 4 becomes 0. Needs an adapter.
     */
    private int getIncrementPosition(int pos) {
        int positionNext = pos + 1;
        if (positionNext > (mAdapter.getCount() - 1)) {
            positionNext = 0;
        }
        return positionNext;
    }

    /**
     * Wraps below 0 to the last position: with 5 items, 0 becomes 4.
     */
    private int getDecrementPosition(int pos) {
        int positionLast = pos - 1;
        if (positionLast < 0) {
            positionLast = mAdapter.getCount() - 1;
        }
        return positionLast;
    }

    /**
     * Used after recycling at the left end, so the item that was at index -1 becomes index 0;
     * decrementIndex does the reverse after recycling at the right end.
     */
    private void incrementIndex(Collection<ItemInfo> infos) {
        Iterator<ItemInfo> iter = infos.iterator();
        while (iter.hasNext()) {
            ItemInfo ii = iter.next();
            ii.index = ii.index + 1;
        }
    }

    private void decrementIndex(Collection<ItemInfo> infos) {
        Iterator<ItemInfo> iter = infos.iterator();
        while (iter.hasNext()) {
            ItemInfo ii = iter.next();
            ii.index = ii.index - 1;
        }
    }


    private void setCurrentItemInternal(int position) {
        mCurItem = position;
    }

    /**
     * Returns the currently selected position.
     */
    public int getCurrentPosition() {
        return mCurItem;
    }

    /**
     * Set the currently selected page.
     *
     * @param item Item index to select
     */
    public void setCurrentItem(int item) {
        if (mCurItem != item)
            setCurrentItem(item, false);
    }

    /**
     * Ignores the current position and anything outside 0 to count - 1; needs an adapter, and the
     * items must already be built.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mCurItem != item && item >= 0 && item < mAdapter.getCount()) {
            moveToNewPosition(item, smoothScroll);
        }
    }

    private void moveToNewPosition(int itemDst, boolean smooth) {
        int itemsCount = mAdapter.getCount();
        int itemSrc = mCurItem;

        // Takes the shorter way round the ring. With 5 items, 4 to 1 is 3 one way and 2 the other,
        // and (4 + 2) % 5 = 1, so steps = 2 forward; 1 to 4 gives (1 + 2) % 5 = 3, not 4, so steps
        // = -2.
        int diff = Math.max(itemSrc, itemDst) - Math.min(itemSrc, itemDst);
        int amountOfStepsReverse = Math.min(diff, itemsCount - diff);

        int steps = 0;
        if (itemDst == (itemSrc + amountOfStepsReverse) % itemsCount) {
            steps = amountOfStepsReverse;
        } else {
            steps = (-1) * amountOfStepsReverse;
        }

        if (smooth) {
            Log.d(TAG, "moveToNewPosition, steps = " + steps);

            // Steps times width plus gap, corrected by how far the selected view sits from the
            // centre, then negated so a forward move shifts items left: width 200, gap 20,
            // centred, one step gives -220.
            int offset = ((steps * mSelectedView.getWidth()) + (steps * mDistanceBetweenItem)) - (getCenter() - getCenterOfView(mSelectedView));
            offset = offset * (-1);
            Log.d(TAG, "moveToNewPosition, distance = " + offset);
            // The Restorer applies this through moveChildren, which recycles views and updates
            // mCurItem as each item crosses the centre.
            mRestorer.flyTo(offset);
        } else {

            // A jump without animation gives every item the position at its index from the new
            // current one, and marks it for rebinding and relayout in the next measure pass.
            for (ItemInfo item : mItems) {
                item.position = InfiniteActivity.convert(itemDst + item.index, itemsCount);
                item.valid = false;
                item.isLayout = false;
            }

            setCurrentItemInternal(itemDst);
            requestLayout();
        }
    }

    public void moveToNext() {
        moveToNewPosition(getIncrementPosition(getCurrentPosition()), true);
    }

    public void moveToPrevious() {
        moveToNewPosition(getDecrementPosition(getCurrentPosition()), true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        t.clear();
        // Every item other than the selected one is drawn at half opacity; returning true tells
        // the framework to apply the transformation.
        t.setAlpha(child == mSelectedView ? 1.0f : 0.5f);
        return true;
    }

    /**
     * Linear lookup by signed index; null when no item has it.
     */
    private ItemInfo getItemByIndex(int index) {
        for (ItemInfo ii : mItems) {
            if (ii.index == index) {
                return ii;
            }
        }

        return null;
    }

    /**
     * Keeps the current position and shifts no indexes; onMeasure calls this.
     */
    private void populate() {
        populate(mCurItem, View.FOCUS_FORWARD);
    }

    /**
     * Sets the current position, builds the views if their count is wrong, binds every invalid
     * item to its position, and for the two recycling directions shifts all indexes so the new
     * selected item is index 0.
     */
    private void populate(int newCurrentItem, int direction) {

        Log.d(TAG, "populate " + newCurrentItem);

        if (mAdapter == null || mAdapter.isEmpty()) {
            Log.d(TAG, "populate(), adapter is null or has no items. returning");
            return;
        }

        // Views are built only after the view is attached to a window; before that, measuring
        // leaves the child list empty.
        if (getWindowToken() == null) {
            Log.d(TAG, "populate(), not attached to window. returning");
            return;
        }


        // Clamps to the last position: 7 with 5 items becomes 4.
        newCurrentItem = Math.min(newCurrentItem, mAdapter.getCount() - 1);

        Log.d(TAG, "populate(), newCurItem = " + newCurrentItem + ", mAdapter.getCount() = " + mAdapter.getCount());

        boolean selected = false;
        if (mCurItem != newCurrentItem) {
            selected = true;
        }

        setCurrentItemInternal(newCurrentItem);

        int itemsCount = mAdapter.getCount();
        int childCount = getChildCount();
        int cachedViewsToInitializeCount = Math.min(itemsCount, mViewCache);

        // Views are created only when the child count differs from min(item count, mViewCache);
        // otherwise the existing views are reused and rebound.
        if (childCount != cachedViewsToInitializeCount) {

            // Split around the selected item, which counts as after: mViewCache 3 gives indexes 0
            // and 1 after and -1 before; 4 gives 0, 1, 2 and -1; 1 gives only 0.
            int amountOfViewsAfterPivot = (cachedViewsToInitializeCount / 2) + 1;
            int amountOfViewsBeforPivot = cachedViewsToInitializeCount - amountOfViewsAfterPivot;
            if (amountOfViewsBeforPivot < 0) {
                amountOfViewsBeforPivot = 0;
            }

            // add items
            int updatingIndexPosition = 0;

            int itemPositionTmp = newCurrentItem;
            int itemIndexTmp = 0;
            // Positions past the end wrap by one subtraction, which is enough because no more
            // views than items are built: with 5 items and current 4, indexes 0 and 1 get
            // positions 4 and 0.
            while (itemPositionTmp < newCurrentItem + amountOfViewsAfterPivot) {
                int positionInAdapter = itemPositionTmp;
                if (itemPositionTmp > itemsCount - 1) {
                    positionInAdapter = itemPositionTmp - itemsCount;
                }
                ItemInfo ii = createAndAddItem(positionInAdapter, itemIndexTmp);
                addView(ii.target, updatingIndexPosition);
                ((LayoutParams) getChildAt(updatingIndexPosition).getLayoutParams()).index = ii.index;

                // Creating index 0 reports the selection to listeners at once, without waiting for
                // a Restorer settle.
                if(itemIndexTmp == 0) {
                    mSelectedView = ii.target;
                    mSelectedView.setSelected(true);
                    notifySelected(getCurrentPosition());
                }
                itemPositionTmp++;
                updatingIndexPosition++;
                itemIndexTmp++;
            }

            // items before the pivot get negative indexes
            itemPositionTmp = newCurrentItem - 1;
            itemIndexTmp = -1;
            // Positions below 0 wrap to the end: with 5 items and current 0, index -1 gets
            // position 4.
            while (itemPositionTmp >= newCurrentItem - amountOfViewsBeforPivot) {
                int positionInAdapter = itemPositionTmp;
                if (itemPositionTmp < 0) {
                    positionInAdapter = itemsCount + itemPositionTmp;
                }
                ItemInfo ii = createAndAddItem(positionInAdapter, itemIndexTmp);
                addView(ii.target, updatingIndexPosition);
                ((LayoutParams) getChildAt(updatingIndexPosition).getLayoutParams()).index = ii.index;
                itemPositionTmp--;
                updatingIndexPosition++;
                itemIndexTmp--;
            }
        }


        // Only recycled or jumped items are invalid. They are placed before the index shift below,
        // while their indexes are still relative to the current mSelectedView.
        for (ItemInfo ii : mItems) {
            // create child views (if necessary)
            if (!ii.valid) {

                // create/update child views
                if (!ii.isLayout) {
                    setLayoutForChild(ii);
                }

                int positionToUpdate = ii.position;
                Log.d("LL", "new Position = " +positionToUpdate+ " mCurItem = " + mCurItem);
                // The existing view goes in as the convertView, so the adapter can rebind it in
                // place.
                ii.target = mAdapter.getView(positionToUpdate, ii.target, this);
                ii.valid = true;

            }
        }

        // set item indexes
        // set currently selected view
        if (direction == View.FOCUS_LEFT) {
            incrementIndex(mItems);
        }

        if (direction == View.FOCUS_RIGHT) {
            decrementIndex(mItems);
        }

        // Switching the selected view needs an item at index 0 after the shift.
        if (selected) {
            mSelectedView.setSelected(false);
            mSelectedView = getItemByIndex(0).target;
            mSelectedView.setSelected(true);
            Log.d(TAG, "set selected view " + mCurItem);
        }
    }

    /**
     * New views are made with no convertView and count as bound at once, so populate's binding
     * pass skips them and onLayout places them.
     */
    private ItemInfo createAndAddItem(int positionInArray, int indexInList) {
        ItemInfo ii = new ItemInfo();
        ii.target = mAdapter.getView(positionInArray, null, this);
        ii.position = positionInArray;
        ii.index = indexInList;
        ii.valid = true;
        ii.isLayout = false;

        mItems.add(ii);
        Collections.sort(mItems, COMPARATOR);

        return ii;
    }

    public View getSelectedView() {
        return mSelectedView;
    }

    /**
     * Params of any other type are converted to this class's LayoutParams, which populate relies
     * on when it casts each child's params to set its index.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }

        if (mInLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Remove views
     */
    @Override
    public void removeView(View view) {
        if (mInLayout) {
            removeViewInLayout(view);
        } else {
            super.removeView(view);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children without params fill the parent, and onMeasure turns MATCH_PARENT into the full
        // content size.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Any adapter change discards all views and restarts at position 0 with a fresh first layout;
     * the rebuild happens in the measure pass that requestLayout triggers.
     */
    private void dataChanged() {
        setCurrentItemInternal(0);
        mSelectedView = null;
        mFirstLayout = true;
        mItems.clear();
        removeAllViews();


        requestLayout();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the selected position is saved; after restore it becomes mCurItem, which the next
        // populate builds around.
        Bundle bundle = new Bundle();
        bundle.putParcelable(SAVE_KEY, super.onSaveInstanceState());
        bundle.putInt(CURRENT_ELEMENT, mCurItem);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle goes to the superclass as it is.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mCurItem = bundle.getInt(CURRENT_ELEMENT, 0);
            state = bundle.getParcelable(SAVE_KEY);
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * onItemClick comes from a tap on an item, onItemSelected when views are built and when an
     * animation settles centred, onScrolling once at the start of each movement.
     */
    public static interface CyclicViewListener {
        public void onItemClick(int position);

        public void onItemSelected(int position);

        public void onScrolling();
    }

    /**
     * No-op implementation, so a listener can override only the callbacks it needs.
     */
    public static class SimpleCyclicViewListener implements CyclicViewListener {
        @Override
        public void onItemClick(int position) {
        }

        @Override
        public void onItemSelected(int position) {
        }



        @Override
        public void onScrolling() {
        }
    }

    /**
     * Both notifications lead to the same full rebuild.
     */
    private class ViewObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    }

    /**
     * Bookkeeping per child: index is the signed slot from the selected item, position the adapter
     * position shown, valid whether the view is bound to that position, isLayout whether it has
     * been placed since it was last recycled.
     */
    private static class ItemInfo {
        /**
         * The view that represents this item
         */
        public View target;
        public int position;
        public boolean valid;
        public int index;
        /**
         * left and top are refreshed from the view after each move.
         */
        public int left;
        public int top;
        public boolean isLayout;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Holds the item's index as populate set it when the view was created.
         */
        int index;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Responsible for resetting animation and moving item to the central position
     */
    private class Restorer implements Runnable {
        /**
         * The Scroller only produces x values; each frame moves the children by the change since
         * the previous frame, with mLastX holding the last value used.
         */
        Scroller mScroller;
        int mAnimationDuration = 400;
        int mLastX;
        /**
         * Whether the settle has already been reported, so listeners hear of it once per
         * animation.
         */
        boolean isSelected;

        public Restorer() {
            mScroller = new Scroller(getContext(), sInterpolator);
        }

        /**
         * A zero distance starts nothing; otherwise any running animation is cut short and the
         * strip moves by distance pixels over mAnimationDuration.
         */
        void flyTo(int distance) {
            Log.d(TAG, "start, distance  = " + distance);
            if (distance == 0)
                return;
            mScroller.forceFinished(true);
            mScroller.startScroll(0, 0, distance, 0, mAnimationDuration);
            mLastX = 0;
            post(this);

        }

        /**
         * Animates the selected view's centre onto this view's centre from wherever a drag left
         * it.
         */
        void restoreCentralPosition(int duration) {
            mScroller.forceFinished(true);
            // The distance is measured from the selected view's centre. Without items there is
            // none, and nothing to restore.
            if (mSelectedView == null) {
                return;
            }
            int distance = getCenter() - getCenterOfView(mSelectedView);
            mScroller.startScroll(0, 0, distance, 0, duration);
            mLastX = 0;
            post(this);
        }


        @Override
        public void run() {
            // When the animation is over but the selected view is still off centre, a shorter
            // re-centring of a quarter of the duration, 100 ms, follows.
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                final int centre = getCenter();
                if (centre != getCenterOfView(mSelectedView)) {
                    restoreCentralPosition(mAnimationDuration / 4);
                }
            } else {
                // Each frame moves by the change since the previous one and schedules the next
                // frame.
                isSelected = false;
                int x = mScroller.getCurrX();
                int diff = x - mLastX;
                moveChildren(diff);
                mLastX = x;
                post(this);
            }
            // Reports the selection once the strip has stopped exactly centred, and re-arms
            // onScrolling for the next movement.
            if (mScroller.isFinished()) {
                int centre = getCenter();
                if (centre == getCenterOfView(mSelectedView) && !isSelected) {
                    Log.d(TAG, "onSelected = " + mCurItem);
                    isSelected = true;
                    notifySelected(mCurItem);
                    needScrollingNotify = true;
                }
            }
        }

        /**
         * Cancels the animation and any pending frame, so a new touch takes over from where the
         * strip stopped.
         */
        public void stop() {
            mScroller.forceFinished(true);
            removeCallbacks(this);
        }
    }
}
