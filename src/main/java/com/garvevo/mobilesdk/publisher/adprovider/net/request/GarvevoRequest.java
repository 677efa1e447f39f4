/*
 * Supplies the headers for the standard request on top of the shared fetch flow: only
 * X-Client-Mediation-SDK, taken from the configuration's supported-partner list when it is set.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request;

import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Standard {@link com.garvevo.mobilesdk.publisher.adprovider.net.request.AdRequest} which requests an ad from the Garvevo server.
 */
public class GarvevoRequest extends BaseGarvevoRequest {
    /**
     * One map per instance, returned on every call, so keys put by earlier calls remain.
     */
    Map<String, String> headers = new HashMap<String, String>();
    public GarvevoRequest(String deliveryId) {
        super(deliveryId);
    }

    @Override
    protected Map<String, String> getHeaders(BaseAdConfiguration adConfiguration) {
        String supportedMediationSDKs = adConfiguration.getSupportedMediationPartnersCSV();
        if (supportedMediationSDKs != null) {
            headers.put("X-Client-Mediation-SDK", supportedMediationSDKs);
        }
        return headers;
    }

}
