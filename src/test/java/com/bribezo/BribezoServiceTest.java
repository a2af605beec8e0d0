/*
 * Tests the service's lookups by category, id, link and keyword, first online against the server
 * and then offline against the local store. await turns a callback-style call into a blocking
 * result by idling the looper until the callback has stored a non-null value. titles reduces a
 * result list to its titles for comparison.
 */
package com.bribezo;

import com.bribezo.model.BribezoService;
import com.bribezo.model.BribezoServiceImplementation;
import com.bribezo.model.ParsePost;
import com.bribezo.model.Post;
import com.bribezo.utils.AsyncTaskCallback;
import com.parse.ParseQuery;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class BribezoServiceTest extends AppTestCase {
    private final BribezoService service = new BribezoServiceImplementation();

    static <T> T await(Consumer<AsyncTaskCallback<T>> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(result::set);
        // A callback that delivers null never satisfies this, so the test fails after the 20 s
        // timeout.
        waitFor(() -> result.get() != null);
        return result.get();
    }

    static List<String> titles(List<? extends Post> posts) {
        List<String> titles = new ArrayList<>();
        for (Post post : posts) titles.add(post.getTitle());
        return titles;
    }

    @Test
    public void onlineLookupsReadTheServerAndPinWhatTheyFind() throws Exception {
        String alfa = post("Alfa", "Jaimito", 1);
        post("Beta", "Imagenes graciosas", 2);
        post("Gamma", "Videos Virales", 3);
        post("Delta", "Lepe", 4);

        // With a null category, only Delta and Alfa come back, newest first; the image and video
        // posts are left out.
        assertEquals(asList("Delta", "Alfa"), titles(await(cb -> service.getPostByCategory(null, cb))));
        assertEquals("Alfa", await((AsyncTaskCallback<Post> cb) -> service.getPostById(alfa, cb)).getTitle());
        assertEquals("Delta", await((AsyncTaskCallback<Post> cb) -> service.getPostByLink("http://jokesite.example/Delta", cb)).getTitle());
        // Every title contains an a, so newest first they run Delta, Gamma, Beta, Alfa; the
        // arguments 1, 1 pick only the second one, Gamma.
        assertEquals(asList("Gamma"), titles(await(cb -> service.getPostByKeyword("A", 1, 1, cb))));
        // Delta, Alfa and Gamma were each found by some lookup, so three distinct posts end up
        // pinned, not four.
        waitFor(() -> ParseQuery.getQuery(ParsePost.class).fromLocalDatastore().count() == 3);
    }

    @Test
    public void offlineLookupsReadTheLocalStoreAlone() throws Exception {
        String kept = post("Guardado", "Lepe", 1);
        Post pinned = await((AsyncTaskCallback<Post> cb) -> service.getPostById(kept, cb));
        waitFor(() -> ParseQuery.getQuery(ParsePost.class).fromLocalDatastore().count() == 1);
        // The server copy is deleted and a server-only post is added, so any offline result must
        // come from the pin alone.
        server("DELETE", POSTS + "/" + kept, null);
        post("Solo en el servidor", "Lepe", 2);
        pinned("Imagen guardada", "Imagenes graciosas");
        setOnline(false);

        // Offline, the id lookup returns the pinned post, equal to the one fetched online.
        assertEquals(pinned, await((AsyncTaskCallback<Post> cb) -> service.getPostById(kept, cb)));
        assertEquals(asList("Guardado"), titles(await(cb -> service.getPostByCategory("Lepe", cb))));
        // The null-category paged lookup also leaves out the pinned image post offline.
        assertEquals(asList("Guardado"), titles(await(cb -> service.getPostByCategory(null, 0, 20, cb))));
        // Offline keyword matching ignores case: "IMAGEN" finds "Imagen guardada".
        assertEquals(asList("Imagen guardada"), titles(await(cb -> service.getPostByKeyword("IMAGEN", cb))));
    }
}
