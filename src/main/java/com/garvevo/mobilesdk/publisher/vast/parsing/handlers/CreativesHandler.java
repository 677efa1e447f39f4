/*
 * Starts an empty creatives list in the context when Creatives opens; child handlers such as
 * CompanionAdsHandler add to it, and on close the whole list goes to the current InLine or
 * Wrapper.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

import java.util.ArrayList;

/**
 * Moves the creatives collected inside Creatives into the current InLine or Wrapper.
 */
public class CreativesHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public CreativesHandler(VastResponseContext context) {
		super("Creatives");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		context.setTemporaryCreatives(new ArrayList<>());
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		context.getTemporaryInlineOrWrapper().setCreatives(context.getTemporaryCreatives());
		// A fresh list is set because the InLine or Wrapper keeps the old list object.
		context.setTemporaryCreatives(new ArrayList<>());
	}
}
