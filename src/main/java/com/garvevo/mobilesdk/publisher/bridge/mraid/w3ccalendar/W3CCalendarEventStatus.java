/*
 * createCalendarEvent maps PENDING and TENTATIVE to 0, CONFIRMED to 1 and CANCELLED to 2.
 */
package com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar;

public enum W3CCalendarEventStatus {
    PENDING, TENTATIVE, CONFIRMED, CANCELLED
}
