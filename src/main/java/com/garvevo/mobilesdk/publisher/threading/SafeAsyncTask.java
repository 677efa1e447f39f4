package com.garvevo.mobilesdk.publisher.threading;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An AsyncTask without a result, run on a pool of several threads instead of the platform's one
 * serial queue: some tasks wait for a long time (the keyboard listener loops until cancelled, the
 * next-ad task waits for the cache cleaner), and they must not hold up the others.
 * <p>
 * {@code AsyncTask.execute(Params...)} is final and always uses the serial queue, so the
 * {@code execute} forms the callers use (no, one, two or three parameters) are declared here and
 * go through {@link #executeOnExecutor} with {@link #POOL}.
 */
public abstract class SafeAsyncTask<Params, Progress> extends AsyncTask<Params, Progress, Void> {

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    /** Up to 16 tasks run at once, later ones queue; idle threads end after 10 s. */
    public static final Executor POOL = createPool();

    private static Executor createPool() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(16, 16, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "SafeAsyncTask #" + THREAD_COUNT.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * No parameters: a null array, since an empty array made here would be an Object[], which a
     * task's doInBackground(Void...) cannot take.
     */
    @SuppressWarnings("unchecked")
    public final SafeAsyncTask<Params, Progress> execute() {
        executeOnExecutor(POOL, (Params[]) null);
        return this;
    }

    public final SafeAsyncTask<Params, Progress> execute(Params param) {
        return run(param);
    }

    public final SafeAsyncTask<Params, Progress> execute(Params param1, Params param2) {
        return run(param1, param2);
    }

    public final SafeAsyncTask<Params, Progress> execute(Params param1, Params param2, Params param3) {
        return run(param1, param2, param3);
    }

    @SafeVarargs
    private final SafeAsyncTask<Params, Progress> run(Params... params) {
        executeOnExecutor(POOL, params);
        return this;
    }
}
