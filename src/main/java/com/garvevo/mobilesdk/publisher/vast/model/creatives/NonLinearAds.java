/*
 * Groups the non-linear creatives of one Creative with its tracking events and a
 * NonLinearConfiguration. Both lists start empty and are exposed live through their getters.
 * isStaticResourceAvaialble reports whether the first NonLinear can supply a static resource,
 * turning the exception that getStaticResource throws into false.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import com.garvevo.mobilesdk.publisher.vast.NonLinearConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NonLinearAds extends Creative implements Serializable {
	
	public NonLinearConfiguration getNonLinearConfig() {
		return nonLinearConfig;
	}
	public void setNonLinearConfig(NonLinearConfiguration nonLinearConfig) {
		this.nonLinearConfig = nonLinearConfig;
	}
	private static final long serialVersionUID = 1L;
	private List<TrackingEvent> trackingEvents = new ArrayList<TrackingEvent>();
	private List<NonLinear> nonLinears = new ArrayList<NonLinear>();
	private NonLinearConfiguration nonLinearConfig;
	
	public List<TrackingEvent> getTrackingEvents() {
		return trackingEvents;
	}
	public void setTrackingEvents(List<TrackingEvent> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}
	
	
	public List<NonLinear> getNonLinears() {
		return nonLinears;
	}
	public void setNonLinears(List<NonLinear> nonLinears) {
		this.nonLinears = nonLinears;
	}
	
	/**
	 * Only the first NonLinear is inspected. The result is false when nonLinears is null or empty,
	 * or when its first entry has no StaticResource, even if a later entry has one. Any exception
	 * from the call is swallowed, so a null first element also yields false.
	 */
	public boolean isStaticResourceAvaialble(){
		boolean result = false;
		if ((nonLinears != null)&&(!nonLinears.isEmpty())){
			NonLinear nonLinear = nonLinears.get(0);
			try{
				if (nonLinear.getStaticResource()!=null)
					return true;
			}catch(Exception exception){
				// do nothing; here getStaticResource() may throw an exception
			}
		}
		return result;
	}
	@Override
	public String toString() {
		return "NonLinearAds [trackingEvents=" + trackingEvents
				+ ", nonLinears=" + nonLinears + ", nonLinearConfig="
				+ nonLinearConfig + ", id=" + id + ", sequence=" + sequence
				+ ", adId=" + adId + "]";
	}
	/**
	 * Adds the tracking events, non-linears and configuration to the inherited Creative
	 * comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		NonLinearAds that = (NonLinearAds) o;

		if (trackingEvents != null ? !trackingEvents.equals(that.trackingEvents) : that.trackingEvents != null)
			return false;
		if (nonLinears != null ? !nonLinears.equals(that.nonLinears) : that.nonLinears != null)
			return false;
		return nonLinearConfig != null ? nonLinearConfig.equals(that.nonLinearConfig) : that.nonLinearConfig == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (trackingEvents != null ? trackingEvents.hashCode() : 0);
		result = 31 * result + (nonLinears != null ? nonLinears.hashCode() : 0);
		result = 31 * result + (nonLinearConfig != null ? nonLinearConfig.hashCode() : 0);
		return result;
	}
}
