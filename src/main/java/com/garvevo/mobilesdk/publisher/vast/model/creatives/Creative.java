package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import java.io.Serializable;

/**
 * This class represents the basis taxonomy object of the VAST standard.
 * Any Creative objects will or may share following attributes, which are
 * entailed in this object.
 */
public class Creative implements Serializable {
	
	/**
	 * The generated serial version ID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Optional identifier - Allows for the serving of a specific creative
	 * or specific creative object (linear, non-linear or companion) in the
	 * VAST response.
	 */
	protected String id;
	
	/**
	 * The sequence attribute helps indicate in which order creative elements
	 * should be acted upon.
	 */
	protected int sequence;
	
	/**
	 * The optional advertising id represents an arbitrary set of characters that will
	 * uniquely identify an ad.
	 */
	protected String adId;

	/**
	 * Get the id of the creative element. This id is optional and it may be null.
	 * @return
	 * 		The id or null if no id was available.
	 */
	public String getId() {
		// This is null when the VAST element had no id. Companion.getAdType() relies on this
		// field.
		return id;
	}

	/**
	 * Define the id of this creative.
	 * @param id
	 * 		The id of the element.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get the sequence of this element. The sequence attribute helps indicate in which order
	 * creative elements should be acted upon. If no sequence is set, it is 0.
	 * 
	 * @return The sequence, which is otherwise equal to 0.
	 */
	public int getSequence() {
		// An unset sequence and an explicit 0 cannot be told apart.
		return sequence;
	}

	/**
	 * Set the sequence of the creative.
	 * @param sequence
	 * 		The sequence of this creative.
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * The optional advertising id represents an arbitrary set of characters that will
	 * uniquely identify an ad.
	 * 
	 * @return The unique ad id.
	 */
	public String getAdId() {
		return adId;
	}

	/**
	 * Set the adId.
	 * @param adId
	 * 		This id is associated to the ad.
	 */
	public void setAdId(String adId) {
		this.adId = adId;
	}

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass() keeps equality symmetric across subclasses. Subclasses that call
    // super.equals() inherit this rule.
    if (o == null || getClass() != o.getClass()) return false;

    Creative creative = (Creative) o;

    // Two nulls count as equal for id and adId.
    if (sequence != creative.sequence) return false;
    if (id != null ? !id.equals(creative.id) : creative.id != null) return false;
    return !(adId != null ? !adId.equals(creative.adId) : creative.adId != null);

  }

  @Override
  public int hashCode() {
    // Example: a null id with sequence 2 and a null adId gives 31 * (31 * 0 + 2) + 0 = 62.
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + sequence;
    result = 31 * result + (adId != null ? adId.hashCode() : 0);
    return result;
  }
}
