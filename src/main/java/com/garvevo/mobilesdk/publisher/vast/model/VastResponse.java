/*
 * Holds a VAST response as a version string, a list of ads and a list of error entries, with both
 * lists starting empty. isVersionSupported checks only the version string, and getAllInLines maps
 * the ads to their InLine bodies. equals and hashCode compare all three fields.
 */
package com.garvevo.mobilesdk.publisher.vast.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VastResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    private String version;
    private List<Ad> ads = new ArrayList<Ad>();
    protected List<String> errors = new ArrayList<String>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public void setAds(List<Ad> ads) {
        this.ads = ads;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    @Override
    public String toString() {
        return "VastResponse [version=" + version + ", ads=" + ads + ", errors=" + errors + "]";
    }


    /**
     * A null or blank version is accepted. Otherwise the trimmed string must start with a digit
     * from 2 to 9 and then hold only digits and dots, since matches tests the whole string: "2.0"
     * and " 3 " pass, while "1.0" and "v3" fail.
     */
    public boolean isVersionSupported() {
        boolean out = false;
        if (version == null || version.trim().isEmpty()) {
            out = true;
        } else {
            out = version.trim().matches("[2-9][0-9\\.]*");
        }

        return out;
    }

    @Override
    public boolean equals(Object o) {
        boolean out = true;
        if (this == o) {
            out = true;
        } else if (o == null || getClass() != o.getClass()) {
            out = false;
        } else {
            VastResponse that = (VastResponse) o;
            if ((version != null ? !version.equals(that.version) : that.version != null)) {
                out = false;
            } else if (ads != null ? !ads.equals(that.ads) : that.ads != null) {
                out = false;
            } else if (errors != null ? !errors.equals(that.errors) : that.errors != null) {
                out = false;
            }
        }
        return out;
    }

    @Override
    public int hashCode() {
        int result = version != null ? version.hashCode() : 0;
        result = 31 * result + (ads != null ? ads.hashCode() : 0);
        result = 31 * result + (errors != null ? errors.hashCode() : 0);
        return result;
    }

    /**
     * Adds one entry per ad, in ad order. An ad with no InLine, such as one with only a Wrapper,
     * adds null, so the list size equals getAds().size().
     */
    public List<InLine> getAllInLines() {
        List<InLine> inLines = new ArrayList<InLine>();
        for (Ad ad : getAds()) {
            inLines.add(ad.getInLine());
        }

        return inLines;
    }
}
