/*
 * Turns each IFrameResource element into an IFrameResource whose URI is the trimmed element text,
 * and adds it to the context's resource buffer. The element's attributes are not read.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.IFrameResource;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class IFrameResourceHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public IFrameResourceHandler(VastResponseContext context) {
		super("IFrameResource");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		IFrameResource iFrameResource = new IFrameResource();
		// Trimming drops the spaces and line breaks around a URI written on its own line.
		iFrameResource.setUri(text.trim());
		// Goes into the resource buffer that the enclosing NonLinear, Companion or Icon takes.
		context.addTemporaryResource(iFrameResource);
	}
}
