/*
 * When an ad pod stops with a group id above zero, a new thread creates a single-thread executor,
 * hands it a task that deletes that cached ad by id, and shuts the executor down. The task reaches
 * the database through a weakly held Context, logs a failed delete, and closes its persistence
 * client whether or not the delete succeeds.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.CachedAdDAO;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.VastPersistenceClient;
import com.garvevo.mobilesdk.publisher.vast.model.AdGroup;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is used to delete cached ads from the app's persistence layer after the ad-pod
 * has been played.
 */
public class VideoCacheCleaner implements AdPlayer.AdPodPlaybackListener {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(VideoCacheCleaner.class);

    private Context context;
    /**
     * Replaced by a new executor on each qualifying stop, so it refers only to the most recent
     * one.
     */
    protected ExecutorService executorService;

    public VideoCacheCleaner(Context context) {
        this.context = context;
    }

    @Override
    public void onAdPodStarted(AdType adType, AdGroup adGroup, int adsInGroup) {
        /* do nothing */
    }

    @Override
    public void onAdPodStopped(AdType type, AdGroup adGroup) {
        // A null group or an id of zero or below skips the cleanup, so nothing is deleted for it.
        if (adGroup != null && adGroup.getId() > 0) {
            /* consume ad */
            Thread consumeAdThread = new Thread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    executorService = Executors.newSingleThreadExecutor();
                    executorService.execute(new ConsumeAdTask(context, adGroup.getId()));
                    // Shutdown still runs the already submitted delete but refuses new tasks, so
                    // the executor's thread ends once the delete finishes.
                    executorService.shutdown();
                }
            });
            consumeAdThread.start();
        }
    }

    @Override
    public void onAdPodProgress(AdType adType, AdGroup adGroup, int currentAd, int adsInGroup) {
        /* do nothing */
    }

    /**
     * A Runnable that deletes an ad from the cache in the background.
     * Holds only a WeakReference to the Context.
     */
    private class ConsumeAdTask extends SafeRunnable {
        /**
         * Held weakly so a pending delete does not keep the Context alive.
         */
        private WeakReference<Context> weakContext;
        private long id;

        public ConsumeAdTask(Context context, long id) {
            this.weakContext = new WeakReference<Context>(context);
            this.id = id;
        }

        @Override
        public void safeRun() {
            Context context = weakContext.get();
            if (context == null) {
                // Without a Context no persistence client can be opened.
                throw new IllegalStateException("Can't connect to DB after context has been destroyed.");
            }

            /* setup */
            VastPersistenceClient persistenceClient = new VastPersistenceClient(context);
            CachedAdDAO cachedAdDAO = persistenceClient.getCachedAdDAO();

            /* consume cached ad*/
            try {
                cachedAdDAO.deleteCachedAd(id);
            } catch (DAOException e) {
                LOGGER.e("Could not consume ad.", e);
                return;
            } finally {
                // Runs after the logged failure's return as well as after a successful delete.
                persistenceClient.closeClient();
            }
        }
    }
}
