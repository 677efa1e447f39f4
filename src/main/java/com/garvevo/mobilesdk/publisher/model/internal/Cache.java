/*
 * Identifies a placement's cache by a placement id string. The id is built from a Garvevo or
 * generic ad configuration, or passed in directly. The numeric id is assigned separately through
 * setId and starts at 0.
 */
package com.garvevo.mobilesdk.publisher.model.internal;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;

public class Cache {

	private long id;
	private String placementId;

	/**
	 * For any other configuration type, or a null one, placementId stays null.
	 */
	public Cache(BaseAdConfiguration adConfiguration) {
		if (adConfiguration instanceof GarvevoAdConfiguration) {
			GarvevoAdConfiguration garvevoConfig = (GarvevoAdConfiguration) adConfiguration;
			placementId = buildPlacemetID(garvevoConfig.getDomain(), garvevoConfig.getAlias(), garvevoConfig.getNetworkId(), garvevoConfig.getSubnetworkId());
		} else if (adConfiguration instanceof GenericAdConfiguration) {
			GenericAdConfiguration genericAdConfiguration = (GenericAdConfiguration) adConfiguration;
			placementId = buildPlacemetID(genericAdConfiguration.getDomain(), genericAdConfiguration.getMpID());
		}
	}

	public Cache(String placementId) {
		super();
		this.placementId = placementId;
	}

	public String getPlacementId() {
		return placementId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Example: domain "d", network 12, subnetwork 3 and alias "top" give "d-12-3-top". Null values
	 * appear as the text "null".
	 */
	public static String buildPlacemetID(String domain, String alias, Integer networkId, Integer subnetworkID) {
		return domain + "-" + networkId + "-" + subnetworkID + "-" + alias;
	}

	/**
	 * Example: domain "d" and mpID "abc" give "d-abc".
	 */
	public static String buildPlacemetID(String domain, String mpID) {
		return domain + "-" + mpID;
	}
}
