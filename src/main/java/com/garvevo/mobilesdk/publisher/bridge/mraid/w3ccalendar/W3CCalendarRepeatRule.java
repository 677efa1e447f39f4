package com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar;

import java.util.Arrays;
import java.util.Calendar;

/**
 * <p>
 * Calendar repeat rule as defined by the W3C Calendar API.
 * </p>
 */
public class W3CCalendarRepeatRule {

    /**
     * name() is written verbatim as the FREQ value, except SCONDLY, which is written as SECONDLY,
     * so renaming a constant changes the exported rule.
     */
    public enum Frequency {
        SCONDLY,
        MINUTELY,
        HOURLY,
        DAILY,
        WEEKLY,
        MONTHLY,
        YEARLY
    }

    /**
     * These names are the RFC 5545 BYDAY codes and are written out as they stand.
     */
    public enum WeekDay {
        SU,
        MO,
        TU,
        WE, 
        TH,
        FR,
        SA
    }

    // encapsulates mapping between ints and WeekDay enum.
    private static final WeekDay[] WEEK_DAYS = new WeekDay[] {
        WeekDay.SU, 
        WeekDay.MO, 
        WeekDay.TU, 
        WeekDay.WE, 
        WeekDay.TH, 
        WeekDay.FR,
        WeekDay.SA
    };

    private Frequency frequency;
    /**
     * The value 1 is never exported, and neither is anything below it. 1 is also the RFC 5545
     * default.
     */
    private int interval = 1;
    private Calendar expires;
    
    private Calendar[] exceptionDates;

    private int[] daysInWeek; //0-6, starting with SU
    private int[] daysInMonth;
    private int[] daysInYear;
    private int[] weeksInMonth;
    private int[] monthsInYear;
    
    /**
     * Set the frequency.
     * @param frequency parameter
     */
    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    /**
     * Set the interval.
     * @param interval parameter
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Set the expiration Calendar.
     * @param expires parameter
     */
    public void setExpires(Calendar expires) {
        this.expires = expires;
    }

    /**
     * Set the exception dates, as {@code Calendar[]}
     * @param exceptionDates parameter
     */    
    public void setExceptionDates(Calendar[] exceptionDates) {
        this.exceptionDates = exceptionDates;
    }

    /**
     * Set days in week.
     * @param daysInWeek parameter
     */
    public void setDaysInWeek(int[] daysInWeek) {
        // Stores the caller's array itself. Later changes to it show up in the output. Each value
        // indexes WEEK_DAYS, so values outside 0-6 make toRFC5545 throw.
        this.daysInWeek = daysInWeek;
    }

    /**
     * Set days in month.
     * @param daysInMonth parameter
     */
    public void setDaysInMonth(int[] daysInMonth) {
        this.daysInMonth = daysInMonth;
    }

    /**
     * Set days in year.
     * @param daysInYear parameter
     */
    public void setDaysInYear(int[] daysInYear) {
        this.daysInYear = daysInYear;
    }

    /**
     * Set weeks in month.
     * @param weeksInMonth parameter
     */
    public void setWeeksInMonth(int[] weeksInMonth) {
        this.weeksInMonth = weeksInMonth;
    }

    /**
     * Set months in year.
     * @param monthsInYear parameter
     */
    public void setMonthsInYear(int[] monthsInYear) {
        this.monthsInYear = monthsInYear;
    }

    @Override
    public String toString() {
        return "CalendarRepeatRule [frequency=" + frequency + ", interval="
                + interval + ", expires=" + expires + ", exceptionDates="
                + Arrays.toString(exceptionDates) + ", daysInWeek="
                + Arrays.toString(daysInWeek) + ", daysInMonth="
                + Arrays.toString(daysInMonth) + ", daysInYear="
                + Arrays.toString(daysInYear) + ", weeksInMonth="
                + Arrays.toString(weeksInMonth) + ", monthsInYear="
                + Arrays.toString(monthsInYear) + "]";
    }
    
    /**
     * Exports an recurrence rule in RFC5545 format
     * 
     * Not supported
     * - WKST 
     * - BYSETPOS
     * - COUNT
     * 
     */
    public String toRFC5545() {
        // Parts always come in the order FREQ, INTERVAL, UNTIL, BYMONTH, BYDAY, BYMONTHDAY,
        // BYYEARDAY, BYWEEKNO, and null fields are skipped. Example: WEEKLY, interval 2,
        // daysInWeek {1,3} gives "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE".
        final StringBuilder builder = new StringBuilder();
        boolean addSeparator = false;

        if (frequency != null) {
            builder.append("FREQ=" + (frequency == Frequency.SCONDLY ? "SECONDLY" : frequency.name()));
            addSeparator = true;
        }

        if (interval > 1) {
            if (addSeparator) {
                builder.append(";");
            }

            builder.append("INTERVAL=" + interval);
            addSeparator = true;
        }

        if (expires != null) {
            if (addSeparator) {
                builder.append(";");
            }

            // UNTIL is always written in UTC with a trailing "Z".
            builder.append("UNTIL=" + CalendarUtils.fromCalendarToRFC5545(expires));
            addSeparator = true;
        }

        if (monthsInYear != null) {
            if (addSeparator) {
                builder.append(";");
            }

            builder.append("BYMONTH=");
            addSeparator = true;

            // Values are comma-joined with no trailing comma. An empty array still emits the key
            // with nothing after "=".
            for(int i = 0; i < monthsInYear.length; i++) {
                builder.append("" + monthsInYear[i]);

                if (i < monthsInYear.length - 1) {
                    builder.append(",");
                }
            }
        }

        if (daysInWeek != null) {
            if (addSeparator) {
                builder.append(";");
            }

            builder.append("BYDAY=");
            addSeparator = true;

            for(int i = 0; i < daysInWeek.length; i++) {
                // Example: 0 maps to SU and 6 to SA, following the order of WEEK_DAYS.
                builder.append(WEEK_DAYS[daysInWeek[i]].name());

                if (i < daysInWeek.length - 1) {
                    builder.append(",");
                }
            }
        }

        if (daysInMonth != null) {
            if (addSeparator) {
                builder.append(";");
            }

            builder.append("BYMONTHDAY=");
            addSeparator = true;

            for(int i = 0; i < daysInMonth.length; i++) {
                builder.append("" + daysInMonth[i]);

                if (i < daysInMonth.length - 1) {
                    builder.append(",");
                }
            }
        }

        if (daysInYear != null) {
            if (addSeparator) {
                builder.append(";");
            }

            builder.append("BYYEARDAY=");
            addSeparator = true;

            for(int i = 0; i < daysInYear.length; i++) {
                builder.append("" + daysInYear[i]);

                if (i < daysInYear.length - 1) {
                    builder.append(",");
                }
            }
        }

        if (weeksInMonth != null) {
            if (addSeparator) {
                builder.append(";");
            }

            builder.append("BYWEEKNO=");
            addSeparator = true;

            for(int i = 0; i < weeksInMonth.length; i++) {
                builder.append("" + weeksInMonth[i]);

                if (i < weeksInMonth.length - 1) {
                    builder.append(",");
                }
            }
        }

        return builder.toString();
    }
}
