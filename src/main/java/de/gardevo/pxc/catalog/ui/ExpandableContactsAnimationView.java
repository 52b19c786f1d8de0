/*
 * Slides a contacts panel up into view and down out of view as a single animated view, with
 * mUpAnim and mDownAnim holding the current open and close animations. isOpened becomes true only
 * when the up animation ends, and it goes back to false when the panel is hidden. onBackPressed
 * uses those animations' progress and isOpened to decide whether to cut an animation short, close
 * the panel, or leave the back press unhandled. An optional AnimationListener is told before the
 * panel expands and after it collapses.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.utils.DrawableUtils;
import de.gardevo.pxc.catalog.utils.ExpandableAnimation;
import de.gardevo.pxc.catalog.utils.SimpleAnimationListener;

public class ExpandableContactsAnimationView extends LinearLayout implements ExpandableAnimation {

    /**
     * True only between the end of an open animation and the end of the next collapse.
     */
    private boolean isOpened;
    private Animation mUpAnim;
    private Animation mDownAnim;
    private AnimationListener mListener;

    public ExpandableContactsAnimationView(Context context) {
        super(context);
    }

    public ExpandableContactsAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableContactsAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // It starts hidden and closed on every attach. It needs a child with the id close_button,
        // or getDrawable fails on null.
        setVisibility(View.INVISIBLE);
        isOpened = false;
        final ImageButton button = findViewById(R.id.close_button);
        final Drawable back = button.getDrawable();
        button.setImageDrawable(DrawableUtils.getRotatedDrawable(back, ROTATE_ANGLE));
    }

    @Override
    public boolean onBackPressed() {
        // If back is pressed while the panel is opening, the open animation's listener is
        // replaced, so when it ends the panel hides and is reported as collapsed instead of being
        // marked open.
        if (mUpAnim != null && mUpAnim.hasStarted() && !mUpAnim.hasEnded()) {
            mUpAnim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.INVISIBLE);
                    isOpened = false;
                    if (mListener != null) {
                        mListener.onAfterCollapse();
                    }
                }
            });
            return true;
        }
        if (mDownAnim != null && mDownAnim.hasStarted() && !mDownAnim.hasEnded()) {
            // Back during closing stops the close animation and consumes the press.
            clearAnimation();
            return true;
        }
        if (isOpened) {
            startCloseAnimation();
            return true;
        }
        return false;
    }

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    @Override
    public final void openPopup() {
        startOpenAnimation();
    }

    @Override
    public void hidePopup() {
        startCloseAnimation();
    }

    @Override
    public void startOpenAnimation() {
        // A fresh animation is loaded on each open, so mUpAnim always refers to the latest open,
        // which is what onBackPressed checks.
        mUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.up_open_item);
        mUpAnim.cancel();
        mUpAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view becomes visible only once the slide starts, and the listener is told
                // before any expansion can be seen.
                setVisibility(View.VISIBLE);
                if (mListener != null) {
                    mListener.onBeforeExpand();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isOpened = true;
            }
        });
        startAnimation(mUpAnim);
    }

    @Override
    public void startCloseAnimation() {
        // Like the open path, each close loads a new animation into mDownAnim for onBackPressed to
        // inspect.
        mDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.down_close_item);
        mDownAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.INVISIBLE);
                isOpened = false;
                if (mListener != null) {
                    mListener.onAfterCollapse();
                }
            }
        });
        startAnimation(mDownAnim);
    }

    /**
     * Callbacks around the panel's visibility: onBeforeExpand fires when an open animation starts,
     * and onAfterCollapse fires when a close animation ends or when a back-cancelled open ends.
     */
    public interface AnimationListener {

        public abstract void onAfterCollapse();

        public abstract void onBeforeExpand();
    }


}
