/*
 * Base for the Robolectric tests, which run against the local Parse server. Before each test it
 * purges the posts class; after each test it resets Parse, the notification counter and the app's
 * current joke. Helpers seed posts over REST with the master key, pin posts in the local store
 * only, switch simulated connectivity, and run the main looper until a condition holds, so
 * asynchronous app callbacks get delivered.
 */
package com.bribezo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bribezo.model.ParsePost;
import com.parse.ParseReset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the app runs against the local Parse server (stubs/parse-server), which the
 * tests seed and read back with the master key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static final String SERVER = "http://127.0.0.1:1337/parse/";
    static final String POSTS = "classes/chistescortosbuenos";

    @Before
    public void clearServer() throws Exception {
        // Purging deletes every object of the class, so posts from an earlier test never reach the
        // next one.
        server("DELETE", "purge/chistescortosbuenos", null);
    }

    @After
    public void resetStatics() {
        // Clears state held across tests in the same process, so one test's Parse setup, counter
        // or shown joke does not leak into the next.
        ParseReset.reset();
        NotificationsCounter.getInstance().resetNotificationCounter();
        app().setChiste(null);
    }

    static BribezoApplication app() {
        return (BribezoApplication) RuntimeEnvironment.getApplication();
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network info reads as online; a null active network is what the app
        // sees as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs everything queued on the main looper, including callbacks that
            // background work posted back.
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            // The condition is checked before the deadline, so a condition that turns true just at
            // the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The short sleep lets network and local-store threads make progress between polls.
            Thread.sleep(20);
        }
    }

    /** A post on the server: its objectId. pubDate orders posts, newest first. */
    static String post(String title, String category, int day) throws Exception {
        return post(title, category, day, "Contenido de " + title);
    }

    static String post(String title, String category, int day, String content) throws Exception {
        // pubDate uses Parse's Date type with day as the two-digit day of month, e.g. day 5 gives
        // "05", so only days 1 to 31 form valid dates. The link is built from the title with
        // spaces turned into hyphens, so "Para compartir" becomes "Para-compartir".
        JSONObject body = new JSONObject().put("title", title).put("category", category)
                .put("content", content).put("link", "http://jokesite.example/" + title.replace(' ', '-'))
                .put("pubDate", new JSONObject().put("__type", "Date")
                        .put("iso", String.format("2016-01-%02dT10:00:00.000Z", day)));
        return server("POST", POSTS, body).getString("objectId");
    }

    /** A post pinned in the app's local store only. */
    static ParsePost pinned(String title, String category) throws Exception {
        ParsePost post = new ParsePost();
        post.setTitle(title);
        post.setCategory(category);
        post.setContent("Contenido de " + title);
        post.setPubDate(new java.util.Date());
        // Pinning stores the post in the app's local datastore without saving it to the server.
        post.pin();
        return post;
    }

    static JSONObject server(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(SERVER + path).openConnection();
        con.setRequestMethod(method);
        con.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        // The master key lets the tests purge and create objects regardless of class permissions.
        con.setRequestProperty("X-Parse-Master-Key", "bribezo-master-key");
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        // Codes of 400 and above read the error stream, so a failed request returns the server's
        // JSON error instead of throwing.
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        // The "\A" delimiter makes next() read the whole body as one token; an empty body becomes
        // "{}".
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        }
    }
}
