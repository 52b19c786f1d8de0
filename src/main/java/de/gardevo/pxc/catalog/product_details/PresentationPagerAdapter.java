/*
 * Pages through a list of products, building one product details view per page with a tablet or
 * phone ItemDecorator in simplified mode. Each page's decorator is stored as its view's tag. When
 * the pager settles on a new primary page, that tag is handed to the shared LeftMenuController so
 * the side menu follows the visible product.
 */
package de.gardevo.pxc.catalog.product_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.utils.RxUtil;

import java.util.List;

class PresentationPagerAdapter extends PagerAdapter {
    private static final int PRODUCT_REQUEST_TAG = 293682943;
    private final LeftMenuController leftMenuController;

    private final RxUtil.UiDefaultsEntity mUiDefaultsEntity;
    private Context mContext;

    private List<ProductWrapper> mProductWrappers;
    private String mBaseUrl;

    /**
     * -1 matches no position, so the first setPrimaryItem call, even for position 0, binds the
     * left menu.
     */
    private int mCurrentPosition = -1;

    PresentationPagerAdapter(List<ProductWrapper> products, Context context, LeftMenuController leftMenuController, RxUtil.UiDefaultsEntity uiDefaultsEntity) {
        // The base content URL is read once here and reused for every page built.
        mBaseUrl = new ConfigManager(context).getBaseContentUrl();
        mContext = context;
        mUiDefaultsEntity = uiDefaultsEntity;
        mProductWrappers = products;
        this.leftMenuController = leftMenuController;
    }

    /**
     * Returns the wrapper at position and throws for positions outside the list, as List.get does.
     */
    public ProductWrapper getItem(int position) {
        return mProductWrappers.get(position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            if (leftMenuController.hasLeftMenu()) {
                // This is the tag set in instantiateItem. The menu is rebound only on a position
                // change, since setPrimaryItem repeats for the same page.
                ItemDecorator tag = (ItemDecorator) ((View) object).getTag();
                leftMenuController.initWith(tag);
            }
        }
    }

    @Override
    public int getCount() {
        return mProductWrappers.size();
    }

    @Override
    public View instantiateItem(ViewGroup collection, int position) {
        ProductWrapper wrapper = mProductWrappers.get(position);
        View view = LayoutInflater.from(mContext).inflate(R.layout.product_details_layout, collection, false);
        TextView titleView = view.findViewById(R.id.product_image_title);
        ItemDecorator itemDecorator = CatalogApplication.getsInstance().isTablet() ?
                new TabletItemDecorator(view, titleView, wrapper, mUiDefaultsEntity, mBaseUrl, true) :
                new PhoneItemDecorator(view, wrapper, mUiDefaultsEntity, mBaseUrl, true);
        // Tagging the view is what lets setPrimaryItem recover this page's decorator later.
        view.setTag(itemDecorator);
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object object) {
        collection.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
