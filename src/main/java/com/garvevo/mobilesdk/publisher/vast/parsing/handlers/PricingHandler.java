/*
 * Parses a Pricing element into a Pricing object. The model and currency attributes are read at
 * the start tag, the numeric value comes from the text at the end tag, and the result is set on
 * the ad being built in the context. The object lives in a field between the two calls, so start
 * must come before end for the same element.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.Pricing;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

import java.util.Locale;

public class PricingHandler extends AbstractParsingHandler {

	private Pricing pricing;
	private VastResponseContext context;

	public PricingHandler(VastResponseContext context) {
		super("Pricing");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		pricing = new Pricing();

		if (attributes != null) {
			String model = attributes.getValue("model");
			// The model is matched without regard to case against PricingModel constants; an
			// unknown model leaves it unset.
			if (model != null && canCreateEnumFromValue(Pricing.PricingModel.class, model.toUpperCase(Locale.ENGLISH))) {
				pricing.setModel(Pricing.PricingModel.valueOf(model.toUpperCase(Locale.ENGLISH)));
			}

			pricing.setCurrency(attributes.getValue("currency"));
		}

	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// For example "12.50" becomes 12.5f. Empty or non-numeric text throws
		// NumberFormatException, and the pricing is then not attached.
		pricing.setValue(Float.parseFloat(text.trim()));
		context.getTemporaryInlineOrWrapper().setPricing(pricing);
	}
}
