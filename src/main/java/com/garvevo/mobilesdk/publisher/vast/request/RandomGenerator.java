package com.garvevo.mobilesdk.publisher.vast.request;

import java.util.Locale;
import java.util.Random;

/**
 * Utility class to generate random numbers.
 */
public class RandomGenerator {
    public static String generateDigits(int numberOfDigits) {
        // Counts are clamped to 1..10; 0 yields one digit, 12 yields ten.
        if (numberOfDigits < 1) {
            return generateDigits(1);
        }

        if (numberOfDigits > 10) {
            return generateDigits(10);
        }

        String format;
        if (numberOfDigits == 1) {
            format = "%d";
        } else {
            // use zero padding format if we have more than 1 generated digit
            format = "%0" + numberOfDigits + "d";
        }

        long generatedLong = Math.abs(new Random().nextLong());
        // For 8 digits the modulus is 100000000; a remainder of 4271 formats as "00004271".
        long certainLengthLong = generatedLong % (long) Math.pow(10, numberOfDigits);
        return String.format(Locale.ENGLISH, format, certainLengthLong);
    }
}
