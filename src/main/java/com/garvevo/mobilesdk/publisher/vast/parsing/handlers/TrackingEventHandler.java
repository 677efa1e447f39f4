/*
 * Turns Tracking elements into TrackingEvent objects and appends them to the context's temporary
 * tracking list, which LinearHandler or NonLinearAdsHandler later moves onto its creative. An
 * element is kept only when it has attributes, non-blank URL text and an event attribute naming a
 * TrackingEventType constant. Progress events also need an offset that parses. Rejected elements
 * are dropped quietly, except an unknown event type, which is logged as a warning.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.VASTTimeFormat;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.exception.InvalidTrackingEventException;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class TrackingEventHandler extends AbstractParsingHandler {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(TrackingEventHandler.class);
	private VastResponseContext context;

	public TrackingEventHandler(VastResponseContext context) {
		super("Tracking");
		this.context = context;
	}

	@Override
	public void startElement(ElementHandler parent) throws Exception {
	}

	@Override
	public void endElement(ElementHandler parent, String text) throws Exception {
		if (hasAttributes()) {
			String eventTypeValue = attributes.getValue("event");
			String offsetStr = attributes.getValue("offset");

			if (hasTrackingEventURL(text)) {

				// The event name must match a constant exactly, case included, because no
				// upper-casing is done here; "progress" matches TrackingEventType.progress.
				if (!isValidTrackingEventType(eventTypeValue)) {
					LOGGER.w("Invalid Tracking event type: " + eventTypeValue);
				} else {
					TrackingEvent newTrackingEvent = new TrackingEvent();
					TrackingEventType eventType = TrackingEventType.valueOf(eventTypeValue);
					newTrackingEvent.setEventType(eventType);
					if (TrackingEventType.progress.equals(eventType)) {
						try {
							// A progress event with a missing or unparsable offset returns before
							// the add, so the whole event is discarded.
							buildProgressTrackingEvent(newTrackingEvent, offsetStr);
						} catch (InvalidTrackingEventException e) {
							return;
						}
					}
					newTrackingEvent.setUri(text.trim());
					context.getTemporaryTrackingEvents().add(newTrackingEvent);
				}

			}
		}
	}

	private boolean hasTrackingEventURL(String textFromParser) {
		return textFromParser != null && !textFromParser.trim().isEmpty();
	}

	/**
	 * A percentage offset is stored as getIntegerPercentage with the flag set to true. A time
	 * offset is stored as getTimeInMillis with the flag set to false. Both are narrowed to int.
	 */
	private void buildProgressTrackingEvent(TrackingEvent newTrackingEvent, String offsetStr) throws InvalidTrackingEventException {
		if (!hasValidProgressEventData(offsetStr)) {
			throw new InvalidTrackingEventException();
		}
		try {
			VASTTimeFormat parsedTime = VASTTimeFormat.parse(offsetStr);
			if (parsedTime.isPercentage()) {
				newTrackingEvent.setOffsetIsPercentage(true);
				newTrackingEvent.setOffset(parsedTime.getIntegerPercentage().intValue());
			} else {
				newTrackingEvent.setOffsetIsPercentage(false);
				newTrackingEvent.setOffset(parsedTime.getTimeInMillis().intValue());
			}
		} catch (Exception e) {
			// Any parse failure becomes InvalidTrackingEventException, so the caller has a single
			// failure path.
			throw new InvalidTrackingEventException();
		}
	}

	private boolean hasValidProgressEventData(String offsetStr) {
		// A null or whitespace-only offset counts as missing.
		return offsetStr != null && !offsetStr.trim().isEmpty();
	}

	private boolean hasAttributes() {
		return attributes != null;
	}

	private boolean isValidTrackingEventType(String eventTypeValue) {
		return canCreateEnumFromValue(TrackingEventType.class, eventTypeValue);
	}
}
