package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.Companion;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

import java.util.ArrayList;

/**
 * Builds one Companion per element and adds it to the list that CompanionAdsHandler collects.
 */
public class CompanionHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public CompanionHandler(VastResponseContext context) {
		super("Companion");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		Companion companion = new Companion();
		context.setTemporaryCompanion(companion);
		if (attributes != null) {
			companion.setId(attributes.getValue("id"));
			companion.setApiFramework(attributes.getValue("apiFramework"));
			companion.setAdSlotId(attributes.getValue("adSlotID"));
			// Sizes that are absent or not numbers stay at -1.
			companion.setWidth(parseIntWithoutValidation(attributes.getValue("width"), -1));
			companion.setHeight(parseIntWithoutValidation(attributes.getValue("height"), -1));
			companion.setExpandedWidth(parseIntWithoutValidation(attributes.getValue("expandedWidth"), -1));
			companion.setExpandedHeight(parseIntWithoutValidation(attributes.getValue("expandedHeight"), -1));
		}
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// Moves the buffered resources, tracking events and ad parameters into this Companion and
		// resets them, so the next Companion starts empty.
		Companion companion = context.getTemporaryCompanion();
		companion.setResources(context.getTemporaryResources());
		context.resetTemporaryResources();
		companion.setTrackingEvents(context.getTemporaryTrackingEvents());
		context.setTemporaryTrackingEvents(new ArrayList<>());
		companion.setAdParameters(context.getTemporaryAdParameters());
		context.setTemporaryAdParameters(null);
		context.getTemporaryCompanions().add(companion);
		context.setTemporaryCompanion(null);
	}
}
