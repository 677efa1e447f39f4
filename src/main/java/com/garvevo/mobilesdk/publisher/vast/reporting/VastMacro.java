/*
 * Expands the four bracketed tokens found in tracking and error URLs; each reporter in this
 * package calls applyMacros just before sending a URL.
 */
package com.garvevo.mobilesdk.publisher.vast.reporting;

import com.garvevo.mobilesdk.publisher.vast.parsing.VASTTimeFormat;
import com.garvevo.mobilesdk.publisher.vast.request.RandomGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VastMacro {

        // macro for error codes
        public static final String ERROR_CODE = "[ERRORCODE]";

        // macro for content playhead data
        public static final String CONTENTPLAYHEAD = "[CONTENTPLAYHEAD]";

        // macro for cache busting
        public static final String CACHE_BUSTING = "[CACHEBUSTING]";

        // macro for asset URI
        public static final String ASSET_URI = "[ASSETURI]";

        public static String applyMacros(String url, Integer errorCode, Integer progress, String assetUri) {

            String errorCodeValue = "";
            if (errorCode != null) {
                errorCodeValue = errorCode.toString();
            }

            String progressValue = "";
            if(progress != null) {
                progressValue = VASTTimeFormat.parse(progress.intValue()).getFormattedTime();
            }

            // generate random 8-digit number for cache busting, replace token
            String cacheBustingValue = RandomGenerator.generateDigits(8);

            String assetUriValue = "";
            if(assetUri != null) {
                try {
                    // Encoding keeps the asset URI from breaking the query, so "a b/c" becomes
                    // "a+b%2Fc". Java always supports UTF-8, so the raw fallback is not expected
                    // to run.
                    assetUriValue = URLEncoder.encode(assetUri, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    assetUriValue = assetUri;
                }
            }

            url = applyMacro(url, ERROR_CODE, errorCodeValue);
            url = applyMacro(url, CONTENTPLAYHEAD, progressValue);
            // The cache-busting value is drawn anew on every call, so two sends of the same URL
            // differ.
            url = applyMacro(url, CACHE_BUSTING, cacheBustingValue);
            url = applyMacro(url, ASSET_URI, assetUriValue);

            return url;
        }

        private static String applyMacro(String url, String macro, String value) {
            return url.replace(macro, value);
        }
}
