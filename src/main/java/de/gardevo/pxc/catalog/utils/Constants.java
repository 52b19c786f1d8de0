/*
 * Holds the compile-time constants shared across the catalog app: a connection timeout, request
 * tags, the service host addresses, database, table and column names, action strings, cache folder
 * paths, preference names and the JSON keys read from product search and product detail responses.
 * Nested interfaces group the values by feature, so callers write Constants.ProductSearch.URL and
 * the like. Several values are derived from others when the interfaces are initialised: service
 * URLs are prefixed with the shared host string, and the news feed URLs are formatted from one
 * template.
 */
package de.gardevo.pxc.catalog.utils;

public interface Constants {
    /**
     * Written as a product, evaluating to 5000.
     */
    int SERVER_CONNECTION_TIMEOUT = 5 * 1000;
    String LANGUAGE_QUERY_PARAM_TAG = "lang";
    String SEARCH_REQUEST_TAG = "SEARCH_REQUEST";
    String SEARCH_VIA_BARCODE_REQUEST_TAG = "SEARCH_VIA_BARCODE_REQUEST";
    String WS3_NORLARIA_COM = "https://ws3.vendor.example/";
    String LINK_NORLARIA_COM = "https://www.vendor.example/";

    String PCCK_KEY = "PCCK_KEY";
    String NEWS_LINK_KEY = "NEWS_LINK_KEY";
    String ARTICLE_NUMBER_REQUEST_PREFIX = "article_number:";

    String BASIC_AUTH_USER = "YOUR_BASIC_AUTH_USER";
    String BASIC_AUTH_PASS = "YOUR_BASIC_AUTH_PASS";
    int MINIMUM_TEXT_SIZE_TO_SEARCH = 2;
    int MAXIMUM_TEXT_SIZE_TO_WEB_SEARCH = 6;

    interface Db {
        int DATABASE_VERSION = 3;
        String DATABASE_NAME = "catalog.db";
    }

    interface News {
        // RSS feed link
        String NEWS_RSS_URL_TEMPLATE = "https://www.vendor.example/online/wcm/connect/%s/" +
                "web/corporate/press/entry_page/entry_page?presentationtemplate=" +
                "pxc_design/pt_alt_rss_feeds&subtype=xml";

        // Default values
        String NEWS_RSS_URL_DEFAULT = String.format(NEWS_RSS_URL_TEMPLATE, "pcen");
        /**
         * Each regional feed URL is the template with its single %s replaced by a four-letter
         * code, computed once when the interface is initialised, so the template must keep exactly
         * one placeholder.
         */
        String NEWS_RSS_URL_EN = String.format(NEWS_RSS_URL_TEMPLATE, "gben");
        String NEWS_RSS_URL_DE = String.format(NEWS_RSS_URL_TEMPLATE, "dede");
        String NEWS_RSS_URL_USA = String.format(NEWS_RSS_URL_TEMPLATE, "usen");
        String NEWS_RSS_URL_RU = String.format(NEWS_RSS_URL_TEMPLATE, "ruru");
        String NEWS_RSS_URL_FR = String.format(NEWS_RSS_URL_TEMPLATE, "frfr");
        String NEWS_RSS_URL_ES = String.format(NEWS_RSS_URL_TEMPLATE, "eses");

        /**
         * Column names for stored news items; unlike Wish, this group defines no table name.
         */
        String COLUMN_NAME_ID = "id";
        String COLUMN_NAME_TITLE = "title";
        String COLUMN_NAME_PUBLICATION_DATE = "pubDate";
        String COLUMN_NAME_IMAGE = "image";
        String COLUMN_NAME_LINK = "link";
        String COLUMN_NAME_DESCRIPTION = "description";
        String COLUMN_NAME_IS_READING = "isReading";
    }

    interface Wish {
        String TABLE_NAME = "wishlist";
        String COLUMN_NAME_ID = "id";
        String COLUMN_NAME_NAME = "name";
        String COLUMN_NAME_DATE_CREATED = "dateCreated";
        String COLUMN_NAME_COMMENT = "comment";
        /**
         * Contains one %s placeholder, so it must go through String.format with one argument
         * before use.
         */
        String SHOP_CART_URL_PATTERN = "https://www.vendor.example/online/portal/%s/?uri=un:pxc.shopping_cart_page";
    }

    interface Actions {
        /**
         * Each action string is prefixed with the app package name, which keeps the three values
         * distinct from action names used elsewhere.
         */
        String START_UPDATE_NEWS = "de.gardevo.pxc.catalog.news.start_update";
        String UPDATED_NEWS = "de.gardevo.pxc.catalog.news.updated";
        String NO_UPDATED_NEWS = "de.gardevo.pxc.catalog.news.no_updated";
    }

    interface Config {
        String BASE_URL = "http://catalogapp.vendor.example/";
        /**
         * Resolves to BASE_URL followed by config.xml, so changing BASE_URL moves the config
         * source as well.
         */
        String SOURCE_URL = BASE_URL + "config.xml";
    }

    interface Cache {
        /**
         * Relative path with a leading slash; ImageLoaderSettings.getBaseCacheFolder appends it to
         * the external cache directory, and the PDF folder nests beneath it.
         */
        String CACHE_FOLDER = "/catalog";
        String CACHE_PDF_FOLDER = CACHE_FOLDER + "/pdf";
    }

    interface Info {
        String PREFERENCE_PRIVACY = "shared_prefernce_privacy";
        String SHARED_PREFERENCES = "info_shared_preferences";
    }

    interface ProductSearch {
        /**
         * Built by appending a REST path to the shared WS3 host constant, so changing that host
         * moves both product endpoints.
         */
        String URL = WS3_NORLARIA_COM + "rest-catapp/pxc-catapp-product-rest-web/products/search/";
        String PAGING_DATA_JSON_TAG = "pagingData";
        String CURRENT_PAGE_JSON_TAG = "currentPageNo";
        String PAGE_SIZE_JSON_TAG = "pageSize";
        String RESULT_JSON_TAG = "results";
        String RESULT_SIZE_JSON_TAG = "noOfResults";
        String PCCK_JSON_TAG = "pcck";
        String TITLE_JSON_TAG = "title";
        String DESCRIPTION_JSON_TAG = "description";
        String HIGHLIGHT_JSON_TAG = "highlight";
        String USER_QUERY_JSON_TAG = "userQuery";
        String PRODUCT_ID_JSON_TAG = "productId";
        String DEEP_LINK_URL_JSON_TAG = "deeplinkUrl";
        String THUMBNAIL_URL_JSON_TAG = "thumbnailUrl";
    }

    interface ProductDetails {
        /**
         * The %s sits between products/ and /overview and must be filled with String.format before
         * the URL is requested.
         */
        String URL = WS3_NORLARIA_COM + "rest-catapp/pxc-catapp-product-rest-web/products/%s/overview";
        String GTIN_JSON_TAG = "gtin";
        String ASSET_JSON_TAG = "asset";
        String COUNTRY_JSON_TAG = "countryOfOrigin";
        String TARIFF_JSON_TAG = "customsTariffNumber";
        String PRODUCT_IMAGES_JSON_TAG = "productImages";
        String PRODUCT_LOGOS_JSON_TAG = "logos";
        String IMAGE_URL_JSON_TAG = "url";
        String CATALOG_REF_JSON_TAG = "catalogReference";
        String TOP_FEATURES_JSON_TAG = "topFeatures";
        String TECH_DATA_GROUPS = "technicalDataGroups";
        /**
         * Uses the same key text as TECH_DATA_LABEL_JSON_TAG below; which constant applies depends
         * only on the JSON object being read.
         */
        String TECH_DATA_GROUP_LABEL_JSON_TAG = "label";
        String TECH_DATA_GROUP_VALUES_JSON_TAG = "values";

        String VALUE_JSON_TAG = "value";
        String ASSET_URL_JSON_TAG = "assetUrl";
        String IMAGE_TYPE_JSON_TAG = "assetType";
        String IMAGE_SUBTYPE_JSON_TAG = "assetSubtype";
        String ORDER_QUANTITY_JSON_TAG = "minimumOrderQuantity";
        String PACKAGING_UNIT_JSON_TAG = "packagingUnit";
        String NET_WEIGHT_JSON_TAG = "netWeightPerPiece";
        String GROSS_WEIGHT_JSON_TAG = "grossWeightPerPiece";
        String TECH_DATA_LABEL_JSON_TAG = "label";
        String TECH_DATA_LSP_JSON_TAG = "langSpecificKey";
        String TECH_DATA_VALUE_JSON_TAG = "techValue";
        String APPROVALS_JSON_TAG = "approvals";
        String APPROVALS_NAME_JSON_TAG = "name";
        String APPROVALS_SORT_NO_JSON_TAG = "sortNo";
    }

}
