/*
 * Single-post notification used when the counter is zero. It takes the parent's post layout and
 * adds the user's ringtone and vibration, which the parent builder leaves unset.
 */
package com.bribezo.notifications;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.bribezo.model.Post;

public class NewNotificationState extends OneNotificationState {


    public NewNotificationState(Context context, Post post) {
        super(context, post);
    }

    @Override
    public NotificationCompat.Builder getBuilder() {
        NotificationCompat.Builder builder = super.getBuilder();
        builder
                .setSound(NotificationUtils.getRingtone(context))
                .setVibrate(NotificationUtils.getVibration(context, null));
        return builder;
    }
}
