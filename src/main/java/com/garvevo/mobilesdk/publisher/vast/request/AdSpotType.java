package com.garvevo.mobilesdk.publisher.vast.request;

/**
 *         AdSpot associated with the request
 */
public enum AdSpotType {
    /**
     * Constants use lowercase underscore names; renaming one changes the text returned by name()
     * and accepted by valueOf().
     */
    pre_roll, mid_roll, post_roll, overlay, ticker, channel_intro, channel_outro, generic_linear, generic_non_linear;
}
