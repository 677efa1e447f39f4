package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import com.garvevo.mobilesdk.publisher.vast.parsing.VASTTimeFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The linear (video) creative of an ad: its duration, skip offset, media files, tracking events,
 * video clicks, ad parameters and icons.
 */
public class Linear extends Creative implements Serializable {

	/** The generated serial version ID. */
	private static final long serialVersionUID = 1L;

	/**
	 * The time after which the ad may be skipped, as a time or a percentage of the duration. Null
	 * when the document gives none.
	 */
	private VASTTimeFormat skipOffset;

	/**
	 * The duration in milliseconds; -1 when it was not given or does not parse.
	 */
	private int duration = -1;

	private List<TrackingEvent> trackingEvents = new ArrayList<TrackingEvent>();

	private List<MediaFile> mediaFiles = new ArrayList<MediaFile>();

	private VideoClicks videoClicks;

	private AdParameters adParamaters;

	/**
	 * Never null: a null list given to the setter is stored as an empty one.
	 */
	private List<Icon> icons = new ArrayList<Icon>();

	public VASTTimeFormat getSkipOffset() {
		return skipOffset;
	}

	public void setSkipOffset(VASTTimeFormat skipOffset) {
		this.skipOffset = skipOffset;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public List<TrackingEvent> getTrackingEvents() {
		return trackingEvents;
	}

	public void setTrackingEvents(List<TrackingEvent> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}

	public List<MediaFile> getMediaFiles() {
		return mediaFiles;
	}

	public void setMediaFiles(List<MediaFile> mediaFiles) {
		this.mediaFiles = mediaFiles;
	}

	public VideoClicks getVideoClicks() {
		return videoClicks;
	}

	public void setVideoClicks(VideoClicks videoClicks) {
		this.videoClicks = videoClicks;
	}

	public AdParameters getAdParamaters() {
		return adParamaters;
	}

	public void setAdParamaters(AdParameters adParamaters) {
		this.adParamaters = adParamaters;
	}

	public List<Icon> getIcons() {
		return icons;
	}

	public void setIcons(List<Icon> icons) {
		this.icons = icons != null ? icons : new ArrayList<Icon>();
	}

	@Override
	public String toString() {
		return "Linear [skipOffset=" + skipOffset + ", duration=" + duration
				+ ", trackingEvents=" + trackingEvents + ", mediaFiles=" + mediaFiles
				+ ", videoClicks=" + videoClicks + ", adParamaters=" + adParamaters
				+ ", icons=" + icons + ", id=" + id + ", sequence=" + sequence
				+ ", adId=" + adId + "]";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		Linear linear = (Linear) o;

		if (duration != linear.duration) return false;
		if (skipOffset != null ? !skipOffset.equals(linear.skipOffset) : linear.skipOffset != null)
			return false;
		if (trackingEvents != null ? !trackingEvents.equals(linear.trackingEvents) : linear.trackingEvents != null)
			return false;
		if (mediaFiles != null ? !mediaFiles.equals(linear.mediaFiles) : linear.mediaFiles != null)
			return false;
		if (videoClicks != null ? !videoClicks.equals(linear.videoClicks) : linear.videoClicks != null)
			return false;
		if (adParamaters != null ? !adParamaters.equals(linear.adParamaters) : linear.adParamaters != null)
			return false;
		return icons.equals(linear.icons);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (skipOffset != null ? skipOffset.hashCode() : 0);
		result = 31 * result + duration;
		result = 31 * result + (trackingEvents != null ? trackingEvents.hashCode() : 0);
		result = 31 * result + (mediaFiles != null ? mediaFiles.hashCode() : 0);
		result = 31 * result + (videoClicks != null ? videoClicks.hashCode() : 0);
		result = 31 * result + (adParamaters != null ? adParamaters.hashCode() : 0);
		result = 31 * result + icons.hashCode();
		return result;
	}
}
