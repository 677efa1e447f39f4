/*
 * Brackets each Wrapper element in the same way InLineHandler brackets InLine. When it starts, a
 * Wrapper with its flags taken from the attributes fills the context's InLine-or-Wrapper slot, so
 * children such as Impression write into it. When it ends, the Wrapper is set on the open Ad and
 * the slot is emptied.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.Wrapper;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Builds the Wrapper of an Ad with its three flags; InLineAndWrapperHandler adds its VASTAdTagURI.
 */
public class WrapperHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public WrapperHandler(VastResponseContext context) {
		super("Wrapper");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		Wrapper wrapper = new Wrapper();
		if (attributes != null) {
			// Each flag keeps its default (true) when absent; any present value other than
			// "true", ignoring case, becomes false.
			String followAdditionalWrappers = attributes.getValue("followAdditionalWrappers");
			if (followAdditionalWrappers != null) {
				wrapper.setFollowAdditonalWrappers(Boolean.parseBoolean(followAdditionalWrappers));
			}
			String allowMultipleAds = attributes.getValue("allowMultipleAds");
			if (allowMultipleAds != null) {
				wrapper.setAllowMultipleAds(Boolean.parseBoolean(allowMultipleAds));
			}
			String fallbackOnNoAd = attributes.getValue("fallbackOnNoAd");
			if (fallbackOnNoAd != null) {
				wrapper.setFallbackOnNoAd(Boolean.parseBoolean(fallbackOnNoAd));
			}
		}
		// Set even when the element has no attributes, so the children always find a Wrapper in
		// the slot.
		context.setTemporaryInlineOrWrapper(wrapper);
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// The cast holds because startElement put a Wrapper in the slot. It needs no other handler
		// to have put a plain InLine there before this element ends.
		context.getTemporaryAd().setWrapper((Wrapper) context.getTemporaryInlineOrWrapper());
		context.setTemporaryInlineOrWrapper(null);
	}
}
