/*
 * Hosts a NewProductsLoaderManager view inside the sub layout, fixed to products mode, and
 * forwards category events to the manager. It tracks two pccks: a stored one for the category
 * whose content or "more" list is open, and a selected one for a single chosen category. Both
 * pccks are saved with the manager's own state. On recreation the selected category wins: its
 * parent content is reloaded and then it is selected again; otherwise the stored category reopens
 * through the "more" path.
 */
package de.gardevo.pxc.catalog.activities.content.newproducts;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.NewProductsActivity;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.ViewMode;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;
import de.gardevo.pxc.catalog.db.category.ProductResource;

public class NewProductsMainFragment extends Fragment {
	private static final String EXTRA_PCCK = "extra_pcck";
	private static final String EXTRA_SELECTED_PCCK = "extra_selected_pcck";
	private ProductCategoryManager mProductCategoryManager;
	private LinearLayout mSubLevelLayout;
	private NewProductsLoaderManager mProductManager;
	
	private String mStoredPcck;
	private String mSelectedPcck;
	
	
    public NewProductsMainFragment() {
        // Created in the constructor, so category lookups work during the restore in onCreateView.
        mProductCategoryManager = new ProductCategoryManager();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_product_catalog_content, container, false);
        mSubLevelLayout = root.findViewById(R.id.sub_layout);
        
        mProductManager = new NewProductsLoaderManager();
        // The manager gets the saved bundle, matching its own onSaveInstanceState call below.
        View view = mProductManager.onCreate(getActivity(), savedInstanceState);
        mProductManager.onChangeViewMode(ViewMode.PRODUCTS);
        mSubLevelLayout.addView(view);
        if(savedInstanceState != null){
        	mStoredPcck = savedInstanceState.getString(EXTRA_PCCK);
        	mSelectedPcck = savedInstanceState.getString(EXTRA_SELECTED_PCCK);

	        ProductCategory selectedCategory = mProductCategoryManager.getProductCategoryByPcck(mSelectedPcck);
    		ProductCategory storedCategory = mProductCategoryManager.getProductCategoryByPcck(mStoredPcck);
	        
	        if(selectedCategory != null){
	        	// This sets the stored pcck and loads the parent's content first, so the selection
	        	// that follows is applied on top of it.
	        	changeCategoryContent(selectedCategory);
				onProductCategorySelected(selectedCategory);
			} else if(storedCategory != null) {
				onProductCategoryMore(storedCategory);
			}
        }
        return root;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	mProductManager.onSaveInstanceState(outState);
    	outState.putString(EXTRA_PCCK, mStoredPcck);
    	outState.putString(EXTRA_SELECTED_PCCK, mSelectedPcck);
    }

    /**
     * The host must be a NewProductsActivity. Any other host fails the cast when the view is
     * created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((NewProductsActivity) getActivity()).onMainViewCreated();
    }
	
	public void onProductCategorySelected(ProductCategory category) {
		mSelectedPcck = category.getPcck();
		// The pcck is recorded even without a view, so it still reaches saved state. The manager
		// is updated only once onCreateView has built the layout, which restores through here.
		if(mSubLevelLayout != null) {
			ProductResource resource = category.getProductResource(CatalogApplication.sCurrentLanguage);
			mProductManager.onProductCategorySelected(category, resource);
			mSubLevelLayout.setVisibility(View.VISIBLE);
		}
	}

	public void onProductCategoryMore(ProductCategory category) {
		// Opening a "more" list clears the selection, so a restore reopens the list and not a
		// stale category. With a null category, only the selection is cleared.
		mSelectedPcck = null;
		if(category != null){
			mStoredPcck = category.getPcck();
			ProductResource resource = category.getProductResource(CatalogApplication.sCurrentLanguage);
			mProductManager.onProductCategoryMore(category, resource);
		}
	}
	
	public void changeCategoryContent(ProductCategory category) {
		if(category != null) {
			mStoredPcck = category.getPcck();
			// A top-level category with no parent only updates the stored pcck and leaves the
			// manager unchanged.
			if(category.getPcckParent() != null) {
				ProductCategory parent = mProductCategoryManager.getProductCategoryByPcck(category.getPcckParent());
				mProductManager.changeCategoryContent(parent);
			}
		}
	}
}
