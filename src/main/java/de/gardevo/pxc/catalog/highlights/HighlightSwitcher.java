/*
 * Auto-advances a CyclicView. For the selected page, it animates that page's highlight_progress
 * bar up to 400 over at most eight seconds, then moves to the next item. Callers use start to
 * begin from zero, continueAnim to resume from a value such as an earlier getCurrentProgress
 * result, and stop to cancel. The Switcher listener restarts the countdown when an item is
 * selected and cancels it on scrolling or item click. isStarted and curValue are shared between
 * the outer class and the listener.
 */
package de.gardevo.pxc.catalog.highlights;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.ui.scroll.CyclicView;

/**
 * Class is responsible for auto scroll views
 */
public class HighlightSwitcher {
    private CyclicView mView;

    private Switcher mSwitcher;

    private boolean isStarted;


    public void start(CyclicView view) {
        this.mView = view;
        if (mSwitcher == null) {
            mSwitcher = new Switcher();
        }
        mView.addListener(mSwitcher);
        // Reset before initAnimation, because a zero startValue does not overwrite curValue.
        mSwitcher.curValue = 0;
        mSwitcher.initAnimation(0);
    }

    public void continueAnim(CyclicView view, int startValue) {
        this.mView = view;
        if (mSwitcher == null) {
            mSwitcher = new Switcher();
        }
        mView.addListener(mSwitcher);
        // A non-zero startValue replaces curValue so the bar resumes there; zero resumes from
        // whatever curValue already holds.
        mSwitcher.initAnimation(startValue);
    }

    public void stop() {
        if (mSwitcher != null) {
            mSwitcher.cancel();
        }
        isStarted = false;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public int getCurrentProgress() {
        if (mSwitcher != null) {
            return mSwitcher.curValue;
        }
        return 0;
    }

    /**
     * Progress units for one full cycle, from empty to the switch to the next item.
     */
    private static final int END_VALUE = 400;
    public static final int ANIMATION_DURATION = 8 * 1000;

    private class Switcher extends CyclicView.SimpleCyclicViewListener {
        ProgressBar progress;
        ValueAnimator anim;
        boolean isAnimating; //if needed cancel the previous animation
        int curValue;

        /**
         * Starts the countdown on the currently selected page, resuming from curValue when it is
         * non-zero. Returns without animating when no page is selected.
         */
        protected void initAnimation(int startValue) {
            if (startValue != 0) {
                curValue = startValue;
            }
            View view = mView.getSelectedView();

            if (view == null) {
                return;
            }

            progress = view.findViewById(R.id.highlight_progress);

            // Stops any running animation before a new one is made. The bar is reset to 0 here and
            // then set back to curValue below when resuming.
            cancel();

            if (curValue != 0) {
                progress.setProgress(curValue);
                startValue = curValue;
            }

            anim = ValueAnimator.ofInt(startValue, END_VALUE);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int val = (int) animation.getAnimatedValue();
                    progress.setProgress(val);
                    // Recorded on every frame so getCurrentProgress and a later resume know how
                    // far the bar got.
                    curValue = val;
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                boolean isCancel = false;

                @Override
                public void onAnimationStart(Animator animation) {
                }


                @Override
                public void onAnimationRepeat(Animator animation) {
                }


                // Only a natural finish advances the pager. A cancelled animation also reports its
                // end, and the flag stops it from skipping a page.
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCancel) {
                        mView.moveToNext();
                        curValue = 0;
                    }
                }


                @Override
                public void onAnimationCancel(Animator animation) {
                    isCancel = true;
                }
            });
            // Scales the duration to the distance left. For example, resuming at 100 of 400 gives
            // 300/400 × 8000 = 6000 ms, and starting at 0 gives the full 8000 ms.
            long duration = (long) ((((float) (END_VALUE - startValue)) / (float) END_VALUE) * ANIMATION_DURATION);
            anim.setDuration(duration);
            anim.setInterpolator(new LinearInterpolator());
            anim.start();
            isStarted = true;
            isAnimating = true;
        }

        @Override
        public void onItemSelected(int position) {
            // A newly selected item starts its full time, not the rest of a cancelled cycle.
            curValue = 0;
            initAnimation(0);
        }

        @Override
        public void onScrolling() {
            // Dragging the pager halts the countdown until a new selection restarts it.
            cancel();
        }

        @Override
        public void onItemClick(int position) {
            cancel();
        }

        /**
         * Acts only while an animation runs: it cancels and drops the animator, empties the bar
         * and clears both flags, but keeps curValue for a later resume.
         */
        void cancel() {
            if (isAnimating) {
                if (anim != null) {
                    anim.cancel();
                    anim = null;
                }
                if (progress != null) {
                    progress.setProgress(0);
                }
                isStarted = false;
                isAnimating = false;
            }
        }
    }
}
