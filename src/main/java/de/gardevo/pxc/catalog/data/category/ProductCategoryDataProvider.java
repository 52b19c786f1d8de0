package de.gardevo.pxc.catalog.data.category;

import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;
import de.gardevo.pxc.catalog.exceptions.ReadDataException;
import de.gardevo.pxc.catalog.utils.Constants;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ProductCategoryDataProvider {
    private static final String TAG = "ProductCategoryDataProvider";

    ProductCategoryManager mProductCategoryManager = new ProductCategoryManager();

    /**
     * A malformed url throws MalformedURLException directly. Every later failure is wrapped in
     * ReadDataException.
     */
    public void load(String url) throws MalformedURLException, ReadDataException {
        URL inputUrl = new URL(url);
        try {
            Serializer serializer = new Persister();
            URLConnection connection = inputUrl.openConnection();
            // Allows 5 seconds for connecting and 5 seconds for each wait on data.
            connection.setConnectTimeout(Constants.SERVER_CONNECTION_TIMEOUT);
            connection.setReadTimeout(Constants.SERVER_CONNECTION_TIMEOUT);
            ProductCategoryData data;
            // The stream is closed once read, so the connection is released.
            try (InputStream in = connection.getInputStream()) {
                data = serializer.read(ProductCategoryData.class, in);
            }
            // Runs only after the whole document has parsed, so a download or parse error leaves
            // the stored categories untouched. The old categories are removed in the save's
            // transaction.
            data.saveXMLDataToDataBase(mProductCategoryManager);
        } catch (Exception e) {
            throw new ReadDataException("error read product categories data", e);
        }
    }
}
