/*
 * Checks what the application's start saves as the Parse installation on the server. With
 * notifications on, it saves the channel, the OS version and a device name. `PushOffApplication`
 * stores notifications as off before the normal start runs, so no channel is added.
 */
package com.bribezo;

import android.preference.PreferenceManager;

import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StartupTest extends AppTestCase {

    static JSONObject savedInstallation() throws Exception {
        // The object id appears only once the installation has been saved; it is then fetched
        // fresh from the server on each call.
        waitFor(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
        return server("GET", "installations/" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
    }

    @Test
    public void startSavesTheInstallationSubscribedToTheChannel() throws Exception {
        // The fields may be added by a later save, so the test waits for both; each check makes
        // its own server request.
        waitFor(() -> savedInstallation().has("channels") && savedInstallation().has("OS_version"));
        JSONObject installation = savedInstallation();
        assertEquals("chistescortosbuenos", installation.getJSONArray("channels").getString(0));
        assertEquals(android.os.Build.VERSION.RELEASE, installation.getString("OS_version"));
        assertFalse(installation.getString("device").isEmpty());
    }

    public static class PushOffApplication extends BribezoApplication {
        @Override
        public void onCreate() {
            // Must run before `super.onCreate` so the start already sees notifications off.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notifications", false).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = PushOffApplication.class)
    public void startWithNotificationsOffAddsNoChannel() throws Exception {
        // The device field shows the installation was saved, so a missing `channels` field is a
        // real absence rather than a save still in progress.
        waitFor(() -> savedInstallation().has("device"));
        assertFalse(savedInstallation().has("channels"));
    }
}
