/*
 * Checks how the app handles a Parse push that carries a post id, using Robolectric's shadow
 * notification manager. `push` broadcasts the payload, and after each push the tests wait until
 * the app has posted the notification, since handling is asynchronous. A tap is replayed through
 * `NotificationHandler` and then the activity it starts. The tests share the notification slot
 * with id 1, the `NotificationsCounter` singleton and the app's current post from
 * `app().getChiste()`.
 */
package com.bribezo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.bribezo.notifications.NotificationHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.bribezo.ChisteActivityTest.open;
import static com.bribezo.ChisteActivityTest.shownTitle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    static void push(String objectId) throws Exception {
        // The broadcast is addressed to the app's own package, with the post id embedded in a JSON
        // string; for example, id "abc" gives {"parseId": "abc"}.
        app().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("com.parse.Data", "{\"parseId\": \"" + objectId + "\"}"));
    }

    static Notification notification() {
        // A single post and the summary both land under notification id 1, so this returns
        // whichever was posted last, or null if none is showing.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Opens the notification as a tap would: NotificationHandler, then the activity it starts. */
    static Intent tap(Notification notification) {
        // The content intent's saved intent is what the system would deliver to
        // `NotificationHandler` on a tap.
        Intent handlerIntent = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationHandler handler = Robolectric.buildActivity(NotificationHandler.class, handlerIntent).setup().get();
        // The handler must finish itself once it has forwarded the tap; otherwise the test fails
        // here.
        assertTrue(handler.isFinishing());
        return shadowOf(handler).getNextStartedActivity();
    }

    @Test
    public void aPushShowsItsPostAndASecondOneTheSummary() throws Exception {
        // Written with `commit` before the push, so the notification reads them: vibration "Corta"
        // becomes pattern {0, 400, 500, 400}, "Rojo" becomes `dark_red` and the ringtone URI
        // becomes the sound.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("vibration", "Corta")
                .putString("led_color", "Rojo").putString("ringtone", "content://media/tono").commit();
        String id = post("Chiste del día", "Variados", 1);
        push(id);
        waitFor(() -> notification() != null);
        Notification single = notification();
        // Besides posting the notification, the push makes the pushed post the app's current one.
        assertEquals(id, app().getChiste().getObjectId());
        assertEquals("chiste nuevo", single.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Chiste del día", single.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals("Compartir", single.actions[0].title);
        // The share action's pending intent wraps an `ACTION_SEND` whose subject is the post's
        // title.
        Intent share = shadowOf(single.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Chiste del día", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("content://media/tono", single.sound.toString());
        assertArrayEquals(new long[]{0, 400, 500, 400}, single.vibrate);
        assertEquals(app().getResources().getColor(R.color.dark_red), single.ledARGB);

        push(post("Otro chiste", "Variados", 2));
        // The summary replaces the first notification in the same slot, so the test waits for a
        // different object rather than for a non-null one.
        waitFor(() -> notification() != single);
        assertEquals("2 chistes nuevos", notification().extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals(2, NotificationsCounter.getInstance().getNotificationsNum());
    }

    @Test
    public void noNotificationWhileNotificationsAreOff() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("notifications", false).commit();
        push(post("Silencioso", "Variados", 1));
        // With notifications off there is nothing to wait for, so the app loading the post marks
        // that the push was handled.
        waitFor(() -> app().getChiste() != null);
        assertNull(notification());
        assertEquals(0, NotificationsCounter.getInstance().getNotificationsNum());
    }

    @Test
    public void openingTheSinglePostNotificationShowsThatPostAndBackGoesHome() throws Exception {
        String id = post("Abierto", "Variados", 1);
        push(id);
        waitFor(() -> notification() != null);
        Intent opened = tap(notification());
        // Tapping resets the counter to zero and removes the notification.
        assertEquals(0, NotificationsCounter.getInstance().getNotificationsNum());
        assertNull(notification());

        ChisteActivity activity = open(opened);
        assertEquals("ABIERTO", shownTitle(activity));
        activity.onBackPressed();
        // Back from a post opened by a notification starts `MainActivity` instead of just closing.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With the app's current post cleared, the same intent still shows "ABIERTO", so the
        // intent alone is enough to find the post.
        app().setChiste(null);
        assertEquals("ABIERTO", shownTitle(open(opened)));
    }

    @Test
    public void openingTheSummaryShowsTheLatestJokes() throws Exception {
        push(post("Primero", "Variados", 1));
        waitFor(() -> notification() != null);
        push(post("Segundo", "Lepe", 2));
        // The notification is already non-null after the first push, so the counter reaching 2 is
        // the sign the second push was handled.
        waitFor(() -> NotificationsCounter.getInstance().getNotificationsNum() == 2);
        ChisteActivity latest = open(tap(notification()));
        assertEquals("Últimos chistes", latest.getSupportActionBar().getTitle());
        // The summary opens the latest-jokes list with the newest post, "Segundo", on top.
        assertEquals("SEGUNDO", shownTitle(latest));
    }
}
