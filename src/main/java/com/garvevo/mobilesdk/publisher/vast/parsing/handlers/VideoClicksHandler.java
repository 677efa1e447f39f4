/*
 * Brackets a VideoClicks element. The start tag puts a new VideoClicks in the context so
 * ClickThrough items can be added to it directly. The end tag moves the collected click-tracking
 * and custom-click lists onto it and replaces them with new empty lists. The object stays in the
 * context until LinearHandler attaches it and nulls the slot.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

import java.util.ArrayList;

public class VideoClicksHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public VideoClicksHandler(VastResponseContext context) {
		super("VideoClicks");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		context.setTemporaryVideoClicks(new VideoClicks());
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {

		context.getTemporaryVideoClicks().setClickTrackings(context.getTemporaryClickTrackings());
		// New lists keep the ones just handed over from being shared with the next VideoClicks.
		context.setTemporaryClickTrackings(new ArrayList<>());
		context.getTemporaryVideoClicks().setCustomClicks(context.getTemporaryCustomClicks());
		context.setTemporaryCustomClicks(new ArrayList<>());
	}
}
