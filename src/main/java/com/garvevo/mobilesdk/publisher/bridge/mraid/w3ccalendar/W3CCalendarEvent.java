/*
 * Plain mutable holder for one calendar event. Each field has a getter and a setter that store and
 * return the value as given, with no checks. Nothing here makes sure that start is set or that end
 * comes after start. toString prints start and end as Date values and prints null for a missing
 * one instead of failing.
 */
package com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar;

import java.util.Calendar;

/**
 * Calendar event as the W3C Calendar API describes it, as passed to mraid.createCalendarEvent.
 * Only start is required.
 */
public class W3CCalendarEvent {

    private String id;
    private String description;
    private String location;
    private String summary;
    /**
     * The setter keeps the caller's own Calendar object, so later changes the caller makes to it
     * show up here too.
     */
    private Calendar start;
    private Calendar end;
    private W3CCalendarEventStatus status;
    private W3CTransparency transparency;
    private W3CCalendarRepeatRule recurrence;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Calendar getStart() {
        return start;
    }

    public void setStart(Calendar start) {
        this.start = start;
    }

    public Calendar getEnd() {
        return end;
    }

    public void setEnd(Calendar end) {
        this.end = end;
    }

    public W3CCalendarEventStatus getStatus() {
        return status;
    }

    public void setStatus(W3CCalendarEventStatus status) {
        this.status = status;
    }

    public W3CTransparency getTransparency() {
        return transparency;
    }

    public void setTransparency(W3CTransparency transparency) {
        this.transparency = transparency;
    }

    public W3CCalendarRepeatRule getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(W3CCalendarRepeatRule recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public String toString() {
        // getTime is only called on start or end when they are set. String concatenation already
        // prints the other fields as text, including null ones.
        return "W3CCalendarEvent [id=" + id + ", description=" + description + ", location=" + location + ", summary="
                + summary + ", start=" + (start == null ? null : start.getTime()) + ", end="
                + (end == null ? null : end.getTime()) + ", status=" + status + ", transparency=" + transparency
                + ", recurrence=" + recurrence + "]";
    }
}
