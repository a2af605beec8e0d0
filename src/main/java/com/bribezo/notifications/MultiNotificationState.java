/*
 * Builds the summary notification used while the shared counter is non-zero, showing a count of
 * pending posts instead of a single post. Tapping it opens NotificationHandler with isOne false,
 * which leads to the ultimos_bribezo category.
 */
package com.bribezo.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.bribezo.NotificationsCounter;
import com.bribezo.R;

public class MultiNotificationState extends NotificationState {
    private final Context context;

    public MultiNotificationState(Context context) {
        this.context = context;
    }

    @Override
    protected NotificationCompat.Builder getBuilder() {
        Intent intent = new Intent(context, NotificationHandler.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isOne", false);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and
        // intent before creating this one.
        PendingIntent pIntent = PendingIntent.getActivity(context, 45678, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = getBasicNotificationBuilder(context);
        Resources resources = context.getResources();
        // The two ints are added before string concatenation starts, so a counter of 1 gives text
        // that begins with "2 ". The +1 counts the push being shown now, because PushReceiver
        // raises the counter only after notify.
        String text =  NotificationsCounter.getInstance().getNotificationsNum() + 1 + " " + resources.getString(R.string.chiste) + "s " + resources.getString(R.string.news).toLowerCase();
        builder
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pIntent)
                .setSound(NotificationUtils.getRingtone(context))
                .setVibrate(NotificationUtils.getVibration(context, null));

        return builder;
    }
}
