/*
 * Fills a product detail page from a product wrapper and keeps it in step with fresh server data.
 * The constructor binds title, description and article number, parses any cached detail JSON
 * straight away when caching allows, and also requests details from the network through an Rx
 * observable. Each parsed DetailedProduct that differs from the stored one is passed to section
 * builders for media, logos, advantages, commercial data, technical data and approvals; each
 * builder rebuilds its container and reveals it only when there is content. The scroll position is
 * mapped onto those sections and reported to an optional ProductEventListener. Image titles are
 * shown, then faded out after a delay, by runnables kept as view tags.
 */
package de.gardevo.pxc.catalog.product_details;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.PdfManager;
import de.gardevo.pxc.catalog.db.wish.WishListManager;
import de.gardevo.pxc.catalog.product_details.model.Approval;
import de.gardevo.pxc.catalog.product_details.model.CommercialData;
import de.gardevo.pxc.catalog.product_details.model.DetailedProduct;
import de.gardevo.pxc.catalog.product_details.model.ProductLogo;
import de.gardevo.pxc.catalog.product_details.model.ProductMedia;
import de.gardevo.pxc.catalog.product_details.model.TechDataGroup;
import de.gardevo.pxc.catalog.requests.GetProductDetailsRequest;
import de.gardevo.pxc.catalog.requests.JsonObjectResponse;
import de.gardevo.pxc.catalog.utils.ImageLoadHelper;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;
import de.gardevo.pxc.catalog.utils.ProductImageResolver;
import de.gardevo.pxc.catalog.utils.RxUtil;
import de.gardevo.pxc.catalog.utils.SimpleAnimatorListener;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for decorating a product item: loads the product details and binds them to the views.
 * Subclasses implement {@link #onProductMediaLoaded(List)}.
 */
abstract class ItemDecorator
{
    private static final String LOG_TAG = "ItemDecorator";
    /**
     * Bundle key under which onSaveState stores the wish list quantity text and onRestoreState
     * reads it back.
     */
    private static final String WISH_LIST_COUNT_SELECTED_TAG = "SELECTED_WISH_LIST_COUNT";
    /**
     * View tag key under which the last ShowProductTitleAction is stored on a title view, so
     * reShowTitleForPeriod can run it again.
     */
    private static final int PRODUCT_IMAGE_SHOW_ACTION_TAG = 1963331908;
    /**
     * The hide action uses the next integer as its tag key, so the two tags on one view never
     * overwrite each other.
     */
    private static final int PRODUCT_IMAGE_HIDE_ACTION_TAG = PRODUCT_IMAGE_SHOW_ACTION_TAG + 1;
    /**
     * Time a shown image title stays up before it fades out: 3000 ms, that is 3 s.
     */
    private static final int HIDE_PRODUCT_IMAGE_TITLE_DELAY_MILLIS = 3000;
    protected Context mContext;
    private ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();
    ProductWrapper mProductWrapper;
    TextView mTitleView;
    private TextView mArticleNumberView;
    private TextView mDescriptionView;
    private View mAddToWishlistButton;
    private View mOpenPdfButton;
    private View mOpenWebsiteButton;
    LayoutInflater mInflater;
    NestedScrollView mScrollView;
    private ViewGroup mAdvantagesLayout;
    private ViewGroup mTechnicalDataLayout;
    private ViewGroup mCommercialLayout;
    private ViewGroup mApprovalsLayout;
    private ViewGroup mIconsFlowLayout;
    ViewGroup mMoreDetailsLayout;

    private TextView mWishListCountBtn;
    private DetailedProduct mDetailedProduct;
    private String mBaseUrl;
    private ProductImageResolver mImageResolver;
    private boolean mPresentationMode;
    private ProductEventListener mProductEventListener;
    /**
     * Pixel gap read from resources; scrollTo methods subtract half of it, reportScrollChanged
     * subtracts all of it.
     */
    int mSectionTopGapForScroll;

    ItemDecorator(View view, ProductWrapper product, RxUtil.UiDefaultsEntity uiDefaults, String baseUrl, boolean presentationMode) {
        this.mProductWrapper = product;
        this.mBaseUrl = baseUrl;
        this.mContext = view.getContext();
        this.mInflater = LayoutInflater.from(mContext);
        // Must be set before initViews, which reads it to hide the button and wish list rows.
        this.mPresentationMode = presentationMode;
        // initViews has to run first: preConfigureViews and the text binding below use the views
        // it looks up.
        initViews(view);
        preConfigureViews();

        this.mSectionTopGapForScroll = mContext.getResources().getDimensionPixelSize(R.dimen.product_details_sections_top_gap);
        // Refresh base data
        this.mTitleView.setText(Html.fromHtml(mProductWrapper.getProduct().getTitle()));
        this.mDescriptionView.setText(Html.fromHtml(mProductWrapper.getProduct().getDescription()));
        this.mArticleNumberView.setText(mContext.getString(R.string.product_details_articel_number_text,
                mProductWrapper.getProduct().getProductIdRaw()));
        // Load product details: cached copy first, then from the network
        mImageResolver = new ProductImageResolver(mContext);
        GetProductDetailsRequest dataRequest = new GetProductDetailsRequest(mProductWrapper.getProduct().getProductIdRaw());
        // A cached copy is parsed synchronously so content shows at once; the network request
        // below still runs either way.
        if (mProductWrapper.useImageCaching() && mProductWrapper.hasProductDetails()) {
            try {
                JSONObject details = new JSONObject(mProductWrapper.getProductDetails());
                onProductDetailsReceived(details);
            } catch (JSONException e) {
                // A malformed cached copy is only logged, and the network path still proceeds.
                e.printStackTrace();
            }
        }
        // fromCallable defers the network load until subscription; the transformer built from
        // uiDefaults is applied to the stream before subscribing.
        Observable<JsonObjectResponse> dataDetailsObservable = Observable.fromCallable(dataRequest::loadDataFromNetwork);
        dataDetailsObservable
                .compose(RxUtil.applyUiDefaults(uiDefaults))
                .subscribe(response -> {
                    Log.d(LOG_TAG, "ItemDecorator: success, result = " + String.valueOf(response));
                    // A response without a source is logged and dropped, so whatever was already
                    // shown, such as the cached copy, stays.
                    if (response.source == null) {
                        Log.e(LOG_TAG, "onRequestSuccess(), source == null");
                        return;
                    }
                    // This may be the second delivery after the cached copy;
                    // onProductDetailsReceived skips rebinding when the parsed product is equal.
                    onProductDetailsReceived(response.source);
                }, throwable -> {
                    // Failures are only logged; the page keeps the cached content if there was
                    // any.
                    Log.w(LOG_TAG, "ItemDecorator: fail", throwable);
                });
    }

    /**
     * This and the next two checks return false until some details have been parsed.
     */
    boolean hasAdvantages() {
        return mDetailedProduct != null && !mDetailedProduct.getAdvantagesList().isEmpty();
    }

    boolean hasTechnicalData() {
        return mDetailedProduct != null && !mDetailedProduct.getTechDataGroupList().isEmpty();
    }

    boolean hasOtherData() {
        return mDetailedProduct != null && (!mDetailedProduct.getApprovalList().isEmpty()
                || !mDetailedProduct.getCommercialDataList().isEmpty());
    }

    void scrollToTop() {
        mScrollView.smoothScrollTo(0, 0);
    }

    void scrollToAdvantages() {
        // Scrolls so the section top lands half a gap below the viewport top. For example, top 800
        // and gap 40 scroll to 780, which is past the 760 threshold reportScrollChanged uses, so
        // the section is reported as current.
        mScrollView.smoothScrollTo(0, mAdvantagesLayout.getTop() - mSectionTopGapForScroll / 2);
    }

    void scrollToTechnicalData() {
        mScrollView.smoothScrollTo(0, mTechnicalDataLayout.getTop() - mSectionTopGapForScroll / 2);
    }

    void scrollToMoreDetails() {
        mScrollView.smoothScrollTo(0, mMoreDetailsLayout.getTop() - mSectionTopGapForScroll / 2);
    }

    /**
     * Notifies the new listener right away with this decorator and the current scroll position.
     * Unlike triggerProductLoaded, this call does not check the disabled flag.
     */
    void setProductLoadedListener(ProductEventListener listener) {
        this.mProductEventListener = listener;
        if (this.mProductEventListener != null) {
            this.mProductEventListener.onProductLoaded(this);
            reportScrollChanged(mScrollView.getScrollY());
        }
    }

    public void initViews(View view) {
        mArticleNumberView = view.findViewById(R.id.product_article_number);
        mDescriptionView = view.findViewById(R.id.product_description);
        mScrollView = view.findViewById(R.id.scroll_view);
        mAddToWishlistButton = view.findViewById(R.id.add_to_wishlist);
        mOpenPdfButton = view.findViewById(R.id.open_pdf);
        mOpenWebsiteButton = view.findViewById(R.id.open_website);
        mAdvantagesLayout = view.findViewById(R.id.advantages_layout);
        mTechnicalDataLayout = view.findViewById(R.id.technical_data_layout);
        mCommercialLayout = view.findViewById(R.id.commercial_data_layout);
        mApprovalsLayout = view.findViewById(R.id.approvals_layout);
        mMoreDetailsLayout = view.findViewById(R.id.more_details_layout);
        mWishListCountBtn = view.findViewById(R.id.wish_list_count_spinner);
        mIconsFlowLayout = view.findViewById(R.id.icons_flow_layout);
        // Presentation mode hides both the action buttons and the wish list row.
        view.findViewById(R.id.buttons_layout).setVisibility(mPresentationMode ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.wish_list_layout).setVisibility(mPresentationMode ? View.GONE : View.VISIBLE);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                reportScrollChanged(scrollY);
            }
        });
        // One-shot layout listener. It removes itself on the first layout, picking
        // removeOnGlobalLayoutListener above API level JELLY_BEAN and the older method name
        // otherwise. It then reports the scroll position once section tops are measured.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                reportScrollChanged(mScrollView.getScrollY());
            }
        });
        mWishListCountBtn.setOnClickListener(view1 -> {
            // Dereferences mDetailedProduct, which is null until details arrive; the count button
            // is only enabled after that point.
            int packagingUnit = mDetailedProduct.getPackagingUnitInt();
            Integer selectedValue = Integer.valueOf(mWishListCountBtn.getText().toString());
            BottomSheetNumberPickerHelper.prepareNumberPickerSheet(
                    mContext,
                    packagingUnit,
                    selectedValue,
                    value -> {
                        // Keeps the picked quantity at or above the packaging unit: with a unit of
                        // 5, a pick of 3 becomes 5 and a pick of 12 stays 12.
                        int newValue = Math.max(value, packagingUnit);
                        mWishListCountBtn.setText(String.valueOf(newValue));
                    }
            );
        });
    }

    /**
     * Maps a scroll offset to a section. The info section runs from 0 up to the first visible
     * section's top minus the gap; with no section visible the limit is Integer.MAX_VALUE, so
     * every non-negative offset counts as info. For example, advantages at top 900 with gap 40
     * make 0 to 859 info.
     */
    private void reportScrollChanged(int y) {
        if (mProductEventListener != null && !mProductEventListener.disabled) {
            int scrollLimitY;
            if (mAdvantagesLayout.getVisibility() == View.VISIBLE) {
                scrollLimitY = mAdvantagesLayout.getTop() - mSectionTopGapForScroll;
            } else if (mTechnicalDataLayout.getVisibility() == View.VISIBLE) {
                scrollLimitY = mTechnicalDataLayout.getTop() - mSectionTopGapForScroll;
            } else {
                scrollLimitY = (mMoreDetailsLayout.getVisibility() == View.VISIBLE)
                        ? mMoreDetailsLayout.getTop() - mSectionTopGapForScroll
                        : Integer.MAX_VALUE;
            }
            // The first matching range wins. Each section ends a gap above its bottom, except more
            // details, which reaches a gap past its bottom. Offsets in no range report nothing.
            if (y >= 0 && y < scrollLimitY) {
                mProductEventListener.onScrolledOverInfoSection();
            } else if (mAdvantagesLayout.getVisibility() == View.VISIBLE
                    && y >= mAdvantagesLayout.getTop() - mSectionTopGapForScroll
                    && y < mAdvantagesLayout.getBottom() - mSectionTopGapForScroll) {
                mProductEventListener.onScrolledOverAdvantagesSection();
            } else if (mTechnicalDataLayout.getVisibility() == View.VISIBLE
                    && y >= mTechnicalDataLayout.getTop() - mSectionTopGapForScroll
                    && y < mTechnicalDataLayout.getBottom() - mSectionTopGapForScroll) {
                mProductEventListener.onScrolledOverTechnicalDataSection();
            } else if (mMoreDetailsLayout.getVisibility() == View.VISIBLE
                    && y >= mMoreDetailsLayout.getTop() - mSectionTopGapForScroll
                    && y < mMoreDetailsLayout.getBottom() + mSectionTopGapForScroll) {
                mProductEventListener.onScrolledOverMoreDetailsSection();
            }
        }
    }

    /**
     * Honours the disabled flag, so a disabled listener gets no load callbacks from here.
     */
    private void triggerProductLoaded(ItemDecorator decorator) {
        if (mProductEventListener != null && !mProductEventListener.disabled) {
            mProductEventListener.onProductLoaded(decorator);
        }
    }

    /**
     * All optional sections start hidden and are revealed by their builders. One click listener
     * serves all three buttons and dispatches on the view id.
     */
    public void preConfigureViews() {
        mAdvantagesLayout.setVisibility(View.GONE);
        mCommercialLayout.setVisibility(View.GONE);
        mTechnicalDataLayout.setVisibility(View.GONE);
        mApprovalsLayout.setVisibility(View.GONE);
        mMoreDetailsLayout.setVisibility(View.GONE);
        View.OnClickListener clickListener = view -> {
            switch (view.getId()) {
                case R.id.open_pdf:
                    onPdfOpenRequested(view);
                    break;
                case R.id.open_website:
                    Intent openWebIntent = new Intent(Intent.ACTION_VIEW);
                    // The page address is the base URL and the product deep link joined directly,
                    // with no separator added.
                    openWebIntent.setData(Uri.parse(mBaseUrl + mProductWrapper.getProduct().getDeepLinkUrl()));
                    mContext.startActivity(openWebIntent);
                    break;
                case R.id.add_to_wishlist:
                    // Stays 0 when the count text is not a number; the dialog is opened with that
                    // value anyway.
                    int quantity = 0;
                    try {
                        quantity = Integer.valueOf(mWishListCountBtn.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    WishListManager.showWishListDialog(mContext, mProductWrapper.getProduct(), mDetailedProduct, quantity);
                    break;
            }
        };
        mAddToWishlistButton.setOnClickListener(clickListener);
        mOpenPdfButton.setOnClickListener(clickListener);
        mOpenWebsiteButton.setOnClickListener(clickListener);
    }

    private void onPdfOpenRequested(View view) {
        PdfManager.getInstance().openPdf(view.getContext(), mProductWrapper.getProduct());
    }

    /**
     * Rebuilds the list below the header; the section is only ever made visible here, never
     * hidden, so an empty list leaves the visibility unchanged.
     */
    private void onAdvantagesLoaded(List<String> advantages) {
        removeViewsExceptHeaderWithDivider(mAdvantagesLayout);
        if (advantages != null && advantages.size() > 0) {
            for (String advantage : advantages) {
                View advantageView = mInflater.inflate(R.layout.product_details_advantages_item, mAdvantagesLayout, false);
                ((TextView) advantageView.findViewById(R.id.advantage_text)).setText(advantage);
                mAdvantagesLayout.addView(advantageView);
            }
            mAdvantagesLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onTechDataLoaded(List<TechDataGroup> group) {
        removeViewsExceptHeaderWithDivider(mTechnicalDataLayout);
        if (group != null && group.size() > 0) {
            for (TechDataGroup techData : group) {
                View techDataView = mInflater.inflate(R.layout.product_details_tech_data_item, mTechnicalDataLayout, false);
                ((TextView) techDataView.findViewById(R.id.tech_data_label)).setText(Html.fromHtml(techData.label));
                // Each row opens the detail screen for its own group; the lambda captures the loop
                // variable of that iteration.
                techDataView.setOnClickListener(view -> {
                    mContext.startActivity(TechDataDetailsActivity.prepareIntent(mContext, techData));
                });
                mTechnicalDataLayout.addView(techDataView);
            }
            mTechnicalDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onApprovalsLoaded(List<Approval> approvals) {
        removeViewsExceptHeaderWithDivider(mApprovalsLayout);
        if (approvals != null && approvals.size() > 0) {
            // Sorts ascending by sortNo compared as integers, in place on the list passed in.
            Collections.sort(approvals, (approval, other) -> Integer.valueOf(approval.sortNo).compareTo(Integer.valueOf(other.sortNo)));
            for (Approval approval : approvals) {
                View approvalView = mInflater.inflate(R.layout.product_details_approval_item, mApprovalsLayout, false);
                ((TextView) approvalView.findViewById(R.id.approval_name)).setText(
                        mContext.getString(R.string.approval_item_text_template, approval.name));
                mApprovalsLayout.addView(approvalView);
            }
            // A trailing divider follows the items; being past index 1, it is removed with them on
            // the next rebuild.
            mInflater.inflate(R.layout.product_details_thin_divider_layout, mApprovalsLayout, true);
            mApprovalsLayout.setVisibility(View.VISIBLE);
            // Approvals and commercial data both reveal the shared more-details container, so it
            // shows if either list has entries.
            mMoreDetailsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onCommercialDataLoaded(List<CommercialData> commercialData) {
        removeViewsExceptHeaderWithDivider(mCommercialLayout);
        if (commercialData != null && commercialData.size() > 0) {
            for (CommercialData data : commercialData) {
                View commercialDataView = mInflater.inflate(R.layout.product_details_commercial_item, mCommercialLayout, false);
                ((TextView) commercialDataView.findViewById(R.id.commercial_data_key)).setText(data.stringId);
                ((TextView) commercialDataView.findViewById(R.id.commercial_data_value)).setText(data.value);
                mCommercialLayout.addView(commercialDataView);
            }
            mCommercialLayout.setVisibility(View.VISIBLE);
            mMoreDetailsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps children 0 and 1 (header and divider) and removes the rest from the end so indexes do
     * not shift. With 5 children, it removes 4, 3 and then 2.
     */
    private void removeViewsExceptHeaderWithDivider(ViewGroup containerLayout) {
        for (int i = containerLayout.getChildCount() - 1; i > 1; i--) {
            containerLayout.removeViewAt(i);
        }
    }

    private void onProductLogosLoaded(List<ProductLogo> logoList) {
        mIconsFlowLayout.removeAllViews();
        // An empty logo list hides the flow layout, which was already cleared above.
        if (logoList.isEmpty()) {
            mIconsFlowLayout.setVisibility(View.GONE);
        } else {
            mIconsFlowLayout.setVisibility(View.VISIBLE);
            // The list is reversed in place and each view is inserted at index 0, which restores
            // the original order: [A,B,C] becomes [C,B,A], and inserting each at the front yields
            // A,B,C.
            Collections.reverse(logoList);
            for (ProductLogo logo : logoList) {
                final ImageView logoView = (ImageView) LayoutInflater.from(mContext)
                        .inflate(R.layout.product_details_icon_view, mIconsFlowLayout, false);
                mImageLoadHelper.loadImage(
                        logo.assetUrl,
                        logoView,
                        ImageLoaderSettings.DISK_CACHE_OPT,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // A logo whose image fails to load is taken out again, so no empty
                                // placeholder remains.
                                mIconsFlowLayout.removeView(logoView);
                            }
                        });
                mIconsFlowLayout.addView(logoView, 0);
            }
        }
    }

    /**
     * Cancels any pending hide first, so an earlier fade cannot hide the new title. On a
     * successful load, the title comes from the media type and subtype; if no name exists, the
     * title is made invisible.
     */
    void loadImageForProductMedia(final ProductMedia item, ImageView targetView, final TextView imageTitle) {
        if (imageTitle != null) {
            disableHideTitleAction(imageTitle);
        }
        mImageLoadHelper.loadCachedImage(
                mContext,
                mProductWrapper.getProduct().getProductIdRaw(),
                item.getMediaUrl(),
                targetView,
                ImageLoaderSettings.NO_CACHE_OPT,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        String titleText = ProductImageNameProvider.getImageName(
                                mContext, item.getMediaType(), item.getMediaSubType());
                        if (imageTitle != null) {
                            if (titleText != null) {
                                showTitleForPeriod(imageTitle, titleText);
                            } else {
                                imageTitle.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Runs the last stored show action again, which restarts the 3 s timer; it does nothing if no
     * title was ever shown on this view.
     */
    static void reShowTitleForPeriod(TextView imageTitle) {
        Log.d(LOG_TAG, "reShowTitleForPeriod()");
        Runnable resumeAction = (Runnable) imageTitle.getTag(PRODUCT_IMAGE_SHOW_ACTION_TAG);
        if (resumeAction != null) {
            resumeAction.run();
        }
    }

    /**
     * A null text hides the title instead of running a show action.
     */
    private static void showTitleForPeriod(TextView imageTitle, String titleText) {
        Log.d(LOG_TAG, "showTitleForPeriod()");
        if (titleText != null) {
            ShowProductTitleAction showAction = new ShowProductTitleAction(imageTitle, titleText);
            showAction.run();
        } else {
            imageTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancelling only sets a flag: the already posted runnable still fires but does nothing.
     * Clearing the tag means a later call finds no action to cancel.
     */
    private static void disableHideTitleAction(TextView imageTitle) {
        Log.d(LOG_TAG, "disableHideTitleAction()");
        HideProductTitleAction hideAction = (HideProductTitleAction) imageTitle.getTag(PRODUCT_IMAGE_HIDE_ACTION_TAG);
        if (hideAction != null) {
            hideAction.cancel();
        }
        imageTitle.setTag(PRODUCT_IMAGE_HIDE_ACTION_TAG, null);
    }

    void onSaveState(Bundle outState) {
        // Stores the quantity as displayed text, which may be empty before details arrive.
        outState.putString(WISH_LIST_COUNT_SELECTED_TAG, mWishListCountBtn.getText().toString());
    }

    void onRestoreState(Bundle savedInstanceState) {
        // A null bundle, as on a first start, keeps the current text.
        if (savedInstanceState != null) {
            mWishListCountBtn.setText(savedInstanceState.getString(WISH_LIST_COUNT_SELECTED_TAG));
        }
    }

    /**
     * Parses the JSON and, when it differs from the stored product, notifies the listener before
     * any section is built. It then passes media to the subclass and rebuilds every section in
     * turn.
     */
    private void onProductDetailsReceived(JSONObject source) {
        try {
            DetailedProduct detailedProduct = DetailedProduct.fromJson(source);
            if (mDetailedProduct == null || !mDetailedProduct.equals(detailedProduct)) {
                mDetailedProduct = detailedProduct;
                triggerProductLoaded(this);
                onProductMediaLoaded(mDetailedProduct.getMediaListFiltered());

                onProductLogosLoaded(mDetailedProduct.getLogoListFiltered());
                onAdvantagesLoaded(mDetailedProduct.getAdvantagesList());

                onCommercialDataLoaded(mDetailedProduct.getCommercialDataList());
                onTechDataLoaded(mDetailedProduct.getTechDataGroupList());
                onApprovalsLoaded(mDetailedProduct.getApprovalList());

                // A default quantity of one packaging unit is set only when the field is empty, so
                // a restored or user-picked value survives refreshes.
                if (TextUtils.isEmpty(mWishListCountBtn.getText())) {
                    mWishListCountBtn.setText(String.valueOf(mDetailedProduct.getPackagingUnitInt()));
                }
                // The wish list controls become usable only after a product has been bound.
                mWishListCountBtn.setEnabled(true);
                mAddToWishlistButton.setEnabled(true);
                onProductDetailsLoadFinished();

                // Saves the parsed details only when the wrapper already held a copy.
                if (mProductWrapper.hasProductDetails()) {
                    mProductWrapper.saveProductDetails(detailedProduct);
                }
            }
        } catch (JSONException e) {
            // A parse failure shows a cancellable alert and leaves the previously bound product as
            // it was.
            new AlertDialog.Builder(mContext)
                    .setCancelable(true)
                    .setNeutralButton(R.string.alert_ok_button, null)
                    .setMessage(R.string.alert_failed_to_parse_server_response)
                    .show();
        }
    }

    /**
     * Hook that runs after all sections are bound; empty by default.
     */
    protected void onProductDetailsLoadFinished() {

    }

    /**
     * Receives the filtered media list each time new details are bound; it may run twice when a
     * cached copy and a network copy differ.
     */
    public abstract void onProductMediaLoaded(List<ProductMedia> imageList);

    /**
     * Fades the title to alpha 0, then makes it invisible and resets alpha to 1 so the next show
     * starts fully opaque; a cancelled animation ends the same way. The volatile flag lets cancel
     * take effect before the posted run.
     */
    private static class HideProductTitleAction implements Runnable {
        private TextView mTitleView;
        private volatile boolean mCanceled;

        HideProductTitleAction(TextView titleView) {
            this.mTitleView = titleView;
        }

        @Override
        public void run() {
            if (!mCanceled) {
                Log.d(LOG_TAG, "HideProductTitleAction.run()");
                mTitleView
                        .animate()
                        .alpha(0)
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mTitleView.setVisibility(View.INVISIBLE);
                                mTitleView.setAlpha(1.0f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mTitleView.setVisibility(View.INVISIBLE);
                                mTitleView.setAlpha(1.0f);
                            }
                        });
            }
        }

        public void cancel() {
            mCanceled = true;
        }
    }

    /**
     * Shows the text and stores itself as the show tag for reShowTitleForPeriod. It cancels the
     * previous hide and posts a new one after the delay, storing it so the next show or load can
     * cancel it.
     */
    private static class ShowProductTitleAction implements Runnable {
        TextView mImageTitle;
        String mTitleText;

        ShowProductTitleAction(TextView imageTitle, String titleText) {
            this.mImageTitle = imageTitle;
            this.mTitleText = titleText;
        }

        @Override
        public void run() {
            Log.d(LOG_TAG, "ShowProductTitleAction.run()");
            mImageTitle.setVisibility(View.VISIBLE);
            mImageTitle.setText(mTitleText);
            mImageTitle.setTag(PRODUCT_IMAGE_SHOW_ACTION_TAG, this);
            disableHideTitleAction(mImageTitle);
            HideProductTitleAction hideAction = new HideProductTitleAction(mImageTitle);
            mImageTitle.postDelayed(hideAction, HIDE_PRODUCT_IMAGE_TITLE_DELAY_MILLIS);
            mImageTitle.setTag(PRODUCT_IMAGE_HIDE_ACTION_TAG, hideAction);
        }
    }

    /**
     * Receives load and scroll callbacks. After disable, the calls routed through
     * reportScrollChanged and triggerProductLoaded stop; there is no way to enable it again.
     */
    abstract static class ProductEventListener {
        private boolean disabled;

        void disable() {
            this.disabled = true;
        }

        public abstract void onProductLoaded(ItemDecorator decorator);

        public abstract void onScrolledOverTechnicalDataSection();

        public abstract void onScrolledOverMoreDetailsSection();

        public abstract void onScrolledOverAdvantagesSection();

        public abstract void onScrolledOverInfoSection();
    }
}
