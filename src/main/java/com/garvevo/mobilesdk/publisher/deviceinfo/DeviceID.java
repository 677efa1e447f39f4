/*
 * Holds a device identifier together with its limit-ad-tracking flag and its source, as a value
 * compared on all three fields.
 */
package com.garvevo.mobilesdk.publisher.deviceinfo;

public class DeviceID {
    
    /**
     * Shared placeholder with a null id, tracking not limited, and source NONE. Any DeviceID built
     * from these same three values equals it.
     */
    public static final DeviceID NO_ID = new DeviceID(null,  false, Source.NONE);
    
    private String id;
    private boolean limitAdTrackingEnabled = false;
    private Source source = Source.NONE;
    
    public DeviceID(String id, boolean isLimitAdTracking, Source source) {
       this.id = id;
       this.limitAdTrackingEnabled = isLimitAdTracking;
       this.source = source;
    }
    
    public String getId() {
        return id;
    }
    
    public boolean isLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }
    
    public Source getSource() {
        return source;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false, so the flag
        // mixes in as a Boolean field would.
        result = prime * result + (limitAdTrackingEnabled ? 1231 : 1237);
        result = prime * result + ((source != null) ? source.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a DeviceID.
        if (getClass() != obj.getClass())
            return false;
        DeviceID other = (DeviceID) obj;
        // Two null ids count as equal; a null id never equals a non-null one.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (limitAdTrackingEnabled != other.limitAdTrackingEnabled)
            return false;
        // Reference comparison is enough because Source is an enum.
        if (source != other.source)
            return false;
        return true;
    }



    /**
     * Defines possible sources for device ID.
     */
    public enum Source {

        /**
         * Source is Google Play Advertising ID.
         */
        ADVERTISING_ID,

        /**
         * No source is available.
         */
        NONE,
    }
    
    
    
}
