/*
 * Holds one ad from a VAST response: an optional InLine body, an optional Wrapper, the response
 * id, an optional sequence number and a random UUID made at construction. The copy constructor and
 * the Linear and CompanionAds lookups delegate to InLine. equals and hashCode cover all five
 * fields, including the UUID, so two separately built Ad objects do not compare equal in practice,
 * even with identical content.
 */
package com.garvevo.mobilesdk.publisher.vast.model;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.CompanionAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class Ad implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the ad carries no sequence number, and getSequence passes that null on.
     */
    private Integer sequence = null;

    /**
     * A unique identifier internal to the SDK allowing easy tracking of an Ad.
     */
    private final UUID uuid;

    /**
     * Declare the id of the wrapped advert. Useful if you need to associate this id with ad providing system reports.
     */
    private String id;

    /**
     * Declare the {@link InLine} associated with the Ad.
     */
    private InLine inLine;

    /**
     * Declare the {@link Wrapper} associated with the Ad.
     */
    private Wrapper wrapper;

    public Ad() {
        // Every constructor path runs this, so each instance, copies included, gets a fresh UUID.
        this.uuid = UUID.randomUUID();
    }

    public Ad(Ad adToCopy) {
        // Calling this() gives the copy its own UUID, so the copy is not equal to its source under
        // equals. InLine and Wrapper are copied through their copy constructors, which build new
        // lists holding the same element objects.
        this();
        this.id = adToCopy.id;
        this.sequence = adToCopy.sequence;
        this.inLine = new InLine(adToCopy.inLine);
        this.wrapper = new Wrapper(adToCopy.wrapper);
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public InLine getInLine() {
        return inLine;
    }

    public void setInLine(InLine inLine) {
        this.inLine = inLine;
    }

    public Wrapper getWrapper() {
        return wrapper;
    }

    public void setWrapper(Wrapper wrapper) {
        this.wrapper = wrapper;
    }

	/**
	 * An ad counts as a wrapper whenever a Wrapper is set, whether or not an InLine is also set.
	 */
	public boolean isWrapper() {
		return wrapper != null;
	}

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /**
     * Returns the first creative, in list order, whose class is exactly CompanionAds. Returns null
     * when there is no InLine or no such creative, and the Wrapper's creatives are never searched.
     */
    public CompanionAds getCompanionAds(){
        CompanionAds out = null;
        if(inLine != null) {
            List<CompanionAds> companions = inLine.getCreativesOfType(CompanionAds.class);
            if(companions.size() >0){
                out = companions.get(0);
            }
        }
        return out;
    }

    /**
     * Same lookup as getCompanionAds, but for the first creative whose class is exactly Linear.
     */
    public Linear getLinear(){
        Linear linear = null;
        if(inLine != null) {
            List<Linear> linears = inLine.getCreativesOfType(Linear.class);
            if(linears.size() >0) {
                linear = linears.get(0);
            }
        }
        return linear;
    }


	@Override
	public String toString() {
		return "Ad [uuid=" + uuid + ", id=" + id + ", sequence=" + sequence + ", inLine="
				+ inLine + ", wrapper=" + wrapper + "]";
	}

	@Override
	public boolean equals(Object o) {
		boolean out = true;
		if (this == o) {
			out = true;
		} else if (o == null || getClass() != o.getClass()) {
			out = false;
		} else {
			Ad ad = (Ad) o;
			out = (uuid != null ? uuid.equals(ad.uuid) : ad.uuid == null) && (id != null ? id.equals(ad.id) : ad.id == null)
					&& (sequence != null ? sequence.equals(ad.sequence) : ad.sequence == null)
					&& (inLine != null ? inLine.equals(ad.inLine) : ad.inLine == null) && (wrapper != null ? wrapper.equals(ad.wrapper) : ad.wrapper == null);
		}
		return out;
	}

	@Override
	public int hashCode() {
		// Combines the same five fields as equals, in the same order, so equal ads hash alike; a
		// null field contributes 0.
		int result = uuid != null ? uuid.hashCode() : 0;
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (sequence != null ? sequence.hashCode() : 0);
		result = 31 * result + (inLine != null ? inLine.hashCode() : 0);
		result = 31 * result + (wrapper != null ? wrapper.hashCode() : 0);
		return result;
	}
}
