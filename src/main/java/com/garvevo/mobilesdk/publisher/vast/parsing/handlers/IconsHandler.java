/*
 * Gives each Icons element a fresh icon list in the context when it starts. IconHandler appends
 * one Icon per element to that list, and at the end the list goes to the open Linear.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

import java.util.ArrayList;

/**
 * Moves the icons collected inside Icons into the Linear that LinearHandler placed in the context.
 */
public class IconsHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public IconsHandler(VastResponseContext context) {
		super("Icons");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		context.setTemporaryIcons(new ArrayList<>());
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		context.getTemporaryLinearCreative().setIcons(context.getTemporaryIcons());
		// Replaced rather than cleared, so the Linear keeps the list it was just given.
		context.setTemporaryIcons(new ArrayList<>());
	}
}
