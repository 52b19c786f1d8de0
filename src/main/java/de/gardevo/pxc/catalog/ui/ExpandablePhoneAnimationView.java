/*
 * Runs a two-stage expanding menu behind an image button. Opening widens the button from its own
 * measured width to its parent's width and rotates its plus icon, then slides the info buttons in;
 * closing reverses these steps. The flags isOpened, isContactsButtonLayoutOpened and isAnimating
 * are shared by the animation callbacks: they choose which collapse path runs, and they make open
 * and close ignore calls while a transition is under way. setViews must be called before any
 * animation method, and the two child layouts are looked up on attach. openPopup swaps the info
 * buttons for the contact buttons; onBackPressed undoes one step with animation, and hidePopup
 * resets everything at once.
 */
package de.gardevo.pxc.catalog.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import de.gardevo.pxc.catalog.HomeActivity;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.utils.DrawableUtils;
import de.gardevo.pxc.catalog.utils.ExpandableAnimation;
import de.gardevo.pxc.catalog.utils.SimpleAnimatorListener;

public class ExpandablePhoneAnimationView extends FrameLayout implements ExpandableAnimation {
    private static final String TAG = "ExpandablePhoneAnimationView";
    private ImageButton mMoreButton;
    private View mButtonsLayout;
    private View mContactButtonsLayout;
    /**
     * These are the collapsed and expanded widths of the more button, captured when an open
     * starts. Close animates from mEndValue back to mStartValue, and hidePopup restores
     * mStartValue, so both rely on an earlier open having recorded them.
     */
    private int mStartValue;
    private int mEndValue;
    /**
     * Length of the width animation in milliseconds; the icon rotation takes its duration from a
     * resource instead.
     */
    private int mDuration = 500;
    /**
     * isOpened is true from the moment the info layout starts sliding in until its collapse ends.
     * isContactsButtonLayoutOpened is set only when the contact slide-in ends. isAnimating blocks
     * new open and close calls.
     */
    private boolean isOpened = false;
    private boolean isContactsButtonLayoutOpened = false;
    private boolean isAnimating = false;
    private HomeActivity mHomeActivity;
    private View mBackground;
    private View mHomeButtons;

    public ExpandablePhoneAnimationView(Context context) {
        super(context);
    }

    public ExpandablePhoneAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandablePhoneAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view starts hidden, and the child layouts are found only once it is attached, so
        // before that they are null; hidePopup checks them for null.
        setVisibility(INVISIBLE);
        mButtonsLayout = findViewById(R.id.info_buttons_layout);
        mContactButtonsLayout = findViewById(R.id.contact_buttons_layout);
    }

    @Override
    /**
     * Opens the button box
     */
    public void startOpenAnimation() {
        Log.d(TAG, "startOpenAnimation()");
        // isAnimating becomes true when the width animation starts and is cleared only when the
        // info slide-in begins, so a second tap while the button is widening is ignored.
        if (isAnimating) {
            return;
        }
        // Both widths come from measurement, so the button and its parent must already be laid
        // out. For example, a 48 px button in a 600 px parent is animated from 48 to 600.
        mStartValue = mMoreButton.getMeasuredWidth();
        mEndValue = ((View) mMoreButton.getParent()).getMeasuredWidth();

        mHomeActivity.stopHighlightSwitcher();

        mBackground.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        // The info buttons stay hidden while the button widens; they appear only when the slide-in
        // that follows the width animation starts.
        mButtonsLayout.setVisibility(INVISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(mStartValue, mEndValue);
        animator.setDuration(mDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = mMoreButton.getLayoutParams();
                params.width = value;
                // The params are reassigned so the button is laid out again at the new width;
                // changing the field alone does not request a layout.
                mMoreButton.setLayoutParams(params);
            }
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mMoreButton.setClickable(false);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMoreButton.setClickable(true);
                startButtonLayoutExpandAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel makes the button clickable again but does not start the slide-in, so
                // the info buttons stay hidden.
                mMoreButton.setClickable(true);
            }
        });
        animator.start();

        final Drawable plusIcon = getResources().getDrawable(R.drawable.submenu_start_icon_plus);
        // ROTATE_ANGLE comes from the implemented interface. Each frame rotates the original
        // drawable to the current angle, so rotations never add up, and the rotation's duration is
        // separate from mDuration.
        ValueAnimator rotatingPlus = ObjectAnimator.ofInt(0, ROTATE_ANGLE);
        rotatingPlus.setInterpolator(new LinearInterpolator());
        rotatingPlus.setDuration(getResources().getInteger(R.integer.animation_expandable_duration));
        rotatingPlus.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Drawable rotatedPlusIcon = DrawableUtils.getRotatedDrawable(plusIcon,
                        ((Integer) valueAnimator.getAnimatedValue()));
                mMoreButton.setImageDrawable(rotatedPlusIcon);
            }
        });
        rotatingPlus.start();
    }

    @Override
    public void startCloseAnimation() {
        Log.d(TAG, "startCloseAnimation()");
        if (isAnimating) {
            return;
        }
        mHomeActivity.startHighlightSwitcher();
        // The button stays unclickable until the width shrink ends or is cancelled.
        mMoreButton.setClickable(false);
        final ValueAnimator close = ValueAnimator.ofInt(mEndValue, mStartValue);
        close.setDuration(mDuration);
        close.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = mMoreButton.getLayoutParams();
                params.width = value;
                mMoreButton.setLayoutParams(params);
            }
        });
        close.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mMoreButton.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mMoreButton.setClickable(true);
            }
        });

        // This runs when the layout collapse ends: it starts the width shrink and hides this view
        // and the touch-blocking background at the same moment.
        Runnable afterCloseAnimationRunn = new Runnable() {
            @Override
            public void run() {
                close.start();
                setVisibility(INVISIBLE);
                mBackground.setVisibility(INVISIBLE);
                mHomeButtons.setVisibility(VISIBLE);
                mMoreButton.setSelected(false);
            }

        };
        // When the contact buttons are showing, they are collapsed directly. Otherwise the info
        // buttons collapse, and the home buttons are shown as soon as that slide-out begins.
        if (isContactsButtonLayoutOpened) {
            startContactsLayoutCollapseAnim(afterCloseAnimationRunn);

        } else {
            startButtonLayoutCollapseAnim(
                    new Runnable() {
                        @Override
                        public void run() {
                            mHomeButtons.setVisibility(VISIBLE);
                        }
                    },
                    afterCloseAnimationRunn);
        }

        final Drawable plusIcon = getResources().getDrawable(R.drawable.submenu_start_icon_plus);
        ValueAnimator rotatingPlus = ObjectAnimator.ofInt(ROTATE_ANGLE, 0);
        rotatingPlus.setInterpolator(new LinearInterpolator());
        rotatingPlus.setDuration(getResources().getInteger(R.integer.animation_expandable_duration));
        rotatingPlus.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Drawable rotatedPlusIcon = DrawableUtils.getRotatedDrawable(plusIcon,
                        ((Integer) valueAnimator.getAnimatedValue()));
                mMoreButton.setImageDrawable(rotatedPlusIcon);
            }
        });
        rotatingPlus.start();
    }

    /**
     * The slide-in runs on this whole view, while visibility is switched on mButtonsLayout. The
     * flags flip when it starts, so isOpened turns true and isAnimating false before the animation
     * has finished.
     */
    private void startButtonLayoutExpandAnimation() {
        Log.d(TAG, "startButtonLayoutExpandAnimation()");
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.up_open_item);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mButtonsLayout.setVisibility(View.VISIBLE);
                isAnimating = false;
                isOpened = true;
                mHomeButtons.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim);
    }

    /**
     * Both runnables are optional. animationEnd runs before the layout is hidden and the flags are
     * cleared, so code it runs still sees isOpened as true; openPopup uses it to start the contact
     * slide-in.
     */
    public void startButtonLayoutCollapseAnim(final Runnable animationStart,
                                              final Runnable animationEnd) {
        Log.d(TAG, "startButtonLayoutCollapseAnim()");
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.down_close_item);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (animationStart != null) {
                    animationStart.run();
                }
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationEnd != null) {
                    animationEnd.run();
                }
                mButtonsLayout.setVisibility(View.INVISIBLE);
                isAnimating = false;
                isOpened = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mButtonsLayout.startAnimation(anim);
    }

    /**
     * Wires in the activity and the button being resized. The background returns true for every
     * touch, so while it is visible, taps behind the open menu never reach other views.
     */
    public void setViews(HomeActivity homeActivity, ImageButton moreButton) {
        Log.d(TAG, "setViews()");
        this.mHomeActivity = homeActivity;
        mBackground = mHomeActivity.findViewById(R.id.home_buttons_background);
        mBackground.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mHomeButtons = mHomeActivity.findViewById(R.id.home_buttons_layout);
        mMoreButton = moreButton;
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        if (isContactsButtonLayoutOpened) {
            startContactsLayoutCollapseAnim(new Runnable() {
                @Override
                public void run() {
                    startButtonLayoutExpandAnimation();
                    // The collapse listener clears this flag again right after running this
                    // runnable.
                    isContactsButtonLayoutOpened = false;
                }
            });
            return true;
        } else if (isOpened) {
            startCloseAnimation();
            return true;
        } else {
            return false;
        }
    }


    @Override
    public final void openPopup() {
        Log.d(TAG, "openPopup()");
        startButtonLayoutCollapseAnim(null, new Runnable() {
            @Override
            public void run() {
                startContactsLayoutExpandAnim();
            }
        });
    }

    @Override
    public void hidePopup() {
        Log.d(TAG, "hidePopup()");
        // Nothing to reset unless one of the two layouts has been marked open.
        if (!isOpened && !isContactsButtonLayoutOpened) {
            return;
        }
        // The null checks let this run even before attach or setViews.
        if (mContactButtonsLayout != null) {
            mContactButtonsLayout.setVisibility(INVISIBLE);
            isContactsButtonLayoutOpened = false;
        }
        if (mButtonsLayout != null) {
            mButtonsLayout.setVisibility(INVISIBLE);
            isOpened = false;
            isAnimating = false;
        }
        if (mMoreButton != null) {
            ViewGroup.LayoutParams params = mMoreButton.getLayoutParams();
            // Snaps the button back to the collapsed width recorded by the last open, with no
            // animation.
            params.width = mStartValue;
            mMoreButton.setLayoutParams(params);

            mHomeButtons.setVisibility(VISIBLE);
            mMoreButton.setSelected(false);
            Drawable plusIcon = getResources().getDrawable(R.drawable.submenu_start_icon_plus);
            // An angle of 0 resets the plus icon straight away instead of animating it back.
            Drawable rotatedPlusIcon = DrawableUtils.getRotatedDrawable(plusIcon, 0);
            mMoreButton.setImageDrawable(rotatedPlusIcon);
        }
        if (mBackground != null) {
            mBackground.setVisibility(INVISIBLE);
        }
        setVisibility(INVISIBLE);
    }

    private void startContactsLayoutExpandAnim() {
        Log.d(TAG, "startContactsLayoutExpandAnim()");
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.up_open_item);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mContactButtonsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is set only at the end, so onBackPressed and startCloseAnimation treat
                // the contacts as closed while they are sliding in.
                isContactsButtonLayoutOpened = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContactButtonsLayout.startAnimation(anim);
    }

    /**
     * endAnimation runs before the contact layout is hidden and its flag cleared; onBackPressed
     * uses it to slide the info buttons back in.
     */
    private void startContactsLayoutCollapseAnim(final Runnable endAnimation) {
        Log.d(TAG, "startContactsLayoutCollapseAnim()");
        Animation animation = AnimationUtils
                .loadAnimation(getContext(), R.anim.down_close_item);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (endAnimation != null) {
                    endAnimation.run();
                }
                mContactButtonsLayout.setVisibility(View.INVISIBLE);
                isContactsButtonLayoutOpened = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContactButtonsLayout.startAnimation(animation);
    }

}
