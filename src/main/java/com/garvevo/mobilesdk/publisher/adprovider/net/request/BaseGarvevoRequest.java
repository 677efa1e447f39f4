/*
 * Fetches one ad: builds the ad-call URL through AdRequestURLFactory from device information, the
 * Flash version, the delivery ID and the location monitor, sends it as a GET with
 * subclass-supplied headers, reads the body as UTF-8 and parses it into an Ad. The
 * X-Failed-Mediation-SDK response header is copied onto the parsed ad. Every failure leaves as
 * AdRequestException: URL and HTTP errors keep their ErrorCause, anything else becomes
 * NETWORK_CONNECTION. Subclasses provide only getHeaders.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.json.AdResponseParser;
import com.garvevo.mobilesdk.publisher.adprovider.net.AdRequestURLException;
import com.garvevo.mobilesdk.publisher.adprovider.net.AdRequestURLFactory;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.FollowRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpResponse;
import com.garvevo.mobilesdk.publisher.compatibility.DeviceCompatibilities;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.publisher.io.IOUtils;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;

import java.util.List;
import java.util.Map;

public abstract class BaseGarvevoRequest implements AdRequest {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(BaseGarvevoRequest.class);

    /**
     * Passed to the URL factory on every request, so all ads fetched by one instance carry this
     * delivery ID.
     */
    private String deliveryId;

    public BaseGarvevoRequest(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    /*
     * Fetch an ad for the configuration received
     */
    @Override
    public Ad getNextAd(BaseAdConfiguration adConfiguration,
                        Context context, DeviceMonitors deviceMonitors) throws AdRequestException {
        DeviceInformationProvider deviceInformationProvider = new DeviceInformationProvider(context);
        String flashVersion = DeviceCompatibilities.getFlashPlayerVersion(context.getPackageManager());
        try {
            AdRequestURLFactory adRequestURLFactory = new AdRequestURLFactory();
            // An AdRequestURLException raised while building the URL keeps its ErrorCause in the
            // catch below.
            String adUrl = adRequestURLFactory.createAdURL(adConfiguration,
                    deviceInformationProvider, flashVersion, deliveryId, deviceMonitors.getLocationMonitor());

            //Fetch the ad using HTTP:
            FollowRedirectHttpRequest httpGet = new FollowRedirectHttpRequest(adUrl);

            Map<String, String> headers = getHeaders(adConfiguration);

            // Add debug header if needed
            if (PersistenceClient.getFlagRepository().getDebugModeFlag()) {
                // The debug header is written into the map returned by getHeaders; both subclasses
                // return an instance field, so the header stays in that map for later requests
                // from the same object.
                headers.put("X-SDKAPP-DEBUG", "1");
            }

            if (headers != null) {
                LOGGER.d("Request headers: " + headers.toString());
            } else {
                LOGGER.d("Request headers: no headers.");
            }

            HttpResponse httpResponse = httpGet.performGetWithCookieSync(context, headers);

            AdResponseParser adResponseParser = new AdResponseParser();
            // The whole body is read into a string before parsing so the same text can also be
            // logged at verbose level.
            String serverResponse = IOUtils.toString(httpResponse.getResponseInputStream(), "UTF-8");
            LOGGER.v("[SERVER RESPONSE:] " + serverResponse);
            Ad ad = adResponseParser.parseAd(serverResponse);
            // Only the first value of the response header is used, and only when it is present and
            // non-null; otherwise the ad keeps whatever the parser set.
            List<String> failedMediationSDKValues = httpResponse.getResponseHeaders().get("X-Failed-Mediation-SDK");
            if (failedMediationSDKValues != null && !failedMediationSDKValues.isEmpty()) {
                String failedMediationPartners = failedMediationSDKValues.get(0);
                LOGGER.d("Failed mediation SDKS header: " + failedMediationPartners);
                if (failedMediationPartners != null) {
                    ad.setFailedMediationProvidersCSV(failedMediationPartners);
                }
            }
            LOGGER.d("Cache info: cacheSize=" + ad.getCacheSize() + ", cacheable=" + ad.isCacheable() + ", isOfflineEnabled=" + ad.isAllowOfflineDisplay());
            return ad;

        } catch (HttpRequesterException e) {
            // HTTP and URL failures keep their own ErrorCause; all three branches share the same
            // detail message and attach the original exception.
            throw new AdRequestException(e.getErrorCause(), "Request could not be completed.", e);

        } catch (AdRequestURLException e) {
            throw new AdRequestException(e.getErrorCause(), "Request could not be completed.", e);

        } catch (Exception e) {
            // Anything else, including stream or parser failures and runtime exceptions, is
            // reported as NETWORK_CONNECTION.
            throw new AdRequestException(ErrorCause.NETWORK_CONNECTION, "Request could not be completed.", e);
        }
    }

    /**
     * Derives the header to be sent in the server request based on the type of {@link BaseAdConfiguration}
     *
     * @param adConfiguration The {@link BaseAdConfiguration} where the headers can be retrieved
     * @return The headers to send with the request
     */
    protected abstract Map<String, String> getHeaders(BaseAdConfiguration adConfiguration);
}
