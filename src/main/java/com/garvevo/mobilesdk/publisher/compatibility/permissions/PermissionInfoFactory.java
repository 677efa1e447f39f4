package com.garvevo.mobilesdk.publisher.compatibility.permissions;

import android.content.Context;
import android.os.Build;

import com.garvevo.mobilesdk.publisher.compatibility.PermissionInfo;

public class PermissionInfoFactory {

    /**
     * Picks by running SDK level: 23 or higher gets PermissionInfoApi23, so level 22, for example,
     * falls through to PermissionInfoApi14.
     */
    public static PermissionInfo getPermissionInfo(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return new PermissionInfoApi23(context);
        }

        return new PermissionInfoApi14(context);
    }
}
