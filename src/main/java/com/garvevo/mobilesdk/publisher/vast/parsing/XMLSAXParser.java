package com.garvevo.mobilesdk.publisher.vast.parsing;

import com.garvevo.mobilesdk.publisher.ErrorCause;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * Wraps one JAXP SAX parser and one ContentHandler. Handlers registered here apply to every later
 * parse on this instance.
 */
public class XMLSAXParser {

    private ContentHandler saxParserContentHandler;

    private SAXParserFactory saxParserFactory;

    private SAXParser saxParser;

    private XMLReader xmlReader;

    public XMLSAXParser() {
        try {
            this.saxParserContentHandler = new ContentHandler();
            saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true);

            saxParser = saxParserFactory.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(saxParserContentHandler);
        } catch (Exception ex) {
            // Setup failure is rethrown unchecked, so construction either completes fully or
            // throws.
            throw new IllegalStateException("XMLSAXParser initialization error: ", ex);
        }
    }

    public void registerHandler(ElementHandler handler) {
        saxParserContentHandler.registerHandler(handler);
    }

    public void parse(InputStream is) throws XMLSAXParserException {
        try {
            saxParser.parse(is, saxParserContentHandler);
        } catch (Exception e) {
            // Every failure, including handler errors wrapped by ContentHandler, surfaces as
            // XMLSAXParserException with cause UNDEFINED.
            throw new XMLSAXParserException(ErrorCause.UNDEFINED, "Parse error: ", e);
        }
    }
}
