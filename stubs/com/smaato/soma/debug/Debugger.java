// Stand-in for the SOMA host SDK's debug logger (not served by any registry).
package com.smaato.soma.debug;

import android.util.Log;

/**
 * The host's logger: a message shows when its level is at most DEBUG_LEVEL.
 */
public class Debugger {

    public static int DEBUG_LEVEL = 1;

    public static void showLog(LogMessage logMessage) {
        if (logMessage.level > DEBUG_LEVEL) {
            return;
        }
        if (logMessage.category == DebugCategory.ERROR) {
            Log.e(logMessage.tag, logMessage.message);
        } else {
            Log.d(logMessage.tag, logMessage.message);
        }
    }
}
