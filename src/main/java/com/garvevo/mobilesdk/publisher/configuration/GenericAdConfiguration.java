package com.garvevo.mobilesdk.publisher.configuration;

/**
 * Configuration class for generic instances of the library.
 */
public class GenericAdConfiguration extends BaseAdConfiguration {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -3967186183134210348L;

    private String mpID;

    /**
     * Creates a new instance of {@link GenericAdConfiguration}.
     *
     * @param appName The app name of the instance.
     */
    public GenericAdConfiguration(String appName){
        super(appName);
    }

    /**
     * Returns the MP ID of the instance.
     *
     * @return {@link String} The MP ID.
     */
    public String getMpID() {
        return mpID;
    }

    /**
     * Sets the MP ID that should be used.
     *
     * @param mpID {@link String} The new MP ID.
     */
    public void setMpID(String mpID) {
        this.mpID = mpID;
    }

    @Override
    public boolean isValid() {
        // A null, empty or whitespace-only MP ID such as "  " makes the configuration invalid
        // before the inherited checks run.
        if(mpID == null || mpID.trim().isEmpty()){
            return false;
        }

        return super.isValid();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null mpID contributes 0, consistent with equals treating two null IDs as equal.
        result = prime * result + ((mpID == null) ? 0 : mpID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class comparison, so an instance of a subclass never equals a
        // GenericAdConfiguration.
        if (getClass() != obj.getClass())
            return false;
        GenericAdConfiguration other = (GenericAdConfiguration) obj;
        if (mpID == null) {
            if (other.mpID != null)
                return false;
        } else if (!mpID.equals(other.mpID))
            return false;
        return true;
    }

}
