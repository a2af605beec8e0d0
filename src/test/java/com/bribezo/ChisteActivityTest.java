/*
 * Robolectric tests of the joke screen. Static helpers open it with an intent, read the title once
 * a post has loaded, check visibility, and count pinned or favorite posts; other test classes
 * reuse open, category and shownTitle. The tests cover category tiles, next and previous with a
 * second page loaded at the middle, image download and cancellation, the offline fallback,
 * favorites with undo, search, share and web links.
 */
package com.bribezo;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bribezo.model.ParsePost;
import com.parse.ParseQuery;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChisteActivityTest extends AppTestCase {

    static ChisteActivity open(Intent intent) {
        // setClass points any intent, including one captured from another activity, at
        // ChisteActivity; setup then drives it through create, start and resume.
        return Robolectric.buildActivity(ChisteActivity.class, intent.setClass(app(), ChisteActivity.class)).setup().get();
    }

    static Intent category(String category) {
        // The "category" extra names the category to load; "Favoritos" is passed the same way to
        // list favorites.
        return new Intent().putExtra("category", category);
    }

    static String shownTitle(ChisteActivity activity) throws Exception {
        // A non-empty title means the first post has arrived, and callers rely on this before
        // clicking anything.
        waitFor(() -> text(activity, R.id.titleTV).length() > 0);
        return text(activity, R.id.titleTV);
    }

    static String text(ChisteActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean visible(ChisteActivity activity, int id) {
        View view = activity.findViewById(id);
        // A view missing from the layout counts as not visible, so the check works for either
        // layout state.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    static int pinnedCount(String category) throws Exception {
        // Counts only the local store, so it shows what the screen pinned rather than what the
        // server holds.
        return ParseQuery.getQuery(ParsePost.class).fromLocalDatastore().whereEqualTo("category", category).count();
    }

    @Test
    public void tileOpensItsCategoryNewestFirstAndPinsWhatArrives() throws Exception {
        post("Jaimito viejo", "Jaimito", 1);
        post("Jaimito nuevo", "Jaimito", 2, "<p>Contenido de <b>Jaimito</b> &amp; nuevo</p>");
        post("Otro", "Lepe", 3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(2).performClick();

        // Clicking the tile records the started intent, which the test opens itself.
        ChisteActivity activity = open(shadowOf(home).getNextStartedActivity());
        assertEquals("Jaimito", activity.getSupportActionBar().getTitle());
        // The title shows upper-cased, newest Jaimito post first; the Lepe post is not part of
        // this category.
        assertEquals("JAIMITO NUEVO", shownTitle(activity));
        // The HTML content shows as plain text, with tags dropped and &amp; decoded.
        assertEquals("Contenido de Jaimito & nuevo", text(activity, R.id.textTV).trim());
        // Both Jaimito posts get pinned once they arrive.
        waitFor(() -> pinnedCount("Jaimito") == 2);
    }

    @Test
    public void nextAndPreviousMoveOnePostAndTheMiddleLoadsTheNextPage() throws Exception {
        for (int day = 1; day <= 25; day++) {
            post("Verde " + day, "Verdes", day);
        }
        ChisteActivity activity = open(category("Verdes"));
        // With 25 posts newest first, the first shown is Verde 25, and the previous button is
        // hidden at the first post.
        assertEquals("VERDE 25", shownTitle(activity));
        assertFalse(visible(activity, R.id.fab_prev));
        activity.findViewById(R.id.fab_next).performClick();
        assertEquals("VERDE 24", shownTitle(activity));
        assertTrue(visible(activity, R.id.fab_prev));
        activity.findViewById(R.id.fab_prev).performClick();
        assertEquals("VERDE 25", shownTitle(activity));
        assertFalse(visible(activity, R.id.fab_prev));

        // Back and forth at the middle before the next page arrives asks for it once.
        for (int i = 0; i < 10; i++) {
            // Ten nexts from index 0 reach index 10, the middle of the 20-post first page.
            activity.findViewById(R.id.fab_next).performClick();
        }
        activity.findViewById(R.id.fab_prev).performClick();
        activity.findViewById(R.id.fab_next).performClick();
        // Prev to index 9 and next back to index 10 shows Verde 15 again; the title is read
        // without waiting.
        assertEquals("VERDE 15", text(activity, R.id.titleTV));

        // Only 20 came with the first page; the rest arrive once the middle is reached.
        waitFor(() -> {
            // Clicks next whenever the button is visible, so the walk continues as later pages
            // arrive, until the oldest post, Verde 1.
            if (visible(activity, R.id.fab_next)) activity.findViewById(R.id.fab_next).performClick();
            return text(activity, R.id.titleTV).equals("VERDE 1");
        });
        // On the last post, the next button is hidden.
        assertFalse(visible(activity, R.id.fab_next));
        // All 25 pinned shows that both pages arrived.
        assertEquals(25, pinnedCount("Verdes"));
    }

    @Test
    public void anImageFromJokesExampleIsDownloadedAboveTheTextAndALeftPostsDownloadIsCancelled() throws Exception {
        // Port 0 takes a free port; a cached pool lets a request wait on a latch without holding
        // up the others.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.setExecutor(Executors.newCachedThreadPool());
        // slow holds every non-pig request until released; again holds the second and later pig
        // requests.
        CountDownLatch slow = new CountDownLatch(1), again = new CountDownLatch(1);
        AtomicInteger pigRequests = new AtomicInteger();
        images.createContext("/jokes.example/", exchange -> {
            boolean pig = exchange.getRequestURI().getPath().endsWith("pig.png");
            try {
                // Only the first pig request is answered at once.
                if (!pig) slow.await();
                else if (pigRequests.incrementAndGet() > 1) again.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Serves real drawables: pig.png for pig requests and ic_star.png for the rest.
            byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/" + (pig ? "pig.png" : "ic_star.png")));
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        String host = "http://127.0.0.1:" + images.getAddress().getPort() + "/jokes.example/";
        try {
            // The content has text, then an img tag, then more text; only the text before the
            // image is shown (checked below). Day 2 makes this post the first one shown.
            post("Con foto", "Animales", 2, "<p>Mira este cerdo</p>\n<img src=\"" + host + "pig.png\"/> pie de foto");
            post("Foto lenta", "Animales", 1, "<img src=\"" + host + "star.png\"/>");
            ChisteActivity activity = open(category("Animales"));
            shownTitle(activity);
            // A hidden progress bar means the first image download has finished.
            waitFor(() -> !visible(activity, R.id.imageProgress));
            assertEquals(48, shownImageWidth(activity));
            assertTrue(visible(activity, R.id.chisteImage));
            assertEquals("Mira este cerdo", text(activity, R.id.textTV).trim());

            // Back before the slow image arrives: it must not land on the post shown again.
            activity.findViewById(R.id.fab_next).performClick();
            // Next starts the held star download for the second post; prev comes back and starts a
            // second pig download, which again holds.
            activity.findViewById(R.id.fab_prev).performClick();
            slow.countDown();
            // The second pig request confirms the return started a new download after the star
            // image was released.
            waitFor(() -> pigRequests.get() == 2);
            // The width is still the pig bitmap's 48, so the star image from the left post never
            // replaced it.
            assertEquals(48, shownImageWidth(activity));
        } finally {
            // Releasing both latches before stopping frees handler threads still waiting, even
            // when an assertion failed.
            slow.countDown();
            again.countDown();
            images.stop(0);
        }
    }

    static int shownImageWidth(ChisteActivity activity) {
        // Reads the width of the bitmap currently set on the image view.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.chisteImage)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void offlineShowsPinnedPostsOrTheNoConnectionViewThatRetries() throws Exception {
        // The post exists only in the local store, so offline the category is filled from it.
        pinned("Guardado", "Locos");
        setOnline(false);
        assertEquals("GUARDADO", shownTitle(open(category("Locos"))));

        // With no pinned Lepe posts offline, the no-connection view appears instead of a post.
        ChisteActivity empty = open(category("Lepe"));
        waitFor(() -> visible(empty, R.id.noConnectionTextViewId));
        assertEquals("Sin conexión. Toca para reintentar.", text(empty, R.id.noConnectionTextViewId));
        assertTrue(visible(empty, R.id.noConnectionImageViewId));

        // The server is seeded and the device set online before tapping the image, which retries
        // the load.
        post("De Lepe", "Lepe", 1);
        setOnline(true);
        empty.findViewById(R.id.noConnectionImageViewId).performClick();
        assertEquals("DE LEPE", shownTitle(empty));
        assertFalse(visible(empty, R.id.noConnectionTextViewId));
    }

    static MenuItem favoriteItem(ChisteActivity activity) {
        // The favorite item is read from the action bar toolbar's menu.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(R.id.fav);
    }

    static String snackbar(ChisteActivity activity) {
        // Runs work posted within one second on the main looper first, so the snackbar's text view
        // exists before it is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return text(activity, android.support.design.R.id.snackbar_text);
    }

    static int favoriteCount() throws Exception {
        return ParseQuery.getQuery(ParsePost.class).fromLocalDatastore().whereEqualTo("favorite", true).count();
    }

    static long storedFavorites() {
        // Opens the local store's SQLite file read-only, to see what reached disk rather than only
        // memory.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("ParseOfflineStore").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Counts rows whose stored JSON contains "favorite":true, written with no space after
            // the colon.
            return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM ParseObjects WHERE json LIKE ?", new String[]{"%\"favorite\":true%"});
        } finally {
            db.close();
        }
    }

    @Test
    public void theStarTogglesTheFavoriteAndUndoFlipsItBack() throws Exception {
        post("Favorito", "Dinero", 1);
        ChisteActivity activity = open(category("Dinero"));
        shownTitle(activity);
        MenuItem star = favoriteItem(activity);
        // A post that is not a favorite shows the bordered star.
        assertEquals(R.drawable.ic_star_border, shadowOf(star.getIcon()).getCreatedFromResId());

        activity.onOptionsItemSelected(star);
        assertEquals("Añadido a favoritos", snackbar(activity));
        assertEquals(R.drawable.ic_star, shadowOf(star.getIcon()).getCreatedFromResId());
        // One tap stars the post and marks exactly one favorite.
        assertEquals(1, favoriteCount());
        // Stored in the local store's database, so the favorite outlives the app.
        waitFor(() -> storedFavorites() == 1);

        // Undo on the snackbar turns the icon and the flag back.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(R.drawable.ic_star_border, shadowOf(star.getIcon()).getCreatedFromResId());
        assertEquals(0, favoriteCount());

        // Two taps turn the favorite on and off again, so the last snackbar reports removal and no
        // favorite remains.
        activity.onOptionsItemSelected(star);
        activity.onOptionsItemSelected(star);
        assertEquals("Quitado de favoritos", snackbar(activity));
        assertEquals(0, favoriteCount());
    }

    @Test
    public void favoritesMenuListsTheFavoritesOrLeavesWithAToast() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no favorites, the opened screen finishes itself and leaves a toast.
        shadowOf(home).clickMenuItem(R.id.favorites);
        ChisteActivity none = open(shadowOf(home).getNextStartedActivity());
        waitFor(none::isFinishing);
        assertEquals("Aún no tienes chistes favoritos", ShadowToast.getTextOfLatestToast());

        // Only "Mi favorito" is a favorite, so the list holds one post and next stays hidden.
        pinned("Mi favorito", "Medicos").setFavorite(true);
        pinned("Otro", "Medicos");
        shadowOf(home).clickMenuItem(R.id.favorites);
        ChisteActivity favorites = open(shadowOf(home).getNextStartedActivity());
        assertEquals("Favoritos", favorites.getSupportActionBar().getTitle());
        assertEquals("MI FAVORITO", shownTitle(favorites));
        assertFalse(visible(favorites, R.id.fab_next));
    }

    @Test
    public void favoritesReloadedAtTheMiddleKeepThePositionInsideTheShorterList() throws Exception {
        // Four pinned favorites with increasing pubDates, so newest first puts Favorito 4 at index
        // 0 and Favorito 1 at index 3.
        for (int day = 1; day <= 4; day++) {
            ParsePost favorite = pinned("Favorito " + day, "Medicos");
            favorite.setFavorite(true);
            favorite.setPubDate(new Date(day * 1000L));
        }
        ChisteActivity activity = open(category("Favoritos"));
        assertEquals("FAVORITO 4", shownTitle(activity));
        activity.findViewById(R.id.fab_next).performClick();
        // Two nexts reach index 2 of four, the middle, which reloads the favorites; the icon
        // change below marks the reload as done.
        activity.findViewById(R.id.fab_next).performClick();
        // The middle loads the favorites again; its view update sets a new star icon.
        Drawable star = favoriteItem(activity).getIcon();
        waitFor(() -> favoriteItem(activity).getIcon() != star);
        // Moves to index 3, Favorito 1.
        activity.findViewById(R.id.fab_next).performClick();
        // Unfavorites the last three, walking back to the second, then reaches the middle again.
        for (int i = 0; i < 3; i++) {
            // i=0 unfavorites Favorito 1 at index 3; i=1 goes back to Favorito 2 at index 2; i=2
            // goes back to Favorito 3 at index 1.
            if (i > 0) activity.findViewById(R.id.fab_prev).performClick();
            activity.onOptionsItemSelected(favoriteItem(activity));
        }
        // Next reaches index 2 again, and the reload leaves only Favorito 4; the position is kept
        // inside that one-post list, so Favorito 4 shows and next is hidden.
        activity.findViewById(R.id.fab_next).performClick();
        waitFor(() -> text(activity, R.id.titleTV).equals("FAVORITO 4"));
        assertFalse(visible(activity, R.id.fab_next));
    }

    @Test
    public void searchOpensThePostsWhoseTitleMatchesIgnoringCase() throws Exception {
        post("El perro sabio", "Animales", 1);
        post("El gato", "Animales", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_search);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // "PERRO" matches "El perro sabio" despite the case; "El gato" does not match.
        dialog.getInputEditText().setText("PERRO");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        ChisteActivity activity = open(shadowOf(home).getNextStartedActivity());
        assertEquals("Búsqueda", activity.getSupportActionBar().getTitle());
        assertEquals("EL PERRO SABIO", shownTitle(activity));
        // A single result leaves next hidden.
        assertFalse(visible(activity, R.id.fab_next));
    }

    @Test
    public void shareSendsTheShownPost() throws Exception {
        post("Para compartir", "Trabajo", 1);
        ChisteActivity activity = open(category("Trabajo"));
        shownTitle(activity);
        // The fab shares; the sent text is the title, a newline, then the link.
        activity.findViewById(R.id.fab).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Para compartir\nhttp://jokesite.example/Para-compartir", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webLinksOpenTheirCategoryOrTheLatestJokes() throws Exception {
        post("De Lepe", "Lepe", 1);
        post("Imagen", "Imagenes graciosas", 2);
        post("Video", "Videos Virales", 3);
        post("Borracho", "Borrachos", 4);
        // A view intent for this site link opens the Lepe category, titled "Lepe".
        ChisteActivity lepe = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://jokesite.example/bribezo-de-lepe-8")));
        assertEquals("Lepe", lepe.getSupportActionBar().getTitle());
        assertEquals("DE LEPE", shownTitle(lepe));

        // This link opens the latest jokes, titled "Últimos chistes". Newest first, the seeded
        // posts are Borracho, Video, Imagen, De Lepe, yet next goes straight from Borracho to De
        // Lepe and then hides, so the image and video posts are left out.
        ChisteActivity latest = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://jokesite.example/bribezo-cortos")));
        assertEquals("Últimos chistes", latest.getSupportActionBar().getTitle());
        assertEquals("BORRACHO", shownTitle(latest));
        latest.findViewById(R.id.fab_next).performClick();
        assertEquals("DE LEPE", shownTitle(latest));
        assertFalse(visible(latest, R.id.fab_next));
    }
}
