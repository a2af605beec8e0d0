/*
 * Receives Parse pushes, resolves the pushed post and stores it on the application. If the user
 * allows notifications, it then posts the post under id 1 and raises the shared counter. Because
 * every post reuses id 1, a new push replaces the previous notification, and the counter decides
 * whether it shows one post or a summary.
 */
package com.bribezo.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bribezo.BribezoApplication;
import com.bribezo.NotificationsCounter;
import com.bribezo.model.Post;
import com.bribezo.utils.AsyncTaskCallback;
import com.parse.ParsePushBroadcastReceiver;

public class PushReceiver extends ParsePushBroadcastReceiver {
    private NotificationManager notificationManager;
    private PushMessage pushMessage;

    @Override
    protected void onPushReceive(final Context context, Intent intent) {
        super.onPushReceive(context, intent);
        Log.i("hola", "Received :)");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push payload arrives under the com.parse.Data extra; without it nothing is shown.
        Object pushData = intent.getExtras().get("com.parse.Data");
        if (pushData != null) {
            pushMessage = new ParsePushMessage(pushData.toString());
            pushMessage.getPost(new AsyncTaskCallback<Post>() {
                @Override
                public void callback(Post value) {
                    // With a null post nothing is stored or posted.
                    if (value != null) {
                        BribezoApplication bribezoApplication = (BribezoApplication) context.getApplicationContext();
                        bribezoApplication.setChiste(value);
                        notifyLauncher(context, value);
                    }
                }
            });
        }
    }

    private void notifyLauncher(Context context, Post parsePost) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications are on by default when the preference was never set.
        if (prefs.getBoolean("notifications", true)) {
            Log.d("hola", "Notify!");
            PostNotification postNotification = new PostNotification(context, parsePost);
            notificationManager.notify(1, postNotification.getNotification());
            // The counter rises only after notify, so the first push is built with a count of zero
            // and gets the single-post variant.
            NotificationsCounter.getInstance().incrementNotificationCounter();
        }
    }
}
