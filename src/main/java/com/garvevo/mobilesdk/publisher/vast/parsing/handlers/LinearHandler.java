/*
 * Builds one Linear creative for each Linear element. startElement creates it, reads the optional
 * skipoffset attribute and parks it in the context so that nested handlers (duration, media files,
 * tracking, video clicks) can fill it in. endElement copies identity fields from the enclosing
 * Creative and moves the accumulated tracking events, media files, video clicks and ad parameters
 * onto the Linear. It then resets those context slots and appends the Linear to the creative list.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.VASTTimeFormat;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

import java.util.ArrayList;

public class LinearHandler extends AbstractParsingHandler {
	
	private VastResponseContext context;
	
	public LinearHandler(VastResponseContext context) {
		super("Linear");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		Linear linear=new Linear();
		if(attributes!=null){
			String skipoffset=attributes.getValue("skipoffset");
			// Any exception from parsing skipoffset is swallowed, leaving the skip offset unset
			// rather than failing the whole parse.
			try {
				VASTTimeFormat parsedTime=VASTTimeFormat.parse(skipoffset);
				linear.setSkipOffset(parsedTime);
			} catch (Exception e) {
			}
		}
		
		// The Linear is stored even when there are no attributes, so child handlers always find an
		// open Linear.
		context.setTemporaryLinearCreative(linear);
		
	}

	@Override
	public void endElement(ElementHandler parent, String text)
			throws Exception {
		Linear linear=context.getTemporaryLinearCreative();
		// adId, id and sequence come from the Creative held in the context, which wraps this
		// Linear element.
		Creative creative=context.getTemporaryCreative();
		linear.setAdId(creative.getAdId());
		linear.setId(creative.getId());
		linear.setSequence(creative.getSequence());
		context.getTemporaryLinearCreative().setTrackingEvents(context.getTemporaryTrackingEvents());
		// The lists are replaced with new empty lists rather than cleared, so the lists just
		// handed to this Linear are not emptied later. Video clicks and ad parameters are reset to
		// null instead, so a later Linear without them gets null.
		context.setTemporaryTrackingEvents(new ArrayList<>());
		context.getTemporaryLinearCreative().setMediaFiles(context.getTemporaryMediaFiles());
		context.setTemporaryMediaFiles(new ArrayList<>());
		context.getTemporaryLinearCreative().setVideoClicks(context.getTemporaryVideoClicks());
		context.setTemporaryVideoClicks(null);
		context.getTemporaryLinearCreative().setAdParamaters(context.getTemporaryAdParameters());
		context.setTemporaryAdParameters(null);
		context.getTemporaryCreatives().add(context.getTemporaryLinearCreative());
		// Clearing the slot after the add marks that no Linear is open any more.
		context.setTemporaryLinearCreative(null);
	}
}
