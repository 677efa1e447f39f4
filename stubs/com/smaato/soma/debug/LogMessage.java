// Stand-in for the SOMA host SDK's log message (not served by any registry).
package com.smaato.soma.debug;

/**
 * One log line: tag, text, the debug level from which it shows, and its category.
 */
public class LogMessage {

    final String tag;
    final String message;
    final int level;
    final DebugCategory category;

    public LogMessage(String tag, String message, int level, DebugCategory category) {
        this.tag = tag;
        this.message = message;
        this.level = level;
        this.category = category;
    }
}
