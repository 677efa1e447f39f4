package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.utils.NumberCheck;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Builds one Ad per element. Its InLine or Wrapper is attached by InLineHandler or WrapperHandler,
 * and the Ad joins the response's ads when it ends.
 */
public class AdHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public AdHandler(VastResponseContext context) {
		super("Ad");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		Ad ad = new Ad();
		if (attributes != null) {
			ad.setId(attributes.getValue("id"));
			String sequenceStr = attributes.getValue("sequence");
			// The sequence stays null when absent or not a number, which marks a buffet ad.
			if (NumberCheck.isInteger(sequenceStr)) {
				ad.setSequence(Integer.parseInt(sequenceStr));
			}
		}
		context.setTemporaryAd(ad);
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		context.getTemporaryAds().add(context.getTemporaryAd());
		context.setTemporaryAd(null);
	}
}
