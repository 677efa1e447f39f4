/*
 * Creates a StaticResource for each StaticResource element, with the creativeType attribute read
 * at the start tag and the trimmed text used as the URI at the end tag. It is then added to the
 * context's temporary resources, which NonLinearHandler attaches to the open NonLinear.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class StaticResourceHandler extends AbstractParsingHandler {

	/**
	 * Holds the resource between the start and end of one element; it is replaced at each start
	 * tag.
	 */
	private StaticResource staticResource;
	private VastResponseContext context;

	public StaticResourceHandler(VastResponseContext context) {
		super("StaticResource");
		this.context = context;
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		staticResource.setUri(text.trim());
		context.addTemporaryResource(staticResource);
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
		staticResource=new StaticResource();
		if(attributes!=null){
			staticResource.setCreativeType(attributes.getValue("creativeType"));
		}
		
	}
}
