package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represents all companions at the level of one ad.
 * This class does nothing more than combining a set of similar objects
 * (companions).
 */
public class CompanionAds extends Creative implements Serializable {

	/**
	 * The generated serial version ID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The list of stored companions for the owning creative.
	 */
	private ArrayList<Companion> companions = new ArrayList<Companion>();
	
	/**
	 * This element contains one of three possible values: "all", "any", "none".
	 * This attribute defines how the VAST AdServer's response should treat any
	 * companions in the response.
	 */
	private Required required;
	
	/**
	 * The enum for the required field within the CompanionsAds object.
	 */
	public enum Required {
		ALL,
		ANY,
		NONE;
	}
	

  /**
   * Default constructor.
   */
  public CompanionAds() {
    super();
  }

  /**
   * Copy constructor, which will copy the companions from the partner.
   * The new list of companions is filled with the same entries (no deep
   * copies) and the required attribute is copied as well.
   *
   * @param companionAds This needs to be an object of CompanionAds. These all companions will
   *                     be copied into a new set.
   */
  public CompanionAds(CompanionAds companionAds) {
    super();
    // This is a shallow copy. Companion objects are shared with the source, and only the list
    // itself is new.
    this.setRequired(companionAds.getRequired());
    // The entries go into this object's own list, so adding or removing companions later does not
    // affect the source. The source's list must not be null.
    this.getCompanions().addAll(companionAds.getCompanions());
  }

  /**
   * A set of available companions.
   *
   * @return All companions, that should be available for the ad.
   */
  public ArrayList<Companion> getCompanions() {
    return companions;
  }

  /**
   * Set all available companions.
   *
   * @param companions The companions.
   */
  public void setCompanions(ArrayList<Companion> companions) {
    this.companions = companions;
  }

  /**
   * Get the required property object.
   *
   * @return Whether all, any, or no companions have to be available.
   */
  public Required getRequired() {
    return required;
  }

  /**
   * Set the required flag.
   *
   * @param required The property.
   */
  public void setRequired(Required required) {
    this.required = required;
  }

  /**
   * This method will indicate if any resource of a companion creative is available.
   * In order to prevent any problem caused by invalid / null objects, we check for
   * empty lists and so on.
   *
   * @return True if for ALL companions a resource object is available, otherwise
   * FALSE.
   */
  public boolean hasResourceAvailable() {
    // An empty companion list yields true, because no companion lacks a resource.
    boolean resourcesAvailable = true;

    for (Companion currentCompanion : companions) {
      // The null check must come before isEmpty() to avoid a NullPointerException on companions
      // without resources.
      if (currentCompanion.getResources() == null || currentCompanion.getResources().isEmpty()) {
        resourcesAvailable = false;
        break;
      }
    }

    return resourcesAvailable;
  }

  @Override
  public String toString() {
    return "CompanionAds [companions="
        + companions
        + ", required="
        + required + "]";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // super.equals() compares the inherited id, sequence and adId.
    if (!super.equals(o)) return false;

    CompanionAds that = (CompanionAds) o;

    if (companions != null ? !companions.equals(that.companions) : that.companions != null)
      return false;
    // Enum constants are singletons, so == is enough. Two null values count as equal.
    return required == that.required;

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (companions != null ? companions.hashCode() : 0);
    // required must take part here because equals() compares it.
    result = 31 * result + (required != null ? required.hashCode() : 0);
    return result;
  }
}
