/*
 * Models the body of an inline VAST ad. It holds ad-system, title, description, survey, advertiser
 * and pricing metadata, plus lists of error entries, impressions and creatives, and the SDK's
 * GarvevoExtension. The three lists start empty. The copy constructor shares the field objects but
 * copies list contents into this instance's own lists, and the creative lookups scan the creatives
 * list in order. Wrapper extends this class, so its copy constructor, equals and hashCode build on
 * the ones here.
 */
package com.garvevo.mobilesdk.publisher.vast.model;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InLine implements Serializable {

	private static final long serialVersionUID = 1L;

	// Ad stuff
	protected AdSystem adSystem;
	protected String adTitle;
	protected String description;
	protected String survey;
	protected String advertiser;
	protected Pricing pricing;
	/**
	 * The lists are set up here so a new instance never has null lists. setErrors, setImpressions
	 * and setCreatives can still replace them with any list, including null.
	 */
	protected List<String> errors = new ArrayList<String>();
	protected List<Impression> impressions = new ArrayList<Impression>();
	protected List<Creative> creatives = new ArrayList<Creative>();
    protected GarvevoExtension garvevoExtension;

	public InLine() {
	}

    /* copy constructor */
    public InLine(InLine original) {
        // The AdSystem, Pricing and GarvevoExtension objects and the strings are shared by
        // reference with the original. The three lists are new lists filled with the original's
        // elements, so adding to or removing from the copy's lists leaves the original's lists
        // unchanged, while the elements themselves stay shared.
        this.adSystem = original.adSystem;
        this.adTitle = original.adTitle;
        this.description = original.description;
        this.survey = original.survey;
        this.advertiser = original.advertiser;
        this.pricing = original.pricing;
        errors.addAll(original.errors);
        this.impressions.addAll(original.impressions);
        this.creatives.addAll(original.creatives);
        this.garvevoExtension = original.garvevoExtension;
    }

	public AdSystem getAdSystem() {
		return adSystem;
	}

	public void setAdSystem(AdSystem adSystem) {
		this.adSystem = adSystem;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSurvey() {
		return survey;
	}

	public void setSurvey(String survey) {
		this.survey = survey;
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes show up in this object and
	 * in its equals and hashCode; the same holds for getImpressions and getCreatives.
	 */
	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	public List<Impression> getImpressions() {
		return impressions;
	}

	public void setImpressions(List<Impression> impressions) {
		this.impressions = impressions;
	}

	public List<Creative> getCreatives() {
		return creatives;
	}

	/**
	 * Get all {@link Creative} of the requested type
	 * 
	 * @param type
	 *            the types to retrieve.
	 * @return a list of the creatives contained in the inLine element.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Creative> List<T> getCreativesOfType(Class<T> type) {
		// Matches on the exact runtime class, so a creative whose class is a subclass of type is
		// left out. The result keeps the order of the creatives list and is empty, not null, when
		// nothing matches.
		List<T> requestedCreatives = new ArrayList<T>();
		for (Creative c : creatives) {
			if (c.getClass().equals(type)) {
				requestedCreatives.add((T) c);
			}
		}
		return requestedCreatives;
	}

	public void setCreatives(List<Creative> creatives) {
		this.creatives = creatives;
	}

	public GarvevoExtension getGarvevoExtension() {
		return garvevoExtension;
	}

	public void setGarvevoExtension(GarvevoExtension garvevoExtension) {
		this.garvevoExtension = garvevoExtension;
	}

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public Pricing getPricing() {
        return pricing;
    }

    public void setPricing(Pricing pricing) {
        this.pricing = pricing;
    }

    /**
     * Returns the first creative whose id equals creativeId. Because the comparison calls
     * creativeId.equals, a creative with a null id never matches, and a null creativeId returns
     * null without scanning.
     */
    public Creative getCreativeById(String creativeId) {
        if (creativeId != null) {
            Iterator<Creative> iterator = creatives.iterator();
            while (iterator.hasNext()) {
                Creative creative = iterator.next();
                if (creativeId.equals(creative.getId())) {
                    return creative;
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "InLine [adSystem=" + adSystem + ", adTitle=" + adTitle + ", description=" + description + ", survey="
                + survey + ", advertiser=" + advertiser + ", pricing=" + pricing + ", errors=" + errors
                + ", impressions=" + impressions + ", creatives=" + creatives + ", garvevoExtension=" + garvevoExtension + "]";
    }

    @Override
    public boolean equals(Object o) {
        boolean out = true;
        // Uses instanceof, so a Wrapper argument passes this type check and is compared on the
        // InLine fields alone. Fields are checked in declaration order, and the first mismatch
        // decides the result.
        if (this ==o){out = true;}
        else if (!(o instanceof InLine)){ out = false;}
        else {
            InLine inLine = (InLine) o;
            if((adSystem != null ? !adSystem.equals(inLine.adSystem) : inLine.adSystem != null) ){out =  false;}
            else if((adTitle != null ? !adTitle.equals(inLine.adTitle) : inLine.adTitle != null) ){out= false;}
            else if((description != null ? !description.equals(inLine.description) : inLine.description != null) ){out = false;}
            else if((survey != null ? !survey.equals(inLine.survey) : inLine.survey != null) ){out = false;}
            else if((advertiser != null ? !advertiser.equals(inLine.advertiser) : inLine.advertiser != null) ){out = false;}
            else if((pricing != null ? !pricing.equals(inLine.pricing) : inLine.pricing != null) ){out = false;}
            else if((errors != null ? !errors.equals(inLine.errors) : inLine.errors != null) ){out = false;}
            else if((impressions != null ? !impressions.equals(inLine.impressions) : inLine.impressions != null) ){out = false;}
            else if((creatives != null ? !creatives.equals(inLine.creatives) : inLine.creatives != null) ){out = false;}
            else if((garvevoExtension != null ? !garvevoExtension.equals(inLine.garvevoExtension) : inLine.garvevoExtension != null) ){out = false;}
        }
        return out;
    }

    @Override
    public int hashCode() {
        // Folds the same ten fields as equals with multiplier 31. List hashes depend on element
        // order, so two inlines holding the same creatives in a different order hash differently
        // and are not equal.
        int result = adSystem != null ? adSystem.hashCode() : 0;
        result = 31 * result + (adTitle != null ? adTitle.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (survey != null ? survey.hashCode() : 0);
        result = 31 * result + (advertiser != null ? advertiser.hashCode() : 0);
        result = 31 * result + (pricing != null ? pricing.hashCode() : 0);
        result = 31 * result + (errors != null ? errors.hashCode() : 0);
        result = 31 * result + (impressions != null ? impressions.hashCode() : 0);
        result = 31 * result + (creatives != null ? creatives.hashCode() : 0);
        result = 31 * result + (garvevoExtension != null ? garvevoExtension.hashCode() : 0);
        return result;
    }
}
