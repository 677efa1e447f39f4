package com.garvevo.mobilesdk.publisher.bridge.js;

/**
 * Scripts injected into a rich media page. They call window.ormmaview, which ormma_bridge.js
 * defines and which passes the events on to window.ormma and window.mraid.
 */
public final class JavaScriptLibrary {

    private JavaScriptLibrary() {
    }

    /**
     * Fires an "error" event with the message and the action that failed.
     */
    public static String getFireErrorEventJS(String message, String action) {
        return "window.ormmaview.fireErrorEvent(" + quote(message) + ", " + quote(action) + ");";
    }

    /**
     * Fires one change event; properties is a JavaScript object literal such as {ready:''}.
     */
    public static String getFireChangeEventJS(String properties) {
        return "window.ormmaview.fireChangeEvent(" + properties + ");";
    }

    public static String getFireShakeEventJS() {
        return "window.ormmaview.fireShakeEvent();";
    }

    /**
     * A JavaScript string literal in single quotes; null gives null.
     */
    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("'");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\'': sb.append("\\'"); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.append("'").toString();
    }
}
