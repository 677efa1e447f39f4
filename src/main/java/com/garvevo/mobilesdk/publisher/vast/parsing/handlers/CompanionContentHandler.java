/*
 * Handles the CompanionClickThrough, CompanionClickTracking and AltText elements, writing each
 * one's trimmed text onto the Companion the shared context currently holds; opening an element
 * does nothing.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class CompanionContentHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public CompanionContentHandler(VastResponseContext context) {
		super("CompanionClickThrough", "CompanionClickTracking", "AltText");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// Acts only when the direct parent is CompanionHandler. Click trackings accumulate, while
		// a later click-through or alt text overwrites an earlier one.
		if (parent instanceof CompanionHandler) {
			// currentWorkingTag names which of the three registered tags just closed, so one
			// handler serves all of them.
			if (currentWorkingTag.equals("CompanionClickThrough")) {
				context.getTemporaryCompanion().setCompanionClickThrough(text.trim());
			} else if (currentWorkingTag.equals("CompanionClickTracking")) {
				context.getTemporaryCompanion().getCompanionClickTrackings().add(text.trim());
			} else if (currentWorkingTag.equals("AltText")) {
				context.getTemporaryCompanion().setAltText(text.trim());
			}
		}
	}
}
