/*
 * Serves ads from an AdQueue and switches to a MediationAdProvider when a mediation ad failed to
 * display. getNextAd creates and fills the queue on first use. It then either forwards the request
 * to the mediation provider or ends any running mediation transaction and polls the queue in a
 * FetchNextAdTask. When forwarding, it wraps the callback so that this provider takes over the
 * mediation provider's last ad after each result. Polled ads become views through the inherited
 * processAd. pause stops the queue, resume refills it with the last configuration, and destroy
 * releases it.
 */
package com.garvevo.mobilesdk.publisher.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.queue.AdQueue;
import com.garvevo.mobilesdk.publisher.cache.CacheCleaner;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationAction;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.threading.SafeAsyncTask;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * AdProvider class that uses a queue to get its next ad.
 */
public class QueuedGarvevoProvider extends BaseAdProvider {

    private static final SDKLogger LOG = SDKLogger.getInstance(QueuedGarvevoProvider.class);

    /**
     * Kept so that resume can refill the queue with it.
     */
    private BaseAdConfiguration lastConfiguration;
    private AdQueue adQueue;
    /**
     * Non-null only while a mediation transaction runs, and reused across consecutive display
     * errors.
     */
    private MediationAdProvider mediationAdProvider;

    /**
     * Constructor.
     *
     * @param monitors DeviceMonitors.
     */
    public QueuedGarvevoProvider(final DeviceMonitors monitors) {

        super(monitors);
    }

    @Override
    public void getNextAd(final BaseAdConfiguration adConfiguration,
                          final Context context,
                          final OnAdCallback callback,
                          final PreviousAdDisplayStatus status) {

        try {
            LOG.d("getNextAd");


            super.getNextAd(adConfiguration, context, callback, status);

            lastConfiguration = adConfiguration;
            if (adQueue == null) {
                // The queue is built once, from the first call's context and configuration; later
                // calls only update its configuration.
                adQueue = new AdQueue(3, 3, context, monitors, adConfiguration);
                adQueue.fillCache(adConfiguration);
            }
            adQueue.updateAdConfiguration(adConfiguration);

            // Mediation continues only when the previous ad failed to display, was a mediation ad
            // and has a non-null action other than DEFAULT. Any other case ends the transaction.
            if (PreviousAdDisplayStatus.DISPLAY_ERROR.equals(status)
                    && getLastAd() != null
                    && AdType.MEDIATION.equals(getLastAd().getAdType())
                    && getLastAd().getMediationAction() != null
                    && !MediationAction.DEFAULT.equals(getLastAd().getMediationAction())) {
                if (mediationAdProvider == null) {

                    LOG.d("Starting a new mediation transaction.");

                    // The failed mediation ad's HTML becomes the new provider's default ad
                    // content, and its last ad seeds the transaction state.
                    mediationAdProvider = new MediationAdProvider(getLastAd().getHtml5Content(), monitors);

                    mediationAdProvider.setLastAd(getLastAd());
                    mediationAdProvider.setAdSize(adDimensions);

                }

                LOG.d("Forwarding next ad request from the mediation ad provider.");

                mediationAdProvider.getNextAd(adConfiguration, context, getUpdateStateCallback(callback), status);

            } else {
                if (mediationAdProvider != null) {
                    LOG.d("Ending mediation transaction.");

                    // Clears the failed-partner list both in the mediation provider's stored
                    // configuration and in the current one, so the next queued request carries
                    // none.
                    mediationAdProvider.clearMediationSession();
                    mediationAdProvider = null;
                    adConfiguration.setFailedMediationPartnersCSV(null);
                }

                FetchNextAdTask task = new FetchNextAdTask();
                task.execute(adQueue, adConfiguration, callback);

            }

        } catch (Exception e) {

            // Any exception thrown while dispatching, including from the queue setup, reaches the
            // caller as UNDEFINED instead of propagating.
            callback.onError(new AdProviderException(ErrorCause.UNDEFINED, e));

        }
    }

    /**
     * Forwards each event first and only then copies the mediation provider's last ad. This way
     * the next getNextAd checks the newest mediation action and failed-partner list.
     */
    private OnAdCallback getUpdateStateCallback(final OnAdCallback onAdCallback) {
        return new OnAdCallback() {
            @Override
            public void onError(final AdProviderException e) {
                onAdCallback.onError(e);
                updateLastAd();
            }

            @Override
            public void onAd(final AdView adView) {
                onAdCallback.onAd(adView);
                updateLastAd();
            }

            @Override
            public void onCustomUserEvent(final String eventString) {
                onAdCallback.onCustomUserEvent(eventString);
                updateLastAd();
            }
        };
    }

    /*
    * Takes over the last ad of the mediationAdProvider, so that this provider keeps the state of the
    * mediation transaction (e.g.: FailedMediationPartnersCSV).
    * */
    private void updateLastAd() {
        if (mediationAdProvider != null) {
            this.setLastAd(mediationAdProvider.getLastAd());
        }

    }

    @Override
    public void destroy() {
        LOG.d("destroying queued provider");
        if (adQueue != null) {
            adQueue.destroy();
        }
    }

    @Override
    public void pause() {

        if (adQueue != null) {
            adQueue.pause();
        }
    }

    @Override
    public void resume() {

        if (adQueue != null) {
            adQueue.fillCache(lastConfiguration);
        }
    }

    private class FetchNextAdTask extends SafeAsyncTask<Object, Ad> {

        private BaseAdConfiguration adConfiguration;

        OnAdCallback callback;

        private AdQueue.AsyncPollCallback asyncPollCallback = new AdQueue.AsyncPollCallback() {
            @Override
            public void onPoll(final Ad nextAd) {
                publishProgress(nextAd);
            }
        };

        @Override
        protected Void doInBackground(final Object... params) {
            LOG.d("FetchNextAdTask running. waiting for cachecleaner");
            // Polling the queue waits until the cache cleaner has finished.
            CacheCleaner.waitForCleanerToFinish();
            LOG.d("FetchNextAdTask running. waiting finished.");

            AdQueue adQueue = (AdQueue) params[0];
            adConfiguration = (BaseAdConfiguration) params[1];
            callback = (OnAdCallback) params[2];

            adQueue.updateAdConfiguration(adConfiguration);

            // The poll result arrives through asyncPollCallback and publishProgress, so the
            // caller's callback is invoked from onProgressUpdate.
            adQueue.asyncPoll(asyncPollCallback);

            return null;
        }

        @Override
        protected void onProgressUpdate(final Ad... values) {
            Ad nextAd = values[0];
            // A null poll result is reported as NETWORK_CONNECTION instead of being passed to
            // processAd.
            if (nextAd != null) {
                processAd(nextAd, adConfiguration, callback);
            } else {
                callback.onError(new AdProviderException(ErrorCause.NETWORK_CONNECTION, "Failed to provide ad."));
            }
        }
    }
}
