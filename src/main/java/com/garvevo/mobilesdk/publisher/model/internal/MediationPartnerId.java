/*
 * A serializable value type naming a mediation partner together with a keepEnabled flag. equals
 * and hashCode use both fields, so two ids with the same name but different flags are distinct.
 * create always builds an id with keepEnabled false, and CUSTOM is a shared id of that kind.
 */
package com.garvevo.mobilesdk.publisher.model.internal;

import java.io.Serializable;

public class MediationPartnerId implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Equal by equals to create("CUSTOM"), since both have keepEnabled false.
     */
    public static final MediationPartnerId CUSTOM = new MediationPartnerId("CUSTOM", false);

    private boolean keepEnabled;
    private String partnerName;

    public MediationPartnerId(String partnerName, boolean keepEnabled) {
        super();
        this.keepEnabled = keepEnabled;
        this.partnerName = partnerName;
    }

    public boolean isKeepEnabled() {
        return keepEnabled;
    }

    public String getPartnerName() {
        return partnerName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (keepEnabled ? 1231 : 1237);
        result = prime * result + ((partnerName == null) ? 0 : partnerName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a
        // MediationPartnerId.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MediationPartnerId other = (MediationPartnerId) obj;
        if (keepEnabled != other.keepEnabled) {
            return false;
        }
        // Two ids with null names are equal when their flags match.
        if (partnerName == null) {
            if (other.partnerName != null) {
                return false;
            }
        } else if (!partnerName.equals(other.partnerName)) {
            return false;
        }
        return true;
    }

    public static MediationPartnerId create(String partnerName) {
        return new MediationPartnerId(partnerName, false);
    }

    @Override
    public String toString() {
        return "MediationPartnerId [partnerName=" + partnerName + ", keepEnabled=" + keepEnabled + "]";
    }
}
