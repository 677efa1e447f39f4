/*
 * Builds a SAX parser from the platform factory and connects it to one ContentHandler. The factory
 * is made namespace-aware and asked for secure processing, with external entity and external DTD
 * loading turned off; each of those settings is best effort. registerHandler passes handlers
 * straight to that ContentHandler, and they must be registered before parse. The same
 * ContentHandler, with its registrations and handler stack, is used for every parse call on this
 * instance.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing;

import com.garvevo.mobilesdk.publisher.ErrorCause;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

public class XMLSAXParser {

    private ContentHandler saxParserContentHandler;

    private SAXParserFactory saxParserFactory;

    private SAXParser saxParser;

    private XMLReader xmlReader;

    public XMLSAXParser() {
        try {
            this.saxParserContentHandler = new ContentHandler();
            saxParserFactory = SAXParserFactory.newInstance();
            // Namespace awareness fills in the localName argument that ContentHandler matches
            // handlers on.
            saxParserFactory.setNamespaceAware(true);
            trySetFeature(saxParserFactory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
            trySetFeature(saxParserFactory, "http://xml.org/sax/features/external-general-entities", false);
            trySetFeature(saxParserFactory, "http://xml.org/sax/features/external-parameter-entities", false);
            trySetFeature(saxParserFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            saxParser = saxParserFactory.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(saxParserContentHandler);
        } catch (Exception ex) {
            // Any setup failure is turned into an unchecked exception, so the constructor either
            // returns a ready parser or throws.
            throw new IllegalStateException("XMLSAXParser initialization error: ", ex);
        }
    }

    /**
     * A feature the factory rejects is left at its default, and construction still succeeds.
     */
    private static void trySetFeature(SAXParserFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (Exception ignored) {
            // Feature not supported by this parser implementation.
        }
    }

    public void registerHandler(ElementHandler handler) {
        saxParserContentHandler.registerHandler(handler);
    }

    public void parse(InputStream is) throws XMLSAXParserException {
        try {
            // Passing a DefaultHandler also makes it the entity resolver, so
            // ContentHandler.resolveEntity supplies empty content for external entities.
            saxParser.parse(is, saxParserContentHandler);
        } catch (Exception e) {
            // Every failure, including I/O errors and handler exceptions wrapped as SAXException,
            // is reported with ErrorCause.UNDEFINED.
            throw new XMLSAXParserException(ErrorCause.UNDEFINED, "Parse error: ", e);
        }
    }
}
