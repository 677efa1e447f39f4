package com.garvevo.mobilesdk.publisher.view.internal;

/**
 * Link schemes, matched by prefix. Each prefix includes its trailing colon.
 */
public enum SpecialLinkType {

    TEL("tel:"),
    MAILTO("mailto:"),
    SMS("sms:"),
    CALLTO("callto:"),
    MARKET("market:"),
    GEO("geo:"),
    STREETVIEW("streetview:");

    private String prefix;

    SpecialLinkType (String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix () {
        return prefix;
    }
}
