/*
 * Creates an empty GarvevoExtension in the context when an Extension's type attribute matches
 * GARVEVO in any letter case, and on the Extension's end attaches it to the InLine or Wrapper
 * being parsed, if there is one.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.GarvevoExtension;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Only an Extension of type GARVEVO is read; it becomes the GarvevoExtension of the current InLine
 * or Wrapper. Its values come from GarvevoExtensionHandler.
 */
public class ExtensionHandler extends AbstractParsingHandler {

	public static final String GARVEVO_EXTENSION_TYPE = "GARVEVO";

	private VastResponseContext context;

	public ExtensionHandler(VastResponseContext context) {
		super("Extension");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		if (attributes != null && GARVEVO_EXTENSION_TYPE.equalsIgnoreCase(attributes.getValue("type"))) {
			context.setTemporaryGarvevoExtension(new GarvevoExtension());
		}
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		GarvevoExtension garvevoExtension = context.getTemporaryGarvevoExtension();
		if (garvevoExtension != null && context.getTemporaryInlineOrWrapper() != null) {
			context.getTemporaryInlineOrWrapper().setGarvevoExtension(garvevoExtension);
		}
		// Cleared at the end of every Extension, so the children of a later Extension of another
		// type find no extension and GarvevoExtensionHandler ignores them.
		context.setTemporaryGarvevoExtension(null);
	}
}
