/*
 * Builds a NonLinearAds creative around each NonLinearAds element. startElement puts an empty
 * container in the context, and nested handlers add NonLinear items and tracking events while it
 * is open. endElement copies adId, id and sequence from the enclosing Creative and moves the
 * collected tracking events and NonLinear list onto the container. It then resets both slots to
 * new lists, adds the container to the creative list and clears its slot.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

import java.util.ArrayList;

public class NonLinearAdsHandler extends AbstractParsingHandler {
	
	private VastResponseContext context;

	public NonLinearAdsHandler(VastResponseContext context) {
		super("NonLinearAds");
		this.context = context;
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		NonLinearAds nonLinearAds=context.getTemporaryNonLinearAds();
		Creative creative=context.getTemporaryCreative();
		nonLinearAds.setAdId(creative.getAdId());
		nonLinearAds.setId(creative.getId());
		nonLinearAds.setSequence(creative.getSequence());
		context.getTemporaryNonLinearAds().setTrackingEvents(context.getTemporaryTrackingEvents());
		// The temporary tracking-event list is shared with LinearHandler, so this reset keeps one
		// creative's events out of the next creative.
		context.setTemporaryTrackingEvents(new ArrayList<>());
		context.getTemporaryNonLinearAds().setNonLinears(context.getTemporaryNonLinears());
		context.setTemporaryNonLinears(new ArrayList<>());
		context.getTemporaryCreatives().add(context.getTemporaryNonLinearAds());
		// A null slot means no NonLinearAds element is open.
		context.setTemporaryNonLinearAds(null);
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		NonLinearAds nonLinearAds=new NonLinearAds();
		context.setTemporaryNonLinearAds(nonLinearAds);
		
	}
}
