/*
 * Parses an RSS document into an RssFeed using a SAX parser with RssHandler as its content
 * handler. The URL and String overloads only turn their input into an InputStream and pass it to
 * the stream overload, which does all the parsing.
 */
package de.gardevo.pxc.catalog.news.rss;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class RssReader {

    public static RssFeed read(URL url) throws SAXException, IOException {
        // openStream makes the network request, and its IOException reaches the caller unchanged.
        return read(url.openStream());
    }

    public static RssFeed read(InputStream inputStream) throws SAXException, IOException {
        RssFeed rssFeed;
        try {
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // Do not resolve external entities of the feed
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXNotRecognizedException | SAXNotSupportedException ignored) {
                // the parser keeps its defaults
            }
            RssHandler rssHandler = new RssHandler();
            InputSource in = new InputSource(inputStream);// Create a new InputSource with the InputStream
            xmlReader.setContentHandler(rssHandler);// Set the ContentHandler
            xmlReader.parse(in);// parse the data
            // The feed is whatever the handler built up while the parse ran.
            rssFeed = rssHandler.getResult();
        } catch (ParserConfigurationException e) {
            // A failure to create the parser is rethrown as SAXException, so callers handle only
            // the two declared exception types.
            throw new SAXException();
        }
        return rssFeed;
    }

    public static RssFeed read(String string) throws SAXException, IOException {
        return read(new ByteArrayInputStream(string.getBytes()));
    }
}
