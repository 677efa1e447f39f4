/*
 * Value object for an ad server name and its version, with field-by-field equality and hashing
 * that treat two nulls as equal.
 */
package com.garvevo.mobilesdk.publisher.vast.model;

import java.io.Serializable;

/**
 * Name of the server delivering the ad in.
 * 
 */
public class AdSystem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String adSystem;
    private String version;

    public String getAdSystem() {
        return adSystem;
    }

    public void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Starts from 1 and folds in each field with multiplier 31. For example, with both fields null
     * the result is 31*(31*1+0)+0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((adSystem == null) ? 0 : adSystem.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean out = true;
        if (this == obj)
            out = true;
        else if (obj == null)
            out = false;
        else if (getClass() != obj.getClass())
            out = false;
        else {
            // A mismatch on adSystem returns false at once, while a mismatch on version only sets
            // out to false. Both paths end with the same result.
            AdSystem other = (AdSystem) obj;
            if (adSystem == null) {
                if (other.adSystem != null)
                    return false;
            } else if (!adSystem.equals(other.adSystem))
                return false;
            if (version == null) {
                if (other.version != null)
                    out = false;
            } else if (!version.equals(other.version))
                out = false;
        }
        return out;
    }

    @Override
    public String toString() {
        return "AdSystem [adSystem=" + adSystem + ", version=" + version + "]";
    }

}
