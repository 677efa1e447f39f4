/*
 * Holds the three click lists of a video creative (click-throughs, click trackings and custom
 * clicks) and the nested VideoClick id/uri pair they contain. Each list starts empty, and every
 * setter stores the caller's list reference as given. Equality and hashing go through List.equals
 * and List.hashCode, so two objects are equal only when each list holds equal VideoClick entries
 * in the same order.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoClicks implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so callers can add entries through the getter without calling a
	 * setter first.
	 */
	private List<VideoClick> clickThroughs = new ArrayList<VideoClick>();

	private List<VideoClick> clickTrackings = new ArrayList<VideoClick>();

	private List<VideoClick> customClicks = new ArrayList<VideoClick>();

	/**
	 * @return the clickThroughs
	 */
	public List<VideoClick> getClickThroughs() {
		return clickThroughs;
	}

	/**
	 * @param clickThroughs
	 *            the clickThroughs to set
	 */
	public void setClickThrough(List<VideoClick> clickThroughs) {
		// Unlike the other setters this one is named setClickThrough, in the singular; it replaces
		// the list reference, so later changes the caller makes to that list show up here.
		this.clickThroughs = clickThroughs;
	}

	/**
	 * @return the clickTrackings
	 */
	public List<VideoClick> getClickTrackings() {
		return clickTrackings;
	}

	/**
	 * @param clickTrackings
	 *            the clickTrackings to set
	 */
	public void setClickTrackings(List<VideoClick> clickTrackings) {
		this.clickTrackings = clickTrackings;
	}

	/**
	 * @return the customClicks
	 */
	public List<VideoClick> getCustomClicks() {
		return customClicks;
	}

	/**
	 * @param customClicks
	 *            the customClicks to set
	 */
	public void setCustomClicks(List<VideoClick> customClicks) {
		this.customClicks = customClicks;
	}

	@Override
	public String toString() {
		return "VideoClicks [clickThroughs=" + clickThroughs + ", clickTrackings="
				+ clickTrackings + ", customClicks=" + customClicks + "]";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VideoClicks that = (VideoClicks) o;

		// Each list is compared null-aware: a null list equals only a null list, and a non-null
		// list must match element by element in order.
		return !(clickThroughs != null ? !clickThroughs.equals(that.clickThroughs) :
				that.clickThroughs != null) &&
				!(clickTrackings != null ? !clickTrackings.equals(that.clickTrackings) : that
						.clickTrackings != null) &&
				!(customClicks != null ? !customClicks.equals(that.customClicks) : that
						.customClicks != null);

	}

	@Override
	public int hashCode() {
		// Combines the three list hashes with the multiplier 31 and counts a null list as 0,
		// matching the null handling in equals.
		int result = clickThroughs != null ? clickThroughs.hashCode() : 0;
		result = 31 * result + (clickTrackings != null ? clickTrackings.hashCode() : 0);
		result = 31 * result + (customClicks != null ? customClicks.hashCode() : 0);
		return result;
	}

	/**
	 * One click entry, an id and a uri, both null until set; equality and hashing use both fields.
	 */
	public static class VideoClick implements Serializable {

		private String id;

		private String uri;

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @param id
		 *            the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @return the uri
		 */
		public String getUri() {
			return uri;
		}

		/**
		 * @param uri
		 *            the uri to set
		 */
		public void setUri(String uri) {
			this.uri = uri;
		}

		@Override
		public String toString() {
			return "VideoClick [id=" + id + ", uri=" + uri + "]";
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			// Safe to cast here because the class check above has already ruled out other types
			// and null.
			VideoClick that = (VideoClick) o;

			//noinspection RedundantIfStatement
			if (id != null ? !id.equals(that.id) : that.id != null) {
				return false;
			}
			//noinspection RedundantIfStatement
			if (uri != null ? !uri.equals(that.uri) : that.uri != null) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			// Hashes id then uri with the multiplier 31, a null field counting as 0, consistent
			// with equals.
			int result = id != null ? id.hashCode() : 0;
			result = 31 * result + (uri != null ? uri.hashCode() : 0);
			return result;
		}
	}
}
