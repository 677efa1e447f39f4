/*
 * Handles the Duration element by parsing its trimmed text with the base class's
 * parseTimeWithoutValidation, passing -1 as the fallback, and storing the result as the duration
 * of the open Linear creative.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class LinearContentHandler extends AbstractParsingHandler {
	
	private VastResponseContext context;
	
	public LinearContentHandler(VastResponseContext context) {
		super("Duration");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// The temporary Linear is set by LinearHandler.startElement and cleared in its endElement,
		// so a Duration is stored only while a Linear element is open.
		context.getTemporaryLinearCreative().setDuration(parseTimeWithoutValidation(text.trim(), -1));
	}
}
