/*
 * Launches other apps for a link: the default browser, the dialer, a mail handler or an SMS
 * handler, each through an implicit intent started from the given context. Every method adds
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity. The tel and
 * sms methods first rewrite the URL prefix.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ExternalApplications {

    public static void startDefaultBrowser(Context context, final String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        i.setData(uri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    public static void openTelScreen(Context context, final String url) {
        // Turns callto links into tel links so the dialer can handle them; the next line then
        // drops any "//" that follows the tel prefix.
        String trimmedUrl = url.replace(SpecialLinkType.CALLTO.getPrefix(), SpecialLinkType.TEL.getPrefix());
        trimmedUrl = trimmedUrl.replace(SpecialLinkType.TEL.getPrefix() + "//", SpecialLinkType.TEL.getPrefix());

        // ACTION_DIAL only fills in the number; the user still has to place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(trimmedUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void openMailScreen(Context context, final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void openSmsScreen(Context context, final String url) {
        // Same "//" removal as for tel links, applied to the sms prefix.
        String trimmedUrl = url.replace(SpecialLinkType.SMS.getPrefix() + "//", SpecialLinkType.SMS.getPrefix());

        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trimmedUrl));
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(sendIntent);
    }
}
