/*
 * Serializable record of one tracking URL bound to an event type, with an offset that
 * isOffsetPercentage marks as a percentage or not. It only stores these values, and equals and
 * hashCode cover all four fields.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import java.io.Serializable;

public class TrackingEvent implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String uri;
	private TrackingEventType eventType;
	private long offset;
	private boolean isOffsetPercentage;
	
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public TrackingEventType getEventType() {
		return eventType;
	}
	public void setEventType(TrackingEventType eventType) {
		this.eventType = eventType;
	}
	public long getOffset() {
		return offset;
	}
	public void setOffset(long offset) {
		this.offset = offset;
	}
	public boolean isOffsetPercentage() {
		return isOffsetPercentage;
	}
	public void setOffsetIsPercentage(boolean isOffsetPercentage) {
		this.isOffsetPercentage = isOffsetPercentage;
	}
	
	@Override
	public String toString() {
		return "TrackingEvent [uri=" + uri + ", eventType=" + eventType + ", offset=" + offset + ", isOffsetPercentage=" + isOffsetPercentage + "]";
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((eventType == null) ? 0 : eventType.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false. The long offset
		// is folded to an int by XOR-ing its two 32-bit halves.
		result = prime * result + (isOffsetPercentage ? 1231 : 1237);
		result = prime * result + (int) (offset ^ (offset >>> 32));
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TrackingEvent other = (TrackingEvent) obj;
		// Enum event types are compared by identity, and a null uri matches only another null uri.
		if (eventType != other.eventType)
			return false;
		if (isOffsetPercentage != other.isOffsetPercentage)
			return false;
		if (offset != other.offset)
			return false;
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return true;
	}
}
