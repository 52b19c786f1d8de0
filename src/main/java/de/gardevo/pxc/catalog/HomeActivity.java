/*
 * Runs the catalog's home screen. It starts in a splash state with a progress indicator while
 * shared data loading runs, then animates the header from the screen centre to the top and fades
 * in the body, search and bottom panel. The current highlight drives a blurred, cross-faded
 * background. A warning banner and popup reflect whether remote config reports the web catalog as
 * shut down. The mode field (SPLASH or WORK) is shared by the loading callbacks, the lifecycle
 * methods and the blur logic, and it decides whether content still has to be revealed.
 */
package de.gardevo.pxc.catalog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import de.gardevo.pxc.catalog.activities.CatalogNoSupportActivity;
import de.gardevo.pxc.catalog.activities.InfoActivity;
import de.gardevo.pxc.catalog.activities.NewProductsActivity;
import de.gardevo.pxc.catalog.activities.ProductCatalogActivity;
import de.gardevo.pxc.catalog.activities.ProductSearchActivity;
import de.gardevo.pxc.catalog.activities.aboutus.AboutUsActivity;
import de.gardevo.pxc.catalog.activities.wish.WishListActivity;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.base.BaseActivity;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.data.loading.DataLoadingHelper;
import de.gardevo.pxc.catalog.data.loading.DataLoadingSettings;
import de.gardevo.pxc.catalog.db.news.News;
import de.gardevo.pxc.catalog.evaluators.MarginEvaluator;
import de.gardevo.pxc.catalog.evaluators.PositionEvaluator;
import de.gardevo.pxc.catalog.evaluators.WeightEvaluator;
import de.gardevo.pxc.catalog.highlights.HighlightAdapter;
import de.gardevo.pxc.catalog.highlights.HighlightDetailActivity;
import de.gardevo.pxc.catalog.highlights.HighlightSwitcher;
import de.gardevo.pxc.catalog.news.CornerIndicator;
import de.gardevo.pxc.catalog.news.NewsActivity;
import de.gardevo.pxc.catalog.news.NewsManager;
import de.gardevo.pxc.catalog.tasks.WebOpeningSiteTask;
import de.gardevo.pxc.catalog.ui.ExpandablePhoneAnimationView;
import de.gardevo.pxc.catalog.ui.InfinityProgress;
import de.gardevo.pxc.catalog.ui.scroll.CyclicView;
import de.gardevo.pxc.catalog.utils.ContactsHelper;
import de.gardevo.pxc.catalog.utils.ExpandableAnimation;
import de.gardevo.pxc.catalog.utils.FirebaseRemoteConfigHelper;
import de.gardevo.pxc.catalog.utils.SimpleTextWatcher;
import de.gardevo.pxc.catalog.utils.Utils;

/**
 * Registers itself with the application's DataLoadingHelper only between onResume and onPause, so
 * loading callbacks reach it only while it is in the foreground.
 */
public class HomeActivity extends BaseActivity implements DataLoaderListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Preference key that is true by default. It is written false after the warning popup has
     * opened on its own once, so the automatic opening happens only once per stored preferences.
     */
    private static final String shouldShowWarningPrefName = "shouldShowWarning";
    /**
     * Tags the CatalogNoSupportActivity launch so that onActivityResult can tell its return apart
     * from other results.
     */
    private static final int CATALOG_NO_SUPPORT_REQUEST_CODE = 3231;

    /**
     * SPLASH means content is still hidden behind the progress indicator. WORK means showContent
     * has run or the reveal animation was cancelled. applyBlurEffect does nothing outside WORK.
     */
    private interface ViewMode {
        int SPLASH = 0;
        int WORK = 1;
    }

    /**
     * Bundle key for mMode. It lets a recreated activity know whether content was already shown.
     */
    public static final String VIEW_MODE = "activity_view_mode";
    /**
     * Bundle key for the highlight timer's progress. It is restored into mHighlightProgress so the
     * switcher continues instead of restarting.
     */
    public static final String HIGHLIGHT_PROGRESS = "HIGHLIGHT_PROGRESS";
    /**
     * Intent extra that tells HighlightDetailActivity which highlight position was tapped.
     */
    public static final String HIGHLIGHT_START_INDEX = "HIGHLIGHT_START_INDEX";

    private InfinityProgress mInfinityProgress;
    private View mHeaderView;
    private View mBottomPanel;
    private View mBodyView;
    private ImageView mImageViewLogo;
    private ImageButton mMoreButton;
    private View mSearchContainer;
    private ExpandableAnimation mExpandableBottomPanel;
    private CyclicView mCyclicView;
    private HighlightAdapter mHighlightAdapter;
    /**
     * Last position reported by onItemSelected. onItemClick compares taps against it to choose
     * between opening details and scrolling.
     */
    private int mCurrentHighlightPosition;
    private TextView mNewsBriefTitle;
    private TextView mNewsBriefDescription;
    private int mMode = ViewMode.SPLASH;
    private HighlightSwitcher mTimer;
    private DataLoadingHelper mDataLoadingHelper;
    private NewsBroadcastReceiver mNewsBroadcastReceiver;
    private ImageView mBackgroundView;
    /**
     * Highlight image that the current background blur was made from. It stops repeated layout
     * passes from rebuilding the same blur.
     */
    private View mSelectedImageView;
    /**
     * Non-zero only after restoring state. It is cleared in onPause, so only the first resume
     * after recreation continues the timer mid-way.
     */
    private int mHighlightProgress;
    /**
     * At most one web-opening task exists at a time. The field is cleared by the task's completion
     * runnable or cancelled in onDestroy.
     */
    private WebOpeningSiteTask mWebLinkTask;
    /**
     * Created when the activity is constructed, on the main thread. Dialog runnables are posted
     * through it so they run on that thread's queue.
     */
    private Handler mHandlerDialog = new Handler();

    private View warnPanelContainer;
    private View warnPanelLayout, warnPopupLayout;
    private View dimmedLayout;
    private boolean isProjectShutDown = false;

    /**
     * Set when CatalogNoSupportActivity returns. The next shutdown callback consumes it to skip
     * opening the popup once more.
     */
    private boolean ignoreNextResumeForCatalogNoSupportActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies the fade animations for entering this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mBackgroundView = findViewById(R.id.background_home);
        // initUI must run before setUpCatalogWarning and before any showContent call, because
        // those use the views it looks up and the header centring it schedules.
        initUI();
        // Starts from the shutdown state the helper already knows. The fetch below may later
        // switch it to true.
        isProjectShutDown = FirebaseRemoteConfigHelper.isProjectAlreadyShutDown();
        setUpCatalogWarning(isProjectShutDown);

        // Paired with unregisterReceivers in onDestroy, so news updates reach this activity for
        // its whole lifetime, including while paused.
        registerReceivers();
        // Restores mode and highlight progress after recreation. Progress defaults to 0, which
        // makes startHighlightSwitcher start from the beginning.
        if (savedInstanceState != null) {
            mMode = savedInstanceState.getInt(VIEW_MODE);
            mHighlightProgress = savedInstanceState.getInt(HIGHLIGHT_PROGRESS, 0);
        }
        // Shared loader owned by the application, so its status outlives this activity.
        mDataLoadingHelper = ((CatalogApplication) getApplication()).getDataLoadingHelper();
        mTimer = new HighlightSwitcher();

        // Logs the entry page only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.Entrypage, null, null, null);
        }

        if (savedInstanceState == null) {
            // Fetches remote config once per fresh start. The callback acts only if the project is
            // shut down and the activity is not finishing.
            FirebaseRemoteConfigHelper.fetch(this, isShutDown -> {
                if (!isFinishing() && isShutDown) {
                    // Rebuilds the banner only on a change from up to down. If the startup value
                    // was already "down", the banner stays as set in onCreate.
                    if (!isProjectShutDown) {
                        isProjectShutDown = true;
                        // if the catalog was shutdown during the app session update the warn banner
                        setUpCatalogWarning(isProjectShutDown);
                    }

                    // Consumes the one-shot flag, so exactly one popup opening is skipped after
                    // the popup activity has returned.
                    if (ignoreNextResumeForCatalogNoSupportActivity) {
                        ignoreNextResumeForCatalogNoSupportActivity = false;
                    } else {
                        showWarnPopup();
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(VIEW_MODE, mMode);
        // Saves the timer's live progress rather than mHighlightProgress, which is 0 after any
        // pause.
        savedInstanceState.putInt(HIGHLIGHT_PROGRESS, mTimer.getCurrentProgress());
    }

    @Override
    public void onStartDataLoading() {
        Log.i(TAG, " onStartDataLoading");
        // A new load puts the screen back into SPLASH, so the next finish or error dismissal runs
        // the reveal again.
        mMode = ViewMode.SPLASH;
    }

    @Override
    public void onErrorDataLoading(Throwable exception) {
        Log.i(TAG, " onErrorDataLoading " + exception);
        ConfigManager configManager = new ConfigManager(getApplicationContext());
        if (!configManager.isHasConfig()) {
            showFirstConnectAlertDialog();
        } else {
            mHandlerDialog.post(new Runnable() {
                @Override
                public void run() {
                    Utils.showNetworkInfoConnection(HomeActivity.this.getWindow().getContext(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mMode == ViewMode.SPLASH) {
                                startShowingContentAnimations();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onFinishDataLoading() {
        Log.i(TAG, " onFinishDataLoading");
        // The reveal changes views and starts animators, so it is run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startShowingContentAnimations();
            }
        });

    }

    /**
     * Runs three animators of equal duration in parallel: header top margin from its centred value
     * to 0, logo weight from 0 to start_logo_weight, and logo margin from the splash value to the
     * top value. The null check skips everything when the progress view is missing from the
     * layout.
     */
    private void startShowingContentAnimations() {
        if (mInfinityProgress != null) {
            mInfinityProgress.setVisibility(View.GONE);

            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeaderView.getLayoutParams();
            final int animationDuration = getResources().getInteger(R.integer.animation_start_duration);
            int startMargin = getResources().getDimensionPixelOffset(R.dimen.margin_vertical_logo);
            int finishMargin = getResources().getDimensionPixelOffset(R.dimen.margin_vertical_top_logo);
            final ValueAnimator positionValueAnimator = ValueAnimator.ofObject(new PositionEvaluator(mHeaderView), layoutParams.topMargin, 0).setDuration(animationDuration);
            final ValueAnimator weightValueAnimator = ValueAnimator.ofObject(new WeightEvaluator(mImageViewLogo), 0,
                    Utils.getFloatConstant(getResources(), R.dimen.start_logo_weight)).setDuration(animationDuration);
            final ValueAnimator marginAnimation = ValueAnimator.ofObject(new MarginEvaluator(mImageViewLogo), startMargin, finishMargin).setDuration(animationDuration);
            positionValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {

                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // Dropping the listeners makes this end handler run only once for this
                    // animator.
                    positionValueAnimator.removeAllListeners();
                    // Posted to the logo so the fade starts after the animation frame has
                    // finished.
                    mImageViewLogo.post(new Runnable() {
                        @Override
                        public void run() {
                            AlphaAnimation animate = new AlphaAnimation(0f, 1f);
                            animate.setDuration(animationDuration);
                            // showContent makes the views visible before the shared alpha
                            // animation is attached to them. Without it, hidden views would fade
                            // in invisibly.
                            showContent();
                            mBodyView.setAnimation(animate);
                            if (mBottomPanel != null) {
                                mBottomPanel.setAnimation(animate);
                            }
                            if (mSearchContainer != null) {
                                mSearchContainer.setAnimation(animate);
                            }
                            if (mMoreButton != null) {
                                mMoreButton.setAnimation(animate);
                            }
                            // One AlphaAnimation is shared by all the views, so they fade in
                            // together.
                            animate.start();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                    // Cancelling an Animator also delivers onAnimationEnd, so the posted
                    // showContent still runs. This only marks the mode early.
                    mMode = ViewMode.WORK;
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            });
            positionValueAnimator.start();
            weightValueAnimator.start();
            marginAnimation.start();
        }
    }

    /**
     * Puts the layout directly into its final, non-splash state with the same end values the
     * reveal animation reaches. It is used after that animation and by updateMode when no
     * animation is wanted. It depends on warnPanelContainer having been looked up by
     * setUpCatalogWarning.
     */
    private void showContent() {
        Log.i(TAG, " showContent");

        mMode = ViewMode.WORK;

        mInfinityProgress.setVisibility(View.GONE);
        if (mSearchContainer != null) {
            mSearchContainer.setVisibility(View.VISIBLE);
        }
        warnPanelContainer.setVisibility(View.VISIBLE);
        mBodyView.setVisibility(View.VISIBLE);
        if (mBottomPanel != null) {
            mBottomPanel.setVisibility(View.VISIBLE);
        }
        // Top and bottom logo margins both take the final top value, matching the margin
        // animator's end point.
        int marginToHeader = getResources().getDimensionPixelOffset(R.dimen.margin_vertical_top_logo);
        if (mMoreButton != null) {
            mMoreButton.setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageViewLogo.getLayoutParams();
        params.bottomMargin = marginToHeader;
        params.topMargin = marginToHeader;
        params.weight = Utils.getFloatConstant(getResources(), R.dimen.start_logo_weight);
        mImageViewLogo.setLayoutParams(params);
        // Deferred until the header has been laid out. Notifying the adapter and requesting layout
        // make the carousel measure its items now that the body is visible.
        mHeaderView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams positionLayoutParams = (RelativeLayout.LayoutParams) mHeaderView.getLayoutParams();
                positionLayoutParams.topMargin = 0;
                mHeaderView.setLayoutParams(positionLayoutParams);
                if (mHighlightAdapter != null) {
                    mHighlightAdapter.notifyDataSetChanged();
                    mCyclicView.requestLayout();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // News may have been read in NewsActivity, so the unread count and the brief are refreshed
        // on every return.
        updateNewsIndicator();
        // Brings the screen in line with the global loading status, which may have changed while
        // the activity was in the background.
        updateMode();
        mDataLoadingHelper.addListener(this);
        startHighlightSwitcher();
        // The expandable contact popup is closed on resume when extended contacts are off, and
        // always on phones.
        if (!Utils.isExtendedContacts()) {
            mExpandableBottomPanel.hidePopup();
        }
        if (CatalogApplication.getsInstance().isPhone()) {
            mExpandableBottomPanel.hidePopup();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener stops loading callbacks from touching a paused screen.
        mDataLoadingHelper.removeListener(this);
        stopHighlightSwitcher();
        // Cleared so a normal resume restarts the highlight timer instead of continuing from saved
        // progress.
        mHighlightProgress = 0;
    }

    /**
     * Continues from restored progress when some exists, otherwise starts the cycle from the
     * beginning.
     */
    public void startHighlightSwitcher() {
        if (mHighlightProgress > 0) {
            mTimer.continueAnim(mCyclicView, mHighlightProgress);
        } else {
            mTimer.start(mCyclicView);
        }
    }

    public void stopHighlightSwitcher() {
        mTimer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        // Cancels an unfinished web task, interrupting it if it is running, and drops the
        // reference.
        if (mWebLinkTask != null) {
            mWebLinkTask.cancel(true);
            mWebLinkTask = null;
        }

    }

    /**
     * Maps the shared loading status to the screen. IDLE leaves it unchanged. LOADING shows
     * content only if the screen already left SPLASH, for example after recreation. LOADED always
     * shows it. ERROR behaves like onErrorDataLoading but shows content without a dialog when a
     * config exists.
     */
    private void updateMode() {
        int statusLoading = DataLoadingSettings.getInstance().getStatusLoading(getApplicationContext());
        switch (statusLoading) {
            case DataLoadingSettings.IDLE:
                Log.i(TAG, "updateMode  IDLE");
                break;
            case DataLoadingSettings.LOADING:
                Log.i(TAG, "updateMode  loading");
                if (mMode != ViewMode.SPLASH) {
                    showContent();
                }
                break;
            case DataLoadingSettings.LOADED:
                Log.i(TAG, "updateMode  Loaded");
                showContent();
                break;
            case DataLoadingSettings.ERROR:
                Log.i(TAG, "updateMode  ERROR");
                ConfigManager configManager = new ConfigManager(getApplicationContext());
                if (!configManager.isHasConfig()) {
                    showFirstConnectAlertDialog();
                } else {
                    showContent();
                }
        }
    }

    private void unregisterReceivers() {
        unregisterReceiver(mNewsBroadcastReceiver);
    }

    /**
     * Listens for the news-updated broadcast action so the indicator updates without a resume.
     */
    private void registerReceivers() {
        mNewsBroadcastReceiver = new NewsBroadcastReceiver();
        registerReceiver(mNewsBroadcastReceiver, new IntentFilter("de.gardevo.pxc.catalog.news.updated"));
    }

    private void updateNewsIndicator() {
        // The corner indicator and the news brief views are optional in the layout. Each is
        // updated only if present, and the brief stays unchanged when there is no latest news.
        int countUnreadNews = new NewsManager().getNumberNewNews();
        CornerIndicator indicator = findViewById(R.id.news_indicator);
        if (indicator != null) {
            indicator.setNumberToIndicator(countUnreadNews);
        }
        if (mNewsBriefTitle != null && mNewsBriefDescription != null) {
            News newsLast = new NewsManager().getLastNews();
            if (newsLast != null) {
                mNewsBriefTitle.setText(newsLast.getTitle());
                mNewsBriefDescription.setText(newsLast.getDescription());
            }
        }
    }

    /**
     * Looks up views and wires listeners. Many views are null-checked because they exist only in
     * some layout variants, while the logo, header, gallery and news button are used without
     * checks.
     */
    private void initUI() {
        mInfinityProgress = findViewById(R.id.progress_load);
        mHeaderView = findViewById(R.id.home_header);
        mBodyView = findViewById(R.id.home_body);
        mBottomPanel = findViewById(R.id.home_email);
        mImageViewLogo = findViewById(R.id.logo);
        TextView editTextSearch = findViewById(R.id.edit_search);
        mSearchContainer = findViewById(R.id.edit_search_container);
        View clearSearchView = findViewById(R.id.clear_search_view);

        final int marginLogoHeader = getResources().getDimensionPixelOffset(R.dimen.margin_vertical_logo);
        // Runs once, before the first draw, when the logo height is known. It puts the header's
        // top margin at half the screen height minus the logo height and splash margin. Example:
        // with a 1920 px screen, 300 px logo and 40 px margin, it sets 960 − 300 − 40 = 620 px.
        mImageViewLogo.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so this centring happens only on the first draw. Returning true
                // lets that frame be drawn.
                mImageViewLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                int logoHeight = mImageViewLogo.getMeasuredHeight();
                Display display = getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);
                int topHeaderMargin = screenSize.y / 2 - logoHeight - marginLogoHeader;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeaderView.getLayoutParams();
                layoutParams.topMargin = topHeaderMargin;
                mHeaderView.setLayoutParams(layoutParams);
                return true;
            }
        });

        mExpandableBottomPanel = findViewById(R.id.home_info_layout);
        mMoreButton = findViewById(R.id.home_more_btn);
        if (mMoreButton != null) {
            // The button's selected state tracks whether the bottom panel is open, so each tap
            // alternates between the open and close animations.
            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!v.isSelected()) {
                        mExpandableBottomPanel.startOpenAnimation();
                        v.setSelected(true);
                    } else {
                        mExpandableBottomPanel.startCloseAnimation();
                        v.setSelected(false);
                    }
                }
            });
        }
        // Only the phone variant of the panel is given the activity and the more button.
        if (mExpandableBottomPanel instanceof ExpandablePhoneAnimationView) {
            ((ExpandablePhoneAnimationView) mExpandableBottomPanel).setViews(this, mMoreButton);
        }

        // One listener opens NewsActivity from both the news button and the optional news
        // description.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), NewsActivity.class));
            }
        };
        findViewById(R.id.home_news_btn).setOnClickListener(clickListener);
        mNewsBriefTitle = findViewById(R.id.news_brief_title);
        mNewsBriefDescription = findViewById(R.id.news_brief_description);
        View newsDescription = findViewById(R.id.home_news_description);
        if (newsDescription != null) {
            newsDescription.setOnClickListener(clickListener);
        }

        mCyclicView = findViewById(R.id.gallery);
        // The spacing dimension is truncated to whole pixels.
        mCyclicView.setDistanceBetweenItem((int) getResources().getDimension(R.dimen.highlight_spacing));
        mHighlightAdapter = new HighlightAdapter(this);
        mHighlightAdapter.notifyDataSetChanged();
        mCurrentHighlightPosition = mCyclicView.getCurrentPosition();
        mCyclicView.addListener(new CyclicView.SimpleCyclicViewListener() {

            @Override
            public void onItemClick(int position) {
                // Tapping the centred item opens its details. Tapping a side item moves one step
                // toward it whatever the distance, so a tap two positions to the left scrolls only
                // once.
                if (position == mCurrentHighlightPosition) {
                    Intent intent = new Intent(getApplicationContext(), HighlightDetailActivity.class);
                    intent.putExtra(HIGHLIGHT_START_INDEX, position);
                    startActivity(intent);

                    WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.Entrypage, "Click Teaser", null, null);
                }

                if (position < mCurrentHighlightPosition) {
                    mCyclicView.moveToPrevious();
                }
                if (position > mCurrentHighlightPosition) {
                    mCyclicView.moveToNext();
                }

            }

            @Override
            public void onItemSelected(int position) {
                // Each new selection updates the tracked position and refreshes the blurred
                // background.
                mCurrentHighlightPosition = position;
                applyBlurEffect();
            }
        });
        mCyclicView.setAdapter(mHighlightAdapter);
        // Runs the blur on every global layout pass. applyBlurEffect returns early until a
        // selected bitmap exists and when the image is unchanged, so repeated passes are cheap.
        mCyclicView.getViewTreeObserver().addOnGlobalLayoutListener(this::applyBlurEffect);

        if (editTextSearch != null) {
            // A search starts only for queries of at least two characters. The listener returns
            // true for every action, so shorter input is swallowed as well.
            editTextSearch.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().length() >= 2) {
                        startActivity(ProductSearchActivity.prepareIntent(this, v.getText().toString()));
                    }

                }
                return true;// true if default search method should not be called
            });
        }

        if (clearSearchView != null && editTextSearch != null) {
            // Clears the query, drops focus and hides the keyboard. The text watcher then hides
            // the clear button.
            clearSearchView.setOnClickListener(view -> {
                editTextSearch.setText("");
                editTextSearch.clearFocus();
                Utils.hideKeyboard(editTextSearch);
            });

            editTextSearch.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the clear button and logs a search page view each time the text goes
                    // from empty to non-empty, not on every keystroke.
                    if (s.length() > 0 && clearSearchView.getVisibility() != View.VISIBLE) {
                        clearSearchView.setVisibility(View.VISIBLE);
                        WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.Search, null, null, null);
                    } else if (s.length() == 0 && clearSearchView.getVisibility() == View.VISIBLE) {
                        // INVISIBLE keeps the button's space in the layout, so the field does not
                        // shift.
                        clearSearchView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

    }

    /**
     * true shows the popup over a dimmed layer and hides the slim panel. false restores the panel.
     */
    private void showWarnSlidePanel(boolean show) {
        if (show) {
            warnPopupLayout.setVisibility(View.VISIBLE);
            dimmedLayout.setVisibility(View.VISIBLE);
            warnPanelLayout.setVisibility(View.GONE);
        } else {
            warnPopupLayout.setVisibility(View.GONE);
            dimmedLayout.setVisibility(View.GONE);
            warnPanelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the warning views, hides the whole banner until showContent reveals it, and styles
     * it for "up" (white, opens the slide popup) or "down" (red and bold, opens
     * CatalogNoSupportActivity).
     */
    private void setUpCatalogWarning(boolean isProjectShutDown) {
        warnPanelContainer = findViewById(R.id.warnPanelContainer);
        warnPanelLayout = findViewById(R.id.warnPanelLayout);
        warnPopupLayout = findViewById(R.id.warnPopupLayout);
        View stayInAppBtn = findViewById(R.id.stayInAppBtn);
        dimmedLayout = findViewById(R.id.dimmedLayout);
        View openBrowser = findViewById(R.id.openWebCatalogBtn);
        ImageView panelIcon = findViewById(R.id.warnPanelIcon);
        TextView panelMore = findViewById(R.id.warnPanelMore);
        TextView panelText = findViewById(R.id.warnPanelText);
        warnPanelContainer.setVisibility(View.GONE);

        if (!isProjectShutDown) {
            // set up for Catalog UP
            warnPanelLayout.setOnClickListener(view -> showWarnSlidePanel(true));
            stayInAppBtn.setOnClickListener(view -> showWarnSlidePanel(false));
            dimmedLayout.setOnClickListener(view -> showWarnSlidePanel(false));

            warnPanelContainer.setBackgroundColor(Color.WHITE);
            panelIcon.setImageResource(R.drawable.outline_new_releases_24_px);
            panelText.setText(R.string.web_catalog_notifier_title);
            panelText.setTypeface(panelText.getTypeface(), Typeface.NORMAL);
            panelText.setTextColor(Color.BLACK);
            panelMore.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.learn_more_color_blue));
            // Preferences stored in a private file named after the package.
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

            // Missing key means first run, so the popup opens once and the key is stored as false
            // right away.
            boolean value = prefs.getBoolean(shouldShowWarningPrefName, true);
            if (value) {
                showWarnSlidePanel(true);
                prefs.edit().putBoolean(shouldShowWarningPrefName, false).apply();
            }

        } else {
            // set up for Catalog DOWN
            warnPanelLayout.setOnClickListener(view -> showWarnPopup());
            warnPanelContainer.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.catalog_warn_red));
            panelIcon.setImageResource(R.drawable.baseline_new_releases_24_px);
            panelText.setText(R.string.web_catalog_notifier_deactivated_more_info_label);
            panelText.setTypeface(panelText.getTypeface(), Typeface.BOLD);
            panelText.setTextColor(Color.WHITE);
            panelMore.setTextColor(Color.WHITE);
        }

        // Used in both states. The slide popup closes only if the web catalog activity was
        // started. Any exception, such as no browser being available, shows a toast and leaves the
        // popup open.
        openBrowser.setOnClickListener(view -> {
            try {
                startActivity(CatalogNoSupportActivity.prepareOpenWebCatalogIntent());
                showWarnSlidePanel(false);
            } catch (Exception e) {
                Toast.makeText(view.getContext(), "Cannot find web browser", Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void showWarnPopup() {
        // Started for a result so its return can be seen in onActivityResult.
        startActivityForResult(new Intent(this, CatalogNoSupportActivity.class), CATALOG_NO_SUPPORT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result code from the popup sets the skip flag. Other request codes go to the
        // superclass.
        if (requestCode == CATALOG_NO_SUPPORT_REQUEST_CODE) {
            ignoreNextResumeForCatalogNoSupportActivity = true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSearchClick(View view) {
        // Opens search with an empty query.
        startActivity(ProductSearchActivity.prepareIntent(this, ""));
    }

    /**
     * Chooses the target screen by the clicked view's id. An unknown id starts nothing.
     */
    public void startCatalogActivity(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.new_products_button: {
                intent = new Intent(getApplicationContext(), NewProductsActivity.class);
                break;
            }
            case R.id.product_catalog_button: {
                intent = new Intent(getApplicationContext(), ProductCatalogActivity.class);
                break;
            }
            case R.id.product_search_button: {
                intent = new Intent(getApplicationContext(), ProductSearchActivity.class);
                break;
            }
            case R.id.wish_list_button: {
                intent = new Intent(getApplicationContext(), WishListActivity.class);
                break;
            }
            case R.id.about_us_button: {
                intent = new Intent(getApplicationContext(), AboutUsActivity.class);
                break;
            }
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Starts InfoActivity with an action type matching the button. With extended contacts, the
     * contact button opens the bottom popup instead. An unknown id starts InfoActivity with no
     * extra.
     */
    public void startExtraInfoActivity(View v) {
        Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
        switch (v.getId()) {
            case R.id.info_contact_btn: {
                if (Utils.isExtendedContacts()) {
                    mExpandableBottomPanel.openPopup();
                    return;
                } else {
                    intent.putExtra("info_action_type", "Contact");
                }
                break;
            }
            case R.id.info_imprint_btn: {
                intent.putExtra("info_action_type", "Imprint");
                break;
            }
            case R.id.info_privacy_btn: {
                intent.putExtra("info_action_type", "Privacy");
                break;
            }
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The bottom panel gets the first chance to handle back, for example to close itself. Only
        // if it declines does the activity handle it.
        if (mExpandableBottomPanel != null && mExpandableBottomPanel.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public void startExtraWebActivity(View view) {
        // Ignores taps while a task is running. The completion runnable clears the field, so later
        // taps can start a new one.
        if (mWebLinkTask == null) {
            mWebLinkTask = new WebOpeningSiteTask(getApplicationContext(), new Runnable() {
                @Override
                public void run() {
                    mWebLinkTask = null;
                }
            });
            mWebLinkTask.execute();

        }
    }

    /**
     * Shown when no config exists. On dismissal the status is read again, and if it is still ERROR
     * the process is killed, because the app has nothing to display.
     */
    private void showFirstConnectAlertDialog() {
        mHandlerDialog.post(new Runnable() {
            @Override
            public void run() {
                Utils.showFirstNetworkInfoConnection(HomeActivity.this.getWindow().getContext(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        int statusLoading = DataLoadingSettings.getInstance().getStatusLoading(getApplicationContext());
                        // loading ended with an error
                        if (statusLoading == DataLoadingSettings.ERROR) {
                            Process.killProcess(Process.myPid());
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a two-layer cross-fade from the current background to a blur of the selected
     * highlight's bitmap. It returns true only when a new transition was started. It returns false
     * when not in WORK, when no selected image exists, when the image is unchanged, or when the
     * image is not a BitmapDrawable.
     */
    private boolean applyBlurEffect() {
        boolean hasFinishedBlur = false;
        if (mMode == ViewMode.WORK) {
            View view = mCyclicView.getSelectedView();
            if (view == null) {
                return false;
            }

            ImageView imageForBlur = view.findViewById(R.id.highlight_image);
            if (imageForBlur == null) {
                return false;
            }

            // && binds tighter than ||, so this reads as "same image as last time" or "not a
            // bitmap".
            if (mSelectedImageView != null && mSelectedImageView == imageForBlur || !(imageForBlur.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }

            Drawable currrentDrawable;
            // On the first blur the ImageView has no drawable, so the layout background becomes
            // the start layer.
            if (mBackgroundView.getDrawable() == null) {
                currrentDrawable = mBackgroundView.getBackground();
            } else {
                currrentDrawable = mBackgroundView.getDrawable();
            }

            // The bitmap of the previous fade's start layer is recycled, unless it is the view's
            // own background, which is still drawn. Its end layer becomes the start of the new
            // fade, so only the previous blur and the new one take part in the transition.
            if (currrentDrawable instanceof TransitionDrawable) {
                TransitionDrawable transitionDrawable = (TransitionDrawable) currrentDrawable;
                Drawable oldDrawable = transitionDrawable.getDrawable(0);
                if (oldDrawable instanceof BitmapDrawable && oldDrawable != mBackgroundView.getBackground()) {
                    Bitmap oldBitmap = ((BitmapDrawable) oldDrawable).getBitmap();
                    if (oldBitmap != null) {
                        oldBitmap.recycle();
                    }

                }

                currrentDrawable = transitionDrawable.getDrawable(1);
            }
            Drawable[] layers = new Drawable[2];
            layers[0] = currrentDrawable;
            BitmapDrawable drawable = (BitmapDrawable) imageForBlur.getDrawable();
            layers[1] = Utils.getBlurredDrawable(drawable.getBitmap(), getApplicationContext());
            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
            // With cross-fade on, the old layer fades out while the new one fades in, instead of
            // the new layer being drawn over an opaque old one.
            transitionDrawable.setCrossFadeEnabled(true);
            mBackgroundView.setImageDrawable(transitionDrawable);
            // The fade lasts 2000 ms.
            transitionDrawable.startTransition(2000);

            // Recorded so layout passes showing the same image skip rebuilding the blur.
            mSelectedImageView = imageForBlur;
            hasFinishedBlur = true;
        }
        return hasFinishedBlur;
    }

    /**
     * The three contact handlers pass the clicked view straight to ContactsHelper.
     */
    public void showHeadOfficeInfo(View view) {
        ContactsHelper.showHeadOfficeInfo(view);
    }

    public void showContactPersonInfo(View view) {
        ContactsHelper.showContactPersonInfo(view);
    }

    public void showDistributorInfo(View view) {
        ContactsHelper.showDistributorInfo(view);
    }

    /**
     * Refreshes the unread count and brief whenever the news-updated broadcast arrives.
     */
    private class NewsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNewsIndicator();
        }
    }
}
