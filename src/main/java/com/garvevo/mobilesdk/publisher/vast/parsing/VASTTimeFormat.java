/*
 * A time value that is either an absolute offset in milliseconds or a percentage of some duration.
 * Exactly one of the two fields is non-null, and isPercentage records which. parse(String) tries
 * the clock form first, then the percentage form, and throws when neither works. The static
 * getTimeInMillis turns either kind into milliseconds given a duration, and returns null for null
 * or negative values. getFormattedTime writes the value back out as clock text or as a percent
 * string.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing;

import com.garvevo.mobilesdk.publisher.ErrorCause;

import java.io.Serializable;
import java.util.Locale;
import java.util.StringTokenizer;

public class VASTTimeFormat implements Serializable {

    private final Integer timeInMillis;

    private final Float percentage;

    private final boolean isPercentage;

    private VASTTimeFormat(int timeInMillis) {
        this.timeInMillis = timeInMillis;
        this.percentage = null;
        this.isPercentage = false;
    }

    private VASTTimeFormat(Float percentage) {
        this.timeInMillis = null;
        this.percentage = percentage;
        this.isPercentage = true;
    }

    /**
     * Examples: "00:00:05.5" gives 5500 ms and "50%" gives 50.0 percent. A bare "10" has only one
     * colon token, so the clock parse fails and it becomes 10.0 percent. A null input fails both
     * parses and throws.
     */
    public static VASTTimeFormat parse(String formattedTime)
            throws UnsupportedFormattingException {
        VASTTimeFormat format;
        Integer time = parseTimeFromString(formattedTime);
        if (time != null) {
            format = new VASTTimeFormat(time.intValue());
        } else {
            Float percentage = parsePercentageFromString(formattedTime);
            if (percentage != null) {
                format = new VASTTimeFormat(percentage);
            } else {
                throw new UnsupportedFormattingException(ErrorCause.UNDEFINED, formattedTime
                        + " has invalid formatting as a skipoffset.");
            }
        }
        return format;
    }

    /**
     * No range check is done here; a negative value is stored, and isInvalid reports it.
     */
    public static VASTTimeFormat parse(int timeInMillis) {
        return new VASTTimeFormat(timeInMillis);
    }

    public static boolean isNullOrInvalid(VASTTimeFormat vastTime) {
        return vastTime == null || vastTime.isInvalid();
    }

    /**
     * Only the whole part of the percentage is used. For example 25.9% of 10000 ms gives 25, then
     * 10000 * 0.25 = 2500.
     */
    public static Integer getTimeInMillis(VASTTimeFormat time, int durationInMills) {
        Integer result = null;
        if (!isNullOrInvalid(time)) {
            if (time.isPercentage()) {
                result = (int) ((durationInMills) * (time.getIntegerPercentage() / 100f));
            } else {
                result = time.getTimeInMillis();
            }
        }
        return result;
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    /**
     * Negative values are the only invalid ones, so 0 ms and 0% count as valid.
     */
    public boolean isInvalid() {
        return (this.isPercentage() && (this.getPercentage() < 0))
                || (!this.isPercentage() && (this.getTimeInMillis() < 0));
    }

    public Float getPercentage() {
        return percentage;
    }

    public Integer getIntegerPercentage() {
        // Float.intValue truncates toward zero, so 12.7 gives 12 and -0.5 gives 0.
        return percentage != null ? Integer.valueOf(percentage.intValue()) : null;
    }

    public Integer getTimeInMillis() {
        return timeInMillis;
    }

    public String getFormattedTime() {
        return isPercentage ? createFormattedTimeFromPercentage(percentage) :
                createDurationFromMilliseconds(timeInMillis);
    }

    /**
     * Example: 3723004 ms is 1 hour, leaving 123004, then 2 minutes, leaving 3004, then 3 seconds
     * and 4 ms, which is written as "01:02:03.004".
     */
    private String createDurationFromMilliseconds(long timeInMillis) {
        long hours = timeInMillis / (60 * 60 * 1000);
        timeInMillis %= 60 * 60 * 1000;
        long minutes = timeInMillis / (60 * 1000);
        timeInMillis %= 60 * 1000;
        long seconds = timeInMillis / 1000;
        timeInMillis %= 1000;

        return String.format(Locale.ENGLISH, "%02d", hours) + ":"
                + String.format(Locale.ENGLISH, "%02d", minutes) + ":"
                + String.format(Locale.ENGLISH, "%02d", seconds) + "."
                + String.format(Locale.ENGLISH, "%03d", timeInMillis);
    }

    private String createFormattedTimeFromPercentage(float percentage) {
        // Keeps the fraction, so 50 percent is written as "50.0%".
        return String.valueOf(percentage) + "%";
    }

    private static Float parsePercentageFromString(String percentageAsString) {
        Float percentage = null;
        try {
            // Every '%' is removed before parsing, so "12.5%" and "12.5" both give 12.5.
            percentage = Float.parseFloat(percentageAsString.replace("%", ""));
        } catch (Exception ex) {
        }

        return percentage;
    }

    private static Integer parseTimeFromString(String timeAsString) {
        Integer time = null;
        try {
            // At least three colon-separated tokens are needed, and any beyond the third are
            // ignored. Fewer tokens make nextToken throw, which is caught here and gives null.
            StringTokenizer tokenizer = new StringTokenizer(timeAsString, ":");
            String hours, minutes, seconds, millis = null;
            hours = tokenizer.nextToken();
            minutes = tokenizer.nextToken();
            seconds = tokenizer.nextToken();
            // Only a seconds token longer than three characters is split on the dot: "05.5" splits
            // into "05" and "5", while "5.5" is left whole, fails parseInt, and the result is
            // null.
            if (seconds.length() > 3) { // it contains millis
                String[] tokens = seconds.split("\\.");
                seconds = tokens[0];
                millis = tokens[1];
            }
            int timeValue = 0;
            if (hours != null) {
                timeValue += Integer.parseInt(hours) * 60 * 60 * 1000;
            }
            if (minutes != null) {
                timeValue += Integer.parseInt(minutes) * 60 * 1000;
            }
            if (seconds != null) {
                timeValue += Integer.parseInt(seconds) * 1000;
            }
            if (millis != null) {
                // Pads on the right, so "5" means 500 ms and "05" means 50 ms; four or more
                // digits, such as "1234", are added as written.
                while (millis.length() < 3) {
                    millis += "0";
                }
                timeValue += Integer.parseInt(millis);
            }
            time = timeValue;
        } catch (Exception ex) {
        }
        return time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VASTTimeFormat that = (VASTTimeFormat) o;

        // Two values are equal only if they are the same kind with the same number, so 0 ms and 0%
        // differ.
        return isPercentage == that.isPercentage &&
                !(timeInMillis != null ? !timeInMillis.equals(that.timeInMillis) : that
                        .timeInMillis != null) &&
                !(percentage != null ? !percentage.equals(that.percentage) : that.percentage !=
                        null);

    }

    @Override
    public int hashCode() {
        int result = timeInMillis != null ? timeInMillis.hashCode() : 0;
        result = 31 * result + (percentage != null ? percentage.hashCode() : 0);
        result = 31 * result + (isPercentage ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows the truncated whole percentage, whereas getFormattedTime keeps the fraction.
        return isPercentage ? getIntegerPercentage() + "%" : getTimeInMillis() + "ms";
    }
}
