/*
 * Hosts a full-screen screen for adding one product to a wish list, with the work done by
 * ProductWishListPresenter. start packs the product, its detail JSON, pack unit and count into
 * intent extras. createMainContentFragment copies them into the arguments of the nested
 * WishListFragment, and that fragment's onCreateView passes them to the presenter. The presenter's
 * done callback finishes the activity. The nested fragment is a different class from the
 * list-browsing WishListFragment in this package.
 */
package de.gardevo.pxc.catalog.activities.wish;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.base.BaseDrawerActivity;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.product_details.model.DetailedProduct;

public class WishListFullScreenActivity extends BaseDrawerActivity {

  /**
   * Keys are shared by the intent extras and the fragment arguments, so both stages read the same
   * names.
   */
  public static final String PRODUCT_TO_ADD_TAG = "PRODUCT_TO_SHOW";
  public static final String PRODUCT_DETAILS_TAG = "PRODUCT_DETAILS";
  public static final String PRODUCT_PACK_UNIT_TAG = "PRODUCT_PACK_UNIT";
  public static final String PRODUCT_COUNT_TAG = "PRODUCT_COUNT";

  /**
   * detailedProduct must be non-null; its JSON is sent as a string.
   */
  public static void start(Context context, Product product, DetailedProduct detailedProduct, int count) {
    Intent i = new Intent(context, WishListFullScreenActivity.class);
    i.putExtra(PRODUCT_TO_ADD_TAG, product);
    i.putExtra(PRODUCT_DETAILS_TAG, detailedProduct.getOriginalJson().toString());
    i.putExtra(PRODUCT_PACK_UNIT_TAG, detailedProduct.getPackagingUnitInt());
    i.putExtra(PRODUCT_COUNT_TAG, count);
    context.startActivity(i);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected WishListFragment createMainContentFragment() {
    WishListFragment fragment = new WishListFragment();
    // Arguments are set only when a product extra exists; otherwise the fragment gets none, and
    // its onCreateView returns null, so no content view is built.
    if (getIntent().getExtras() != null) {
      Bundle args = new Bundle();
      Product product = getIntent().getParcelableExtra(PRODUCT_TO_ADD_TAG);
      if (product != null) {
        args.putParcelable(PRODUCT_TO_ADD_TAG, product);
        args.putString(PRODUCT_DETAILS_TAG, getIntent().getStringExtra(PRODUCT_DETAILS_TAG));
        int packUnit = getIntent().getIntExtra(PRODUCT_PACK_UNIT_TAG, 1);
        args.putInt(PRODUCT_PACK_UNIT_TAG, packUnit);
        // Count falls back to the pack unit, which falls back to 1. Example: with neither extra
        // present, both are 1.
        int count = getIntent().getIntExtra(PRODUCT_COUNT_TAG, packUnit);
        args.putInt(PRODUCT_COUNT_TAG, count);
        fragment.setArguments(args);
      }
    }
    return fragment;
  }

  @Override
  protected View createHeaderPanel() {
    View header = getLayoutInflater().inflate(R.layout.product_search_header_layout, null);
    TextView title = header.findViewById(R.id.header_title_view);
    title.setText(R.string.wish_list_my_wishlist);
    return header;
  }

  /**
   * The home button acts like back.
   */
  @Override
  public void onHome(View view) {
    onBackPressed();
  }

  @Override
  public int getActivityMenuTitle() {
    return R.string.product_catalog_label;
  }

  @SuppressWarnings({"UnusedParameters"})
  public static class WishListFragment extends Fragment {

    private ProductWishListPresenter mPresenter = new ProductWishListPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View content = inflater.inflate(R.layout.wish_list_full_screen_layout, container, false);
      if (getArguments() != null) {
        Product product = getArguments().getParcelable(PRODUCT_TO_ADD_TAG);
        if (product != null) {
          String json = getArguments().getString(PRODUCT_DETAILS_TAG);
          int packSize = getArguments().getInt(PRODUCT_PACK_UNIT_TAG, 1);
          int count = getArguments().getInt(PRODUCT_COUNT_TAG, packSize);
          // The presenter's completion callback closes the host activity.
          mPresenter.init(content, product, json, packSize, count, () -> getActivity().finish());
          return content;
        }
      }
      return null;
    }
  }
}
