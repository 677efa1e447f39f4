/*
 * Turns an AdSystem element into an AdSystem holding its trimmed text and optional version
 * attribute, and sets it on the InLine or Wrapper that the shared context is building.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.AdSystem;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class AdSystemHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public AdSystemHandler(VastResponseContext context) {
		super("AdSystem");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// Built on close rather than open, because the element text is passed only to endElement.
		AdSystem adSystem = new AdSystem();
		adSystem.setAdSystem(text.trim());
		if (attributes != null) {
			adSystem.setVersion(attributes.getValue("version"));
		}
		// A second AdSystem in the same InLine or Wrapper replaces the first.
		context.getTemporaryInlineOrWrapper().setAdSystem(adSystem);
	}
}
