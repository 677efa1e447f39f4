package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.GarvevoExtension;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Reads the values of a GARVEVO Extension: MidRollStartTime and LinearSkipTime, each a VAST time
 * such as "00:00:05", stored in milliseconds. A value that does not parse keeps the default, -1.
 */
public class GarvevoExtensionHandler extends AbstractParsingHandler {

	private VastResponseContext context;

	public GarvevoExtensionHandler(VastResponseContext context) {
		super("MidRollStartTime", "LinearSkipTime");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		// The context holds an extension only inside an Extension of type GARVEVO.
		GarvevoExtension garvevoExtension = context.getTemporaryGarvevoExtension();
		if (garvevoExtension != null && parent instanceof ExtensionHandler) {
			if (currentWorkingTag.equals("MidRollStartTime")) {
				garvevoExtension.setMidRollStartTime(parseTimeWithoutValidation(text.trim(), GarvevoExtension.MID_ROLL_START_TIME_DEFAULT_VALUE));
			} else if (currentWorkingTag.equals("LinearSkipTime")) {
				garvevoExtension.setLinearSkipTime(parseTimeWithoutValidation(text.trim(), GarvevoExtension.LINEAR_SKIP_TIME_DEFAULT_VALUE));
			}
		}
	}
}
