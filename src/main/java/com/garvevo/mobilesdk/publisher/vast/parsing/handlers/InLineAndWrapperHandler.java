/*
 * Copies the trimmed text of the AdTitle, Description, Survey, Advertiser and VASTAdTagURI
 * elements onto the InLine or Wrapper ad being built in the shared VastResponseContext. The
 * constructor registers these five tag names with the base class, and endElement picks a setter
 * from currentWorkingTag. startElement does nothing, so the target ad must already be in the
 * context when one of these end tags arrives.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.Wrapper;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class InLineAndWrapperHandler extends AbstractParsingHandler {

	private VastResponseContext context;
	
	public InLineAndWrapperHandler(VastResponseContext context) {
		super("AdTitle", "Description", "Survey", "VASTAdTagURI", "Advertiser");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// Tag names that match no branch are ignored. The VASTAdTagURI branch casts the ad to
		// Wrapper, so that tag only works when the context holds a Wrapper.
		if(currentWorkingTag.equals("AdTitle")){
			context.getTemporaryInlineOrWrapper().setAdTitle(text.trim());
		}else if(currentWorkingTag.equals("Description")){
			context.getTemporaryInlineOrWrapper().setDescription(text.trim());
		}else if(currentWorkingTag.equals("Survey")){
			context.getTemporaryInlineOrWrapper().setSurvey(text.trim());
		}else if(currentWorkingTag.equals("Advertiser")){
			context.getTemporaryInlineOrWrapper().setAdvertiser(text.trim());
		}else if(currentWorkingTag.equals("VASTAdTagURI")){
			((Wrapper)context.getTemporaryInlineOrWrapper()).setVastAdTagURI(text.trim());
		}

	}
}
