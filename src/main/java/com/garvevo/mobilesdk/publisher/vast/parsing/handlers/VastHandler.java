/*
 * Completes the VAST root element at its end tag. It copies the version attribute onto the
 * response in the context when present, then sets the response's ads to the temporary ad list
 * built up during the parse.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class VastHandler extends AbstractParsingHandler {
	
	private VastResponseContext context;
	
	public VastHandler(VastResponseContext context) {
		super("VAST");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		if(attributes!=null){
			String version=attributes.getValue("version");
			if(version!=null){
				context.getVastResponse().setVersion(version);
			}
			
		}
		
		// This runs at the root's end tag, after every nested Ad has been added to the temporary
		// list.
		context.getVastResponse().setAds(context.getTemporaryAds());
	
		
		
	}
}
