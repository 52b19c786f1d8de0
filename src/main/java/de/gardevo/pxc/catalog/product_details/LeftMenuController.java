/*
 * Keeps an optional left-hand navigation panel of four section buttons in step with one product
 * page's ItemDecorator. The constructor looks up the buttons once. initWith then registers a
 * listener on a decorator. That listener shows or hides buttons by the sections the product has,
 * wires each click to the matching scroll call, and highlights the button of the section currently
 * scrolled over. initWith can be called again for another decorator, and the previous listener is
 * disabled before the new one is registered.
 */
package de.gardevo.pxc.catalog.product_details;

import android.view.View;

import de.gardevo.pxc.catalog.R;

class LeftMenuController {

    private final boolean hasMenu;
    private View mLeftInfoMenuView;
    private View mLeftAdvantagesMenuView;
    private View mLeftTechDataMenuView;
    private View mLeftOtherDataMenuView;
    private ItemDecorator.ProductEventListener mListener;

    LeftMenuController(View view) {
        // A null panel, as when the layout has no left menu, makes every later call a no-op. The
        // button fields then stay null and are never touched.
        hasMenu = view != null;
        if (hasMenu) {
            mLeftInfoMenuView = view.findViewById(R.id.product_info_btn);
            mLeftAdvantagesMenuView = view.findViewById(R.id.product_advantages_btn);
            mLeftTechDataMenuView = view.findViewById(R.id.product_technical_features_btn);
            mLeftOtherDataMenuView = view.findViewById(R.id.product_approbations_btn);
        }
    }

    boolean hasLeftMenu() {
        return hasMenu;
    }

    void initWith(ItemDecorator decorator) {
        if (hasMenu) {
            // The listener bound to the previous decorator is disabled before a new one replaces
            // it in mListener.
            if (mListener != null) {
                mListener.disable();
            }
            decorator.setProductLoadedListener(mListener = new ItemDecorator.ProductEventListener() {
                @Override
                public void onProductLoaded(ItemDecorator decorator) {
                    updateLeftMenu(decorator);
                }

                @Override
                public void onScrolledOverInfoSection() {
                    // Each scroll callback selects exactly one of the four buttons and clears the
                    // other three. The isSelected check skips the work when that section is
                    // already highlighted, so repeated reports for the same section change
                    // nothing.
                    if (!mLeftInfoMenuView.isSelected()) {
                        mLeftInfoMenuView.setSelected(true);
                        mLeftAdvantagesMenuView.setSelected(false);
                        mLeftTechDataMenuView.setSelected(false);
                        mLeftOtherDataMenuView.setSelected(false);
                    }
                }

                @Override
                public void onScrolledOverAdvantagesSection() {
                    if (!mLeftAdvantagesMenuView.isSelected()) {
                        mLeftInfoMenuView.setSelected(false);
                        mLeftAdvantagesMenuView.setSelected(true);
                        mLeftTechDataMenuView.setSelected(false);
                        mLeftOtherDataMenuView.setSelected(false);
                    }
                }

                @Override
                public void onScrolledOverTechnicalDataSection() {
                    if (!mLeftTechDataMenuView.isSelected()) {
                        mLeftInfoMenuView.setSelected(false);
                        mLeftAdvantagesMenuView.setSelected(false);
                        mLeftTechDataMenuView.setSelected(true);
                        mLeftOtherDataMenuView.setSelected(false);
                    }
                }

                @Override
                public void onScrolledOverMoreDetailsSection() {
                    if (!mLeftOtherDataMenuView.isSelected()) {
                        mLeftInfoMenuView.setSelected(false);
                        mLeftAdvantagesMenuView.setSelected(false);
                        mLeftTechDataMenuView.setSelected(false);
                        mLeftOtherDataMenuView.setSelected(true);
                    }
                }

                void updateLeftMenu(ItemDecorator decorator) {
                    // Buttons for sections the product lacks are hidden with GONE, while the info
                    // button is never hidden here. The click handlers capture this decorator, so
                    // they scroll the page the menu was last bound to.
                    mLeftAdvantagesMenuView.setVisibility(decorator.hasAdvantages() ? View.VISIBLE : View.GONE);
                    mLeftTechDataMenuView.setVisibility(decorator.hasTechnicalData() ? View.VISIBLE : View.GONE);
                    mLeftOtherDataMenuView.setVisibility(decorator.hasOtherData() ? View.VISIBLE : View.GONE);
                    mLeftInfoMenuView.setOnClickListener((v) -> decorator.scrollToTop());
                    mLeftAdvantagesMenuView.setOnClickListener((v) -> decorator.scrollToAdvantages());
                    mLeftTechDataMenuView.setOnClickListener((v) -> decorator.scrollToTechnicalData());
                    mLeftOtherDataMenuView.setOnClickListener((v) -> decorator.scrollToMoreDetails());
                }
            });
            // Applied at once so the menu matches the new decorator right away, not only after
            // that decorator reports a loaded product.
            mListener.onProductLoaded(decorator);
        }
    }


}
