package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilderFactory;

/**
 * Base of the rich media bridge's controllers: each holds the Context and the factory of the
 * builders with which it sends changes to the page's JavaScript.
 */
public abstract class Controller {

    protected Context mContext;

    protected JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory;

    public Controller(Context context) {
        this.mContext = context;
    }

    public void setJSBridgeInjectionBuilderFactory(JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory) {
        this.jsBridgeInjectionBuilderFactory = jsBridgeInjectionBuilderFactory;
    }

    /**
     * A rectangle: position and size, in the unit the user of it works in.
     */
    public static class Dimensions {
        public int x;
        public int y;
        public int width;
        public int height;

        public Dimensions() {
        }

        public Dimensions(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
