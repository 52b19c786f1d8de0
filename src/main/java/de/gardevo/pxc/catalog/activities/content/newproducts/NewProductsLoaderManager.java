/*
 * Configures the shared product loader for new products: only highlighted products, new-product
 * badges, no header, and product details reported under the new-products analytics page name.
 */
package de.gardevo.pxc.catalog.activities.content.newproducts;

import de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent.ProductsLoaderManager;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;

public class NewProductsLoaderManager extends ProductsLoaderManager {
	
	@Override
	protected boolean isHighlightsOnly() {
		return true;
	}
	
	@Override
	protected boolean isShowNewProductBadge() {
		return true;
	}

	@Override
	protected String getAnalyticsConstantDetails() {
		return AnalyticsConstants.Pagenames.NewProductsProductDetails;
	}
	
	@Override
	protected boolean useHeader() {
		return false;
	}
}
