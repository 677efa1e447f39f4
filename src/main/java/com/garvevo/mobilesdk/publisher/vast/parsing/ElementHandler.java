/*
 * Contract ContentHandler drives: for each tag in getTags it calls setAttributes,
 * setCurrentWorkingTag, startElement(parent) when an enclosing handler exists, then endElement
 * with the buffered text.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing;

import java.util.List;

public interface ElementHandler {

	public abstract void setCurrentWorkingTag(String currentTag);

	public abstract List<String> getTags();

	public abstract void startElement(ElementHandler parent) throws Exception;


	public abstract void setAttributes(TagAttributes attributes);

	public abstract void endElement(ElementHandler parent,
	                                String data) throws Exception;
}
