/*
 * Exposes MRAID 2 calls to the ad's JavaScript: calendar-event creation, resize and expand.
 * createCalendarEvent first asks the user through a dialog. Only on confirmation does it map the
 * W3C JSON strings through ObjectMapper and hand the result to the private overload, which opens
 * the calendar editor. Failures are reported back to the ad as error events injected through
 * richMediaViewCallback. The callback and context are fixed at construction and shared by all
 * calendar and resize paths.
 */
package com.garvevo.mobilesdk.publisher.bridge.mraid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract.Events;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.garvevo.mobilesdk.publisher.bridge.JSBridgeImplementation;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.publisher.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.publisher.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.bridge.json.ObjectMapper;
import com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar.W3CCalendarEvent;
import com.garvevo.mobilesdk.publisher.bridge.mraid.w3ccalendar.W3CCalendarRepeatRule;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;

/**
 * MRAID implementation.
 */
public class MRAIDBridgeImplementation extends JSBridgeImplementation implements MRAID2Bridge {

    /**
     * Receives injected error-event scripts, resize requests and error reports from
     * createCalendarEvent and resize.
     */
    private RichMediaViewCallback richMediaViewCallback;

    /*Context*/
    private Context context;

    private static final SDKLogger LOGGER = SDKLogger.getInstance(MRAIDBridgeImplementation.class);

    /*Factory for injection script builder*/
    private JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory = new JSBridgeInjectionBuilderFactory(SizeUnitType.DIP);

    /**
     * Constructor.
     * @param utilityController 
     * @param displayController
     * @param richMediaViewCallback
     * @param context
     */
    public MRAIDBridgeImplementation(UtilityController utilityController,
            DisplayController displayController,
            RichMediaViewCallback richMediaViewCallback,
            Context context) {
        super(utilityController, displayController);
        this.richMediaViewCallback = richMediaViewCallback;
        this.context = context;
    }

    @JavascriptInterface
    public void createCalendarEvent(final String w3cCalendarObject, final String w3cCalendarRepeatRuleObject) {
        final LocalizedTextsProvider localizedTextsProvider = new LocalizedTextsProvider();
        LOGGER.d("createCalendarEvent: " + w3cCalendarObject + ", repeatRule: " + w3cCalendarRepeatRuleObject);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Both buttons dismiss the dialog themselves. The negative one tells the ad the user
        // cancelled, through an error event tagged createCalendarEvent.
        builder.setMessage(localizedTextsProvider.getText(context, LocalizedTextsProvider.TextResources.TXT_CREATE_CALENDAR_EVENT_ALERT))
        .setNegativeButton(localizedTextsProvider.getText(context, LocalizedTextsProvider.TextResources.TXT_DONT_ALLOW), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Cancelled by user.", "createCalendarEvent"));
                dialog.dismiss();
            }
        }).setPositiveButton(localizedTextsProvider.getText(context, LocalizedTextsProvider.TextResources.TXT_CONFIRM), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Mapping runs inside the try, so bad JSON, a null event or a failed intent
                    // launch all land in the catch and reach the ad as Invalid parameters.
                    W3CCalendarEvent calendarEvent = ObjectMapper.mapW3CCalendarObject(w3cCalendarObject);
                    // The repeat rule is optional: a null string, or one that maps to null, leaves
                    // the event without recurrence.
                    if (w3cCalendarRepeatRuleObject != null) {
                        final W3CCalendarRepeatRule repeatRule = ObjectMapper.mapW3CCalendarRepeatRule(w3cCalendarRepeatRuleObject);
                        if (repeatRule != null) {
                            calendarEvent.setRecurrence(repeatRule);
                        }
                    }
                    LOGGER.d("createCalendarEvent - created object: " + calendarEvent.toString());
                    createCalendarEvent(calendarEvent);
                } catch (Exception ex) {
                    LOGGER.e("Failed to create calendar event.", ex);
                    richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Invalid parameters.", "createCalendarEvent"));
                } finally {
                    // Runs on both success and failure, so the dialog never stays open after
                    // confirming.
                    dialog.dismiss();
                }
            }
        });
        // The dialog can close only through one of its two buttons, so the ad always gets either
        // the editor or an error event. A context that is not an Activity has no window for it.
        builder.setCancelable(false);
        try {
            builder.create().show();
        } catch (WindowManager.BadTokenException ex) {
            LOGGER.e("Cannot ask the user to create a calendar event.", ex);
            richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Cannot ask the user.", "createCalendarEvent"));
        }
    }

    /**
     * Private overload, called here only from the confirm handler. It fills an ACTION_EDIT intent,
     * so the calendar app opens an editor for the user to save instead of the event being inserted
     * directly.
     */
    @JavascriptInterface
    private void createCalendarEvent(W3CCalendarEvent w3c) {
        Intent i = new Intent(Intent.ACTION_EDIT);
        i.setType("vnd.android.cursor.item/event");
        // Start goes under both the beginTime key and DTSTART, in epoch milliseconds. getStart is
        // not null-checked, so a missing start throws into the caller's catch.
        i.putExtra("beginTime", w3c.getStart().getTimeInMillis());
        i.putExtra(Events.DTSTART, w3c.getStart().getTimeInMillis());
        i.putExtra(Events.EVENT_TIMEZONE, w3c.getStart().getTimeZone().getID());

        if (w3c.getLocation() != null) {
            i.putExtra(Events.EVENT_LOCATION, w3c.getLocation());
        }
        // Optional fields are added only when present; the end time likewise goes under both
        // endTime and DTEND.
        if (w3c.getEnd() != null) {
            i.putExtra("endTime", w3c.getEnd().getTimeInMillis());
            i.putExtra(Events.DTEND, w3c.getEnd().getTimeInMillis());
        }
        if (w3c.getSummary() != null) {
            i.putExtra(Events.TITLE, w3c.getSummary());
        }
        if (w3c.getDescription() != null) {
            i.putExtra(Events.DESCRIPTION, w3c.getDescription());
        }
        if (w3c.getStatus() != null) {
            // Put only when a status is set: PENDING and TENTATIVE both give 0, CONFIRMED gives 1,
            // CANCELLED gives 2.
            int status = 0; // default: TENTATIVE
            switch (w3c.getStatus()) {
                case PENDING:
                    status = 0; // TENTATIVE
                    break;
                case TENTATIVE:
                    status = 0; // TENTATIVE
                    break;
                case CANCELLED:
                    status = 2; // CANCELED
                    break;
                case CONFIRMED:
                    status = 1; // CONFIRMED
                    break;
            }
            i.putExtra(Events.STATUS, status);
        }
        // Availability is put in every case: without a transparency it stays 2, OPAQUE gives 0 and
        // TRANSPARENT gives 1.
        int tr = 2; // default: AVAILABILITY_TENTATIVE
        if (w3c.getTransparency() != null) {
            switch (w3c.getTransparency()) {
                case OPAQUE:
                    tr = 0; // AVAILABILITY_BUSY
                    break;
                case TRANSPARENT:
                    tr = 1; // AVAILABILITY_FREE
                    break;
            }
        }
        i.putExtra(Events.AVAILABILITY, tr);
        
        if (w3c.getRecurrence() != null) {
            // Built by toRFC5545. For example, WEEKLY with interval 2 and daysInWeek {1} gives
            // FREQ=WEEKLY;INTERVAL=2;BYDAY=MO.
            String r = w3c.getRecurrence().toRFC5545();
            i.putExtra(Events.RRULE, r);
        }

        i.putExtra(Events.HAS_ATTENDEE_DATA, false);
        // Starting an activity from a context that is not an Activity throws without NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

    @JavascriptInterface
    public void resize(String properties) {
        try {
            // Properties are mapped before the callback runs. A mapping or resize failure fires an
            // error event to the ad and also reports through onError.
            richMediaViewCallback.resizeMRAID2(ObjectMapper.mapResizeProperties(properties));
        } catch (Exception ex) {
            LOGGER.e("Failed to resize ad.", ex);
            this.richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Invalid parameters.", "resize"));
            this.richMediaViewCallback.onError("Error in expand: " + ex.getMessage());
        }
    }

    /**
     * Returns the injection builder factory, which uses DIP size units.
     * @return the builderFactory object
     */
    @JavascriptInterface
    @Override
    public JSBridgeInjectionBuilderFactory getJSBridgeInjectionBuilderFactory() {
        return this.jsBridgeInjectionBuilderFactory;
    }

    @JavascriptInterface
    public void expandMRAID2(String URL, String properties) {
        // The URL and raw properties string go unparsed to the display controller, tagged as an
        // MRAID ad.
        this.getDisplayController().expand(URL, properties, AdType.MRAID);
    }

}
