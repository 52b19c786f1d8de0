package de.gardevo.pxc.catalog.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import de.gardevo.pxc.catalog.utils.SimpleAnimatorListener;

/**
 * A list row whose last child (the front) covers the other children and can be swiped to the left
 * to reveal them. The revealed distance is the measured width of the widest other child, so the
 * views behind are meant to be wrap_content at the end side, e.g. a horizontal LinearLayout of
 * buttons with layout_gravity="end".
 * <p>
 * A touch that starts on the front is handled by this view, which consumes ACTION_DOWN; a touch on
 * a revealed child goes to that child. The active row is shown through the activated state.
 */
public class SlidingView extends FrameLayout {

    public enum State {
        CLOSED,
        OPEN,
        EDIT
    }

    private static final int SETTLE_DURATION = 200;

    private State mState = State.CLOSED;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging;
    private boolean mSettling;

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Shows the views behind the front.
     */
    public void open() {
        setState(State.OPEN);
    }

    /**
     * Covers the views behind the front again. While the finger drags the row (its touch listener
     * selects the row before this view sees the lift), the gesture decides where it settles.
     */
    public void close() {
        if (!mDragging) {
            setState(State.CLOSED);
        }
    }

    /**
     * Shows the views behind the front like open(), and keeps them shown: swiping does nothing
     * until close() is called.
     */
    public void edit() {
        setState(State.EDIT);
    }

    public void setActive(boolean active) {
        setActivated(active);
    }

    public State getCurrentState() {
        return mState;
    }

    /**
     * True when the row is open or in edit mode and the front has reached its end position.
     */
    public boolean isFullyExpanded() {
        View front = getFrontView();
        int revealWidth = getRevealWidth();
        return mState != State.CLOSED && front != null && revealWidth > 0
                && front.getTranslationX() == -revealWidth;
    }

    private void setState(State state) {
        mState = state;
        mDragging = false;
        View front = getFrontView();
        if (front != null) {
            front.animate().cancel();
            front.setTranslationX(getTargetTranslation());
        }
    }

    private View getFrontView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getRevealWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width = Math.max(width, child.getMeasuredWidth());
            }
        }
        return width;
    }

    private float getTargetTranslation() {
        return mState == State.CLOSED ? 0 : -getRevealWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The views behind may have changed their width (e.g. a button was hidden), so the front
        // is moved to the position of the current state again.
        View front = getFrontView();
        if (front != null && !mDragging && !mSettling) {
            front.setTranslationX(getTargetTranslation());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View front = getFrontView();
            if (front != null) {
                float frontLeft = front.getLeft() + front.getTranslationX();
                float frontRight = front.getRight() + front.getTranslationX();
                return ev.getX() >= frontLeft && ev.getX() < frontRight
                        && ev.getY() >= front.getTop() && ev.getY() < front.getBottom();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View front = getFrontView();
        if (front == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                front.animate().cancel();
                mDownX = event.getX();
                mDownY = event.getY();
                mStartTranslation = front.getTranslationX();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mDragging && mState != State.EDIT
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    int revealWidth = getRevealWidth();
                    float translation = Math.max(-revealWidth, Math.min(0, mStartTranslation + dx));
                    front.setTranslationX(translation);
                    // The state follows the finger, so it already tells where the row will settle
                    // when the finger is lifted.
                    mState = translation < -revealWidth / 2f ? State.OPEN : State.CLOSED;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Also after a plain tap, which may have stopped a running settle half way.
                if (front.getTranslationX() != getTargetTranslation()) {
                    settle(front);
                }
                return true;
            default:
                return true;
        }
    }

    private void settle(View front) {
        mSettling = true;
        front.animate()
                .translationX(getTargetTranslation())
                .setDuration(SETTLE_DURATION)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mSettling = false;
                    }
                });
    }
}
