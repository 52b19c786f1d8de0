/*
 * Fragment for the product catalog's main panel, which shows one of two layouts: a top-level
 * detail layout (category image, summary, benefits, video and web buttons) or a sub-level layout
 * holding the product view built by ProductsLoaderManager. The activity and the back strategies
 * drive it through changeCategoryContent, onProductCategorySelected, onProductCategoryMore and
 * onRemoveFilter, which switch between the two layouts and pass child categories on to the product
 * manager. Two pccks are tracked, saved to the bundle and replayed in onCreateView after a
 * configuration change. The arrow buttons forward to the activity's previous and next item
 * methods.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.ProductCatalogActivity;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent.ProductsLoaderManager;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.category.Benefit;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;
import de.gardevo.pxc.catalog.db.category.ProductResource;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;
import de.gardevo.pxc.catalog.utils.Utils;

/**
 *         Main Fragment
 */
public class ProductCatalogMainFragment extends Fragment implements View.OnClickListener {

	/**
	 * Bundle keys for mStoredPcck and mSelectedPcck, written in onSaveInstanceState and read back
	 * in onCreateView.
	 */
	private static final String EXTRA_PCCK = "extra_pcck";
	private static final String EXTRA_SELECTED_PCCK = "extra_selected_pcck";

	private ImageButton mProductNaviLeft;
	private ImageButton mProductNaviRight;
	private TextView mProductHeadLine;
	private TextView mProductSummary;
	private LinearLayout mBenefitItemsLayout;
	private TextView mBenefitHeadline;
	private ImageView mProductVideo;
	private ImageView mProductWeb;
	/**
	 * mStoredPcck is set by changeCategoryContent, onProductCategoryMore and onRemoveFilter.
	 * mSelectedPcck is set by onProductCategorySelected and cleared to null by
	 * onProductCategoryMore and onRemoveFilter, so on restore a non-null selection takes priority.
	 */
	private String mStoredPcck;
	private String mSelectedPcck;
	private View mProductImageProgress;
	private RelativeLayout mProductImage;
	private LinearLayout mSubLevelLayout;
	private View mTopLevelLayout;
	private ProductsLoaderManager mProductManager;
	/**
	 * Created with the fragment, so the restore code in onCreateView can look up categories at
	 * once.
	 */
	private ProductCategoryManager mProductCategoryManager = new ProductCategoryManager();
	private ConfigManager mConfigManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_catalog_content, container, false);

		mTopLevelLayout = view.findViewById(R.id.top_layout);
		mSubLevelLayout = view.findViewById(R.id.sub_layout);

		mProductImage = view.findViewById(R.id.productImage);
		mProductSummary = view.findViewById(R.id.productSummary);
		mProductHeadLine = view.findViewById(R.id.productHeadline);
		mBenefitItemsLayout = view.findViewById(R.id.benefitItems);
		mBenefitHeadline = view.findViewById(R.id.benefitHeadline);
		// The casts require these layout ids to be ImageButtons, or inflation ends in a
		// ClassCastException.
		mProductVideo = (ImageButton)view.findViewById(R.id.product_catalog_video_btn);
		mProductWeb = (ImageButton)view.findViewById(R.id.product_catalog_web_btn);

		// product navigation buttons
		mProductNaviLeft = view.findViewById(R.id.productNaviLeft);
		mProductNaviRight = view.findViewById(R.id.productNaviRight);
		// The arrow buttons can be missing from the layout, so listeners are attached only when
		// both exist; onClick is then never reached with null fields.
		if (mProductNaviLeft != null && mProductNaviRight != null) {
			mProductNaviLeft.setOnClickListener(this);
			mProductNaviRight.setOnClickListener(this);
		}

		// progress view
		mProductImageProgress = view.findViewById(R.id.productImageProgress);

		// attach config manager
		mConfigManager = new ConfigManager(getActivity());

		// Set up the ProductLoaderManager
		mProductManager = new ProductsLoaderManager();

		// connect product layout with view
		View listView = mProductManager.onCreate(getActivity(), savedInstanceState);
		// attach the product view to its layout
		mSubLevelLayout.addView(listView);

		// restore pcck on configuration change
		if (savedInstanceState != null) {
			// The product manager and its view already exist at this point, so the restore calls
			// below can reach mProductManager.
			mStoredPcck = savedInstanceState.getString(EXTRA_PCCK);
			mSelectedPcck = savedInstanceState.getString(EXTRA_SELECTED_PCCK);
			ProductCategory selectedPc = mProductCategoryManager.getProductCategoryByPcck(mSelectedPcck);
			ProductCategory pc = mProductCategoryManager.getProductCategoryByPcck(mStoredPcck);
			// A restored selection wins. changeCategoryContent runs first, so a child's list is
			// filled from its parent's category, and it overwrites mStoredPcck with the selected
			// pcck. onProductCategorySelected then shows the item. Without a selection, the stored
			// category is reopened through onProductCategoryMore.
			if (selectedPc != null) {
				changeCategoryContent(selectedPc);
				onProductCategorySelected(selectedPc);
			} else if (pc != null) {
				onProductCategoryMore(pc);
			}
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the product manager's state into the same bundle that its onCreate receives in
		// onCreateView.
		mProductManager.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(EXTRA_PCCK, mStoredPcck);
		savedInstanceState.putString(EXTRA_SELECTED_PCCK, mSelectedPcck);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The activity callback runs after onCreateView has built the layouts and done any
		// restore, so the activity can call this fragment's content methods.
		super.onViewCreated(view, savedInstanceState);
		// trigger on main view created callback on containing activity
		((ProductCatalogActivity)getActivity()).onMainViewCreated();
	}

	/**
	 * Shows the detailed content view.
	 *
	 * @param productCategory the selected category
	 */
	public void onProductCategorySelected(ProductCategory productCategory) {
		// Recorded even before the view exists, so the selection is still saved and restored
		// later. The layouts exist from onCreateView on, which restores through here.
		mSelectedPcck = productCategory.getPcck();
		// Before onCreateView the layouts are null, so only mSelectedPcck is recorded here.
		if (mSubLevelLayout != null) {
			ProductResource productResource = productCategory.getProductResource(CatalogApplication.sCurrentLanguage);

			// A category without a parent is top level and gets the detail layout. Child
			// categories are handed to the product manager's list.
			if (productCategory.getPcckParent() == null) {
				mSubLevelLayout.setVisibility(View.INVISIBLE);
				mTopLevelLayout.setVisibility(View.VISIBLE);
				addProductCategoryImage(productCategory.getUrlPicture());
				addSummary(productResource);
				addVideo(productCategory.getUrlVideo());
				addWebLink(productResource.getDeeplink());
			} else {
				mProductManager.onProductCategorySelected(productCategory, productResource);
				mSubLevelLayout.setVisibility(View.VISIBLE);
				mTopLevelLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shows the entire product category within the sub sub gridview.
	 *
	 * @param productCategory Representation of a Category
	 */
	public void onProductCategoryMore(ProductCategory productCategory) {
		// Clears the selection so a later restore reopens the category through
		// onProductCategoryMore. On null input the selection is still cleared, but mStoredPcck
		// stays as it was.
		mSelectedPcck = null;
		if (productCategory != null) {
			mStoredPcck = productCategory.getPcck();
			ProductResource productResource = productCategory.getProductResource(CatalogApplication.sCurrentLanguage);

			mProductManager.onProductCategoryMore(productCategory, productResource);

			mTopLevelLayout.setVisibility(View.INVISIBLE);
			mSubLevelLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leaves mSelectedPcck untouched. For a child, the product list is loaded with the parent. For
	 * example, category C with parent P stores C's pcck but passes P to mProductManager. A null
	 * parent lookup is passed on as is.
	 */
	public void changeCategoryContent(ProductCategory productCategory) {
		if (productCategory != null) {
			mStoredPcck = productCategory.getPcck();
			ProductResource productResource = productCategory.getProductResource(CatalogApplication.sCurrentLanguage);

			if (productCategory.getPcckParent() != null) {
				String pcckParent = productCategory.getPcckParent();

				mProductManager.changeCategoryContent(mProductCategoryManager.getProductCategoryByPcck(pcckParent));

				mTopLevelLayout.setVisibility(View.INVISIBLE);
				mSubLevelLayout.setVisibility(View.VISIBLE);
			} else {
				mSubLevelLayout.setVisibility(View.INVISIBLE);
				mTopLevelLayout.setVisibility(View.VISIBLE);

				// show the category picture
				addProductCategoryImage(productCategory.getUrlPicture());
				addSummary(productResource);

				// show and init video button
				addVideo(productCategory.getUrlVideo());

				// show and init web button
				addWebLink(productResource.getDeeplink());
			}
		}
	}

	/**
	 * Same shape as onProductCategoryMore, but the product manager is asked to reset its filter
	 * for the category instead.
	 */
	public void onRemoveFilter(ProductCategory prodCategory) {
		mSelectedPcck = null;
		if (prodCategory != null) {
			mStoredPcck = prodCategory.getPcck();
			mProductManager.onRemoveFilter(prodCategory);

			mTopLevelLayout.setVisibility(View.INVISIBLE);
			mSubLevelLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Compares against the view that was clicked, because this fragment is the listener for
		// both arrow buttons.
		if (mProductNaviLeft.equals(v)) {
			((ProductCatalogActivity)getActivity()).previousProductCategoryItem();
		} else if (mProductNaviRight.equals(v)) {
			((ProductCatalogActivity)getActivity()).nextProductCategoryItem();
		}
	}

	/**
	 * Adding the product category image to a RelativeLayout element.
	 *
	 * @param imagePath ImagePath as String
	 */
	private void addProductCategoryImage(String imagePath) {
		// mProductImage is a RelativeLayout, so the loaded image is set as its background rather
		// than as image content.
		ViewAware imageViewAware = new ViewAware(mProductImage) {

			@Override
			protected void setImageDrawableInto(Drawable drawable, View view) {
				view.setBackgroundDrawable(drawable);
			}

			@Override
			protected void setImageBitmapInto(Bitmap bitmap, View view) {

				// Tablets show the whole bitmap. Phones show a horizontal slice of it.
				if(CatalogApplication.getsInstance().isTablet()==true) {

					view.setBackgroundDrawable(new BitmapDrawable(bitmap));

				} else  {
					// crop the image on phones
					int currentBitmapWidth = bitmap.getWidth();
					int currentBitmapHeight = bitmap.getHeight();

					// modify the bounds for the cropped image
					int ivWidth = (int) (currentBitmapWidth * 0.52f);
					// Example: a 1000x600 bitmap gives width 520 starting at x 100, so columns 100
					// to 619 at full height. Because 0.1 + 0.52 stays below 1, the slice stays
					// inside the bitmap.
					int ivHeight = currentBitmapHeight;

					// setup the new position for cropped image
					float cropStartX = currentBitmapWidth * 0.1f;
					float cropStartY = 0;

					Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (int)cropStartX, (int)cropStartY, ivWidth, ivHeight);

					view.setBackgroundDrawable(new BitmapDrawable(croppedBitmap));

				}

			}
		};

		// The relative path is turned into a full URL by the config manager. The progress view is
		// shown when loading starts and hidden by each of the three ending callbacks.
		ImageLoader.getInstance().displayImage(mConfigManager.getFullContentUrl(imagePath), imageViewAware, ImageLoaderSettings.getOptions(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mProductImageProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// getResources needs an attached fragment, and a load can fail after the fragment
				// is detached.
				if (isAdded()) {
					mProductImage.setBackgroundColor(getResources().getColor(R.color.white));
				}
				mProductImageProgress.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mProductImageProgress.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				mProductImageProgress.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Adding the product category summary to a TextView element.
	 *
	 * @param productResource Contains summary as String
	 */
	private void addSummary(ProductResource productResource) {
		String summary = productResource.getSummary();

		// A null summary leaves the previous category's text in place. The summary is flattened to
		// plain text, while the headline keeps the Spanned formatting from Html.fromHtml.
		if (summary != null) {
			String result = Html.fromHtml(summary).toString();
			mProductSummary.setText(result);
			mProductSummary.setMovementMethod(ScrollingMovementMethod.getInstance());
		}

		mProductHeadLine.setText(Html.fromHtml(productResource.getHeadline()));

		if (productResource.getBenefitsHeadline() != null) {
			mBenefitHeadline.setText(productResource.getBenefitsHeadline());
		} else {
			// Cleared so the previous category's benefits headline does not stay on screen.
			mBenefitHeadline.setText("");
		}

		// first remove former benefits
		mBenefitItemsLayout.removeAllViews();

		// Benefits are appended after the removeAllViews above, so repeated calls do not stack old
		// entries.
		if(productResource.getBenefits() != null) {
			for (Benefit benefit : productResource.getBenefits()) {
				addBenefitTextView(benefit);
			}
		}
	}

	/**
	 * Shows the video button which starts the video activity.
	 */
	private void addVideo(String  urlVideo) {
		// With no URL the button is hidden but keeps any earlier listener. Otherwise a new
		// listener replaces the old one and captures the current URL.
		if (urlVideo == null) {
			mProductVideo.setVisibility(View.GONE);
		} else {
			mProductVideo.setVisibility(View.VISIBLE);
			mProductVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.startVideoActivity(v.getContext(), urlVideo);
				}
			});
		}
	}

	/**
	 * add a web link if exist
	 */
	private void addWebLink(final String deepLink) {
		if (deepLink == null) {
			mProductWeb.setVisibility(View.GONE);
		} else {
			mProductWeb.setVisibility(View.VISIBLE);
			mProductWeb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The deep link is resolved to a full URL only when the button is clicked.
					String url = mConfigManager.getFullContentUrl(deepLink);
					Utils.startWebActivity(v.getContext(), url);
				}
			});
		}
	}

	/**
	 * Adding a single benefit entry.
	 *
	 * @param benefit Contains the benefit entry
	 */
	private void addBenefitTextView(Benefit benefit) {
		// Inflated without a parent and then added to mBenefitItemsLayout, one view for each
		// benefit.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.textview_benefit, null);
		TextView textView = view.findViewById(R.id.benefit_text);
		mBenefitItemsLayout.addView(view);
		textView.setText(benefit.getData());
	}

	/**
	 * Passes the type straight through to the product manager's view mode; this fragment's layouts
	 * are not changed.
	 */
	public void onChangeProductType(int type) {
		mProductManager.onChangeViewMode(type);
	}

}
