/*
 * Initializes Parse, records this device in its Parse installation, subscribes to push, and keeps
 * the interstitial-ad pacing state that activities share through InterstitialApplication. onCreate
 * registers ParsePost, enables the local datastore and initializes Parse before any other Parse
 * call. It then either fetches the public IP asynchronously or calls callback(null) directly, so
 * the installation is saved whether or not the device is online. Interstitial state is a set of
 * synchronized counters plus a once-per-day flag, which is persisted as a formatted date in the
 * default shared preferences. The static chiste field hands a post to ChisteActivity when it is
 * opened from a notification.
 */
package com.bribezo;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bribezo.model.ParsePost;
import com.bribezo.model.Post;
import com.bribezo.utils.AsyncTaskCallback;
import com.bribezo.utils.DeviceUtils;
import com.bribezo.utils.GetPublicIP;
import com.bribezo.utils.InterstitialApplication;
import com.bribezo.utils.NetworkState;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BribezoApplication extends Application implements AsyncTaskCallback<String>, InterstitialApplication {

    /**
     * Formats dates as day/month/year, so a stored day string equals today's string only on the
     * same calendar day.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private SharedPreferences preferenceManager;
    private boolean showIntersticial = true;
    private int intersticialShowedCount = 0;
    private int clicksCounter = 0;
    private final int clicksToShowIntersticial = 4;
    private boolean isShowingIntersticial = false;

    /**
     * Static, so it is shared across instances; ChisteActivity reads it when opened from a
     * notification and fetches the post by objectId when it is null.
     */
    private static Post chiste;

    public BribezoApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering the subclass and enabling the local datastore must come before
        // Parse.initialize; the pinInBackground calls in ChisteActivity depend on that datastore.
        ParseObject.registerSubclass(ParsePost.class);
        Parse.enableLocalDatastore(getApplicationContext());

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        NetworkState networkState = NetworkState.getInstance();
        networkState.setContext(getApplicationContext());

        // Offline devices still update their installation, just without an IP, through
        // callback(null).
        if(networkState.isConnected()) {
            new GetPublicIP(this).execute();
        } else {
            this.callback(null);
        }

        preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);

        // Push subscription defaults to on when the notifications preference has never been set.
        boolean isPush = preferenceManager.getBoolean("notifications", true);

        if(isPush) {
            ParsePush.subscribeInBackground("chistescortosbuenos");
        }

        String topic = "";
        // With topic empty the check passes, so setShowIntersVar runs on every start.
        if(!topic.equalsIgnoreCase("chistespremium")) {
            setShowIntersVar();
        }
    }

    /*------------------------------------------------------------------
    *               Getting public IP
    *------------------------------------------------------------------
     */
    @Override
    public void callback(String value) {

        // Receives the public IP from GetPublicIP, or null when offline; device name and OS
        // version are recorded either way, and last_ip only when the IP is known.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("device", DeviceUtils.getDeviceName());
        installation.put("OS_version", DeviceUtils.getAndroidVersion());
        if(value != null) {
            installation.put("last_ip", value);
        }
        installation.saveInBackground();
    }

    public synchronized Post getChiste() {
        return chiste;
    }

    public synchronized void setChiste(Post chiste) {
        BribezoApplication.chiste = chiste;
    }

    /*--------------------------------------------------------------------
    *                   INTER
    *-----------------------------------------------------------------------
     */

    private synchronized void saveIntersdate() {
        // Clearing the flag and storing today's date keeps interstitials off for the rest of the
        // day, both now and after a restart through setShowIntersVar.
        showIntersticial = false;
        preferenceManager
                .edit()
                .putString("intersdate", sdf.format(Calendar.getInstance().getTime()))
                .apply();
    }


    private synchronized void setShowIntersVar() {
        // When no date is stored, the fixed default is used; it differs from today's string, so
        // interstitials are allowed.
        String dateString = preferenceManager.getString("intersdate", "24/11/2015");

        showIntersticial = !dateString.equalsIgnoreCase(sdf.format(Calendar.getInstance().getTime()));
    }


    public synchronized boolean showIntersticial() {
        return showIntersticial;
    }

    public synchronized int getIntersticialShowedCount() {
        return intersticialShowedCount;
    }

    public synchronized void incrementIntersticialShowedCount() {
        intersticialShowedCount++;
    }

    public synchronized boolean isShowingIntersticial() {
        return isShowingIntersticial;
    }

    public synchronized void setShowingIntersticial(boolean isShowingIntersticial) {
        this.isShowingIntersticial = isShowingIntersticial;
    }

    public synchronized int getClicksCounter() {
        return clicksCounter;
    }

    public synchronized void incrementClicksCounter() {
        clicksCounter++;
    }

    @Override
    public void decreaseClicksCounter() {
        clicksCounter--;
    }

    @Override
    public int getClicksToShowIntersticial() {
        // The click threshold grows with each show: 3 clicks before the first show, then 1*4*5 =
        // 20 after one show and 40 after two.
        return intersticialShowedCount == 0? 3 : (intersticialShowedCount * clicksToShowIntersticial * 5);
    }

    @Override
    public void resetClicksCounter() {
        this.clicksCounter = 0;
    }
}
