/*
 * Permission snapshot for devices below API 23: storage follows the package's
 * WRITE_EXTERNAL_STORAGE grant, and calendar is available only if the Calendars provider returns
 * at least one row.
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

@TargetApi(14)
public class PermissionInfoApi14 extends PermissionInfo {

    public PermissionInfoApi14(Context context) {
        super(context);
    }

    @Override
    protected void initializeStoragePermission(Context context){
        String packageName = context.getPackageName();
        // Asks PackageManager about this package by name rather than about the calling process.
        storagePermissionGranted = (context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected boolean calendarAvailable(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Without READ_CALENDAR no query is made and the cursor stays null, which yields false
            // below.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                cursor = contentResolver
                        .query(CalendarContract.Calendars.CONTENT_URI,
                                new String[]{BaseColumns._ID,
                                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                                        CalendarContract.Calendars.ACCOUNT_NAME,
                                        CalendarContract.Calendars.ACCOUNT_TYPE}, null, null,
                                null);
            }

            // A null cursor, or zero rows where moveToFirst is false, means no calendar can be
            // used.
            if(cursor == null || !cursor.moveToFirst()) {
                if(cursor != null) {
                    cursor.close();
                }
                return false;
            }

        } finally {
            // Runs on every path, including when the query throws, in which case the exception
            // leaves the constructor that triggered this check.
            if(cursor != null) {
                cursor.close();
            }
        }

        return true;
    }
}
