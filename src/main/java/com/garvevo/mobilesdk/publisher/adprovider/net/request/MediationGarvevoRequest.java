/*
 * Supplies the headers for mediation requests on top of the shared fetch flow in
 * BaseGarvevoRequest: the supported partner list as X-Client-Mediation-SDK and the configuration's
 * failed partner list as X-Failed-Mediation-SDK, each added and logged only when set.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request;

import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Special {@link com.garvevo.mobilesdk.publisher.adprovider.net.request.AdRequest} which uses GET
 * to communicate with the Garvevo server.
 */
public class MediationGarvevoRequest extends BaseGarvevoRequest {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(MediationGarvevoRequest.class);
    /**
     * Shared across calls on this instance, so a header set by an earlier call stays when the
     * configuration later returns null for it.
     */
    Map<String, String> headers = new HashMap<String, String>();

    public MediationGarvevoRequest(String deliveryId) {
        super(deliveryId);
    }

    @Override
    protected Map<String, String> getHeaders(BaseAdConfiguration adConfiguration) {
        String supportedMediationSDKs = adConfiguration.getSupportedMediationPartnersCSV();
        if (supportedMediationSDKs != null) {
            headers.put("X-Client-Mediation-SDK", supportedMediationSDKs);
            LOGGER.d("X-Client-Mediation-SDK" + supportedMediationSDKs);
        }
        // Unlike GarvevoRequest, this also forwards the failed partners from the configuration back
        // to the server.
        String failedMediationSDKs = adConfiguration.getFailedMediationPartnersCSV();
        if (failedMediationSDKs != null) {
            headers.put("X-Failed-Mediation-SDK", failedMediationSDKs);
            LOGGER.d("X-Failed-Mediation-SDK" + failedMediationSDKs);
        }
        return headers;
    }
}
