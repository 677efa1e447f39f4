package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class IconContentHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public IconContentHandler(VastResponseContext context) {
		super("IconClickThrough", "IconClickTracking", "IconViewTracking");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// Acts only inside an Icon (IconClicks is not a handled element, so IconHandler is the
		// parent). Trackings accumulate, while a later click-through overwrites an earlier one.
		if (parent instanceof IconHandler) {
			if (currentWorkingTag.equals("IconClickThrough")) {
				context.getTemporaryIcon().setIconClickThrough(text.trim());
			} else if (currentWorkingTag.equals("IconClickTracking")) {
				context.getTemporaryIcon().getIconClickTrackings().add(text.trim());
			} else if (currentWorkingTag.equals("IconViewTracking")) {
				context.getTemporaryIcon().getIconViewTrackings().add(text.trim());
			}
		}
	}
}
