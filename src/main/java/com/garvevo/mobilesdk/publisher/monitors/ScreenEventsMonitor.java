/*
 * Registers one receiver for the screen-on and screen-off broadcasts when the first listener is
 * added, and unregisters it when the last listener is removed. Each broadcast is passed to every
 * listener with no check against the previous state.
 */
package com.garvevo.mobilesdk.publisher.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the screen goes on or off. The screen broadcasts reach only receivers
 * registered at run time, so one is registered while any listener is.
 */
public class ScreenEventsMonitor {

    /**
     * Told on the main thread.
     */
    public interface ScreenEventListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    private final List<ScreenEventListener> listeners = new CopyOnWriteArrayList<ScreenEventListener>();
    private boolean receiverRegistered = false;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The filter admits only the two screen actions, so any action that is not SCREEN_ON
            // is SCREEN_OFF.
            boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            for (ScreenEventListener listener : listeners) {
                if (on) {
                    listener.onScreenOn();
                } else {
                    listener.onScreenOff();
                }
            }
        }
    };

    public ScreenEventsMonitor(Context context) {
        this.context = context;
    }

    public synchronized void registerListener(ScreenEventListener listener) {
        // Duplicates are skipped, so each listener hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenReceiver, filter);
            receiverRegistered = true;
        }
    }

    public synchronized void removeListener(ScreenEventListener listener) {
        listeners.remove(listener);
        // Removing a listener that was never added still unregisters the receiver once the list is
        // empty.
        if (listeners.isEmpty() && receiverRegistered) {
            context.unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }
    }
}
