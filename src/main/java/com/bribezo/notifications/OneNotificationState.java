/*
 * Builds the notification for one new post: the post's title as text, a tap that opens that post
 * through NotificationHandler, and a share action built from the post.
 */
package com.bribezo.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.bribezo.R;
import com.bribezo.model.Post;
import com.bribezo.utils.ShareIntents;

public class OneNotificationState extends NotificationState {
    /**
     * Package-visible so NewNotificationState can reuse it when it adds sound and vibration.
     */
    final Context context;
    private final Post post;

    OneNotificationState(Context context, Post post) {
        this.context = context;
        this.post = post;
    }

    @Override
    protected NotificationCompat.Builder getBuilder() {
        Intent intent = new Intent(context, NotificationHandler.class);
        intent.putExtra("isOne", true);
        intent.putExtra("objectId", post.getObjectId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with this request code but swaps in
        // the new extras, so the tap carries the latest post's objectId.
        PendingIntent pIntent = PendingIntent.getActivities(context, 1111,
                new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent shareIntent = ShareIntents.getDefaultShareIntent(post);
        // FLAG_CANCEL_CURRENT replaces any earlier share PendingIntent, so the share action refers
        // to this post.
        PendingIntent shareIntentPIntent = PendingIntent.getActivities(context, 15400, new Intent[]{shareIntent}, PendingIntent.FLAG_CANCEL_CURRENT);
        Resources resources = context.getResources();
        NotificationCompat.Builder builder = getBasicNotificationBuilder(context);
        builder
                .setContentTitle(resources.getString(R.string.chiste) + " " + resources.getString(R.string.neww).toLowerCase())
                .setContentText(post.getTitle())
                .setContentIntent(pIntent)
                .addAction(R.drawable.ic_share_white_24dp, resources.getString(R.string.share), shareIntentPIntent);
        return builder;
    }
}
