/*
 * Creates a VideoClick for each ClickTracking, ClickThrough or CustomClick element, using the
 * trimmed text as the URI and the optional id attribute, and routes it by tag name.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class VideoClickHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public VideoClickHandler(VastResponseContext context) {
		super("ClickTracking", "ClickThrough", "CustomClick");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {

		VideoClicks.VideoClick videoClick = new VideoClicks.VideoClick();
		videoClick.setUri(text.trim());

		if (attributes != null) {
			String id = attributes.getValue("id");
			videoClick.setId(id);

		}
		// ClickTracking and CustomClick go to separate temporary lists that VideoClicksHandler
		// moves at its end tag. ClickThrough is added directly to the open VideoClicks object, so
		// it needs VideoClicksHandler.startElement to have run first.
		if (currentWorkingTag.equals("ClickTracking")) {
			context.getTemporaryClickTrackings().add(videoClick);
		} else if (currentWorkingTag.equals("ClickThrough")) {
			context.getTemporaryVideoClicks().getClickThroughs().add(videoClick);
		} else if (currentWorkingTag.equals("CustomClick")) {
			context.getTemporaryCustomClicks().add(videoClick);
		}

	}
}
