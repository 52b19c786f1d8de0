/*
 * Tablet variant of the product decorator. It binds the large product image with its title, a
 * horizontal strip of product media thumbnails with left and right arrows, and a details block
 * that is stretched to fill leftover space. initViews must run before the other methods, since
 * they all use the views it looks up. preConfigureViews hides the strip, and onProductMediaLoaded
 * shows the first media entry in the main image. When there is more than one entry, it also builds
 * and reveals the strip. onProductDetailsLoadFinished waits for one layout pass, then pads the
 * details block using fields inherited from ItemDecorator.
 */
package de.gardevo.pxc.catalog.product_details;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.content.productsearch.ProductMediaAdapter;
import de.gardevo.pxc.catalog.product_details.model.ProductMedia;
import de.gardevo.pxc.catalog.utils.RxUtil;

import java.util.List;

class TabletItemDecorator extends ItemDecorator {

    /**
     * Passed in by the caller rather than found in parentView; each media change updates it
     * together with the main image.
     */
    private TextView imageTitle;
    private ImageView mImageView;

    private View mItemMediaListLayout;
    private RecyclerView mItemMediaList;
    private View mListLeftArrowView;
    private View mListRightArrowView;

    TabletItemDecorator(View parentView,
                        TextView imageTitle,
                        ProductWrapper productWrapper,
                        RxUtil.UiDefaultsEntity uiDefaults,
                        String baseUrl,
                        boolean isPresentationMode) {
        super(parentView, productWrapper, uiDefaults, baseUrl, isPresentationMode);

        this.imageTitle = imageTitle;
    }

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);
        // mTitleView is an inherited field; after the base lookup it is pointed at this layout's
        // product_title view.
        mTitleView = parentView.findViewById(R.id.product_title);
        mImageView = parentView.findViewById(R.id.product_image);
        mItemMediaListLayout = parentView.findViewById(R.id.item_media_list_layout);
        mItemMediaList = parentView.findViewById(R.id.item_media_list);
        mListLeftArrowView = parentView.findViewById(R.id.item_media_list_left);
        mListRightArrowView = parentView.findViewById(R.id.item_media_list_right);
    }

    @Override
    public void preConfigureViews() {
        super.preConfigureViews();
        // INVISIBLE keeps the strip's space reserved, so the layout does not shift when the strip
        // appears.
        mItemMediaListLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onProductMediaLoaded(List<ProductMedia> productMediaEntries) {
        // Null means no media arrived; the image and the hidden strip are left as they are.
        if (productMediaEntries == null) {
            return;
        }

        // The first entry always fills the main image. With exactly one entry no strip is built
        // and the strip stays invisible.
        if (productMediaEntries.size() > 0) {
            loadImageForProductMedia(productMediaEntries.get(0), mImageView, imageTitle);
        }

        if (productMediaEntries.size() > 1) {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            mItemMediaList.setLayoutManager(layoutManager);

            final ProductMediaAdapter productMediaAdapter = new ProductMediaAdapter(mContext,
                    mProductWrapper.getProduct().getProductIdRaw(),
                    productMediaEntries,
                    (adapter, productMedia, position) -> {
                        loadImageForProductMedia(productMedia, mImageView, imageTitle);
                        refreshArrowButtonsState(adapter, position);

                        if (position < layoutManager.findFirstCompletelyVisibleItemPosition() ||
                                position > layoutManager.findLastCompletelyVisibleItemPosition()) {

                            mItemMediaList.scrollToPosition(position);
                        }
                    });

            mItemMediaList.setAdapter(productMediaAdapter);
            mItemMediaListLayout.setVisibility(View.VISIBLE);

            // The arrows shift the adapter's selection by one; staying in range relies on
            // refreshArrowButtonsState disabling the arrow at each end.
            mListLeftArrowView.setOnClickListener(v -> productMediaAdapter.applyNewSelectionPosition(productMediaAdapter.getSelectionPosition() - 1));
            mListRightArrowView.setOnClickListener(v -> productMediaAdapter.applyNewSelectionPosition(productMediaAdapter.getSelectionPosition() + 1));

            // The initial arrow state assumes selection position 0, which matches the first entry
            // already shown in the main image.
            refreshArrowButtonsState(productMediaAdapter, 0);
        }
    }

    private void refreshArrowButtonsState(ProductMediaAdapter adapter, int position) {
        // Example with 4 entries: at position 0 left is disabled and right is enabled; at position
        // 3 right is disabled because 3 < 3 is false.
        mListLeftArrowView.setEnabled(position > 0);
        mListRightArrowView.setEnabled(position < adapter.getItemCount() - 1);
    }

    @Override
    protected void onProductDetailsLoadFinished() {
        //in case of tablet manipulate size of product description block. It should fill all the rest space
        //if height of that block is small.

        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the padding is added only
                // once; newer API levels use removeOnGlobalLayoutListener and older ones the
                // deprecated name.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Measured heights are only valid after layout, which is why this runs in the
                // layout listener. Example: a container of 1000 and content of 600 give diff 400;
                // with a parent bottom padding of 40 and a gap of 20, the bottom padding grows by
                // 340. If the content is as tall as the container or taller, nothing changes.
                int contentHeight = mMoreDetailsLayout.getMeasuredHeight();
                int scrollContainerHeight = mScrollView.getMeasuredHeight();
                int diff = scrollContainerHeight - contentHeight;

                if (diff > 0) {
                    diff -= ((View) mMoreDetailsLayout.getParent()).getPaddingBottom() + mSectionTopGapForScroll;
                    if (diff > 0) {
                        mMoreDetailsLayout.setPadding(
                                mMoreDetailsLayout.getPaddingLeft(),
                                mMoreDetailsLayout.getPaddingTop(),
                                mMoreDetailsLayout.getPaddingRight(),
                                mMoreDetailsLayout.getPaddingBottom() + diff);
                    }
                }
            }
        });
    }
}
