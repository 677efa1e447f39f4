package com.garvevo.mobilesdk.publisher.utils;

import java.util.ArrayList;

/**
 * A String too long for one log line, cut into pieces.
 */
public class LongString {

    private final String originalString;

    public LongString(String originalString) {
        this.originalString = originalString;
    }

    /**
     * Cuts the string into pieces of at most maxLength characters, in order. A null or empty
     * string gives one empty piece, so the caller still logs one line.
     */
    public ArrayList<String> splitOriginalString(int maxLength) {
        ArrayList<String> pieces = new ArrayList<String>();
        String s = originalString == null ? "" : originalString;
        if (s.length() == 0) {
            pieces.add(s);
            return pieces;
        }
        for (int start = 0; start < s.length(); start += maxLength) {
            pieces.add(s.substring(start, Math.min(s.length(), start + maxLength)));
        }
        return pieces;
    }
}
