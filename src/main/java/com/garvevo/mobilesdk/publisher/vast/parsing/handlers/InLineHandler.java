/*
 * Brackets each InLine element. When it starts, a new InLine becomes the context's current
 * InLine-or-Wrapper, and when it ends that InLine is set on the open Ad and the slot is emptied.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class InLineHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public InLineHandler(VastResponseContext context) {
		super("InLine");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		// Created before the children run, so they write into it.
		context.setTemporaryInlineOrWrapper(new InLine());
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		context.getTemporaryAd().setInLine(context.getTemporaryInlineOrWrapper());
		// Emptied so that nothing read after this element is written into this InLine.
		context.setTemporaryInlineOrWrapper(null);
	}
}
