package de.gardevo.pxc.catalog.utils;

import android.util.Log;

/**
 * Helper used to build the full image Url.
 */

public class ProductImageUrlHelper {
    private static final String TAG = ProductImageUrlHelper.class.getSimpleName();

    public static final String THUMBNAIL_FOLDER = "thumbnail";
    public static final String SMALL_IMAGE_FOLDER = "small1";
    public static final String LARGE_IMAGE_FOLDER = "large";

    public static final String THUMBNAIL_SUFFIX = "_03.jpg";
    public static final String SMALL_IMAGE_SUFFIX = "_01.jpg";
    public static final String LARGE_IMAGE_SUFFIX = "_04.jpg";

    // Constructors should be private to prevent direct instantiation.
    private ProductImageUrlHelper(){}

    /**
     * Returns the Medium image Url asuming that a thumbnail image Url is provided.
     * @param fullThumbnailUrl The thumbnail image Url.
     * @return The Medium image Url.
     */
    public static String getMediumImageUrlFromThumbnail(final String fullThumbnailUrl){
        // An empty string, not null, is returned when the input is not a thumbnail Url; the check
        // also logs the rejected value.
        if(checkIfIsThumbnailUrl(fullThumbnailUrl)){
            // Thumbnail to medium example: ".../thumbnail/123_03.jpg" becomes
            // ".../small1/123_01.jpg". replaceFirst treats its first argument as a regular
            // expression and swaps only the first match, so the folder name must not appear
            // earlier in the Url.
            String fullMediumImageUrl = fullThumbnailUrl.replaceFirst(THUMBNAIL_FOLDER, SMALL_IMAGE_FOLDER);
            fullMediumImageUrl = fullMediumImageUrl.replaceFirst(THUMBNAIL_SUFFIX, SMALL_IMAGE_SUFFIX);
            return fullMediumImageUrl;
        }else{
            return "";
        }
    }

    /**
     * Returns the large image Url asuming that a thumbnail image Url is provided.
     * @param fullThumbnailUrl The thumbnail image Url.
     * @return The large image Url.
     */
    public static String getLargeImageUrlFromThumbnail(final String fullThumbnailUrl){
        // Thumbnail to large example: ".../thumbnail/123_03.jpg" becomes ".../large/123_04.jpg".
        if(checkIfIsThumbnailUrl(fullThumbnailUrl)) {
            String fullLargeImageUrl = fullThumbnailUrl.replaceFirst(THUMBNAIL_FOLDER, LARGE_IMAGE_FOLDER);
            fullLargeImageUrl = fullLargeImageUrl.replaceFirst(THUMBNAIL_SUFFIX, LARGE_IMAGE_SUFFIX);
            return fullLargeImageUrl;
        }else{
            return "";
        }
    }

    /**
     * Returns the thumnail image Url asuming that a full image Url is provided.
     * @param fullLargeImageUrl The large image Url.
     * @return The thumnail image Url.
     */
    public static String getThumbnailImageUrlFromLarge(final String fullLargeImageUrl){
        // Unlike the thumbnail check, a failed check here is not logged; it just returns "".
        if(checkIfIsLargeUrl(fullLargeImageUrl)) {
            String fullThumbnailImageUrl = fullLargeImageUrl.replaceFirst(LARGE_IMAGE_FOLDER, THUMBNAIL_FOLDER);
            fullThumbnailImageUrl = fullThumbnailImageUrl.replaceFirst(LARGE_IMAGE_SUFFIX, THUMBNAIL_SUFFIX);
            return fullThumbnailImageUrl;
        }else{
            return "";
        }
    }

    /**
     * The Url must not be null, since contains() would throw. Both the folder and the suffix must
     * be present anywhere in the string.
     */
    private static boolean checkIfIsThumbnailUrl(final String fullImageUrl){
        if((fullImageUrl.contains(THUMBNAIL_FOLDER)) && (fullImageUrl.contains(THUMBNAIL_SUFFIX))){
            return true;
        }else{
            IllegalArgumentException ill = new IllegalArgumentException("A thumbnail url should be provided instead of: " + fullImageUrl);
            Log.e(TAG, "checkIfIsThumbnailUrl(), check failed: ", ill);
            return false;
        }
    }

    private static boolean checkIfIsLargeUrl(final String fullImageUrl){
        return ((fullImageUrl.contains(LARGE_IMAGE_FOLDER)) && (fullImageUrl.contains(LARGE_IMAGE_SUFFIX)));
    }
}
