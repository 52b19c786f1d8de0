/*
 * Loads images into ImageViews through the shared Universal Image Loader instance, keeping
 * per-view state in a tag under IMAGE_URI_TAG_KEY. The tag holds the URI of the last load that
 * completed, the DEFAULT_IMAGE sentinel, or null while a load is pending, and each load method
 * compares it with the new URL to skip reloading an image the view already shows. The cached
 * variants first look for the URL in a disk cache folder and, when a file exists, pass its file
 * URI to the matching load method instead of the network URL. The list variant also manages a
 * placeholder logo background, while the general variant forwards loader callbacks to a caller's
 * listener.
 */
package de.gardevo.pxc.catalog.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.product_details.caching.ImageCacheProvider;

import java.io.File;

public class ImageLoadHelper {

    /**
     * View-ID key used with setTag(int, Object); the value stored under it must be a String or
     * null because every reader casts it to String.
     */
    private static final int IMAGE_URI_TAG_KEY = R.id.product_grid_item_image_uri_tag_key;
    /**
     * Stored in the tag once the placeholder is shown, so repeated binds with an empty URL do not
     * reset the view again.
     */
    private static final String DEFAULT_IMAGE = "default_image"; // Workaround to set default background
    private final ImageLoader mImageLoader;

    public ImageLoadHelper() {
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * Prefers a local copy: only when the cache directory exists and the URL is non-empty is the
     * cache asked for that URL's file, and an existing file replaces the URL with its file URI;
     * otherwise the URL, even null or empty, goes through unchanged.
     */
    public void loadCachedListImage(Context context, String cacheFolder, String imageUrl, ImageView imageView, DisplayImageOptions options) {
        BaseDiscCache cache = ImageCacheProvider.getDiskCache(context, cacheFolder);
        File file = null;
        if (cache.getDirectory().exists()) {
            if (!TextUtils.isEmpty(imageUrl)) {
                file = cache.get(imageUrl);
            }
        }
        // The completed load records the file URI in the tag, so a later call that resolves to the
        // same cached file is skipped, while a direct loadListImage with the network URL counts as
        // a new image.
        String loadImageUrl = file != null && file.exists() ? Uri.fromFile(file).toString() : imageUrl;
        loadListImage(loadImageUrl, imageView, options);
    }

    public void loadListImage(String imageUrl, ImageView imageView, DisplayImageOptions options) {
        // Cancels any load still running for this view first, so an earlier request cannot finish
        // into it after the new one is chosen.
        mImageLoader.cancelDisplayTask(imageView);
        String imageViewTag = (String) imageView.getTag(IMAGE_URI_TAG_KEY);
        Log.d(getClass().getSimpleName(), "loadImage(), imageViewTag = " + imageViewTag);
        Log.d(getClass().getSimpleName(), "loadImage(), imageUrl = " + imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            // A tag equal to the URL, ignoring case, means the view already shows that image, so
            // nothing is started or changed.
            if (!imageUrl.equalsIgnoreCase(imageViewTag)) {
                // The view no longer shows the tagged image once this load starts.
                imageView.setTag(IMAGE_URI_TAG_KEY, null);
                mImageLoader.displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The placeholder logo stays as the background while loading and is
                        // replaced only on completion.
                        view.setBackgroundResource(R.drawable.placeholder_pic_pxc_logo);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The tag is written only on success; after a failure or cancel it stays
                        // null, so the next call with the same URL retries.
                        view.setTag(IMAGE_URI_TAG_KEY, imageUri);
                        // Fix imageView background here
                        view.setBackgroundResource(R.color.transparent);
                    }
                });
            }
        } else {
            // An empty or null URL shows the placeholder once: a transparent image source leaves
            // only the logo background visible, and the sentinel tag makes later empty binds a
            // no-op.
            if (!DEFAULT_IMAGE.equalsIgnoreCase(imageViewTag)) {
                imageView.setTag(IMAGE_URI_TAG_KEY, DEFAULT_IMAGE);
                imageView.setImageResource(R.color.transparent);
                imageView.setBackgroundResource(R.drawable.placeholder_pic_pxc_logo);
            }
        }
    }

    /**
     * Same cache lookup as loadCachedListImage, but hands off to loadImage together with the
     * caller's listener.
     */
    public void loadCachedImage(Context context, String cacheFolder, String imageUrl, ImageView imageView, DisplayImageOptions options, SimpleImageLoadingListener listener) {
        BaseDiscCache cache = ImageCacheProvider.getDiskCache(context, cacheFolder);
        File file = null;
        if (cache.getDirectory().exists()) {
            if (!TextUtils.isEmpty(imageUrl)) {
                file = cache.get(imageUrl);
            }
        }
        String loadImageUrl = file != null && file.exists() ? Uri.fromFile(file).toString() : imageUrl;
        loadImage(loadImageUrl, imageView, options, listener);
    }

    /**
     * Unlike loadListImage, this neither sets placeholders nor touches the view for an empty URL:
     * view and tag keep their state, though any pending load is still cancelled.
     */
    public void loadImage(String imageUrl, ImageView imageView, DisplayImageOptions options, SimpleImageLoadingListener listener) {
        mImageLoader.cancelDisplayTask(imageView);
        String imageViewTag = (String) imageView.getTag(IMAGE_URI_TAG_KEY);
        Log.d(getClass().getSimpleName(), "loadImage(), imageViewTag = " + imageViewTag);
        Log.d(getClass().getSimpleName(), "loadImage(), imageUrl = " + imageUrl);
        // If imageUrl was changed
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equalsIgnoreCase(imageViewTag)) {
            // Cleared before starting, so until this load completes a repeat call with the same
            // URL is not skipped.
            imageView.setTag(IMAGE_URI_TAG_KEY, null);
            mImageLoader.displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The listener may be null; each callback checks it before forwarding.
                    if (listener != null) {
                        listener.onLoadingStarted(imageUri, view);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (listener != null) {
                        listener.onLoadingFailed(imageUri, view, failReason);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (listener != null) {
                        listener.onLoadingCancelled(imageUri, view);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The tag is set before the caller's onLoadingComplete runs, so the listener
                    // already sees the new URI recorded.
                    view.setTag(IMAGE_URI_TAG_KEY, imageUri);
                    if (listener != null) {
                        listener.onLoadingComplete(imageUri, view, loadedImage);
                    }
                }
            });
        }
    }
}
