/*
 * Turns each HTMLResource element into an HTMLResource. startElement creates it and reads
 * xmlEncoded, and endElement stores the trimmed element text as its CDATA and adds it to the
 * context's resource buffer.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.HTMLResource;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class HTMLResourceHandler extends AbstractParsingHandler {

	/**
	 * Created at start to capture xmlEncoded; the HTML is the element text, complete only at the
	 * end.
	 */
	private HTMLResource htmlResource;
	private VastResponseContext context;

	public HTMLResourceHandler(VastResponseContext context) {
		super("HTMLResource");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		htmlResource = new HTMLResource();
		if (attributes != null) {
			// Boolean.parseBoolean gives false for an absent attribute and for any value other
			// than "true" ignoring case, so "1" gives false.
			htmlResource.setXmlEncoded(Boolean.parseBoolean(attributes.getValue("xmlEncoded")));
		}
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// Needs startElement to have run for this element, since it creates the object filled
		// here.
		htmlResource.setCdata(text.trim());
		context.addTemporaryResource(htmlResource);
	}
}
