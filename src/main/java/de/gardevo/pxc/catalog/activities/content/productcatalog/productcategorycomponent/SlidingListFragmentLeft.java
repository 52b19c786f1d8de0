/*
 * Shows one level of the product category tree in a RecyclerView and relays category events from
 * its ProductCategoriesAdapter to the hosting activity, which is cast to
 * ProductCategoryChangeListener and so must implement it. onCreateView picks the level (children
 * of a parent pcck, or the sorted top level), decides between category list, product list and
 * two-column grid, attaches the optional summary and new-products header, and restores or
 * announces the initial selection. The selection lives in the adapter; the fragment saves it with
 * the parent pcck and reads both back on recreation. Next/previous, remove-filter and clear calls
 * act on that adapter, so they need onCreateView to have run.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent.ProductCatalogNewProductsManager;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;
import de.gardevo.pxc.catalog.db.category.ProductResource;

import java.util.List;

public class SlidingListFragmentLeft extends Fragment implements ProductCategoryChangeListener {
    /**
     * Argument keys written by newInstance and read in onCreateView.
     */
    private static final String ARG_POSITION_IN_LIST = "posiotion_in_list";
    private static final String ARG_PARENT_PCCK = "parent_pcck";
    private static final String ARG_IS_BACK = "is_back";
    private static final String ARG_USE_GRID = "use_grid";

    /**
     * Saved-state keys, kept apart from the argument keys so restored values take precedence.
     */
    private static final String EXTRA_PARENT_PCCK = "extra_parent_pcck";
    private static final String EXTRA_SELECTION_POSITION = "extra_selection_position";

    private static final String ARG_USE_HEADER = "use_header";

    private TextView mHeadlineView;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private String mParentPcck;
    private ProductCategoryManager mProductCategoryManager = new ProductCategoryManager();
    /**
     * Distance from the top, in pixels, at which a remotely selected item is placed when scrolled
     * to.
     */
    private int mScrollOffset;
    private ViewGroup mHeaderView;
    private View mHeaderContentView;
    private TextView mProductCategorySummary;
    /**
     * NONE makes onCreateAnimator return null, so transactions run without an animator until
     * setAnimationMode changes it.
     */
    private int mAnimationMode = AnimationMode.NONE;
    /**
     * Fallback selection for performClickOnItem when the adapter has none; 0 unless set.
     */
    private int mInitGridPosition;
    private int mViewMode = ViewMode.CATEGORY;

    /**
     * Values for setAnimationMode: FORWARD and BACKWARD pick mirrored slide animator pairs, NONE
     * disables animation.
     */
    public interface AnimationMode {
        int FORWARD = 1;
        int BACKWARD = 2;
        int NONE = 3;
    }

    /**
     * This variant never sets the header flag, so onCreateView reads it as false and shows no
     * header.
     */
    public static SlidingListFragmentLeft newInstance(String parentPcck, int positionInList, boolean isBackFakeCall) {
        SlidingListFragmentLeft fragment = new SlidingListFragmentLeft();
        Bundle args = new Bundle();
        args.putString(ARG_PARENT_PCCK, parentPcck);
        args.putInt(ARG_POSITION_IN_LIST, positionInList);
        args.putBoolean(ARG_IS_BACK, isBackFakeCall);
        args.putBoolean(ARG_USE_GRID, false);
        fragment.setArguments(args);
        return fragment;
    }

    public static SlidingListFragmentLeft newInstance(String parentPcck, int positionInList, boolean isBackFakeCall, boolean useGrid, boolean useHeader) {
        SlidingListFragmentLeft fragment = new SlidingListFragmentLeft();
        Bundle args = new Bundle();
        args.putString(ARG_PARENT_PCCK, parentPcck);
        args.putInt(ARG_POSITION_IN_LIST, positionInList);
        args.putBoolean(ARG_IS_BACK, isBackFakeCall);
        args.putBoolean(ARG_USE_GRID, useGrid);
        args.putBoolean(ARG_USE_HEADER, useHeader);

        fragment.setArguments(args);
        return fragment;
    }

    public SlidingListFragmentLeft() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.left_product_catalog_panel, container, false);

        mHeadlineView = view.findViewById(R.id.headlineCategory);
        mRecyclerView = view.findViewById(R.id.categoriesList);

        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // A quarter of the screen height; on a 1920 pixel tall display the offset is 480.
        int height = size.y;

        mScrollOffset = height / 4;

        // -1 means no initial selection to restore or announce.
        int initPosition = -1;
        boolean isBackFakeCall = false;
        // Saved state wins over the arguments for the selection and the parent pcck. The grid and
        // header flags always come from the arguments, so a recreated panel keeps its layout.
        boolean useGrid = getArguments().getBoolean(ARG_USE_GRID, false);
        boolean useHeader = getArguments().getBoolean(ARG_USE_HEADER, false);
        if (savedInstanceState != null) {
            initPosition = savedInstanceState.getInt(EXTRA_SELECTION_POSITION, -1);
            mParentPcck = savedInstanceState.getString(EXTRA_PARENT_PCCK);
        } else {
            mParentPcck = getArguments().getString(ARG_PARENT_PCCK);
            initPosition = getArguments().getInt(ARG_POSITION_IN_LIST);
            isBackFakeCall = getArguments().getBoolean(ARG_IS_BACK, false);
            // Only the back flag is read once. A later creation without saved state shows the
            // same parent and position again.
            getArguments().remove(ARG_IS_BACK);
        }

        // build data list and layout manager
        List<ProductCategory> initialData;
        // A child level is shown as a product list unless at least one of its entries has children
        // of its own; three leaf children give PRODUCTS.
        if (mParentPcck != null) {
            initialData = mProductCategoryManager.getChildsByPcck(mParentPcck);

            mViewMode = ViewMode.PRODUCTS;
            for (ProductCategory item : initialData) {
                List<ProductCategory> childs = mProductCategoryManager.getChilds(item);
                if (childs != null && childs.size() > 0) {
                    mViewMode = ViewMode.CATEGORY;
                    break;
                }
            }

            mLayoutManager = new LinearLayoutManager(view.getContext());
            // Dividers are added only in list layouts; the grid gets none.
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        } else {
            initialData = mProductCategoryManager.getSortedTopLevelList(CatalogApplication.sCurrentLanguage);
            // Tablets always get the list layout, whatever the grid argument says.
            if (CatalogApplication.getsInstance().isTablet() || !useGrid) {
                mViewMode = ViewMode.CATEGORY;
                mLayoutManager = new LinearLayoutManager(view.getContext());
                mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
            } else {
                mLayoutManager = new GridLayoutManager(view.getContext(), 2);
                mViewMode = ViewMode.CATEGORY_GRID;
            }
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        ProductCategoriesAdapter productCategoriesAdapter = null;

        // The header container is always inflated but is only passed to the adapter when the
        // condition below holds.
        mHeaderView = (ViewGroup) LayoutInflater.from(view.getContext()).inflate(R.layout.header, mRecyclerView, false);

        // specify an adapter; the header with summary and new products is used on phones in list mode only
        if (!CatalogApplication.getsInstance().isTablet() && !useGrid && useHeader && mHeaderView != null) {
            mHeaderContentView = LayoutInflater.from(view.getContext()).inflate(R.layout.header_list_content,
                    mHeaderView, false);
            mProductCategorySummary = mHeaderContentView.findViewById(R.id.product_category_list_summary);
            productCategoriesAdapter = new ProductCategoriesAdapter(mHeaderView, initialData, new ConfigManager(view.getContext()));
            // The summary shown first is that of the parent category, looked up by mParentPcck.
            ProductResource productResource = new ProductCategoryManager().getProductCategoryByPcck(mParentPcck).getProductResource(CatalogApplication.sCurrentLanguage);
            addProductCategorySummary(productResource);
            mHeaderView.addView(mHeaderContentView);
            ProductCatalogNewProductsManager productCatalogNewProductsManager = new ProductCatalogNewProductsManager();
            // The new-products section gets its container and the saved state, then is told which
            // parent category to show.
            productCatalogNewProductsManager.onCreate(getActivity(),
                    mHeaderContentView.findViewById(R.id.new_products_container), savedInstanceState);
            ProductCategory productCategory = new ProductCategoryManager().getProductCategoryByPcck(mParentPcck);
            productCatalogNewProductsManager.onProductCategoryMore(productCategory);
        }

        // Without a header the adapter maps positions one to one onto the list.
        if (productCategoriesAdapter == null)
            productCategoriesAdapter = new ProductCategoriesAdapter(initialData, new ConfigManager(view.getContext()));

        // Set before setAdapter so the first bind already highlights the restored selection.
        productCategoriesAdapter.setSelectedPosition(initPosition);
        productCategoriesAdapter.setViewMode(mViewMode);
        // Updates the headline and tells the activity which mode this level uses.
        onChangeProductType(mViewMode);
        // The initial selection must be a valid index into initialData; it is announced as remote
        // so the list scrolls to it, and the back flag is passed on as isBackFakeCall.
        if (initPosition != -1) {
            if (!isBackFakeCall)
                onProductCategorySelected(initialData.get(initPosition), initPosition, true, false);
            else
                onProductCategorySelected(initialData.get(initPosition), initPosition, true, true);
        }
        mRecyclerView.setAdapter(productCategoriesAdapter);
        // From here on adapter events reach this fragment, which forwards them to the activity.
        productCategoriesAdapter.setOnProductCategoryItemListener(this);

        return view;
    }

    /**
     * The summary is rendered as HTML; a null summary leaves the previous text in place.
     */
    private void addProductCategorySummary(ProductResource resource) {
        String summary = resource.getSummary();
        if (summary != null) {
            mProductCategorySummary.setText(Html.fromHtml(summary));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tells the activity which category is the parent of this level.
        ProductCategory productCategory = mProductCategoryManager.getProductCategoryByPcck(mParentPcck);
        ((ProductCategoryChangeListener) getActivity()).onChangeHomeButton(productCategory);

    }

    @Override
    public void onChangeProductType(int viewMode) {
        mViewMode = viewMode;
        // PRODUCTS shows the product list title; every other mode shows the category title.
        if (viewMode == ViewMode.PRODUCTS) {
            if (mHeadlineView != null) {
                mHeadlineView.setText(getString(R.string.product_list));
            }
        } else {
            if (mHeadlineView != null) {
                mHeadlineView.setText(getString(R.string.product_categories));
            }
        }
        ((ProductCategoryChangeListener) getActivity()).onChangeProductType(viewMode);
    }

    /**
     * Intentionally empty: the fragment only sends this event to the activity and never handles it
     * itself.
     */
    @Override
    public void onChangeHomeButton(ProductCategory productCategory) {

    }

    @Override
    public void onProductCategorySelected(ProductCategory productCategory, int position, boolean isChangedRemote, boolean isBackFakeCall) {
        // Only remote changes scroll, placing the item mScrollOffset pixels below the top; a
        // tapped row is already on screen.
        if (isChangedRemote) {
            mLayoutManager.scrollToPositionWithOffset(position, mScrollOffset);
        }
        ((ProductCategoryChangeListener) getActivity()).onProductCategorySelected(productCategory, position, isChangedRemote, isBackFakeCall);
    }

    @Override
    public void onProductCategoryMore(ProductCategory productCategory, int position, boolean isChangedRemote) {

        ((ProductCategoryChangeListener) getActivity()).onProductCategoryMore(productCategory, position, isChangedRemote);

        // The summary is replaced only when the header content is attached, so tapping a row with
        // children updates the header text.
        if (mHeaderView.indexOfChild(mHeaderContentView) != -1) {
            ProductResource productResource = productCategory.getProductResource(CatalogApplication.sCurrentLanguage);
            addProductCategorySummary(productResource);
        }
    }

    @Override
    public void onRemoveFilter(ProductCategory productCategory) {
        // Drops the highlight locally before the activity removes its filter.
        ProductCategoriesAdapter productCategoriesAdapter = (ProductCategoriesAdapter) mRecyclerView.getAdapter();
        productCategoriesAdapter.setSelectedPosition(-1);
        productCategoriesAdapter.notifyDataSetChanged();
        ((ProductCategoryChangeListener) getActivity()).onRemoveFilter(productCategory);
    }

    @Override
    public void onProductCategoryGridSelected(ProductCategory productCategory, int position) {
        ((ProductCategoryChangeListener) getActivity()).onProductCategoryGridSelected(productCategory, position);
        // Same summary update as for the "more" event, for grid taps.
        if (mHeaderView.indexOfChild(mHeaderContentView) != -1) {
            ProductResource productResource = productCategory.getProductResource(CatalogApplication.sCurrentLanguage);
            addProductCategorySummary(productResource);
        }
    }

    @Override
    public void nextProductCategoryItem() {
        ProductCategoriesAdapter productCategoriesAdapter = (ProductCategoriesAdapter) mRecyclerView.getAdapter();
        productCategoriesAdapter.nextProductCategoryItem();
    }

    @Override
    public void previousProductCategoryItem() {
        ProductCategoriesAdapter productCategoriesAdapter = (ProductCategoriesAdapter) mRecyclerView.getAdapter();
        productCategoriesAdapter.previousProductCategoryItem();
    }

    public int getViewMode() {
        return mViewMode;
    }

    /**
     * Draws a divider drawable below each visible child, across the list's padded width.
     */
    private static class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_divider);

        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // For a child whose bottom is 200 with no margin and a 2 pixel divider, the
                // divider covers 200 to 202.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("test", " onSaveInstanceState call");
        // The selection is saved only when the view exists; otherwise recreation falls back to -1.
        if (mRecyclerView != null) {
            ProductCategoriesAdapter productCategoriesAdapter = (ProductCategoriesAdapter) mRecyclerView.getAdapter();
            Log.i("test", "onSaveInstanceState " + productCategoriesAdapter.getSelectedPosition());
            outState.putInt(EXTRA_SELECTION_POSITION, productCategoriesAdapter.getSelectedPosition());
        }

        outState.putString(EXTRA_PARENT_PCCK, mParentPcck);
        Log.i("test", "SlidingListFragmentLeft onSaveInstanceState " + outState);
        super.onSaveInstanceState(outState);
    }

    public void performClickOnItem() {
        if (mRecyclerView != null) {
            ProductCategoriesAdapter adapter = (ProductCategoriesAdapter) mRecyclerView.getAdapter();
            // With no selection, mInitGridPosition is used so the "more" event still names a
            // category.
            if (adapter.getSelectedPosition() == -1) {
                adapter.setSelectedPosition(mInitGridPosition);
            }
            adapter.performClickOnItem();
        }
    }

    public final void setInitGridPosition(int initGridPosition) {
        this.mInitGridPosition = initGridPosition;
    }

    public void setAnimationMode(int animationMode) {
        this.mAnimationMode = animationMode;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // setAnimationMode must be called before the fragment transaction; unknown modes fall
        // through to the default animator.
        switch (mAnimationMode) {
            case AnimationMode.FORWARD:
                if (enter) {
                    return AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_fragment_horizontal_right_in);
                } else {
                    return AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_fragment_horizontal_left_out);
                }
            case AnimationMode.BACKWARD:
                if (enter) {
                    return AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_fragment_horizontal_left_in);
                } else {
                    return AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_fragment_horizontal_right_out);
                }
            case AnimationMode.NONE:
                return null;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    public void setHeadLineVisibility(int visibility) {
        if (mHeadlineView != null)
            mHeadlineView.setVisibility(visibility);
    }

    public final void clearSelection() {
        // Same reset as onRemoveFilter without notifying the activity; needs the view to have been
        // created.
        ProductCategoriesAdapter adapter = (ProductCategoriesAdapter) mRecyclerView.getAdapter();
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();
    }
}
