package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import com.garvevo.mobilesdk.publisher.vast.AdType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represents an occurrence within the VAST standard.
 * It entails all necessary information regarding a companion creative.
 */
public class Companion extends NonLinearBase implements Serializable {

  /** Generated serial version ID. */
  private static final long serialVersionUID = 1L;

  /**
   * This is the target of the click.
   */
  private String companionClickThrough;

  /**
   * This is a text alternative that can be shown if the current creative
   * can simply not be displayed.
   */
  private String altText;

  /**
   * These are the events that are supported by this companion creative.
   */
  private ArrayList<TrackingEvent> trackingEvents = new ArrayList<TrackingEvent>();

  /**
   * These are the tracking tags for the click event on this companion.
   */
  private ArrayList<String> companionClickTrackings = new ArrayList<String>();

  /**
   * This is the id of the ad slot.
   */
  private String adSlotId;

  /**
   * The corresponding click trough url.
   *
   * @return The click through url.
   */
  public String getCompanionClickThrough() {
    return companionClickThrough;
  }

  /**
   * Set the target of the click through url.
   *
   * @param companionClickThrough
   *    The click target.
   */
  public void setCompanionClickThrough(String companionClickThrough) {
    this.companionClickThrough = companionClickThrough;
  }

  /**
   * A hint for what kind of type this companion creative is, derived from
   * the id of the creative.
   * @return The ad type for this companion ad.
   */
  public AdType getAdType() {
    AdType adType;

    // The match is exact and case-sensitive. A null id, or any other value, falls through to
    // COMPANION without throwing.
    if ("companion_top".equals(this.id)) {
      adType = AdType.COMPANION_TOP;
    } else if ("companion_bottom".equals(this.id)) {
      adType = AdType.COMPANION_BOTTOM;
    } else if ("companion_left".equals(this.id)) {
      adType = AdType.COMPANION_LEFT;
    } else if ("companion_right".equals(this.id)) {
      adType = AdType.COMPANION_RIGHT;
    } else {
      adType = AdType.COMPANION;
    }

    return adType;
  }

	/**
	 * This is the text which should be displayed, if the creative cannot be
	 * shown for whatever reason.
	 * 
	 * @return The alternative text.
	 */
	public String getAltText() {
		return altText;
	}

	/**
	 * Set the alternative text.
	 * 
	 * @param altText
	 *            The text.
	 */
	public void setAltText(String altText) {
		this.altText = altText;
	}

	/**
	 * These are all tracking events, which are supported by this creative.
	 * 
	 * @return The tracking events.
	 */
	public ArrayList<TrackingEvent> getTrackingEvents() {
		// This returns the live list, not a copy, so changes made by the caller affect this
		// companion.
		return trackingEvents;
	}

	/**
	 * Set the tracking events.
	 * 
	 * @param trackingEvents
	 *            The events.
	 */
	public void setTrackingEvents(ArrayList<TrackingEvent> trackingEvents) {
		// The reference is stored as given and may be null. equals() and hashCode() handle null.
		this.trackingEvents = trackingEvents;
	}

	/**
	 * This is the id of the ad slot.
	 * 
	 * @return The id of the ad slot.
	 */
	public String getAdSlotId() {
		return adSlotId;
	}

	/**
	 * Set the optional adSlotId.
	 * 
	 * @param adSlotId The id.
	 */
	public void setAdSlotId(String adSlotId) {
		this.adSlotId = adSlotId;
	}

	/**
	 * This is the set of tracking urls for the click event.
	 * 
	 * @return The set of all click tracking urls.
	 */
	public ArrayList<String> getCompanionClickTrackings() {
		return companionClickTrackings;
	}

	/**
	 * Set the tracking urls.
	 * 
	 * @param companionClickTrackings All tracking urls.
	 */
	public void setCompanionClickTrackings(ArrayList<String> companionClickTrackings) {
		this.companionClickTrackings = companionClickTrackings;
	}

  @Override
  public String toString() {
    // Only this class's own fields are printed. The inherited fields are left out.
    return "Companion [companionClickThrough=" + companionClickThrough
        + ", altText=" + altText
        + ", trackingEvents=" + trackingEvents
        + ", companionClickTrackings=" + companionClickTrackings
        + ", adSlotId=" + adSlotId + "]";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass() means a Companion never equals a CachedCompanion, even with identical
    // content.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    Companion companion = (Companion) o;

    if (companionClickThrough != null ? !companionClickThrough.equals(companion.companionClickThrough) : companion.companionClickThrough != null) {
      return false;
    }
    if (altText != null ? !altText.equals(companion.altText) : companion.altText != null) {
      return false;
    }
    // ArrayList equality is order-sensitive, so the same events in a different order are not
    // equal.
    if (trackingEvents != null ? !trackingEvents.equals(companion.trackingEvents) : companion.trackingEvents != null) {
      return false;
    }
    if (companionClickTrackings != null ? !companionClickTrackings.equals(companion.companionClickTrackings) : companion.companionClickTrackings != null)
      return false;
    // This is true only when the slot ids match. Two null ids count as equal.
    return !(adSlotId != null ? !adSlotId.equals(companion.adSlotId) : companion.adSlotId != null);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // The hash chains the same fields that equals() compares, starting from the superclass hash,
    // so the two stay consistent.
    result = 31 * result + (companionClickThrough != null ? companionClickThrough.hashCode() : 0);
    result = 31 * result + (altText != null ? altText.hashCode() : 0);
    result = 31 * result + (trackingEvents != null ? trackingEvents.hashCode() : 0);
    result = 31 * result + (companionClickTrackings != null ? companionClickTrackings.hashCode() : 0);
    result = 31 * result + (adSlotId != null ? adSlotId.hashCode() : 0);
    return result;
  }
}
