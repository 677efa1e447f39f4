// Stand-in for the SOMA host SDK's mediation network info (not served by any registry).
package com.smaato.soma.mediation;

/**
 * What the host's mediation answer says about the network to ask: the ad unit id and the banner
 * size (0 when not given).
 */
public class MediationNetworkInfo {

    private final String adunitid;
    private final int width;
    private final int height;

    public MediationNetworkInfo(String adunitid, int width, int height) {
        this.adunitid = adunitid;
        this.width = width;
        this.height = height;
    }

    public String getAdunitid() {
        return adunitid;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
