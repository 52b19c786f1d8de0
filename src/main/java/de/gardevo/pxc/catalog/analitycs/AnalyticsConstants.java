/*
 * Holds the fixed strings for a web page-counting script and builds hierarchical page names for
 * it. Each name joins the project name, the device type and a page path with "|", so on a tablet
 * "entrypage" becomes "ProductCatalog2|AndroidTabletApp|entrypage". The device type is read from
 * CatalogApplication when a name is built. The Pagenames fields are computed once, when that
 * interface is first used, so the application instance must exist by then, and the fields keep
 * that device type afterwards.
 */
package de.gardevo.pxc.catalog.analitycs;

import de.gardevo.pxc.catalog.CatalogApplication;

public abstract class AnalyticsConstants {
    public static final String JAVA_SCTIPT_URL = "http://qs.vendor.example/qs/count.js";

    public static final String HOME_PAGE_URL = "https://www.vendor.example/online/portal/de";

    /**
     * Placeholder marker in the counter template. It is passed to replaceFirst as a regular
     * expression, and "%@" holds no regex metacharacters, so it matches literally.
     */
    public static final String REGULAR_EXPRESSION = "%@";

    public static final String UTF_8 = "UTF-8";

    private static final String VER_SEPARATOR = "|";

    public static final String PROJECT_NAME = "ProductCatalog2";

    public static final String ANDROID_TABLET = "AndroidTabletApp";

    public static final String ANDROID_PHONE = "AndroidSmartphoneApp";

    public interface Pagenames {
        String Entrypage = getFullPageName("entrypage");
        String ProductCatalog = getFullPageName("product catalog");
        String ProductSearch = getFullPageName("product search");
        String Watchlist = getFullPageName("watchlist");
        String AboutUs = getFullPageName("about us");
        /**
         * A "|" inside the path adds deeper levels, giving
         * "ProductCatalog2|<device>|entrypage|search".
         */
        String Search = getFullPageName("entrypage|search");
        String Help = getFullPageName("help");
        String News = getFullPageName("news");
        String Contact = getFullPageName("contact");
        String Inquiry = getFullPageName("inquiry");
        String Categories = getFullPageName("product catalog|categories");
        String CategoriesResults = getFullPageName("product catalog|categories|results");
        String ProductDetails = getFullPageName("product catalog|categories|results|product details");
        String CetegoriesNewItem = getFullPageName("product catalog|categories|New items");
        String Imprint = getFullPageName("imprint");
        String PrivacyPolicy = getFullPageName("privacy policy");
        String WebSite = getFullPageName("website");
        String ContactPerson = getFullPageName("contact|contact search");
        String ContactDistributor = getFullPageName("contact|distributor search");
        String SearchQr = getFullPageName("qrcode search");
        String AddToWishList = getFullPageName("product catalog|categories|results|product details");
        String NewProducts = getFullPageName("new products");
        String NewProductsCategories = getFullPageName("new products|categories");
        String NewProductsCategoriesResults = getFullPageName("new products|categories|results");
        String NewProductsProductDetails = getFullPageName("new products|categories|results|product");
    }

    /**
     * Milestone labels are plain strings with no project or device prefix, unlike the page names.
     */
    public interface Milestone {
        String WL_OPEN_EXPORT_POPUP = "wishlist export";
        String WL_EXPORT_VIA_EMAIL = "wishlist export method";
        String WL_GOTO_SHOPPING_CARD = "website";
        String SendPartlist = "Send partlist";
        String Teaser = "Click Teaser";
    }

    /**
     * Evaluated on every call, so the result follows whatever isTablet reports at that moment.
     */
    public static String getCurrentDeviceTypeName(){
        return CatalogApplication.getsInstance().isTablet() ? ANDROID_TABLET : ANDROID_PHONE;
    }

    /**
     * For example, "help" on a phone gives "ProductCatalog2|AndroidSmartphoneApp|help".
     */
    static String getFullPageName(String s){
        return PROJECT_NAME + VER_SEPARATOR + getCurrentDeviceTypeName() + VER_SEPARATOR + s;
    }
}
