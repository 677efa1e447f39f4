/*
 * Polls whether the soft keyboard is showing and pushes each change to the ad's JavaScript.
 * startKeyboardListener launches a background task that reads isKeyboardVisible every half second
 * and publishes the state only when it flips. onProgressUpdate turns each published state into an
 * injection script sent through the rich media callback. stopKeyboardListener cancels that task
 * and drops it, so a later start creates a fresh one.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.threading.SafeAsyncTask;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;

public class KeyboardController extends Controller
{
    private final static SDKLogger LOGGER = SDKLogger.getInstance(KeyboardController.class);
    private KeyboardListenerTask keyboardListenerTask;
    private RichMediaViewCallback richMediaViewCallback;
    /**
     * Set only when the constructor receives an Activity; with any other context it stays null and
     * isKeyboardVisible then always reports false.
     */
    private Activity ctx;

    public KeyboardController(RichMediaViewCallback richMediaViewCallback, Context context)
    {
        super(context);
        this.richMediaViewCallback = richMediaViewCallback;
        if (context instanceof Activity)
        {
            this.ctx = (Activity) context;
        }
    }

    public void startKeyboardListener()
    {
        // A running task is kept, so repeated starts never spawn a second poller.
        if (keyboardListenerTask == null)
        {
            keyboardListenerTask = new KeyboardListenerTask();
            keyboardListenerTask.execute();
        }
    }

    public void stopKeyboardListener()
    {
        if (keyboardListenerTask != null)
        {
            keyboardListenerTask.cancel(true);
            keyboardListenerTask = null;
        }
    }

    /**
     * Compares the display height with the visible window frame. Example: display height 1920 with
     * frame top 72 and bottom 1000 gives 1920 - 928 = 992, above 128, so visible; with bottom 1920
     * the difference is 72 and the keyboard counts as hidden.
     */
    public synchronized boolean isKeyboardVisible()
    {
        boolean isVisible = false;

        if (ctx != null)
        {
            final int height = ctx.getWindowManager().getDefaultDisplay().getHeight();
            final Rect rect = new Rect();
            final Window window = ctx.getWindow();
            final View decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(rect);
            final int statusBarHeight = rect.top;
            final int contentViewTop = rect.bottom;
            final int heightDifference = height - (contentViewTop - statusBarHeight);

            if (heightDifference > 128)
            {
                isVisible = true;
            }
        }
        return isVisible;
    }

    private class KeyboardListenerTask extends SafeAsyncTask<Void, Boolean>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // The starting state is published once, so the page learns it before any change
            // happens.
            boolean isKeyboardOldState = isKeyboardVisible();
            publishProgress(isKeyboardOldState);

            while (!isCancelled())
            {
                try
                {
                    // Changes are seen at most every 500 ms; after each pause the loop checks
                    // isCancelled again before reading the state.
                    Thread.sleep(500);
                }
                catch (InterruptedException ex)
                {
                }

                final boolean isKeyboardNewState = isKeyboardVisible();

                if (isKeyboardNewState != isKeyboardOldState)
                {
                    isKeyboardOldState = isKeyboardNewState;
                    publishProgress(isKeyboardNewState);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Boolean... values)
        {
            // A new builder per update carries only the keyboard flag from the first published
            // value.
            final JSBridgeInjectionBuilder jsBridgeInjectionBuilder = jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder();
            final String javascriptCode = jsBridgeInjectionBuilder.appendKeyboardState(values[0])
                    .buildInjectionString();
            richMediaViewCallback.injectJavaScript(javascriptCode);
        }
    }
}
