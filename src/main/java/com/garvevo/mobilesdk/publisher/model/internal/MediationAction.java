package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * Tells the SDK how to proceed after a mediation partner responds; stored per ad.
 */
public enum MediationAction {

    /**
     * The ad will perform a request to the next mediation provider if an ad is
     * supplied by the mediation partner
     */
    CALL_AGAIN,

    /**
     * The mediation partner might act conditionally depending on SDK version or
     * some other factor
     */
    DEFAULT_CONDITIONAL,

    /**
     * The mediation partner will act as usual
     */
    DEFAULT
}
