package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Holds the id, sequence and adId of a Creative element, which the Linear, NonLinearAds or
 * CompanionAds inside it copy when they end.
 */
public class CreativeHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public CreativeHandler(VastResponseContext context) {
		super("Creative");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		Creative creative = new Creative();
		if (attributes != null) {
			creative.setId(attributes.getValue("id"));
			creative.setSequence(parseIntWithoutValidation(attributes.getValue("sequence"), 0));
			// VAST 3 spells the attribute adID, VAST 2 AdID.
			String adId = attributes.getValue("adID");
			creative.setAdId(adId != null ? adId : attributes.getValue("AdID"));
		}
		context.setTemporaryCreative(creative);
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		context.setTemporaryCreative(null);
	}
}
