/*
 * Answers each BribezoService lookup with Parse queries on ParsePost. NetworkState decides whether
 * a method reads only the device's local datastore, or combines that local query with a matching
 * remote one through ParseQuery.or. Each method builds its local query first and, when connected,
 * adds a second query with the same conditions; results from the combined query are pinned so that
 * later offline calls can find them. Lists are ordered newest first by pubDate, and the paged
 * variants apply from as skip and to as limit. Callbacks fire only on success; on failure the
 * exception is printed and the callback is not called.
 */
package com.bribezo.model;

import android.util.Log;

import com.bribezo.utils.AsyncTaskCallback;
import com.bribezo.utils.NetworkState;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BribezoServiceImplementation implements BribezoService {

    /**
     * Category names that are left out of the results when a category lookup is passed null.
     */
    private static final String VIDEOS = "Videos Virales";
    private static final String IMAGENES = "Imagenes graciosas";

    @Override
    public void getPostById(final String id, final AsyncTaskCallback<Post> callback) {
        ParseQuery<ParsePost> query = ParseQuery.getQuery(ParsePost.class);
        // Built before the network check because both branches use it: on its own when offline,
        // and as one arm of the or-query when online.
        query.fromLocalDatastore();
        query.whereEqualTo("objectId", id);
        // Connectivity is read once per call, so a change while the query runs does not switch
        // branches.
        if (!NetworkState.getInstance().isConnected()) {
            query.getFirstInBackground(new GetCallback<ParsePost>() {
                @Override
                public void done(ParsePost object, ParseException e) {
                    // If there is neither an error nor an object, the callback is not called. On
                    // an error it is not called either, so a caller waiting on it gets no signal.
                    if (e == null && object != null) {
                        callback.callback(object);
                    } else if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Has the same id condition but no fromLocalDatastore, so this arm queries the server.
            ParseQuery<ParsePost> query2 = ParseQuery.getQuery(ParsePost.class);
            query2.whereEqualTo("objectId", id);
            List<ParseQuery<ParsePost>> queries = new ArrayList<>();
            queries.add(query);
            queries.add(query2);

            ParseQuery<ParsePost> finalQuery = ParseQuery.or(queries);

            finalQuery.getFirstInBackground(new GetCallback<ParsePost>() {
                @Override
                public void done(ParsePost object, ParseException e) {
                    if (e == null && object != null) {
                        // Pinning copies the fetched post into the local datastore so the offline
                        // branch can return it later. The pin runs in the background and the
                        // callback does not wait for it.
                        object.pinInBackground();
                        callback.callback(object);
                    } else if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void getPostByCategory(final String category, final AsyncTaskCallback<List<? extends Post>> callback) {
        List<String> categories = new ArrayList<>();
        categories.add(VIDEOS);
        categories.add(IMAGENES);

        ParseQuery<ParsePost> query = ParseQuery.getQuery(ParsePost.class);
        query.fromLocalDatastore();
        // A null category selects every post except those whose category is "Videos Virales" or
        // "Imagenes graciosas". Any other value keeps only posts whose category equals it exactly.
        if (category != null) {
            query.whereEqualTo("category", category);
        } else {
            query.whereNotContainedIn("category", categories);
        }

        if (!NetworkState.getInstance().isConnected()) {
            query.orderByDescending("pubDate");
            // Offline, results come only from posts already pinned on the device, newest first.
            query.findInBackground(new FindCallback<ParsePost>() {
                @Override
                public void done(List<ParsePost> objects, ParseException e) {
                    if (e == null) {
                        callback.callback(objects);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Repeats the local query's category filter; the two must stay in step, or online and
            // offline results will differ.
            ParseQuery<ParsePost> query2 = ParseQuery.getQuery(ParsePost.class);
            if (category != null) {
                query2.whereEqualTo("category", category);
            } else {
                query2.whereNotContainedIn("category", categories);
            }

            List<ParseQuery<ParsePost>> queries = new ArrayList<>();
            queries.add(query);
            queries.add(query2);

            ParseQuery<ParsePost> finalQuery = ParseQuery.or(queries);
            // Newest pubDate first, the same order the offline branch uses.
            finalQuery.orderByDescending("pubDate");

            // On success the list may be empty, and the callback still runs with it.
            finalQuery.findInBackground(new FindCallback<ParsePost>() {
                @Override
                public void done(List<ParsePost> objects, ParseException e) {
                    if (e == null) {
                        // Every returned post is pinned so that a later offline call for this
                        // category can find it. A failed pin is not reported.
                        ParseObject.pinAllInBackground(objects);
                        callback.callback(objects);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Performs the same lookup as the unpaged version but returns one page of the newest-first
     * list.
     */
    @Override
    public void getPostByCategory(final String category, int from, int to,
                                  final AsyncTaskCallback<List<? extends Post>> callback) {
        List<String> categories = new ArrayList<>();
        categories.add(VIDEOS);
        categories.add(IMAGENES);

        ParseQuery<ParsePost> query = ParseQuery.getQuery(ParsePost.class);
        query.fromLocalDatastore();
        if (category != null) {
            query.whereEqualTo("category", category);
        } else {
            query.whereNotContainedIn("category", categories);
        }

        if (!NetworkState.getInstance().isConnected()) {
            // from is the number of posts skipped and to is the most returned. For example, from
            // 20 and to 10 give the 21st to 30th newest posts, so to is a page size, not an end
            // index.
            query.setSkip(from);
            query.setLimit(to);
            query.orderByDescending("pubDate");
            query.findInBackground(new FindCallback<ParsePost>() {
                @Override
                public void done(List<ParsePost> objects, ParseException e) {
                    if (e == null) {
                        callback.callback(objects);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ParseQuery<ParsePost> query2 = ParseQuery.getQuery(ParsePost.class);
            if (category != null) {
                query2.whereEqualTo("category", category);
            } else {
                query2.whereNotContainedIn("category", categories);
            }

            List<ParseQuery<ParsePost>> queries = new ArrayList<>();
            queries.add(query);
            queries.add(query2);

            ParseQuery<ParsePost> finalQuery = ParseQuery.or(queries);
            finalQuery.setSkip(from);
            finalQuery.setLimit(to);
            finalQuery.orderByDescending("pubDate");

            finalQuery.findInBackground(new FindCallback<ParsePost>() {
                @Override
                public void done(List<ParsePost> objects, ParseException e) {
                    if (e == null) {
                        // Only the fetched page is pinned, so offline paging later sees just the
                        // pages that were already loaded online.
                        ParseObject.pinAllInBackground(objects);
                        callback.callback(objects);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void getPostByKeyword(final String textToSearch, final AsyncTaskCallback<List<? extends Post>> callback) {
        ParseQuery<ParsePost> query = ParseQuery.getQuery(ParsePost.class);
        query.fromLocalDatastore();
        // textToSearch is quoted, so characters such as '.' or '(' match themselves, ignoring case.
        query.whereMatches("title", Pattern.quote(textToSearch), "i");
        if (!NetworkState.getInstance().isConnected()) {
            query.orderByDescending("pubDate");
            query.findInBackground(new FindCallback<ParsePost>() {
                @Override
                public void done(List<ParsePost> objects, ParseException e) {
                    if (e == null) {
                        callback.callback(objects);
                    } else {
                        Log.d("hola", "holaaaa");
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ParseQuery<ParsePost> query2 = ParseQuery.getQuery(ParsePost.class);
            // The remote arm must use the same pattern and "i" flag as the local one, or online
            // and offline searches would match different titles.
            query2.whereMatches("title", Pattern.quote(textToSearch), "i");

            List<ParseQuery<ParsePost>> queries = new ArrayList<>();
            queries.add(query);
            queries.add(query2);

            ParseQuery<ParsePost> finalQuery = ParseQuery.or(queries);
            finalQuery.orderByDescending("pubDate");

            finalQuery.findInBackground(new FindCallback<ParsePost>() {
                @Override
                public void done(List<ParsePost> objects, ParseException e) {
                    if (e == null) {
                        ParseObject.pinAllInBackground(objects);
                        callback.callback(objects);
                    } else {
                        Log.d("hola", "adiossss");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void getPostByKeyword(final String textToSearch, int from, int to, final AsyncTaskCallback<List<? extends Post>> callback) {
        ParseQuery<ParsePost> query = ParseQuery.getQuery(ParsePost.class);
        query.fromLocalDatastore();
        // In this paged keyword search, from and to act as skip and limit exactly as in the paged
        // category lookup, over titles matched as in the unpaged search.
        query.whereMatches("title", Pattern.quote(textToSearch), "i");
        if (!NetworkState.getInstance().isConnected()) {
            query.setSkip(from);
            query.setLimit(to);
            query.orderByDescending("pubDate");
            query.findInBackground(new FindCallback<ParsePost>() {
                @Override
                public void done(List<ParsePost> objects, ParseException e) {
                    if (e == null) {
                        callback.callback(objects);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ParseQuery<ParsePost> query2 = ParseQuery.getQuery(ParsePost.class);
            query2.whereMatches("title", Pattern.quote(textToSearch), "i");

            List<ParseQuery<ParsePost>> queries = new ArrayList<>();
            queries.add(query);
            queries.add(query2);

            ParseQuery<ParsePost> finalQuery = ParseQuery.or(queries);
            finalQuery.setSkip(from);
            finalQuery.setLimit(to);
            finalQuery.orderByDescending("pubDate");

            finalQuery.findInBackground(new FindCallback<ParsePost>() {
                @Override
                public void done(List<ParsePost> objects, ParseException e) {
                    if (e == null) {
                        ParseObject.pinAllInBackground(objects);
                        callback.callback(objects);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reads only the local datastore, even when online, so a post that was never pinned can never
     * appear among the favorites.
     */
    @Override
    public void getFavorites(final AsyncTaskCallback<List<? extends Post>> callback) {
        ParseQuery<ParsePost> query = ParseQuery.getQuery(ParsePost.class);
        query.fromLocalDatastore();
        // Matches only a stored true; posts where the field was never set are left out, and
        // isFavorite reports those as false.
        query.whereEqualTo("favorite", true);
        query.orderByDescending("pubDate");
        query.findInBackground(new FindCallback<ParsePost>() {
            @Override
            public void done(List<ParsePost> objects, ParseException e) {
                if (e == null) {
                    callback.callback(objects);
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows the same local-then-or pattern as getPostById, with the link field matched exactly.
     * If several posts share a link, the first one found is returned.
     */
    @Override
    public void getPostByLink(final String link, final AsyncTaskCallback<Post> callback) {
        ParseQuery<ParsePost> query = ParseQuery.getQuery(ParsePost.class);
        query.fromLocalDatastore();
        query.whereEqualTo("link", link);
        if (!NetworkState.getInstance().isConnected()) {
            query.getFirstInBackground(new GetCallback<ParsePost>() {
                @Override
                public void done(ParsePost object, ParseException e) {
                    if (e == null && object != null) {
                        callback.callback(object);
                    } else if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ParseQuery<ParsePost> query2 = ParseQuery.getQuery(ParsePost.class);
            query2.whereEqualTo("link", link);
            List<ParseQuery<ParsePost>> queries = new ArrayList<>();
            queries.add(query);
            queries.add(query2);

            ParseQuery<ParsePost> finalQuery = ParseQuery.or(queries);

            finalQuery.getFirstInBackground(new GetCallback<ParsePost>() {
                @Override
                public void done(ParsePost object, ParseException e) {
                    if (e == null && object != null) {
                        // Pinned so the offline branch above can resolve the same link later.
                        object.pinInBackground();
                        callback.callback(object);
                    } else if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
