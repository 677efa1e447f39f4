/*
 * Turns each MediaFile element into a MediaFile object and appends it to the context's temporary
 * media-file list, which LinearHandler later moves onto the Linear creative. All the work happens
 * at the end tag, where both the element text (the URI) and the attributes are available;
 * startElement is empty.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.utils.NumberCheck;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

import java.util.Locale;

public class MediaFileHandler extends AbstractParsingHandler {

	private VastResponseContext context;
	
	public MediaFileHandler(VastResponseContext context) {
		super("MediaFile");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		MediaFile mediaFile=new MediaFile();
		

		mediaFile.setUri(text.trim());
		// uri and originalUrl both start out as the same trimmed element text.
		mediaFile.setOriginalUrl(mediaFile.getUri());
		if(attributes!=null){
			mediaFile.setId(attributes.getValue("id"));
			String deliveryStr=attributes.getValue("delivery");
			// Delivery is matched without regard to case by upper-casing with Locale.ENGLISH,
			// which avoids locale-specific rules such as the Turkish dotless i. For example
			// "progressive" becomes PROGRESSIVE if the enum has that constant. Values with no
			// matching constant leave delivery unset.
			if(deliveryStr!=null && canCreateEnumFromValue(MediaFile.Delivery.class, deliveryStr.toUpperCase(Locale.ENGLISH))){
				mediaFile.setDelivery(MediaFile.Delivery.valueOf(deliveryStr.toUpperCase(Locale.ENGLISH)));
			}
			mediaFile.setMimeType(attributes.getValue("type"));
			String bitrateStr=attributes.getValue("bitrate");
			// Each numeric attribute is parsed only when NumberCheck.isInteger accepts it;
			// anything else leaves that field unset instead of throwing.
			if(NumberCheck.isInteger(bitrateStr)){
				mediaFile.setBitrate(Integer.parseInt(bitrateStr));
			}
			String widthStr=attributes.getValue("width");
			if(NumberCheck.isInteger(widthStr)){
				mediaFile.setWidth(Integer.parseInt(widthStr));
			}
			String heightStr=attributes.getValue("height");
			if(NumberCheck.isInteger(heightStr)){
				mediaFile.setHeight(Integer.parseInt(heightStr));
			}
			String scalableStr=attributes.getValue("scalable");
			if(scalableStr!=null){
				// Boolean.parseBoolean gives true only for "true" in any case. Any other present
				// value, such as "yes" or "1", gives false, while an absent attribute leaves the
				// field untouched.
				mediaFile.setScalable(Boolean.parseBoolean(scalableStr));
			}
			String maintainAspectRatioStr=attributes.getValue("maintainAspectRatio");
			if(maintainAspectRatioStr!=null){
				mediaFile.setMaintainAspectRatio(Boolean.parseBoolean(maintainAspectRatioStr));
			}
			
			// apiFramework, like id, type and codec, is copied as given and may be null.
			mediaFile.setApiFramework(attributes.getValue("apiFramework"));
			String minBitrateStr=attributes.getValue("minBitrate");
			if(NumberCheck.isInteger(minBitrateStr)){
				mediaFile.setMinBitrate(Integer.parseInt(minBitrateStr));
			}
			String maxBitrateStr=attributes.getValue("maxBitrate");
			if(NumberCheck.isInteger(maxBitrateStr)){
				mediaFile.setMaxBitrate(Integer.parseInt(maxBitrateStr));
			}
			mediaFile.setCodec(attributes.getValue("codec"));
		}
		
		context.getTemporaryMediaFiles().add(mediaFile);
	
		
		
	}

}
