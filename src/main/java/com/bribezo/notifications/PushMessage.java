/*
 * Contract for a received push: its id and title, plus an asynchronous lookup that delivers the
 * Post to a callback.
 */
package com.bribezo.notifications;

import com.bribezo.model.Post;
import com.bribezo.utils.AsyncTaskCallback;

interface PushMessage {

    String getParseId();

    String getTitle();

    void getPost(AsyncTaskCallback<Post> postAsyncTaskCallback);
}
