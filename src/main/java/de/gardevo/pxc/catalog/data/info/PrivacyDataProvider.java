/*
 * Downloads privacy XML from a URL, parses it into PrivacyData, then replaces the whole Privacy
 * table with the parsed items through InfoManager. A malformed URL string fails before the try
 * block, so it reaches the caller as MalformedURLException. Network, parse and database failures
 * reach the caller as ReadDataException, with the original cause attached.
 */
package de.gardevo.pxc.catalog.data.info;

import com.j256.ormlite.table.TableUtils;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.db.info.InfoManager;
import de.gardevo.pxc.catalog.db.info.domain.Privacy;
import de.gardevo.pxc.catalog.exceptions.ReadDataException;
import de.gardevo.pxc.catalog.utils.Constants;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class PrivacyDataProvider {
    private static final String TAG = PrivacyDataProvider.class.getSimpleName();
    private InfoManager mInfoManager;

    public PrivacyDataProvider(){

        mInfoManager = new InfoManager();
    }

    /**
     * Blocks the calling thread, with SERVER_CONNECTION_TIMEOUT used for both the connect timeout
     * and the read timeout.
     */
    public void load(String url) throws MalformedURLException, ReadDataException {
        URL fullUrl = new URL(url);
        try {
            Serializer serializer = new Persister();
            URLConnection urlConnection = fullUrl.openConnection();
            urlConnection.setConnectTimeout(Constants.SERVER_CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(Constants.SERVER_CONNECTION_TIMEOUT);
            PrivacyData privacyData;
            // The stream is closed once read, so the connection is released.
            try (InputStream in = urlConnection.getInputStream()) {
                privacyData = serializer.read(PrivacyData.class, in);
            }
            // Clearing happens only after a successful parse, so bad input keeps the previous
            // rows. If addAllPrivacy fails after the clear, the table stays empty.
            TableUtils.clearTable(DatabaseHelperFactory.getHelper().getConnectionSource(), Privacy.class);
            mInfoManager.addAllPrivacy(privacyData.getItems());
        }  catch (Exception e) {
            throw new ReadDataException("error read privacy data",e);
        }
    }
}
