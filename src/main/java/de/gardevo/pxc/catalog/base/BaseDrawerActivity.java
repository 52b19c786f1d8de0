/*
 * Abstract activity that hosts a main content fragment, a right-side menu that slides in by
 * shifting the whole sliding panel, an optional left drawer, and a contacts view or popup.
 * onCreate inflates activity_base and reads the touch-area fraction. initUI then sizes the header
 * and panel to the screen width, restores or adds the main fragment, makes sure a
 * RightMenuFragment exists, and wires the buttons and swipe detector. The menu button, back key
 * and swipes all read the mIsExpanded flag that the expand and collapse animations set.
 */
package de.gardevo.pxc.catalog.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.gardevo.pxc.catalog.ContactsPopup;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.ui.ExpandableContactsAnimationView;
import de.gardevo.pxc.catalog.utils.ContactsHelper;

public abstract class BaseDrawerActivity extends BaseActivity {

    private static final String TAG = BaseDrawerActivity.class.getSimpleName();
    /**
     * Bundle key for the main fragment's tag, so a recreated activity can find the fragment the
     * system restored instead of adding a second copy.
     */
    private static final String Tag_MainContainer = "tag_maincontainer";

    /**
     * Swipe thresholds used by SwipeGestureDetector: a fling counts only if it moves more than 120
     * pixels horizontally, drifts at most 250 pixels vertically, and is faster than 200
     * horizontally.
     */
    public static final int SWIPE_MIN_DISTANCE = 120;
    public static final int SWIPE_MAX_OFF_PATH = 250;
    public static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private boolean mIsExpanded;
    private View mHeaderPanel;

    private int mWidthDisplay;

    private RelativeLayout mSlidingPanel;
    private int mPanelWidth;
    /**
     * Fraction of the screen width, read from the menu_touch_area_part resource, that marks the
     * strip at the right edge where a leftward fling must start to open the menu.
     */
    private float mSizeTouchPart;
    /**
     * Relative X end point of the expand animation. initUI replaces this default with the panel
     * width divided by the screen width, which is negative because mPanelWidth is negative.
     */
    private float mAnimationCoefficient = 0.3f;
    private CheckBox mMenuViewButton;
    protected String mTagMainContainer;
    private ContactsPopup mContactsPopup;
    private FrameLayout mDrawerContainerLayout;
    private DrawerLayout mDrawerLayout;
    private ExpandableContactsAnimationView mContactsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the activity enters with the left_to_right animation;
        // finish pairs it with right_to_left on exit.
        overridePendingTransition(R.anim.left_to_right, R.anim.empty);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        TypedValue value = new TypedValue();
        // Read through getValue as a plain float, since the resource holds a fraction rather than
        // a pixel size.
        getResources().getValue(R.dimen.menu_touch_area_part, value, true);
        mSizeTouchPart = value.getFloat();
        initUI(savedInstanceState);
    }

    protected void initUI(Bundle savedInstanceState) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mWidthDisplay = displaymetrics.widthPixels;
        // Stored negative so it can serve directly as the left margin that pushes the panel left
        // when the menu is expanded. Example: a 300px menu on a 1200px-wide screen gives -300 and
        // a coefficient of -0.25, so the full-width panel moves a quarter of its own width, 300px,
        // to the left.
        mPanelWidth = -getResources().getDimensionPixelOffset(R.dimen.menu_width);
        mAnimationCoefficient = (float) mPanelWidth / (float) displaymetrics.widthPixels;

        FrameLayout headerLayout = findViewById(R.id.header);
        mHeaderPanel = createHeaderPanel();
        if (mHeaderPanel != null) {
            headerLayout.removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            headerLayout.addView(mHeaderPanel, layoutParams);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header and the sliding panel get the exact screen width instead of a width chosen by
        // the layout.
        params.width = displaymetrics.widthPixels;
        headerLayout.setLayoutParams(params);

        mSlidingPanel = findViewById(R.id.slidingPanel);
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mSlidingPanel.getLayoutParams();
        params2.width = displaymetrics.widthPixels;
        mSlidingPanel.setLayoutParams(params2);

        if (savedInstanceState != null) {
            mTagMainContainer = savedInstanceState.getString(Tag_MainContainer);
        }

        FragmentManager fm = getFragmentManager();
        // A new main fragment is added when no tag was saved or the saved tag no longer resolves.
        // Its class's simple name becomes the tag that getMainContentFragment and
        // onSaveInstanceState use.
        if (mTagMainContainer == null || fm.findFragmentByTag(mTagMainContainer) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment mainFragment = createMainContentFragment();
            mTagMainContainer = mainFragment.getClass().getSimpleName();
            ft.add(R.id.mainContainter, mainFragment, mTagMainContainer);
            ft.commit();
        }

        mMenuViewButton = findViewById(R.id.menuRightButton);
        if (mMenuViewButton != null) {
            mMenuViewButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The button toggles according to mIsExpanded, not according to its own
                    // checked state.
                    if (!mIsExpanded) {
                        startExpandedAnimation();
                    } else {
                        startCollapseAnimation();
                    }
                }
            });
        }

        View homeButton = findViewById(R.id.homeButton);
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHome(v);
                }
            });
        }
        // MainContainer passes every touch to this detector before its children see it.
        GestureDetector gestureDetector = new GestureDetector(BaseDrawerActivity.this, new SwipeGestureDetector());
        MainContainer mainContainer = findViewById(R.id.mainContainter);
        mainContainer.setGestureDetector(gestureDetector);
        // Looked up by container id so that a menu fragment restored after recreation is reused; a
        // new one is committed only when none exists.
        RightMenuFragment rightMenuFragment = (RightMenuFragment) fm.findFragmentById(R.id.rightContainter);
        if (rightMenuFragment == null) {
            rightMenuFragment = createRightMenuFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.rightContainter, rightMenuFragment);
            transaction.commit();
        }

        mContactsView = findViewById(R.id.contacts_view);
        // Layouts that include contacts_view get the inline expandable view, whose background is
        // shown before it expands and hidden after it collapses. Other layouts give the right menu
        // a ContactsPopup instead.
        if (mContactsView != null) {
            final View contactsViewBg = findViewById(R.id.contacts_background);
            mContactsView.setAnimationListener(new ExpandableContactsAnimationView.AnimationListener() {
                @Override
                public void onBeforeExpand() {
                    contactsViewBg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAfterCollapse() {
                    contactsViewBg.setVisibility(View.GONE);
                }
            });
            rightMenuFragment.setContactsView(mContactsView);
        } else {
            if (mContactsPopup == null) {
                mContactsPopup = new ContactsPopup(this);
                mContactsPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Cleared on dismiss so the next initUI call creates a new popup.
                        mContactsPopup = null;
                    }
                });
            }
            rightMenuFragment.setContactsPopup(mContactsPopup);
        }
    }

    protected View getHeaderPanel() {
        return mHeaderPanel;
    }

    protected Fragment getMainContentFragment() {
        // Fragment commits run asynchronously, so this can return null right after initUI has
        // added the fragment.
        return getFragmentManager().findFragmentByTag(mTagMainContainer);
    }

    private RightMenuFragment createRightMenuFragment() {
        return new RightMenuFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(Tag_MainContainer, mTagMainContainer);
        super.onSaveInstanceState(outState);
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    /**
     * Optional for subclasses, and it does nothing unless the layout has drawerContainerLayout.
     * The drawer is inflated into that container and kept invisible. Both are hidden again when
     * the drawer closes, so neither covers the content while idle. The home button is bound to
     * onHome here as well.
     */
    protected void initDrawer() {
        mDrawerContainerLayout = this.findViewById(R.id.drawerContainerLayout);
        if (mDrawerContainerLayout != null) {
            mDrawerLayout = (DrawerLayout) LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.left_drawer, null, false);
            if (mDrawerLayout != null) {
                mDrawerContainerLayout.addView(mDrawerLayout);
                mDrawerLayout.setVisibility(View.INVISIBLE);
                mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {}

                    @Override
                    public void onDrawerOpened(View drawerView) {}

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        mDrawerContainerLayout.setVisibility(View.INVISIBLE);
                        mDrawerLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {}
                });
                RecyclerView menuItems = findViewById(R.id.categoriesList);
                View closeDrawerButton = findViewById(R.id.closeDrawerButton);
                closeDrawerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the drawer fires onDrawerClosed above, which hides both the
                        // container and the drawer.
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }
                });
                if (menuItems != null) {
                    // use a linear layout manager
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    menuItems.setLayoutManager(layoutManager);
                }
                View homeButton = findViewById(R.id.homeButton);
                homeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHome(v);
                    }
                });
            }

        }
    }

    /**
     * Sets mIsExpanded first, shows the right container, and recreates the menu fragment if it is
     * missing. The panel translation then takes its duration from the left_to_right slide so the
     * panel and the menu move together. ExpandAnimation moves the panel by mAnimationCoefficient
     * of its width and, when it ends, turns that offset into a real left margin.
     */
    protected void startExpandedAnimation() {
        mIsExpanded = true;
        final View viewContainer = findViewById(R.id.rightContainter);
        viewContainer.setVisibility(View.VISIBLE);
        RightMenuFragment rightMenuFragment = (RightMenuFragment) getFragmentManager().findFragmentById(R.id.rightContainter);
        if (rightMenuFragment == null) {
            rightMenuFragment = createRightMenuFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.rightContainter, rightMenuFragment);
            transaction.commit();
        }
        Animation animation = new ExpandAnimation(mSlidingPanel, mPanelWidth, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, mAnimationCoefficient,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        Animation slideAnimation = slideToLeft();
        animation.setDuration(slideAnimation.getDuration());
        // The constructor has already attached this animation to mSlidingPanel; start only marks
        // it to begin.
        animation.start();
        viewContainer.startAnimation(slideAnimation);
    }

    protected void startCollapseAnimation() {
        startCollapseAnimation(-1);
    }

    /**
     * A duration of -1 keeps the duration from the right_to_left resource; any other value sets
     * both the menu slide and the panel translation.
     */
    protected void startCollapseAnimation(int duration) {
        mIsExpanded = false;
        final View viewContainer = findViewById(R.id.rightContainter);
        // Any animation still attached to either view is detached before the collapse starts.
        viewContainer.clearAnimation();
        mSlidingPanel.clearAnimation();
        ((RightMenuFragment) getFragmentManager().findFragmentById(R.id.rightContainter)).hideKeyboard();
        // CollapseAnimation sets the panel's margins to zero in its constructor and then
        // translates from mAnimationCoefficient back to 0. The margin left by ExpandAnimation is
        // thus replaced by an equal translation that slides back to rest.
        Animation animation = new CollapseAnimation(mSlidingPanel, mPanelWidth, Animation.RELATIVE_TO_SELF, mAnimationCoefficient, Animation.RELATIVE_TO_SELF,
                0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        Animation slideAnimation = slideToRight();
        if (duration != -1) {
            slideAnimation.setDuration(duration);
        }
        animation.setDuration(slideAnimation.getDuration());
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) {
            }

            public void onAnimationRepeat(Animation anim) {
            }

            // The menu container is hidden only once the slide ends, so it stays visible while it
            // moves out.
            public void onAnimationEnd(Animation anim) {
                viewContainer.setVisibility(View.GONE);
                viewContainer.clearAnimation();
                mSlidingPanel.clearAnimation();
            }
        });
        animation.start();
        viewContainer.startAnimation(slideAnimation);
    }

    private Animation slideToLeft() {
        return AnimationUtils.loadAnimation(this, R.anim.left_to_right);
    }

    private Animation slideToRight() {
        return AnimationUtils.loadAnimation(this, R.anim.right_to_left);
    }

    public void showHeadOfficeInfo(View view) {
        ContactsHelper.showHeadOfficeInfo(view);
    }

    public void showContactPersonInfo(View view) {
        ContactsHelper.showContactPersonInfo(view);
    }

    public void showDistributorInfo(View view) {
        ContactsHelper.showDistributorInfo(view);
    }

    public void closeContactPopup(View view) {
        // Depends on the layout including contacts_view; in other layouts mContactsView stays
        // null.
        mContactsView.onBackPressed();
    }

    /**
     * Hook for subclasses; the home buttons bound in initUI and initDrawer call it, and the base
     * version does nothing.
     */
    public void onHome(View v) {

    }

    public abstract int getActivityMenuTitle();

    protected abstract Fragment createMainContentFragment();

    /**
     * A non-null return replaces the children of the header frame with this view.
     */
    protected View createHeaderPanel() {
        return null;
    }

    public void onShowLeftDrawer(View v) {
        if (mDrawerContainerLayout != null) {
            mDrawerContainerLayout.setVisibility(View.VISIBLE);
            mDrawerLayout.setVisibility(View.VISIBLE);
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the closing transition uses right_to_left.
        overridePendingTransition(R.anim.empty, R.anim.right_to_left);
    }

    /**
     * An open contacts view consumes the back press first, and an expanded menu collapses next by
     * clicking its button. Only when neither applies does this return true so that the default
     * back behaviour runs.
     */
    protected boolean shouldHandleBackPressed() {
        boolean shouldHandle = true;
        if (mContactsView != null && mContactsView.onBackPressed()) {
            shouldHandle = false;
        }
        if (shouldHandle && mIsExpanded) {
            mMenuViewButton.performClick();
            shouldHandle = false;
        }
        return shouldHandle;
    }

    @Override
    public void onBackPressed() {
        if (shouldHandleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * A leftward fling that starts in the right-edge strip opens the menu. A rightward fling
     * closes the menu if it is open, or otherwise opens the left drawer when one exists. Example:
     * on a 1080px screen with a fraction of 0.1, a leftward fling must start beyond x = 972.
     */
    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings that drift too far vertically are ignored.
            if (Math.abs(e1.getY() - e2.getY()) > BaseDrawerActivity.SWIPE_MAX_OFF_PATH) return false;

            if (e1.getX() - e2.getX() > BaseDrawerActivity.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > BaseDrawerActivity.SWIPE_THRESHOLD_VELOCITY
                    && e1.getX() > mWidthDisplay - mWidthDisplay * mSizeTouchPart) {
                if (!mIsExpanded) {
                    mMenuViewButton.performClick();
                }
            } else if (e2.getX() - e1.getX() > BaseDrawerActivity.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > BaseDrawerActivity.SWIPE_THRESHOLD_VELOCITY) {
                if (mIsExpanded) {
                    mMenuViewButton.performClick();
                } else if (mDrawerContainerLayout != null) {
                    onShowLeftDrawer(null);
                }
            }
            // Returns false in every case, so the fling is never reported as consumed.
            return false;
        }

    }
}
