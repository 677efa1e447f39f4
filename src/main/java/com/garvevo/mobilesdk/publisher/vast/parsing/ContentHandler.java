/*
 * Adapts SAX callbacks to registered ElementHandlers chosen by element local name. A stack of
 * handlers for the registered elements that are currently open lets each handler receive its
 * nearest registered ancestor as parent. Text is buffered between tags. Handlers must be
 * registered before parsing starts. Elements with no handler are skipped, but their text can still
 * reach the enclosing handler.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContentHandler extends DefaultHandler {

    /**
     * One handler per local name; registering another handler for the same name replaces the
     * earlier entry.
     */
    private Map<String, ElementHandler> registeredHandlers = new HashMap<String, ElementHandler>();

    /**
     * Only elements with a registered handler are pushed, so unregistered elements in between do
     * not break the parent chain.
     */
    private Stack<ElementHandler> handlersStack = new Stack<ElementHandler>();

    /**
     * Cleared at every start tag and after each registered end tag. For <A>x<B>y</B>z</A> with
     * only A registered, A receives "yz": the start of B drops "x", and the end of B does not
     * clear.
     */
    private StringBuilder builder = new StringBuilder();

    public void registerHandler(ElementHandler handler) {
        for (String tag : handler.getTags()) {
            registeredHandlers.put(tag, handler);
        }
    }

    /**
     * External entities are never loaded; they resolve to empty content.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one text node across several calls, so the pieces are appended rather than
        // replaced.
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // Matching uses the local name only, so the same name under any namespace prefix
            // reaches the same handler.
            if (registeredHandlers.containsKey(localName)) {
                // Pops the entry that startElement pushed for this element, which works because
                // both sides test the same map.
                ElementHandler handler = handlersStack.pop();
                ElementHandler parent = null;
                if (!handlersStack.isEmpty()) {
                    parent = handlersStack.peek();
                }
                // The parent is null for the outermost registered element.
                handler.endElement(parent, builder.toString());
                this.builder.setLength(0);

            }
        } catch (Exception ex) {
            // Any handler failure, including runtime exceptions, is rethrown as a SAXException,
            // which stops the parse.
            throw new SAXException("There was an error while parsing the XML!", ex);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        this.builder.setLength(0);
        // Only elements with a registered handler are tracked; the buffer above is still cleared
        // for every element.
        if (registeredHandlers.containsKey(localName)) {
            ElementHandler handler = registeredHandlers.get(localName);
            // A fresh attribute set is built for each element, keyed by attribute local name.
            TagAttributes attribs = new TagAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                attribs.setAttribute(attributes.getLocalName(i), attributes.getValue(i));
            }
            // Attributes and the current tag are set before startElement runs, so the handler can
            // read them there.
            handler.setAttributes(attribs);
            handler.setCurrentWorkingTag(localName);
            ElementHandler parent = null;
            if (!handlersStack.isEmpty()) {
                parent = handlersStack.peek();
            }
            handlersStack.push(handler);
            // The outermost registered element gets no startElement call, only endElement with a
            // null parent.
            if (parent != null) {
                try {
                    handler.startElement(parent);
                } catch (Exception ex) {
                    throw new SAXException("There was an error while parsing the XML!", ex);
                }
            }
        }
    }
}
