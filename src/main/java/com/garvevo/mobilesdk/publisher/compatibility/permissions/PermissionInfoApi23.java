/*
 * Permission snapshot for API 23 and later: storage is reported as granted without any check, and
 * calendar availability is decided by querying the Calendars provider for at least one row.
 */
package com.garvevo.mobilesdk.publisher.compatibility.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import com.garvevo.mobilesdk.publisher.compatibility.PermissionInfo;

@TargetApi(23)
public class PermissionInfoApi23 extends PermissionInfo {

    public PermissionInfoApi23(Context context) {
        super(context);
    }

    @Override
    protected void initializeStoragePermission(Context context){
        // No permission lookup is made here, so isStoragePermissionGranted returns true on every
        // device this class is built for.
        storagePermissionGranted = true;
    }

    @Override
    protected boolean calendarAvailable(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Uses checkSelfPermission, available from API 23, which checks only this app's own
            // grant.
            if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                cursor = contentResolver
                        .query(CalendarContract.Calendars.CONTENT_URI,
                                new String[]{BaseColumns._ID,
                                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                                        CalendarContract.Calendars.ACCOUNT_NAME,
                                        CalendarContract.Calendars.ACCOUNT_TYPE}, null, null,
                                null);
            }

            // Same outcome rule as the pre-23 variant: no permission, a null cursor or an empty
            // result gives false.
            if(cursor == null || !cursor.moveToFirst()) {
                if(cursor != null) {
                    cursor.close();
                }
                return false;
            }

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return true;
    }
}
