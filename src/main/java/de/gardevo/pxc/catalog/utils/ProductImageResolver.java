/*
 * Builds absolute image URLs for products, product media and logos at a requested size. The
 * constructor reads a base content URL once from ConfigManager; each public overload asks a
 * private resolver for a relative path and prefixes it with that base, or returns null when the
 * path is empty. Products start from a thumbnail and derive medium and large paths from it, while
 * media and logos start from a large URL and derive only the small one; asking for MEDIUM on media
 * or a logo with a non-empty URL throws NotImplementedException.
 */
package de.gardevo.pxc.catalog.utils;

import android.content.Context;
import android.text.TextUtils;

import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.product_details.model.ProductLogo;
import de.gardevo.pxc.catalog.product_details.model.ProductMedia;

import org.apache.commons.lang3.NotImplementedException;

public class ProductImageResolver {

    /**
     * Read once at construction, so a base URL changed in the config later is not seen by an
     * existing instance.
     */
    private final String mBaseImageUrl;

    public ProductImageResolver(Context context) {
        ConfigManager configManager = new ConfigManager(context);
        mBaseImageUrl = configManager.getBaseContentUrl();
    }

    public String resolveImageUrlBySize(Product product, ImageSize size) {
        String imagePath = resolveImageUrlBySizeInternal(product, size);
        // An empty path, such as a product without a thumbnail, gives null rather than the bare
        // base URL.
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        // Plain concatenation: no separator is added or removed between base and path.
        return mBaseImageUrl + imagePath;
    }

    public String resolveImageUrlBySize(ProductMedia media, ImageSize size) {
        String imagePath = resolveImageUrlBySizeInternal(media, size);
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        return mBaseImageUrl + imagePath;
    }

    public String resolveImageUrlBySize(ProductLogo logo, ImageSize size) {
        String imagePath = resolveImageUrlBySizeInternal(logo, size);
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        return mBaseImageUrl + imagePath;
    }

    private static String resolveImageUrlBySizeInternal(Product product, ImageSize size) {
        String thumbnailUrl = product.getThumbnailUrl();
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            // The size is only switched on when the thumbnail is non-empty; a null size then
            // throws NullPointerException, while an empty thumbnail returns an empty path whatever
            // the size.
            switch (size) {
                case SMALL:
                    return thumbnailUrl;

                case MEDIUM:
                    return ProductImageUrlHelper.getMediumImageUrlFromThumbnail(thumbnailUrl);

                case LARGE:
                    return ProductImageUrlHelper.getLargeImageUrlFromThumbnail(thumbnailUrl);
            }
        }
        return "";
    }

    private static String resolveImageUrlBySizeInternal(ProductMedia media, ImageSize size) {
        String largeUrl = media.getMediaUrl();
        if (!TextUtils.isEmpty(largeUrl)) {
            switch (size) {
                case SMALL:
                    return ProductImageUrlHelper.getThumbnailImageUrlFromLarge(largeUrl);

                case MEDIUM:
                    // Reached only for a non-empty media URL; with an empty URL the method returns
                    // an empty path and the public overload returns null instead of throwing.
                    throw new NotImplementedException("Not implemented yet");

                case LARGE:
                    return largeUrl;
            }
        }
        return "";
    }

    private static String resolveImageUrlBySizeInternal(ProductLogo logo, ImageSize size) {
        // Reads the logo's public assetUrl field directly rather than through a getter.
        String largeUrl = logo.assetUrl;
        if (!TextUtils.isEmpty(largeUrl)) {
            switch (size) {
                case SMALL:
                    return ProductImageUrlHelper.getThumbnailImageUrlFromLarge(largeUrl);

                case MEDIUM:
                    throw new NotImplementedException("Not implemented yet");

                case LARGE:
                    return largeUrl;
            }
        }
        return "";
    }

    public enum ImageSize {
        SMALL, MEDIUM, LARGE
    }

}
