/*
 * Parses the JSON strings a rich media page sends into expand, resize and calendar model objects
 * with org.json. Each mapper builds a new JSONObject and reads required fields with get methods
 * that throw on absence and optional fields with defaults. It then copies the values onto a fresh
 * model object. The expand, resize and event mappers let failures propagate, while the repeat-rule
 * mapper catches them all and returns null. Two helpers return null for absent or JSON-null
 * strings and for absent integer arrays.
 */
package com.garvevo.mobilesdk.publisher.bridge.json;

import android.graphics.Color;

import com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar.CalendarUtils;
import com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar.W3CCalendarEvent;
import com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar.W3CCalendarEventStatus;
import com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar.W3CCalendarRepeatRule;
import com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar.W3CTransparency;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Maps the JSON objects a rich media page passes to the bridge onto the SDK's model objects.
 * Malformed input throws, so each bridge call can report it to the page.
 */
public final class ObjectMapper {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(ObjectMapper.class);

    private ObjectMapper() {
    }

    /**
     * Missing width or height stays -1, the view's current size.
     */
    public static ExpandProperties mapExpandProperties(String json) throws JSONException {
        // The JSONObject constructor throws JSONException if the text is not a JSON object.
        JSONObject o = new JSONObject(json);
        ExpandProperties p = new ExpandProperties();
        // optInt coerces numeric strings, so "300" gives 300; a value that cannot be read as a
        // number falls back to -1.
        p.setWidth(o.optInt("width", -1));
        p.setHeight(o.optInt("height", -1));
        p.setUseCustomClose(o.optBoolean("useCustomClose", false));
        p.setModal(o.optBoolean("isModal", false));
        p.setLockOrientation(o.optBoolean("lockOrientation", false));
        p.setUseBackground(o.optBoolean("useBackground", false));
        if (o.has("backgroundColor")) {
            Object color = o.get("backgroundColor");
            // A string is read by Color.parseColor, e.g. "#FF0000", and a number is taken as an
            // int colour; an unreadable colour string throws IllegalArgumentException rather than
            // JSONException.
            p.setBackgroundColor(color instanceof String ? Color.parseColor((String) color) : o.getInt("backgroundColor"));
        }
        if (o.has("backgroundOpacity")) {
            // getDouble throws JSONException when the value is not numeric.
            p.setBackgroundOpacity(o.getDouble("backgroundOpacity"));
        }
        return p;
    }

    /**
     * Width and height are required; offsets default to 0, allowOffscreen to true and the close
     * position to "top-right". An unknown close position throws.
     */
    public static ResizeProperties mapResizeProperties(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        ResizeProperties p = new ResizeProperties();
        // Unlike the expand mapper, getInt throws JSONException here when width or height is
        // absent.
        p.setWidth(o.getInt("width"));
        p.setHeight(o.getInt("height"));
        p.setOffsetX(o.optInt("offsetX", 0));
        p.setOffsetY(o.optInt("offsetY", 0));
        p.setAllowOffscrean(o.optBoolean("allowOffscreen", true));
        String position = o.optString("customClosePosition", "top-right");
        try {
            // The name is normalised for the enum lookup: " top-right " becomes "TOP_RIGHT".
            p.setCustomClosePosition(ResizeProperties.ClosePosition.valueOf(
                    position.trim().toUpperCase(Locale.US).replace('-', '_')));
        } catch (IllegalArgumentException e) {
            // The lookup failure is rethrown as JSONException so the method keeps to its declared
            // exceptions.
            throw new JSONException("Unknown customClosePosition: " + position);
        }
        return p;
    }

    /**
     * start is required; the other fields are optional.
     */
    public static W3CCalendarEvent mapW3CCalendarObject(String json) throws JSONException, ParseException {
        JSONObject o = new JSONObject(json);
        W3CCalendarEvent event = new W3CCalendarEvent();
        // The optString helper gives null for missing or JSON-null fields, so unset text stays
        // null.
        event.setId(optString(o, "id"));
        event.setDescription(optString(o, "description"));
        event.setLocation(optString(o, "location"));
        event.setSummary(optString(o, "summary"));
        // getString throws JSONException when start is absent.
        event.setStart(CalendarUtils.toCalendar(o.getString("start")));
        // end is parsed only when it is present and not JSON null.
        if (optString(o, "end") != null) {
            event.setEnd(CalendarUtils.toCalendar(o.getString("end")));
        }
        if (optString(o, "status") != null) {
            // Upper-cased for the enum lookup; an unknown status or transparency makes valueOf
            // throw IllegalArgumentException, which is outside the declared exceptions.
            event.setStatus(W3CCalendarEventStatus.valueOf(o.getString("status").toUpperCase(Locale.US)));
        }
        if (optString(o, "transparency") != null) {
            event.setTransparency(W3CTransparency.valueOf(o.getString("transparency").toUpperCase(Locale.US)));
        }
        return event;
    }

    /**
     * Returns null when the rule cannot be mapped, so the event is created without recurrence.
     */
    public static W3CCalendarRepeatRule mapW3CCalendarRepeatRule(String json) {
        // Any failure, such as a bad date or a non-integer array element, is logged and yields
        // null instead of propagating.
        try {
            JSONObject o = new JSONObject(json);
            W3CCalendarRepeatRule rule = new W3CCalendarRepeatRule();
            W3CCalendarRepeatRule.Frequency frequency = mapFrequency(optString(o, "frequency"));
            // A missing or unrecognised frequency makes the whole rule null.
            if (frequency == null) {
                return null;
            }
            rule.setFrequency(frequency);
            // The interval defaults to 1, meaning every period.
            rule.setInterval(o.optInt("interval", 1));
            if (optString(o, "expires") != null) {
                rule.setExpires(CalendarUtils.toCalendar(o.getString("expires")));
            }
            // A single unreadable exception date fails the whole rule through the catch below.
            JSONArray exceptions = o.optJSONArray("exceptionDates");
            if (exceptions != null) {
                Calendar[] dates = new Calendar[exceptions.length()];
                for (int i = 0; i < dates.length; i++) {
                    dates[i] = CalendarUtils.toCalendar(exceptions.getString(i));
                }
                rule.setExceptionDates(dates);
            }
            // Absent arrays give null, not empty arrays.
            rule.setDaysInWeek(optInts(o, "daysInWeek"));
            rule.setDaysInMonth(optInts(o, "daysInMonth"));
            rule.setDaysInYear(optInts(o, "daysInYear"));
            rule.setWeeksInMonth(optInts(o, "weeksInMonth"));
            rule.setMonthsInYear(optInts(o, "monthsInYear"));
            return rule;
        } catch (Exception e) {
            LOGGER.w("Cannot map repeat rule: " + json, e);
            return null;
        }
    }

    /**
     * W3C frequencies are lower-case words: "daily", "weekly", "monthly", "yearly"; the finer
     * ones are taken too.
     */
    private static W3CCalendarRepeatRule.Frequency mapFrequency(String frequency) {
        if (frequency == null) {
            return null;
        }
        // Trimmed and lower-cased first, so " Weekly " maps to WEEKLY.
        String f = frequency.trim().toLowerCase(Locale.US);
        if ("secondly".equals(f)) {
            return W3CCalendarRepeatRule.Frequency.SCONDLY;
        } else if ("minutely".equals(f)) {
            return W3CCalendarRepeatRule.Frequency.MINUTELY;
        } else if ("hourly".equals(f)) {
            return W3CCalendarRepeatRule.Frequency.HOURLY;
        } else if ("daily".equals(f)) {
            return W3CCalendarRepeatRule.Frequency.DAILY;
        } else if ("weekly".equals(f)) {
            return W3CCalendarRepeatRule.Frequency.WEEKLY;
        } else if ("monthly".equals(f)) {
            return W3CCalendarRepeatRule.Frequency.MONTHLY;
        } else if ("yearly".equals(f)) {
            return W3CCalendarRepeatRule.Frequency.YEARLY;
        }
        return null;
    }

    private static String optString(JSONObject o, String name) {
        // isNull is true for both a missing key and JSON null, so both give null; any other value
        // comes back in string form, e.g. 5 as "5".
        return o.isNull(name) ? null : o.optString(name, null);
    }

    private static int[] optInts(JSONObject o, String name) throws JSONException {
        // optJSONArray gives null for an absent key or a non-array value, e.g. "daysInWeek": 2;
        // getInt below throws on an element that is not a number.
        JSONArray array = o.optJSONArray(name);
        if (array == null) {
            return null;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }
}
