// Stand-in for the SOMA host SDK's log categories (not served by any registry).
package com.smaato.soma.debug;

public enum DebugCategory {
    DEBUG,
    ERROR
}
