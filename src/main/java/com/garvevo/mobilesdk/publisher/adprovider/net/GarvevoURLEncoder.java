package com.garvevo.mobilesdk.publisher.adprovider.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encodes request parameter values. Unlike {@link URLEncoder} a space becomes "%20"
 * (not "+"), "*" becomes "%2A" and "~" stays as it is (RFC 3986).
 */
public final class GarvevoURLEncoder {

    private GarvevoURLEncoder() {
    }

    public static String encode(String value, String encoding) throws UnsupportedEncodingException {
        if (value == null) {
            return "";
        }
        return URLEncoder.encode(value, encoding)
                .replace("+", "%20")
                .replace("*", "%2A")
                .replace("%7E", "~");
    }
}
