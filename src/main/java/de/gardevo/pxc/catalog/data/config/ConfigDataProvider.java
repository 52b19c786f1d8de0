/*
 * Fetches the config document from a fixed address and parses it into ConfigData, returning it
 * without storing anything.
 */
package de.gardevo.pxc.catalog.data.config;

import de.gardevo.pxc.catalog.exceptions.ReadDataException;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ConfigDataProvider {

    /** Tag for logging */
    private static final String TAG = ConfigDataProvider.class.getSimpleName();

    public ConfigDataProvider() {
 
    }

    /**
     * Each call opens a new stream. The URL constructor checks the address first, and any later
     * read or parse error is wrapped in ReadDataException.
     */
    public ConfigData load() throws MalformedURLException, ReadDataException {
        URL url = new URL("https://catalog.example/config.xml");
        try {
            Serializer serializer = new Persister();

            // The stream is closed once read, so the connection is released.
            try (InputStream in = url.openStream()) {
                return serializer.read(ConfigData.class, in);
            }
        }
        catch (Exception e) {
            throw new ReadDataException("error read config data", e);
        }
    }
}
