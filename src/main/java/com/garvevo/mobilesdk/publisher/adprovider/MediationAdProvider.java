/*
 * Continues a mediation transaction after a mediation ad failed to display. Each getNextAd call
 * runs a FetchMediationAdTask, which adds the last ad's partner to the failed-partner list in the
 * configuration. It then either asks the server for the next mediation ad or builds a default ad
 * from the stored HTML. Ads reach the caller through publishProgress, onProgressUpdate and the
 * inherited processAd, which turns them into views, while download failures go to the callback's
 * onError. setLastAd must be called before the first getNextAd because the task reads the last ad,
 * and clearMediationSession removes the failed-partner list when the transaction ends.
 */
package com.garvevo.mobilesdk.publisher.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.AdRequestException;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.MediationGarvevoRequest;
import com.garvevo.mobilesdk.publisher.adprovider.queue.AdDownloader;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.mediation.MediationReporter;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationAction;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.threading.SafeAsyncTask;

/**
 * Handles the ad requests of a mediation transaction.
 */
public class MediationAdProvider extends BaseAdProvider {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(MediationAdProvider.class);

    /**
     * HTML shown when the transaction falls back to a default ad, supplied by whoever creates this
     * provider.
     */
    private String defaultAdContent;
    /**
     * Last non-null configuration passed to getNextAd, kept so clearMediationSession can reset its
     * failed-partner list later.
     */
    private BaseAdConfiguration adConfiguration;
    private MediationReporter mediationReporter;

    /**
     * Constructs a MediationAdProvider.
     *
     * @param defaultAdContent default html content.
     * @param monitors         set of Monitor objects for this provider.
     */
    public MediationAdProvider(final String defaultAdContent, final DeviceMonitors monitors) {
        super(monitors);
        // Impressions of default ads are reported under the name "DEFAULT".
        this.defaultAdContent = defaultAdContent;

        // Impressions of default ads are reported under the name 'DEFAULT'.
        mediationReporter = new MediationReporter(monitors.getNetworkMonitor(), "DEFAULT");
    }

    @Override
    public void getNextAd(final BaseAdConfiguration adConfiguration,
                          final Context context,
                          final OnAdCallback callback,
                          final PreviousAdDisplayStatus previousContent) {
        super.getNextAd(adConfiguration, context, callback, previousContent);

        // A null argument keeps the stored configuration for clearMediationSession, but the task
        // still receives the argument exactly as passed.
        if (adConfiguration != null) {
            this.adConfiguration = adConfiguration;
        }

        FetchMediationAdTask task = new FetchMediationAdTask();
        task.execute(context, callback, adConfiguration);
    }

    private class FetchMediationAdTask extends SafeAsyncTask<Object, Ad> {
        private Context context;
        private OnAdCallback callback;
        private BaseAdConfiguration adConfiguration;

        /**
         * Builds the failed-partner CSV and picks the next step from the last ad's mediation
         * action. It returns nothing because every ad is handed on through publishProgress.
         */
        @Override
        protected Void doInBackground(final Object... params) {
            context = (Context) params[0];
            callback = (OnAdCallback) params[1];
            adConfiguration = (BaseAdConfiguration) params[2];

            // If the last ad's CSV is "X" and its partner is "Y", the configuration gets "X,Y".
            // With a null or empty CSV it gets just "Y", so no leading comma appears.
            StringBuilder failedMediationProviders = new StringBuilder();
            if (getLastAd().getFailedMediationProvidersCSV() != null) {
                failedMediationProviders.append(getLastAd().getFailedMediationProvidersCSV());
            }

            if (failedMediationProviders.length() > 0) {
                failedMediationProviders.append(",");
            }
            failedMediationProviders.append(getLastAd().getMediationPartnerId().getPartnerName());
            adConfiguration.setFailedMediationPartnersCSV(failedMediationProviders.toString());

            LOGGER.d("Last mediation transaction action: " + getLastAd().getMediationAction());

            // Only CALL_AGAIN goes back to the server; DEFAULT_CONDITIONAL, DEFAULT and any other
            // action end in the default ad.
            switch (getLastAd().getMediationAction()) {
                case CALL_AGAIN:
                    callServer();
                    break;

                case DEFAULT_CONDITIONAL:
                    returnDefaultAd();
                    break;

                case DEFAULT:
                    returnDefaultAd();
                    break;

                default:
                    returnDefaultAd();
                    break;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final Ad... values) {
            // A null ad is reported as NETWORK_CONNECTION, and without a callback nothing is
            // delivered at all.
            final Ad ad = values[0];
            if (callback != null && ad != null) {
                processAd(ad, adConfiguration, callback);
            } else if (callback != null) {
                callback.onError(new AdProviderException(ErrorCause.NETWORK_CONNECTION, "Failed to provide ad."));
            }
        }

        /**
         * Requests the next mediation ad from the server.
         */
        private void callServer() {
            LOGGER.d("Calling server for a new mediation ad.");
            // The last ad's delivery ID is used as the request URL for the next mediation ad.
            String url = getLastAd().getDeliveryID();

            AdDownloader downloader = new AdDownloader(new MediationGarvevoRequest(url), monitors);

            final AdDownloader.AdDownloaderCallback adDownloadedCallback = new AdDownloader.AdDownloaderCallback() {

                @Override
                public void onDownloadFailed(final AdRequestException e) {
                    reportError(callback, e);
                }

                @Override
                public void onAdDownloaded(final Ad ad) {
                    // A server answer whose action is DEFAULT ends the chain with the default ad
                    // instead of showing the downloaded one.
                    if (MediationAction.DEFAULT.equals(ad.getMediationAction())) {
                        returnDefaultAd();
                    } else {
                        // Mediation ads are neither cached nor allowed to display offline.
                        ad.setCacheable(false);
                        ad.setAllowOfflineDisplay(false);
                        publishProgress(ad);
                    }
                }
            };

            downloader.startDownload(adDownloadedCallback, adConfiguration, context);
        }

        /**
         * Returns the default ad of the mediation transaction and reports its impression.
         */
        private void returnDefaultAd() {
            if (callback != null && getLastAd() != null) {
                LOGGER.d("Returning default ad.");

                // The default ad is a simple ad built from the stored HTML and marked DEFAULT, so
                // a later display error of it does not restart mediation.
                Ad ad = new Ad();
                ad.setHtml5Content(defaultAdContent);
                ad.setAdType(AdType.GARVEVO_SIMPLE);
                ad.setMediationAction(MediationAction.DEFAULT);
                ad.setAdStatus(AdStatus.DEFAULT);
                ad.setAllowOfflineDisplay(false);
                ad.setCacheable(false);

                // The impression carries the delivery ID of the last mediation ad, which led to
                // this fallback.
                mediationReporter.reportImpression(context, adConfiguration, getLastAd().getDeliveryID());

                publishProgress(ad);
            }
        }
    }

    // Error on mediation request, pass along to publisher callback.
    private void reportError(final OnAdCallback callback, final AdRequestException e) {
        // Wraps the request error while keeping its ErrorCause, so the caller sees the original
        // cause.
        if (callback != null) {
            callback.onError(new AdProviderException(e.getErrorCause(), "An error has occurred while downloading the next mediation ad.", e));
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * Clears the mediation partners from the adconfiguration so that the next request does not contain them.
     */
    public void clearMediationSession() {
        // Does nothing until a non-null configuration has been stored by getNextAd.
        if (adConfiguration != null) {
            adConfiguration.setFailedMediationPartnersCSV(null);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {

    }
}
