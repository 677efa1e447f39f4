/*
 * Creates an AdParameters when the element opens, with its xmlEncoded flag, then on close stores
 * the trimmed text in it and hands it to the shared context for the enclosing element's handler to
 * take.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.AdParameters;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Buffers the AdParameters of the enclosing Linear, NonLinear or Companion, which takes them when
 * it ends.
 */
public class AdParametersHandler extends AbstractParsingHandler {

	private AdParameters adParameters;
	private VastResponseContext context;

	public AdParametersHandler(VastResponseContext context) {
		super("AdParameters");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		adParameters = new AdParameters();
		if (attributes != null) {
			// Boolean.parseBoolean gives true only for "true" in any letter case, so an absent
			// value or one like "1" gives false.
			adParameters.setXmlEncoded(Boolean.parseBoolean(attributes.getValue("xmlEncoded")));
		}
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		adParameters.setAdParameters(text.trim());
		context.setTemporaryAdParameters(adParameters);
	}
}
