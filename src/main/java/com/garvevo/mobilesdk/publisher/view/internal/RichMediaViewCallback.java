package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.View;

import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.view.video.MRAIDVideoPlayer;

/**
 * Actions that a rich media ad can ask of the view hosting it. There are two resize paths:
 * resizeMRAID2 takes full resize properties, while resizeORMMA takes only a width and a height.
 * getView returns the view that is actually displayed.
 */
public interface RichMediaViewCallback {

    /**
     * Called in order to close the view
     */
    void close();

    /**
     * Called in order to resize the view
     * @param properties new view properties
     */
    void resizeMRAID2(ResizeProperties properties);

    /**
     * Called whenever user wants to open an url
     * @param url url to be opened
     */
    void open(String url);

    /**
     * Called whenever an error occurred and SDK wants to notify application
     * @param desc describes error that occurred
     */
    void onError(String desc);

    /**
     * Should show view
     */
    void show();

    /**
     * Should hide view
     */
    void hide();

    /**
     * Should expand view
     * @param dimensions expand dimensions
     * @param url url of ad to be expanded
     * @param expandProps expand properties
     * @param adType type of ad that is to be expanded
     */
    void expand(Controller.Dimensions dimensions, String url, ExpandProperties expandProps, AdType adType);

    /**
     * Notifies that the ad switched custom close on or off
     * @param useCustomClose whether the ad uses a custom close control
     */
    void onUseCustomCloseFired(boolean useCustomClose);

    /**
     * Injects JS object with specified name to the view js
     * @param target object to be injected
     * @param name name of object in js
     */
    void addJavascriptInterface(Object target, String name);

    /**
     * Injects JS to the view
     * @param js javascript to be injected
     */
    void injectJavaScript(String js);

    /**
     * Plays video in specific player mode
     * @param url video's url
     * @param properties playback properties
     */
    void playVideo(String url, MRAIDVideoPlayer.VideoPlaybackProperties properties);

    /**
     * Resizes ad view according to specified dimensions
     * @param width new width
     * @param height new height
     */
    void resizeORMMA(int width, int height);

    /**
     * Gets the view to display
     * @return view to display
     */
    View getView();
}
