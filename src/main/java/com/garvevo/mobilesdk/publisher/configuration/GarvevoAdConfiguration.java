package com.garvevo.mobilesdk.publisher.configuration;

/**
 * Configuration of an ad placement identified by alias, network id and subnetwork id.
 */
public class GarvevoAdConfiguration extends BaseAdConfiguration {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 3514702307540463587L;

    private String alias;
    private Integer networkId;
    private Integer subnetworkId;

    /**
     * Creates a new instance of {@link GarvevoAdConfiguration}.
     *
     * @param appName The app name of the instance.
     */
    public GarvevoAdConfiguration(String appName) {
        super(appName);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Integer getNetworkId() {
        return networkId;
    }

    public void setNetworkId(Integer networkId) {
        this.networkId = networkId;
    }

    public Integer getSubnetworkId() {
        return subnetworkId;
    }

    public void setSubnetworkId(Integer subnetworkId) {
        this.subnetworkId = subnetworkId;
    }

    @Override
    public boolean isValid() {
        // A blank alias or a missing network or subnetwork id makes the configuration invalid
        // before the inherited checks run.
        if (alias == null || alias.trim().isEmpty() || networkId == null || subnetworkId == null) {
            return false;
        }

        return super.isValid();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((alias == null) ? 0 : alias.hashCode());
        result = prime * result + ((networkId == null) ? 0 : networkId.hashCode());
        result = prime * result + ((subnetworkId == null) ? 0 : subnetworkId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        GarvevoAdConfiguration other = (GarvevoAdConfiguration) obj;
        if (alias == null ? other.alias != null : !alias.equals(other.alias))
            return false;
        if (networkId == null ? other.networkId != null : !networkId.equals(other.networkId))
            return false;
        if (subnetworkId == null ? other.subnetworkId != null : !subnetworkId.equals(other.subnetworkId))
            return false;
        return true;
    }
}
