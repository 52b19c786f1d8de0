/*
 * Full-screen highlight pager that shows the current language's highlights in a CyclicView, one
 * detail page each with image, headline, HTML summary, benefit list, and a catalog button when the
 * highlight's pcck maps to existing categories. onCreate reads the start index from the intent and
 * builds the inner adapter. On phones it attaches the adapter only after the first global layout,
 * so images can be sized to reach the bottom of the navigation button; otherwise it attaches at
 * once. A status text follows position and count through the pager's selection listener, and
 * slideToLeft and slideToRight step the pager.
 */
package de.gardevo.pxc.catalog.highlights;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.InfiniteActivity;
import de.gardevo.pxc.catalog.activities.ProductCatalogActivity;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;
import de.gardevo.pxc.catalog.db.highlight.BenefitHighlight;
import de.gardevo.pxc.catalog.db.highlight.HighLightsManager;
import de.gardevo.pxc.catalog.db.highlight.Highlight;
import de.gardevo.pxc.catalog.ui.scroll.CyclicView;
import de.gardevo.pxc.catalog.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for Highlight details
 */
public class HighlightDetailActivity extends InfiniteActivity {

    private static final String TAG = "HighlightDetailActivity";

    private CyclicView mCyclicView;
    private HighlightAdapter mAdapter;
    private TextView mHighLightText;
    /**
     * Used by isValidPcck to check that each category level exists.
     */
    private ProductCategoryManager productCategoryManager = new ProductCategoryManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the transition animations for opening this screen before the activity is created.
        overridePendingTransition(R.anim.to_up, R.anim.empty);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_highlightdetail);

        // Stays 0, the first highlight, when the intent has no extras or no HIGHLIGHT_START_INDEX.
        int startIndex = 0;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            startIndex = extras.getInt("HIGHLIGHT_START_INDEX", 0);
        }

        mCyclicView = findViewById(R.id.highlight_pager);
        // The adapter loads its list in its constructor, so getCount is valid for the status line
        // even before the adapter is attached.
        mAdapter = new HighlightAdapter();
        mHighLightText = findViewById(R.id.status);
        mHighLightText.setVisibility(View.VISIBLE);
        // Phones defer setAdapter and setCurrentItem until layout, so the pages are built with the
        // fitted image height.
        if (CatalogApplication.getsInstance().isPhone()) {
            setImageHeightWhenGlobalLayout(startIndex);
        } else {

            mCyclicView.setAdapter(mAdapter);
            mCyclicView.setCurrentItem(startIndex);
        }

        // Each selection updates the status text with the new position and the total count.
        mCyclicView.addListener(new CyclicView.SimpleCyclicViewListener() {

            @Override
            public void onItemSelected(int position) {
                setStatus(position, mAdapter.getCount(), mHighLightText);
            }

        });
        TextView titleInfo = findViewById(R.id.title_info);
        if (titleInfo != null) {
            titleInfo.setText(R.string.highlights_label);
        }
        // Shows the status for the start index right away instead of waiting for a selection
        // event.
        setStatus(startIndex, mAdapter.getCount(), mHighLightText);
        // Stretches the window to full size and gives its decor the transparent_popup_color
        // background.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent_popup_color));
    }

    /**
     * Waits for layout so screen coordinates are real, then fixes the image height and attaches
     * the adapter. If either reference view is missing, it logs a warning and attaches the adapter
     * without a fixed height, so images keep their layout height.
     */
    private void setImageHeightWhenGlobalLayout(final int finalStartIndex) {
        final View controlButton = findViewById(R.id.highlight_to_left_btn);
        final View contentView = findViewById(R.id.container);

        if ((controlButton != null) && (contentView != null)) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int[] pagerLocation = new int[2];

                    mCyclicView.getLocationOnScreen(pagerLocation);

                    int[] buttonLocation = new int[2];

                    controlButton.getLocationOnScreen(buttonLocation);

                    // Measures from the pager's top edge to the button's bottom edge. For example,
                    // a pager at y=100 and a button at y=700 with height 80 give 700-100+80 = 680
                    // px.
                    final int imageHeight = buttonLocation[1] - pagerLocation[1] + controlButton.getMeasuredHeight();

                    // Must be set before setAdapter so the first bound pages already use it.
                    mAdapter.setImageHeight(imageHeight);
                    mCyclicView.setAdapter(mAdapter);
                    mCyclicView.setCurrentItem(finalStartIndex);

                    // Removing the listener after its first run stops the adapter from being
                    // reattached on every later layout; API levels below 16 only have the older
                    // method name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mCyclicView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mCyclicView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }

            });
        } else {
            Log.w(TAG, "setImageHeightWhenGlobalLayout(), R.id.highlight_to_left_btn or " +
                    "R.id.container wasn't found");
            mCyclicView.setAdapter(mAdapter);
            mCyclicView.setCurrentItem(finalStartIndex);
        }
    }

    /**
     * The View argument is not used; this only steps the pager back one item.
     */
    public void slideToLeft(View v) {
        mCyclicView.moveToPrevious();
    }

    public void slideToRight(View v) {
        mCyclicView.moveToNext();
    }

    /**
     * Detail-page adapter that loads its highlights and base URL once, in the constructor.
     * notifyDataSetChanged is overridden with an empty body, so the list stays fixed for this
     * screen. Unlike the standalone HighlightAdapter, getItem returns the Highlight itself.
     */
    public class HighlightAdapter extends BaseAdapter {


        private List<Highlight> mHighlights;
        /**
         * -1 means no height is set, so getView leaves the image's layout height unchanged.
         */
        private int mImageHeight = -1;
        private HighLightsManager mHighLightManager;
        private final String mBaseContentUrl;

        public HighlightAdapter() {
            this.mHighLightManager = new HighLightsManager();
            this.mHighlights = mHighLightManager.getHighlights(CatalogApplication.sCurrentLanguage);
            this.mBaseContentUrl = new ConfigManager(HighlightDetailActivity.this.getApplicationContext()).getBaseContentUrl();
        }

        @Override
        public int getCount() {
            return mHighlights.size();
        }

        @Override
        public Object getItem(int position) {
            return mHighlights.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Checks that every parent level of the pcck hierarchy exists as a product category
         */
        private boolean isValidPcck(final String pcck) {
            // A code needs at least one dash to name a category path, so null, blank and dash-free
            // codes fail.
            if (pcck == null || pcck.trim().isEmpty() || !pcck.trim().contains("-")) {
                return false;
            }
            final List<String> hierarchy = new ArrayList<>();
            String[] splitPcck = pcck.split("-");
            // Catches codes such as "a-" or "-": split drops trailing empty parts, which leaves
            // fewer than two segments.
            if (splitPcck.length < 2) {
                return false;
            }
            // Builds each ancestor prefix, starting at two segments. For example, "a-b-c-d" yields
            // "a-b", "a-b-c" and "a-b-c-d"; the single first segment is never checked.
            String temporaryPcck = new StringBuilder().append(splitPcck[0]).append("-").append(splitPcck[1])
                    .toString();
            hierarchy.add(temporaryPcck);
            for (int i = 2; i < splitPcck.length; i++) {
                temporaryPcck = new StringBuilder().append(temporaryPcck).append("-").append(splitPcck[i])
                        .toString();
                hierarchy.add(temporaryPcck);
            }
            // A single missing prefix rejects the code, so the button appears only when the whole
            // category path exists.
            for (String item : hierarchy) {
                if (productCategoryManager.getProductCategoryByPcck(item) == null) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Highlight highlight = mHighlights.get(position);

            // Rows are recycled, so every widget below is reset for this highlight, including
            // visibility and benefit rows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.highlight_detail_layout, parent, false);
            }

            ViewHolder vh = ViewHolder.obtain(convertView);

            final String pcck = highlight.getPcck();

            final Button openCatalog = vh.get(R.id.highlight_open_catalog);

            final TextView benefitHeadline = vh.get(R.id.benefitHighlightHeadline);

            final LinearLayout container = vh.get(R.id.benefitHiglightItems);

            if (openCatalog != null) {
                // An invalid pcck hides the button with GONE, so it takes no space on the page.
                if (isValidPcck(pcck)) {
                    openCatalog.setVisibility(View.VISIBLE);
                    openCatalog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the product catalog at this highlight's pcck, then finishes
                            // this screen so going back skips the pager.
                            Intent intent = new Intent(getApplicationContext(), ProductCatalogActivity.class);
                            intent.putExtra("PCCK_KEY", pcck);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    openCatalog.setVisibility(View.GONE);
                }
            }
            if (benefitHeadline != null) {
                final String content = highlight.getBenefitsHeadline();
                if (content != null) {
                    benefitHeadline.setText(content);
                } else {
                    benefitHeadline.setText("");
                }
            }
            if (container != null) {
                // Removes benefit rows left over from a recycled page before adding this
                // highlight's benefits.
                container.removeAllViews();
                java.util.Collection<BenefitHighlight> benefitHighlights = highlight.getBenefits();
                if (benefitHighlights != null) {
                    for (BenefitHighlight benefitItem : benefitHighlights) {
                        addBenefitTextView(container, benefitItem);
                    }
                }
            }
            final ImageView imageView = vh.get(R.id.highlight_image);

            if (imageView != null) {
                final ImageLoader imageLoader = ImageLoader.getInstance();

                imageLoader.displayImage(mBaseContentUrl + highlight.getUrlImage(), imageView);

                // Applies the measured height from setImageHeight; requestLayout makes the changed
                // params take effect.
                if (mImageHeight != -1) {
                    imageView.getLayoutParams().height = mImageHeight;
                    imageView.requestLayout();
                }
            }

            final TextView title = vh.get(R.id.highlight_title);

            if (title != null) {
                final String headline = highlight.getHeadline();
                if (headline != null) {
                    title.setText(headline);
                } else {
                    title.setText("");
                }
            }

            final TextView description = vh.get(R.id.highlight_description);
            if (description != null) {
                final String summary = highlight.getSummary();
                if (summary != null) {
                    description.setText(Html.fromHtml(summary));
                } else {
                    description.setText("");
                }
            }
            return convertView;
        }

        /**
         * Only pages bound after this call use the value, so it must be set before setAdapter.
         */
        public void setImageHeight(int imageHeight) {
            mImageHeight = imageHeight;
        }

        /**
         * The empty body stops this call from reloading data or notifying the pager.
         */
        @Override
        public void notifyDataSetChanged() {
        }

    }// HighlightAdapter

    private void addBenefitTextView(final ViewGroup container, final BenefitHighlight benefitItem) {
        // With a null root the row's XML layout_ attributes are dropped, so addView gives it the
        // container's default params.
        View child = LayoutInflater.from(this).inflate(R.layout.textview_benefit, null);
        TextView textView = child.findViewById(R.id.benefit_text);

        container.addView(child);
        textView.setText(benefitItem.getData());
    }


}
