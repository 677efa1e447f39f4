package com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utils for calendar events management.
 */
public final class CalendarUtils {

    /**
     * Maps {@code Calendar} object into RFC5545 format date string.
     * @param calendar object to map
     * @return formatted date string
     */
    public static String fromCalendarToRFC5545(Calendar calendar) {
        // Example: 12:30:00 UTC on the first of March of year 2024 gives "20240301T123000Z",
        // whatever zone the Calendar is in.
        final Date date = calendar.getTime();
        // the trailing "Z" marks UTC, so the date has to be formatted in UTC
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String formatted = format.format(date) + "Z";

        return formatted;
    }

    /**
     * Maps ISO8601 string date into {@code Calendar} object.
     * @param iso8601string the date to map
     * @return object representing date
     * @throws ParseException if the string cannot be parsed
     */
    public static Calendar toCalendar(final String iso8601string) throws ParseException {
        // The format is picked purely by string length. The returned Calendar uses the device's
        // default zone but holds the parsed instant.
        final Calendar calendar = GregorianCalendar.getInstance();
        String s = iso8601string;
        Date date;

        switch (s.length()) {
            // A date-only value is parsed as midnight in the device's default zone.
            case 10: //format ISO 8601: yyyy-MM-dd
                date = new SimpleDateFormat("yyyy-MM-dd").parse(s);
                calendar.setTime(date);
                break;

            // Length 17 covers a space-separated time ending in a literal "Z", which is first
            // rewritten as a numeric offset.
            case 17: //format ISO 8601: yyyy-MM-dd HH:mmZ
                s = s.replace("Z", "+00:00");
                date = new SimpleDateFormat("yyyy-MM-dd' 'HH:mmZ").parse(s);
                calendar.setTime(date);
                break;

            // Example of length 22: "2024-03-01T12:30+02:00".
            case 22: //format ISO 8601: yyyy-MM-dd'T'HH:mmZ
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ").parse(s);
                calendar.setTime(date);
                break;

            // Example of length 29: "2024-03-01T12:30:45.123+02:00".
            case 29: //format ISO 8601: yyyy-MM-dd'T'HH:mm:ss.SSSZ
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(s);
                calendar.setTime(date);
                break;

            default: //format ISO 8601: yyyy-MM-dd'T'HH:mm:ssZ
                // Example: "2024-03-01T12:30:45Z" becomes "...12:30:45+00:00" (25 chars). Dropping
                // index 22, the offset colon, leaves "+0000". Strings shorter than 23 chars end
                // here with "Invalid length".
                s = s.replace("Z", "+00:00");
                try {
                    s = s.substring(0, 22) + s.substring(23);
                } catch (IndexOutOfBoundsException ioob) {
                    throw new ParseException("Invalid length", 0);
                }
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s);
                calendar.setTime(date);
                break;
        }

        return calendar;
    }
}
