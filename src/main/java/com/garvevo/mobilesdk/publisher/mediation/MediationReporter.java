/*
 * Reports mediation impressions by building an ad-event URL and passing it to an
 * OfflineTrackingService, which the constructor creates around the given network monitor.
 * reportImpression chooses the URL builder by the configuration's runtime type and adds the
 * delivery id, the event name and this reporter's partner id. The two supported configuration
 * types differ in how they name the placement: one uses network, subnetwork and alias, the other a
 * single mpid. Failures are logged, never thrown to the caller.
 */
package com.garvevo.mobilesdk.publisher.mediation;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;

import java.text.MessageFormat;

public class MediationReporter {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(MediationReporter.class);
    /**
     * Appended to every event URL this reporter builds, and included in the debug log line.
     */
    private String mediationPartnerId;
    private OfflineTrackingService offlineTrackingService;

    public MediationReporter(NetworkMonitor networkMonitor, String mediationPartnerId) {
        super();
        this.offlineTrackingService = new OfflineTrackingService(networkMonitor);
        this.mediationPartnerId = mediationPartnerId;
    }

    /**
     * Example: with port 8080, network 12 and subnetwork 3, the URL contains
     * ":8080/adevent?network=12.3&alias=". With port 0, the host is followed directly by
     * "/adevent".
     */
    private String buildGarvevoEventURL(GarvevoAdConfiguration adConfiguration, String deliveryId, String event) {

        // A port below 1 is left out. The port and the ids are passed as Strings so MessageFormat
        // applies no digit grouping, which would turn 8080 into "8,080" in many locales.
        String port = adConfiguration.getPort() < 1 ? "" : ":" + adConfiguration.getPort();
        return MessageFormat.format(
                "{0}://{1}{2}/adevent?network={3}.{4}&alias={5}&deliveryID={6}&event={7}&mediationPartnerId={8}", adConfiguration.getSchema(),
                adConfiguration.getDomain(), port, String.valueOf(adConfiguration.getNetworkId()), String.valueOf(adConfiguration.getSubnetworkId()), adConfiguration.getAlias(),
                deliveryId, event, mediationPartnerId);
    }

    /**
     * Uses the same port rule as the Garvevo builder, but names the placement only by mpid, with
     * no network or alias parameters.
     */
    private String buildGenericEventURL(GenericAdConfiguration adConfiguration, String deliveryId, String event) {
        String port = adConfiguration.getPort() < 1 ? "" : ":" + adConfiguration.getPort();
        return MessageFormat.format("{0}://{1}{2}/adevent?mpid={3}&deliveryID={4}&event={5}&mediationPartnerId={6}", adConfiguration.getSchema(),
                adConfiguration.getDomain(), port, adConfiguration.getMpID(), deliveryId, event, mediationPartnerId);
    }

    /**
     * Any other configuration subclass throws IllegalArgumentException. A null configuration fails
     * both instanceof checks and then throws NullPointerException on getClass. reportImpression
     * catches both, so the impression is dropped and logged.
     */
    private String buildAdEventURL(BaseAdConfiguration adConfiguration, String deliveryId, String event) {
        if (adConfiguration instanceof GarvevoAdConfiguration) {
            return buildGarvevoEventURL((GarvevoAdConfiguration) adConfiguration, deliveryId, event);
        } else if (adConfiguration instanceof GenericAdConfiguration) {
            return buildGenericEventURL((GenericAdConfiguration) adConfiguration, deliveryId, event);
        } else {
            throw new IllegalArgumentException(adConfiguration.getClass().getSimpleName() + " is not supported by MediationReporter.");
        }
    }

    /**
     * URL building and tracking share one try block, so an unsupported configuration or a tracking
     * failure only produces an error log and never reaches the caller.
     */
    public void reportImpression(Context ctx, BaseAdConfiguration adConfiguration, String deliveryId) {
        try {
            LOGGER.d("Reporting impression for mediation partner: " + mediationPartnerId);
            offlineTrackingService.trackOrReportURL(ctx, buildAdEventURL(adConfiguration, deliveryId, "impression"));
        } catch (Exception e) {
            LOGGER.e("Failed to report impression.", e);
        }
    }
}
