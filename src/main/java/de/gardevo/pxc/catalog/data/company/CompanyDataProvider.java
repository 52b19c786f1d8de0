/*
 * Downloads the company export from a given URL, parses it with CompanyData and replaces the
 * stored companies with the result. The connection uses the shared connect and read timeouts. The
 * whole document is parsed before the table is touched.
 */
package de.gardevo.pxc.catalog.data.company;

import com.j256.ormlite.table.TableUtils;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.db.company.Company;
import de.gardevo.pxc.catalog.db.company.CompanyManager;
import de.gardevo.pxc.catalog.exceptions.ReadDataException;
import de.gardevo.pxc.catalog.utils.Constants;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class CompanyDataProvider {

    /**
     * Tag for logging
     */
    private static final String TAG = CompanyDataProvider.class.getSimpleName();

    /***
     * CompanyManager used to persist the loaded companies
     */
    private CompanyManager mCompanyManager;

    /***
     * Constructor
     */
    public CompanyDataProvider() {
        mCompanyManager = new CompanyManager();
    }

    /**
     * A malformed baseUrl fails before the try block and reaches the caller as
     * MalformedURLException. Every later failure, whether from the network, the parser or the
     * database, is wrapped in ReadDataException.
     */
    public void load(String baseUrl) throws MalformedURLException, ReadDataException {

        URL url = new URL(baseUrl);

        try {
            Serializer serializer = new Persister();
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(Constants.SERVER_CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(Constants.SERVER_CONNECTION_TIMEOUT);
            CompanyData data;
            // The stream is closed once read, so the connection is released.
            try (InputStream in = urlConnection.getInputStream()) {
                data = serializer.read(CompanyData.class, in);
            }
            // Clearing only after a successful parse keeps the previous companies in place when
            // the download or the XML fails.
            TableUtils.clearTable(DatabaseHelperFactory.getHelper().getConnectionSource(), Company.class);
            mCompanyManager.addCompanies(data.getCompanies());
        }
        catch (Exception e) {
            throw new ReadDataException("error read companies data", e);
        }
    }

}
