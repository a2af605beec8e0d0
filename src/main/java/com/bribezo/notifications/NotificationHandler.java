/*
 * Activity opened by taps on the post notifications; it shows nothing itself and finishes right
 * after forwarding. It clears the shared counter, removes notification 1, and opens ChisteActivity
 * either on one post by objectId or on the ultimos_bribezo category.
 */
package com.bribezo.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bribezo.ChisteActivity;
import com.bribezo.NotificationsCounter;
import com.bribezo.R;

public class NotificationHandler extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true when the extra is missing; of the builders here, only
        // MultiNotificationState sends false.
        boolean isOne = getIntent().getBooleanExtra("isOne", true);
        NotificationsCounter.getInstance().resetNotificationCounter();
        NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the id PushReceiver posts under, so this removes the current post notification.
        nm.cancel(1);
        if (isOne) {
            Intent intent = new Intent(this, ChisteActivity.class);
            intent.putExtra("fromNotification",true);
            intent.putExtra("objectId", getIntent().getStringExtra("objectId"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ChisteActivity.class);
            intent.putExtra("category", getResources().getString(R.string.ultimos_bribezo));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();

    }
}
