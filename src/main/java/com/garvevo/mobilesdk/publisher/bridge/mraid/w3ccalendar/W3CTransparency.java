/*
 * createCalendarEvent maps OPAQUE to availability 0 and TRANSPARENT to 1; unset gives 2.
 */
package com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar;

public enum W3CTransparency {
    TRANSPARENT, OPAQUE
}
