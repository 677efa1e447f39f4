package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;

/**
 * The page's asset controller. The page keeps its assets itself, so it starts no listeners and
 * has none to stop.
 */
public class AssetController extends Controller {

    private RichMediaViewCallback richMediaViewCallback;

    public AssetController(RichMediaViewCallback richMediaViewCallback, Context context) {
        super(context);
        this.richMediaViewCallback = richMediaViewCallback;
    }

    public void stopAllListeners() {
    }
}
