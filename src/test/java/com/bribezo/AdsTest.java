/*
 * Tests interstitial counting on the joke screen. One helper seeds five "Familiares" posts and
 * opens that category once its first title shows; another clicks next and drains the main looper
 * after each click. One test checks that the third click shows the interstitial and resets the
 * counter. The other stores today's date first and checks that no interstitial shows.
 */
package com.bribezo;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.bribezo.ChisteActivityTest.category;
import static com.bribezo.ChisteActivityTest.open;
import static com.bribezo.ChisteActivityTest.shownTitle;
import static org.junit.Assert.assertEquals;

public class AdsTest extends AppTestCase {

    static ChisteActivity openFamiliares() throws Exception {
        for (int day = 1; day <= 5; day++) {
            post("Chiste " + day, "Familiares", day);
        }
        ChisteActivity activity = open(category("Familiares"));
        shownTitle(activity);
        return activity;
    }

    static void clickNext(ChisteActivity activity, int clicks) throws Exception {
        for (int i = 0; i < clicks; i++) {
            activity.findViewById(R.id.fab_next).performClick();
            // A condition that is always true just idles the main looper once, so the work each
            // click posts runs before the next click.
            waitFor(() -> true);
        }
    }

    @Test
    public void interstitialShowsOnceTheClicksReachTheThresholdAndClosingResetsThem() throws Exception {
        ChisteActivity activity = openFamiliares();
        clickNext(activity, 2);
        assertEquals(0, app().getIntersticialShowedCount());
        // Two clicks only add to the counter; the third click shows the interstitial, clears the
        // counter and leaves the threshold at 20.
        assertEquals(2, app().getClicksCounter());

        clickNext(activity, 1);
        assertEquals(1, app().getIntersticialShowedCount());
        assertEquals(0, app().getClicksCounter());
        assertEquals(20, app().getClicksToShowIntersticial());
    }

    public static class ShownTodayApplication extends BribezoApplication {
        @Override
        public void onCreate() {
            // Writes today's date in dd/MM/yyyy form under "intersdate" before super.onCreate, so
            // the value is already stored when the app starts.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("intersdate", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()))
                    .commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = ShownTodayApplication.class)
    public void noInterstitialOnceIntersdateIsToday() throws Exception {
        clickNext(openFamiliares(), 4);
        assertEquals(0, app().getIntersticialShowedCount());
        assertEquals(4, app().getClicksCounter());
    }
}
