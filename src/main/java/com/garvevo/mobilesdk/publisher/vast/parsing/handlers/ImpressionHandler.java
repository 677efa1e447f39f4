/*
 * Adds each non-empty Impression URL to the impressions of the InLine or Wrapper that is open in
 * the context. InLineHandler or WrapperHandler must already have filled that slot.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.Impression;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class ImpressionHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public ImpressionHandler(VastResponseContext context) {
		super("Impression");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// An Impression element without a URL is dropped.
		String url = text.trim();
		if (!url.isEmpty()) {
			Impression impression = new Impression();
			impression.setUrl(url);
			context.getTemporaryInlineOrWrapper().getImpressions().add(impression);
		}
	}
}
