/*
 * Base of the notification variants: each subclass supplies getBuilder and starts from the shared
 * builder defined here, which sets the app colour, icon, LED and auto-cancel.
 */
package com.bribezo.notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bribezo.R;
import com.bribezo.utils.ThemeUtils;

public abstract class NotificationState {
    NotificationCompat.Builder getBasicNotificationBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The LED blinks in the user's chosen colour, 1000 ms on and 1000 ms off, and auto-cancel
        // dismisses the notification when it is tapped.
        builder
                .setColor(ThemeUtils.getColor(context, R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setLights(NotificationUtils.getLedColor(context), 1000, 1000)
                .setAutoCancel(true);
        // Each setter below runs only on the API level its check names, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        return builder;
    }

    protected abstract NotificationCompat.Builder getBuilder();
}
