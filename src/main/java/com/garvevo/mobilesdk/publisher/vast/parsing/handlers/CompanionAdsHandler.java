/*
 * Puts a fresh CompanionAds in the shared context when the element opens, while CompanionHandler
 * adds each finished Companion to the context's companion list. On close the CompanionAds copies
 * the enclosing Creative's adId, id and sequence, takes that list, and joins the current
 * creatives.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.CompanionAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Collects the Companion elements of one creative into a single CompanionAds.
 */
public class CompanionAdsHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public CompanionAdsHandler(VastResponseContext context) {
		super("CompanionAds");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		CompanionAds companionAds = new CompanionAds();
		if (attributes != null) {
			String required = attributes.getValue("required");
			// An unknown value leaves required unset.
			if (required != null && canCreateEnumFromValue(CompanionAds.Required.class, required.toUpperCase(Locale.ENGLISH))) {
				// Uppercasing with Locale.ENGLISH keeps the enum match the same under any default
				// locale, such as Turkish, where "i" would otherwise uppercase to a dotted
				// capital.
				companionAds.setRequired(CompanionAds.Required.valueOf(required.toUpperCase(Locale.ENGLISH)));
			}
		}
		context.setTemporaryCompanionAds(companionAds);
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		CompanionAds companionAds = context.getTemporaryCompanionAds();
		Creative creative = context.getTemporaryCreative();
		companionAds.setAdId(creative.getAdId());
		companionAds.setId(creative.getId());
		companionAds.setSequence(creative.getSequence());
		companionAds.setCompanions(context.getTemporaryCompanions());
		// A new list is set rather than clearing the old one, because the CompanionAds now holds
		// the old list object.
		context.setTemporaryCompanions(new ArrayList<>());
		context.getTemporaryCreatives().add(companionAds);
		// Cleared so a later lookup outside any CompanionAds finds none.
		context.setTemporaryCompanionAds(null);
	}
}
