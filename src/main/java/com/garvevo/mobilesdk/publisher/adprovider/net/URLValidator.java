package com.garvevo.mobilesdk.publisher.adprovider.net;

import com.garvevo.mobilesdk.publisher.view.internal.SpecialLinkType;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Provides methods to validate certain URL elements.
 */
public class URLValidator {
    /**
     * Checks the URL against an expression for any illegal characters.
     *
     * @param toBeVerified The {@link String} to be tested.
     * @return if the URL is not null and does not contain illegal characters.
     */
    private boolean isValidString(String toBeVerified) {
        // Allows word characters and the listed punctuation, including space, "%" and a literal
        // "|". Null is rejected. Because of "*", the empty string matches.
        return (toBeVerified != null) &&
                toBeVerified.matches("[\\w\\d\\.\\$\\+\\*\\)\\(\\,\\/\\-\\?|:!'=;@\\% \\/]*") ?
                true : false;
    }

    /*The valid URL 'Alias' : {^null & ^\"\" } */
    public boolean isValidAlias(String alias) {
        // Only null and "" are rejected. A whitespace-only alias passes.
        return (alias != null && !alias.equals("")) ? true : false;
    }

    /* The valid URL 'Key' max 16 chars contains valid character */
    public boolean isValidKey(String keyToTest) {
        // isValidString rejects null before the length is read. An empty key passes; 17 characters
        // fail.
        return isValidString(keyToTest) && keyToTest.length() <= 16;
    }

    /* The valid URL 'Value' max 48 chars contains valid character */
    public boolean isValidValue(String valueToTest) {
        return isValidString(valueToTest) && valueToTest.length() <= 48;
    }

    /**
     * Extracts the host name from the URL.
     *
     * @param url The URL {@link String}
     * @return The host name, or an empty string if the URL is malformed
     */
    public String extractHost(String url) {
        try {
            return (new URL(url)).getHost();
        } catch (MalformedURLException e) {
            // A malformed URL yields an empty host instead of throwing.
            return new String();
        }
    }

    /**
     * Extracts the protocol name from the URL.
     *
     * @param url The URL {@link String}
     * @return The protocol in lower case or http if no protocol found
     */
    public String extractProtocol(String url) {
        String protocol = "http";
        try {
            // java.net.URL throws for schemes it has no handler for, so such URLs fall back to
            // "http".
            protocol = (new URL(url)).getProtocol();
        } catch (MalformedURLException e) {
            // do nothing, default to http
        }
        return protocol;
    }

    /**
     * Tests for URL validity.
     * Avoid using this method if it is possible to use {@link URLValidator#isSpecialLink(String url)} first.
     *
     * @param url The URL {@link String}
     * @return The boolean result of the test.
     */
    public boolean isURLAbsolute(String url) {
        // Special links are checked first because java.net.URL rejects schemes such as custom ones
        // and would report them as not absolute.
        if (isSpecialLink(url)) {
            return true;
        } else {
            try {
                // The constructor for URL class raise exception if the URL has no protocol specified.
                // There is no need to check that case.
                new URL(url);
                return true;
            } catch (MalformedURLException e) {
                return false;
            }
        }
    }

    /**
     * Check is the {@link SpecialLinkType} is parsed in the string
     *
     * @param str The string to be checked if {@link SpecialLinkType} is parsed
     * @return true - if the string contains the {@link SpecialLinkType} , otherwise false
     */
    public boolean isSpecialLink(String str) {
        // The input must not be null. Matching is by prefix and is case-sensitive.
        return str.startsWith(SpecialLinkType.TEL.getPrefix()) || str.startsWith(SpecialLinkType.MAILTO.getPrefix())
                || str.startsWith(SpecialLinkType.SMS.getPrefix()) || str.startsWith(SpecialLinkType.CALLTO.getPrefix())
                || str.startsWith(SpecialLinkType.MARKET.getPrefix()) || str.startsWith(SpecialLinkType.GEO.getPrefix())
                || str.startsWith(SpecialLinkType.STREETVIEW.getPrefix()) || urlHasCustomSchema(str);
    }

    private boolean urlHasCustomSchema(String url) {
        return url.contains("://") && !(url.startsWith("http") || url.startsWith("https"));
    }
}
