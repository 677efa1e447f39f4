package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.Icon;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Builds one Icon per element and adds it to the list that IconsHandler collects.
 */
public class IconHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public IconHandler(VastResponseContext context) {
		super("Icon");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		Icon icon = new Icon();
		context.setTemporaryIcon(icon);
		if (attributes != null) {
			icon.setProgram(attributes.getValue("program"));
			icon.setApiFramework(attributes.getValue("apiFramework"));
			// Sizes that are absent or not numbers stay at -1, which Icon.isValid rejects.
			icon.setWidth(parseIntWithoutValidation(attributes.getValue("width"), -1));
			icon.setHeight(parseIntWithoutValidation(attributes.getValue("height"), -1));
			// Positions are kept as given: a named side or a number.
			icon.setxPosition(attributes.getValue("xPosition"));
			icon.setyPosition(attributes.getValue("yPosition"));
			// offset and duration are VAST times such as "00:00:05"; absent or unparsable ones keep
			// the defaults.
			icon.setOffset(parseTimeWithoutValidation(attributes.getValue("offset"), Icon.DEFAULT_OFFSET_MILLISECONDS));
			icon.setDuration(parseTimeWithoutValidation(attributes.getValue("duration"), Icon.DEFAULT_DURATION_MILLISECONDS));
		}
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// Moves the buffered resources into this Icon and resets them.
		context.getTemporaryIcon().setResources(context.getTemporaryResources());
		context.resetTemporaryResources();
		context.getTemporaryIcons().add(context.getTemporaryIcon());
		context.setTemporaryIcon(null);
	}
}
