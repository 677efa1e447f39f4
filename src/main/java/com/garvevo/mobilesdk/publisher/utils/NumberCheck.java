package com.garvevo.mobilesdk.publisher.utils;

/**
 * Checks on numbers held in Strings.
 */
public final class NumberCheck {

    private NumberCheck() {
    }

    /** True when the String parses as an int; false for null, empty or anything else. */
    public static boolean isInteger(String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
