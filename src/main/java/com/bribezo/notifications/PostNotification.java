/*
 * Holds a post and context and builds the notification for them on demand. The factory chooses the
 * variant only when getNotification runs, so the result depends on the counter at that moment.
 */
package com.bribezo.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.bribezo.model.Post;

@SuppressLint("ParcelCreator")
public class PostNotification extends Notification {
    private final Post post;
    private final Context context;

    public PostNotification(Context context, Post post) {
        this.post = post;
        this.context = context;
    }

    public PostNotification(Context context, Post post, boolean isAnUpdate) {
        this.post = post;
        this.context = context;
    }

    /**
     * Each call asks the factory again, so calls made before and after a counter change can return
     * different variants.
     */
    public Notification getNotification() {
        return initNotification().build();
    }

    private NotificationCompat.Builder initNotification() {
        return NotificationStateFactory.getNotificationBuilderState(context, post).getBuilder();
    }
}
