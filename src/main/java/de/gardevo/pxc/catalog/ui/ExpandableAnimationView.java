/*
 * Runs the home screen's expandable info section: on open, four item views (website, privacy,
 * imprint, contact) slide in one after another while the "more" button icon rotates, and on close
 * they slide out in reverse. It also owns a contacts popup anchored to the contact item. Two flags
 * carry state across a save/restore: mIsExpandable makes onAttachedToWindow show the items already
 * expanded, and mIsShownPopup makes onLayout reopen the popup. Child views are found in
 * onAttachedToWindow, so the animation and popup methods must only run after attach.
 */
package de.gardevo.pxc.catalog.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.gardevo.pxc.catalog.ContactsPopup;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.utils.DrawableUtils;
import de.gardevo.pxc.catalog.utils.ExpandableAnimation;

public class ExpandableAnimationView extends LinearLayout implements ExpandableAnimation {

    /**
     * Public so other code can use the same bundle key that records whether the contacts popup was
     * open.
     */
    public static final String EXTRA_KEY_CONTACT_POPUP_SHOWN = "contact_popup_shown";
    private static final String EXTRA_KEY_EXPANDABLE_STATE = "expandableState";
    private static final String EXTRA_KEY_INSTANCE_STATE = "instanceState";

    private View mContactView;
    private View mImprintView;
    private View mPrivacyView;
    private View mWebsiteView;
    private ImageButton mMoreButton;
    private TextView mMoreLabel;
    private ContactsPopup mContactsPopup;

    /**
     * Set from the restored bundle and refreshed from the button's selected state on save; while
     * true, attach shows the expanded layout straight away.
     */
    private boolean mIsExpandable = false;
    /**
     * Set on restore when the popup was open, and cleared by hidePopup or the popup's dismiss
     * listener; while true, each layout pass calls openPopup.
     */
    private boolean mIsShownPopup = false;

    public ExpandableAnimationView(Context context) {
        super(context);
    }

    public ExpandableAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The lookups run on every attach, so the child views must exist by then; an id that is
        // not found leaves its field null.
        mContactView = findViewById(R.id.info_contact_layout);
        mImprintView = findViewById(R.id.info_imprint_layout);
        mPrivacyView = findViewById(R.id.info_privacy_layout);
        mWebsiteView = findViewById(R.id.info_website_layout);
        mMoreButton = findViewById(R.id.home_more_btn);
        mMoreLabel = findViewById(R.id.home_more_label);

        // Only mMoreButton is null-checked here; the four item views and the label are assumed
        // present whenever the button is.
        if (mIsExpandable && mMoreButton != null) {
            mWebsiteView.setVisibility(View.VISIBLE);
            mImprintView.setVisibility(View.VISIBLE);
            mPrivacyView.setVisibility(View.VISIBLE);
            mContactView.setVisibility(View.VISIBLE);
            mMoreLabel.setVisibility(View.INVISIBLE);

            // Sets the final state of the open animation at once, without animating, so a restored
            // expanded section looks the same as one the user opened.
            Drawable back = getResources().getDrawable(R.drawable.more_selector);
            back = DrawableUtils.getRotatedDrawable(back, ROTATE_ANGLE);
            mMoreButton.setImageDrawable(back);
            mMoreButton.setSelected(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This runs on every layout pass while the flag is true, but openPopup's null check keeps
        // a second popup from being created.
        if (mIsShownPopup) {
            openPopup();
        }
    }

    @Override
    public void startOpenAnimation() {
        // Four separate instances are needed because each view runs its own animation and each
        // needs its own listener to start the next one.
        final Animation openAnimationWeb = AnimationUtils.loadAnimation(getContext(), R.anim.expandable_open_item);
        final Animation openAnimationPrivacy = AnimationUtils.loadAnimation(getContext(), R.anim.expandable_open_item);
        final Animation openAnimationImpint = AnimationUtils.loadAnimation(getContext(), R.anim.expandable_open_item);
        final Animation openAnimationContact = AnimationUtils.loadAnimation(getContext(), R.anim.expandable_open_item);

        openAnimationWeb.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mWebsiteView.setVisibility(View.VISIBLE);
                mMoreLabel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPrivacyView.startAnimation(openAnimationPrivacy);
            }
        });
        // The website animation starts before the listeners below are set, but they are all set
        // within this same call, long before it ends and chains to privacy.
        mWebsiteView.startAnimation(openAnimationWeb);

        // Each item becomes visible only when its own animation starts, so items further down stay
        // hidden until their turn.
        openAnimationPrivacy.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mPrivacyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImprintView.startAnimation(openAnimationImpint);
            }
        });

        openAnimationImpint.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mImprintView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContactView.startAnimation(openAnimationContact);
            }
        });

        // The contact item is last in the chain, so nothing follows its end.
        openAnimationContact.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mContactView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // The button rotation runs at the same time as the item chain, not after it; its length
        // comes only from animation_expandable_duration.
        final Drawable back = getResources().getDrawable(R.drawable.more_selector);
        final ValueAnimator animator = ObjectAnimator.ofInt(0, ROTATE_ANGLE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(getResources().getInteger(R.integer.animation_expandable_duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The unrotated base drawable is rotated anew on each frame so angles do not add
                // up; with the linear interpolator, halfway through the duration the icon sits at
                // about half of ROTATE_ANGLE.
                Drawable rotated = DrawableUtils.getRotatedDrawable(back, (Integer) animation.getAnimatedValue());
                mMoreButton.setImageDrawable(rotated);
            }
        });
        animator.start();
    }

    @Override
    public void startCloseAnimation() {
        final Animation closeAnimationWeb = AnimationUtils.loadAnimation(getContext(), R.anim.expandable_close_item);
        final Animation closeAnimationPrivacy = AnimationUtils.loadAnimation(getContext(), R.anim.expandable_close_item);
        final Animation closeAnimationImpint = AnimationUtils.loadAnimation(getContext(), R.anim.expandable_close_item);
        final Animation closeAnimationContact = AnimationUtils.loadAnimation(getContext(), R.anim.expandable_close_item);

        // Closing runs in reverse order, contact to imprint to privacy to website, and each item
        // is hidden only after its own animation ends.
        closeAnimationContact.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContactView.setVisibility(View.INVISIBLE);
                mImprintView.startAnimation(closeAnimationImpint);
            }
        });
        mContactView.startAnimation(closeAnimationContact);

        closeAnimationImpint.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImprintView.setVisibility(View.INVISIBLE);
                mPrivacyView.startAnimation(closeAnimationPrivacy);
            }
        });

        closeAnimationPrivacy.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPrivacyView.setVisibility(View.INVISIBLE);
                mWebsiteView.startAnimation(closeAnimationWeb);
            }
        });

        closeAnimationWeb.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mWebsiteView.setVisibility(View.INVISIBLE);
                // The label comes back only after the last item has gone, which mirrors its hiding
                // at the start of the open chain.
                mMoreLabel.setVisibility(View.VISIBLE);
            }
        });

        final Drawable back = getResources().getDrawable(R.drawable.more_selector);
        // Rotates the icon from ROTATE_ANGLE back to 0, the reverse of the open animation.
        ValueAnimator animator = ObjectAnimator.ofInt(ROTATE_ANGLE, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(getResources().getInteger(R.integer.animation_expandable_duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Drawable rotated = DrawableUtils.getRotatedDrawable(back, (Integer) animation.getAnimatedValue());
                mMoreButton.setImageDrawable(rotated);
            }
        });
        animator.start();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent's state is nested in a Bundle under its own key so the expanded and popup
        // flags can travel with it.
        final Bundle b = new Bundle();
        b.putParcelable(EXTRA_KEY_INSTANCE_STATE, super.onSaveInstanceState());

        if (mMoreButton != null) {
            // The button's selected state is the source of truth for whether the section is
            // expanded when the state is saved.
            mIsExpandable = mMoreButton.isSelected();
            b.putBoolean(EXTRA_KEY_EXPANDABLE_STATE, mIsExpandable);
        }
        boolean isPopupShown = mContactsPopup != null;
        // This replaces the value stored just above: expanded is saved as true if either the
        // section is expanded or the popup is open, so a collapsed section with an open popup
        // comes back expanded.
        b.putBoolean(EXTRA_KEY_EXPANDABLE_STATE, isPopupShown || mIsExpandable);
        b.putBoolean(EXTRA_KEY_CONTACT_POPUP_SHOWN, isPopupShown);
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle b = (Bundle) state;
            mIsExpandable = b.getBoolean(EXTRA_KEY_EXPANDABLE_STATE);
            // The nested parent state is unwrapped here so that super receives the Parcelable it
            // saved, not this Bundle.
            state = b.getParcelable(EXTRA_KEY_INSTANCE_STATE);

            mIsShownPopup = b.getBoolean(EXTRA_KEY_CONTACT_POPUP_SHOWN);
        }
        // If the state is not a Bundle, it is passed to super unchanged and both flags keep their
        // current values.
        super.onRestoreInstanceState(state);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unhandled by this view.
        return false;
    }

    @Override
    public void hidePopup() {
        if (mContactsPopup != null) {
            mContactsPopup.dismiss();
        }
        // Clearing the flag stops onLayout from reopening the popup on the next layout pass.
        mIsShownPopup = false;
    }

    @Override
    public void openPopup() {
        // A non-null mContactsPopup means a popup is already showing, so repeated calls do
        // nothing.
        if (mContactsPopup == null) {
            mContactsPopup = new ContactsPopup(getContext());
            mContactsPopup.show(mContactView, 0);
            mContactsPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the reference lets the next openPopup create a new popup and makes
                    // onSaveInstanceState record the popup as closed.
                    mContactsPopup = null;
                    mIsShownPopup = false;
                }
            });
        }
    }
}
