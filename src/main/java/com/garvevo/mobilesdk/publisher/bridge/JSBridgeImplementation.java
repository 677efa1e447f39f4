/*
 * Receives calls from a rich media page's JavaScript and forwards each to the display or utility
 * controller given at construction. Most calls are wrapped in a Runnable and routed through
 * onMainThread. That method runs the Runnable at once when already on the main thread, and
 * otherwise posts it to a Handler on the main looper. Because posted work runs later, a page call
 * from the JavaScript thread returns before the controller acts, and calls posted from one thread
 * run in the order they were made. Subclasses must supply getJSBridgeInjectionBuilderFactory,
 * which this abstract class leaves undefined.
 */
package com.garvevo.mobilesdk.publisher.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.garvevo.mobilesdk.publisher.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.publisher.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;

/**
 * The calls that MRAID and ORMMA pages share. The page calls them on its JavaScript thread; each
 * is handed to the main thread before a controller touches views, starts activities or shows
 * dialogs.
 */
public abstract class JSBridgeImplementation implements JSBridge {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(JSBridgeImplementation.class);

    private final UtilityController utilityController;
    private final DisplayController displayController;
    /**
     * Bound to the main looper when the bridge is created, so a bridge constructed on any thread
     * still posts to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JSBridgeImplementation(UtilityController utilityController, DisplayController displayController) {
        this.utilityController = utilityController;
        this.displayController = displayController;
    }

    public UtilityController getUtilityController() {
        return utilityController;
    }

    public DisplayController getDisplayController() {
        return displayController;
    }

    /**
     * Runs inline on the main thread, otherwise posts there. A failure is logged, not thrown back
     * into the page.
     */
    private void onMainThread(final Runnable runnable) {
        // Catches Exception around the controller call so a failure is logged; uncaught, it would
        // propagate into the main-thread loop or back to the JavaScript caller.
        Runnable safe = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    LOGGER.e("Bridge call failed.", e);
                }
            }
        };
        // Comparing loopers tells whether the caller is on the main thread; running inline there
        // keeps the call synchronous.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safe.run();
        } else {
            mainHandler.post(safe);
        }
    }

    @JavascriptInterface
    public void close() {
        onMainThread(new Runnable() { public void run() { displayController.close(); } });
    }

    @JavascriptInterface
    public void hide() {
        onMainThread(new Runnable() { public void run() { displayController.hide(); } });
    }

    @JavascriptInterface
    public void show() {
        onMainThread(new Runnable() { public void run() { displayController.show(); } });
    }

    @JavascriptInterface
    public void useCustomClose(final boolean useCustomClose) {
        onMainThread(new Runnable() { public void run() { displayController.useCustomClose(useCustomClose); } });
    }

    @JavascriptInterface
    public void open(final String url, final boolean back, final boolean forward, final boolean refresh) {
        // The navigation flags are passed through exactly as the page sent them.
        onMainThread(new Runnable() { public void run() { displayController.open(url, back, forward, refresh); } });
    }

    @JavascriptInterface
    public void openMap(final String url, final boolean fullscreen) {
        onMainThread(new Runnable() { public void run() { displayController.openMap(url, fullscreen); } });
    }

    /**
     * JavaScript cannot pass an int[], so the position comes as four values.
     */
    @JavascriptInterface
    public void playVideo(final String url, final boolean audioMuted, final boolean autoPlay, final boolean controls,
            final boolean loop, int x, int y, int width, int height, final String startStyle, final String stopStyle) {
        // Packed before posting, in x, y, width, height order: a call with 10, 20, 300, 250 gives
        // {10, 20, 300, 250}.
        final int[] position = new int[] { x, y, width, height };
        onMainThread(new Runnable() {
            public void run() {
                displayController.playVideo(url, audioMuted, autoPlay, controls, loop, position, startStyle, stopStyle);
            }
        });
    }

    @JavascriptInterface
    public void activate(final String event) {
        // The event name is passed to the controller unchanged.
        onMainThread(new Runnable() { public void run() { utilityController.activate(event); } });
    }

    @JavascriptInterface
    public void deactivate(final String event) {
        onMainThread(new Runnable() { public void run() { utilityController.deactivate(event); } });
    }

    @JavascriptInterface
    public void sendSMS(final String recipient, final String body) {
        onMainThread(new Runnable() { public void run() { utilityController.sendSMS(recipient, body); } });
    }

    @JavascriptInterface
    public void sendMail(final String recipient, final String subject, final String body) {
        onMainThread(new Runnable() { public void run() { utilityController.sendMail(recipient, subject, body); } });
    }

    @JavascriptInterface
    public void makeCall(final String number) {
        onMainThread(new Runnable() { public void run() { utilityController.makeCall(number); } });
    }

    @JavascriptInterface
    public void storePicture(final String url) {
        onMainThread(new Runnable() { public void run() { utilityController.storePicture(url); } });
    }

    @JavascriptInterface
    public void vibrate(final String duration) {
        // Unlike the calls above, vibrate and showAlert reach the controller directly on the
        // calling thread, outside the logging wrapper.
        utilityController.vibrate(duration);
    }

    @JavascriptInterface
    public void showAlert(final String message) {
        utilityController.showAlert(message);
    }

    /**
     * The page's answer to window.ormmaview.getImageSize().
     */
    @JavascriptInterface
    public void onImageSize(final int width, final int height) {
        // Routed through the main thread like the other forwarded calls, so the controller
        // receives the width and height there.
        onMainThread(new Runnable() { public void run() { utilityController.onImageSize(width, height); } });
    }
}
