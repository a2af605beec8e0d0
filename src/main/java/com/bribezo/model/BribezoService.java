/*
 * Declares the asynchronous post lookups: by id, by link, by category, by title keyword and by
 * favorite flag, with paged variants that take from and to. Results come back through
 * AsyncTaskCallback rather than as return values.
 */
package com.bribezo.model;

import com.bribezo.utils.AsyncTaskCallback;

import java.util.List;

public interface BribezoService {

    void getPostById(final String objectId, AsyncTaskCallback<Post> callback);

    void getPostByCategory(final String category, AsyncTaskCallback<List<? extends Post>> callback);

    void getPostByCategory(final String category, int from, int to,
                           AsyncTaskCallback<List<? extends Post>> callback);

    void getPostByKeyword(final String textToSearch, AsyncTaskCallback<List<? extends Post>> callback);

    void getPostByKeyword(final String textToSearch, int from, int to,
                          AsyncTaskCallback<List<? extends Post>> callback);

    void getFavorites(AsyncTaskCallback<List<? extends Post>> callback);

    void getPostByLink(String chisteUrl, AsyncTaskCallback<Post> callback);
}
