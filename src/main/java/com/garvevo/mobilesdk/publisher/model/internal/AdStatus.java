/*
 * Maps a status string from an ad response to an enum value by exact match.
 */
package com.garvevo.mobilesdk.publisher.model.internal;

public enum AdStatus {

    SUCCESS("success"), DEFAULT("default");

    private String responseString = null;

    AdStatus(final String responseString) {
        this.responseString = responseString;
    }

    /**
     * Returns null for a null string and for any string other than "success" or "default".
     * Matching is case-sensitive, so "Success" also gives null.
     */
    public static AdStatus getStatusForResponseString(String responseString) {
        if (null != responseString) {
            for (AdStatus possibleStatus : AdStatus.values()) {
                if (responseString.equals(possibleStatus.responseString)) { // response
                                                                            // string
                                                                            // matches
                    return possibleStatus;
                }
            }
        }

        return null;
    }
}
