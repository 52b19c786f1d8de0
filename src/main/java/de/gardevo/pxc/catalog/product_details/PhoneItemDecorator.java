/*
 * Phone variant of the product page decorator, showing the product's media as a swipeable
 * ViewPager with a page indicator. initViews must run first to find the title, pager and
 * indicator. When the media list arrives, onProductMediaLoaded builds a fresh adapter over it and
 * binds the indicator to the pager. Each page inflates an image layout and fills it through the
 * inherited loadImageForProductMedia.
 */
package de.gardevo.pxc.catalog.product_details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.product_details.model.ProductMedia;
import de.gardevo.pxc.catalog.ui.page_indicator.PageIndicator;
import de.gardevo.pxc.catalog.utils.RxUtil;

import java.util.List;

class PhoneItemDecorator extends ItemDecorator {

    private ViewPager mImageViewer;
    private PageIndicator mPageIndicator;

    PhoneItemDecorator(View collectionItemView, ProductWrapper wrapper, RxUtil.UiDefaultsEntity uiDefaultsEntity, String baseUrl, boolean simplified) {
        super(collectionItemView, wrapper, uiDefaultsEntity, baseUrl, simplified);
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        // mTitleView is an inherited field, set here from the phone layout.
        mTitleView = v.findViewById(R.id.product_title);
        mImageViewer = v.findViewById(R.id.product_image_viewer);
        mPageIndicator = v.findViewById(R.id.titles);
    }

    @Override
    public void onProductMediaLoaded(List<ProductMedia> mediaList) {
        mImageViewer.setAdapter(new ProductMediaAdapter(mediaList));
        // Binding follows setAdapter so the pager already holds the new adapter when the indicator
        // is attached.
        mPageIndicator.setViewPager(mImageViewer);
    }

    private class ProductMediaAdapter extends PagerAdapter {
        final List<ProductMedia> mediaList;
        /**
         * Starts at 0, so the first page shown does not re-show its title; only a later change of
         * primary page does.
         */
        private int currentPosition;

        ProductMediaAdapter(List<ProductMedia> mediaList) {
            this.mediaList = mediaList;
        }

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public View instantiateItem(ViewGroup collection, int position) {
            ProductMedia productMedia = mediaList.get(position);
            View view = mInflater.inflate(R.layout.detailed_product_image, collection, false);
            ImageView imageView = view.findViewById(R.id.product_image);
            TextView titleView = view.findViewById(R.id.product_image_title);

            loadImageForProductMedia(productMedia, imageView, titleView);

            // PagerAdapter requires instantiateItem to add its page to the container itself. The
            // returned view also serves as the page key checked by isViewFromObject.
            collection.addView(view);
            return view;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls setPrimaryItem repeatedly for the same page, so the title is
            // re-shown only when the position changes. For example, swiping from 0 to 1 sets
            // currentPosition to 1 and re-shows page 1's title once.
            if (position != currentPosition) {
                currentPosition = position;
                TextView titleView = ((View) object).findViewById(R.id.product_image_title);
                if (titleView != null) {
                    reShowTitleForPeriod(titleView);
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
