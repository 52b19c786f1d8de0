/*
 * Downloads the highlights export, stores it through HighLightData and then loads the pictures of
 * the current language's highlights ahead of their use. The steps run in a fixed order: parse,
 * save, query the stored highlights, preload the images.
 */
package de.gardevo.pxc.catalog.data.highlight;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.db.highlight.HighLightsManager;
import de.gardevo.pxc.catalog.db.highlight.Highlight;
import de.gardevo.pxc.catalog.exceptions.ReadDataException;
import de.gardevo.pxc.catalog.utils.Constants;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HighlightDataProvider {

    /**
     * Tag for logging
     */
    private static final String TAG = HighlightDataProvider.class.getSimpleName();

    public HighlightDataProvider() {
    }

    /**
     * Blocks on network I/O for the XML and for every image, so it must run off Android's main
     * thread. Any exception after the URL check ends as ReadDataException, and one raised while
     * preloading comes after the data has already been saved.
     */
    public void load(String baseUrl, final String imageBaseUrl) throws MalformedURLException, ReadDataException {
        URL url = new URL(baseUrl);
        Log.d(TAG, "load(), url = " + url);
        try {
            Serializer serializer = new Persister();
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(Constants.SERVER_CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(Constants.SERVER_CONNECTION_TIMEOUT);

            HighLightData data;
            // The stream is closed once read, so the connection is released.
            try (InputStream in = urlConnection.getInputStream()) {
                data = serializer.read(HighLightData.class, in);
            }
            data.saveXMLDataToDataBase();

            // preload the highlight images of the current language
            HighLightsManager manager = new HighLightsManager();
            List<Highlight> highlights = manager.getHighlights(CatalogApplication.sCurrentLanguage);
            if (highlights != null) {
                for (Highlight highlight : highlights) {
                    // The stored picture path is appended to imageBaseUrl, so "base/" and
                    // "img/a.jpg" give "base/img/a.jpg".
                    String urlPicture = imageBaseUrl + highlight.getUrlImage();
                    ImageLoader.getInstance().loadImageSync(urlPicture, ImageLoaderSettings.getOptions());
                }
            }
        }
        catch (Exception e) {
            throw new ReadDataException("error read highlight data", e);
        }
    }

}
