package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

/**
 * An Error directly under VAST goes to the response's errors; one inside an InLine or Wrapper goes
 * to that ad's errors. Blank elements are dropped.
 */
public class ErrorHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public ErrorHandler(VastResponseContext context) {
		super("Error");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		String url = text.trim();
		if (!url.isEmpty()) {
			if (parent instanceof VastHandler) {
				context.getVastResponse().getErrors().add(url);
			} else if (context.getTemporaryInlineOrWrapper() != null) {
				context.getTemporaryInlineOrWrapper().getErrors().add(url);
			}
		}
	}
}
