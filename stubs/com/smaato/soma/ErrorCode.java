// Stand-in for the SOMA host SDK's error codes (not served by any registry).
package com.smaato.soma;

/**
 * Why an ad could not be shown.
 */
public enum ErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_NO_FILL
}
