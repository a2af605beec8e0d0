/*
 * Picks the notification variant from the shared counter: zero gives a single-post notification
 * with sound, and any other value gives the multi-post summary.
 */
package com.bribezo.notifications;

import android.content.Context;

import com.bribezo.NotificationsCounter;
import com.bribezo.model.Post;

class NotificationStateFactory {

    public static NotificationState getNotificationBuilderState(Context context, Post post) {
        int notifications = NotificationsCounter.getInstance().getNotificationsNum();
        if (notifications == 0)
            return new NewNotificationState(context, post);
        return new MultiNotificationState(context);
    }
}
