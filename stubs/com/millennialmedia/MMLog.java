// Stand-in for the Millennial Media SDK's log settings (not served by any registry).
package com.millennialmedia;

import android.util.Log;

/**
 * The SDK's log: messages at or above the set level (android.util.Log levels) are logged.
 */
public class MMLog {

    private static int logLevel = Log.INFO;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    static void log(int priority, String message) {
        if (priority >= logLevel) {
            Log.println(priority, "MMSDK", message);
        }
    }
}
