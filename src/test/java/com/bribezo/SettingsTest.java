/*
 * Drives `SettingsActivity`'s preferences without dialogs by calling each preference's change
 * listener directly. It then checks what lands in default shared preferences, the summaries shown,
 * and what each choice does beyond storing. Those effects are a single vibration, a ringtone
 * title, subscribing to or leaving the Parse channel, and the home screen restarting after a theme
 * change. It also checks where back leads from a recreated settings screen.
 */
package com.bribezo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.bribezo.StartupTest.savedInstallation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    static Preference preference(SettingsActivity activity, String key) {
        // Preferences live in the `PreferenceFragment` placed in `R.id.content_fragment`, so the
        // activity must be set up before this lookup.
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_fragment)).findPreference(key);
    }

    static boolean change(Preference preference, Object value) {
        // Skips the UI, so it throws a `NullPointerException` for a preference with no change
        // listener; the result is the listener's accept or reject.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /** What the list dialog does with a choice. */
    static void choose(SettingsActivity activity, String key, String value) {
        ListPreference list = (ListPreference) preference(activity, key);
        // As a `ListPreference` does after its dialog, the value is saved only when the listener
        // accepts it, and saving is what stores it.
        if (change(list, value)) list.setValue(value);
    }

    static String stored(String key) {
        // Null when the key was never stored.
        return PreferenceManager.getDefaultSharedPreferences(app()).getString(key, null);
    }

    static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void notificationsSwitchSubscribesAndUnsubscribesTheChannel() throws Exception {
        // Startup saves the installation with its channel first; without this wait, the switch
        // could race that first save.
        waitFor(() -> savedInstallation().optJSONArray("channels") != null);
        Preference notifications = preference(settings(), "notifications");
        // Turning off empties the installation's channels; turning on again leaves exactly one,
        // "chistescortosbuenos".
        change(notifications, false);
        waitFor(() -> savedInstallation().getJSONArray("channels").length() == 0);
        change(notifications, true);
        waitFor(() -> savedInstallation().getJSONArray("channels").length() == 1);
        assertEquals("chistescortosbuenos", savedInstallation().getJSONArray("channels").getString(0));
    }

    @Test
    public void vibrationAndLedChoicesAreStoredShownAndPlayedOnce() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("led_color", "Azul").commit();
        SettingsActivity activity = settings();
        assertEquals("Azul", preference(activity, "led_color").getSummary());
        // With nothing stored for vibration, the summary shows "Apagado".
        assertEquals("Apagado", preference(activity, "vibration").getSummary());

        choose(activity, "vibration", "Larga");
        assertEquals("Larga", stored("vibration"));
        assertEquals("Larga", preference(activity, "vibration").getSummary());
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        // Choosing a vibration plays it once: "Larga" gives {0, 800, 700, 800}, and a repeat of -1
        // means the pattern plays once.
        assertArrayEquals(new long[]{0, 800, 700, 800}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());

        choose(activity, "led_color", "Rojo");
        assertEquals("Rojo", stored("led_color"));
        assertEquals("Rojo", preference(activity, "led_color").getSummary());
    }

    @Test
    public void ringtoneSummaryShowsTheChosenTitleOrSilence() {
        // A stored empty ringtone is shown as "Silencio".
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("ringtone", "").commit();
        SettingsActivity activity = settings();
        Preference ringtone = preference(activity, "ringtone");
        assertEquals("Silencio", ringtone.getSummary());

        Uri bell = Uri.parse("file:///sdcard/Notifications/campana.ogg");
        // Registers the file with `ShadowMediaPlayer` (1000 ms long, no preparation delay) so the
        // URI is readable as media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), bell), new ShadowMediaPlayer.MediaInfo(1000, 0));
        change(ringtone, bell.toString());
        // The summary shows the chosen sound's title, here the file name.
        assertEquals("campana.ogg", ringtone.getSummary());
    }

    @Test
    public void anotherThemeRestartsTheHomeScreenOnReturn() {
        // Paused and stopped, as the home screen is while settings covers it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        choose(settings(), "themeColor", "Oscuro");
        // On return after a theme change, the old home finishes and starts a fresh `MainActivity`.
        home.restart().start().resume();
        assertTrue(home.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedSettingsScreenSendsBackToANewHomeScreen() {
        // Passing a saved-state `Bundle` makes this look like a recreated screen.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup(new Bundle()).get();
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags are exactly `NEW_TASK` and `CLEAR_TASK`, so back replaces the whole task with
        // a new home screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
