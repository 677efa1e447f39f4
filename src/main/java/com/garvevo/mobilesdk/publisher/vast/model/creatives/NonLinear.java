/*
 * Describes one non-linear creative on top of NonLinearBase: scaling flags, a minimum suggested
 * duration, a click-through target and click-tracking URLs, while the inherited resources list
 * holds its content. getStaticResource picks the first StaticResource from that list and throws
 * when there is none, and NonLinearAds turns that exception into a false availability result.
 * equals and hashCode extend the base versions with the fields declared here.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.Resource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NonLinear extends NonLinearBase implements Serializable {
  private static final long serialVersionUID = 1L;

  private boolean scalable;
  private boolean maintainAspectRatio;
  /**
   * Starts at -1 until a duration is set. Because the field is volatile, a value written by one
   * thread is visible to readers on other threads.
   */
  private volatile long minSuggestedDuration = -1;
  private String nonLinearClickThrough;
  private List<String> nonLinearClickTrackings = new ArrayList<String>();

  /**
   * Scans resources in order and returns the first StaticResource, ignoring any later ones. When
   * nothing matches, including for an empty list, it throws IllegalStateException instead of
   * returning null.
   */
  public StaticResource getStaticResource() {
    for (Resource resource : resources) {
      if (resource instanceof StaticResource) {
        return (StaticResource) resource;
      }
    }
    throw new IllegalStateException("There is no static resource available.");
  }

  public String getNonLinearClickThrough() {
    return nonLinearClickThrough;
  }

  public void setNonLinearClickThrough(String nonLinearClickThrough) {
    this.nonLinearClickThrough = nonLinearClickThrough;
  }

  public boolean isScalable() {
    return scalable;
  }

  public void setScalable(boolean scalable) {
    this.scalable = scalable;
  }

  public boolean isMaintainAspectRatio() {
    return maintainAspectRatio;
  }

  public void setMaintainAspectRatio(boolean maintainAspectRatio) {
    this.maintainAspectRatio = maintainAspectRatio;
  }

  public long getMinSuggestedDuration() {
    return minSuggestedDuration;
  }

  public void setMinSuggestedDuration(long minSuggestedDuration) {
    this.minSuggestedDuration = minSuggestedDuration;
  }

  public List<String> getNonLinearClickTrackings() {
    return nonLinearClickTrackings;
  }

  /**
   * Replaces the list reference. Otherwise the getter exposes the live list, so callers can append
   * tracking URLs in place.
   */
  public void setNonLinearClickTrackings(List<String> nonLinearClickTrackings) {
    this.nonLinearClickTrackings = nonLinearClickTrackings;
  }

  @Override
  public String toString() {
    return "NonLinear [scalable=" + scalable + ", maintainAspectRatio="
        + maintainAspectRatio + ", minSuggestedDuration="
        + minSuggestedDuration + ", minSuggestedDuration="
        + minSuggestedDuration + ", nonLinearClickThrough="
        + nonLinearClickThrough + ", id=" + id + ", width=" + width
        + ", height=" + height + ", expandedWidth=" + expandedWidth
        + ", expandedHeight=" + expandedHeight + ", apiFramework="
        + apiFramework + ", resources=" + resources + ", adParameters="
        + adParameters + "]";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    NonLinear that = (NonLinear) o;

    if (scalable != that.scalable) return false;
    if (maintainAspectRatio != that.maintainAspectRatio) return false;
    if (minSuggestedDuration != that.minSuggestedDuration) return false;
    if (nonLinearClickThrough != null ? !nonLinearClickThrough.equals(that.nonLinearClickThrough) : that.nonLinearClickThrough != null)
      return false;
    return nonLinearClickTrackings != null ? nonLinearClickTrackings.equals(that.nonLinearClickTrackings) : that.nonLinearClickTrackings == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (scalable ? 1 : 0);
    result = 31 * result + (maintainAspectRatio ? 1 : 0);
    // Folds the long into an int by XOR-ing its high and low 32 bits, the same scheme
    // Long.hashCode uses; for the default -1 this yields 0.
    result = 31 * result + (int) (minSuggestedDuration ^ (minSuggestedDuration >>> 32));
    result = 31 * result + (nonLinearClickThrough != null ? nonLinearClickThrough.hashCode() : 0);
    result = 31 * result + (nonLinearClickTrackings != null ? nonLinearClickTrackings.hashCode() : 0);
    return result;
  }
}
