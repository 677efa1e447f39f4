/*
 * Records NonLinearClickThrough and NonLinearClickTracking text on the NonLinear that is currently
 * open in the context.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class NonLinearContentHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public NonLinearContentHandler(VastResponseContext context) {
		super("NonLinearClickThrough", "NonLinearClickTracking");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {

	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// Both branches require the parent handler to be a NonLinearHandler; the same tags under
		// any other parent are ignored. The click-through is a single value, so the last one wins,
		// while click trackings build up in a list.
		if (currentWorkingTag.equals("NonLinearClickThrough") && parent instanceof NonLinearHandler) {
			context.getTemporaryNonLinear().setNonLinearClickThrough(text.trim());
		} else if (currentWorkingTag.equals("NonLinearClickTracking") && parent instanceof NonLinearHandler) {
			context.getTemporaryNonLinear().getNonLinearClickTrackings().add(text.trim());
		}
	}
}
