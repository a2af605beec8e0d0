/*
 * Wraps a push payload's JSON and reads the post id and title from it. A payload that fails to
 * parse becomes an empty object, so both getters return null instead of throwing. getPost looks
 * the post up by that id through a fresh service instance and hands the result to the callback.
 */
package com.bribezo.notifications;

import com.bribezo.model.BribezoServiceImplementation;
import com.bribezo.model.Post;
import com.bribezo.utils.AsyncTaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push payload Parse delivers in the "com.parse.Data" extra, e.g. {"parseId": "...",
 * "title": "..."}. A payload that is not JSON reads as empty.
 */
class ParsePushMessage implements PushMessage {
    private static final String PARSE_ID = "parseId";
    private static final String TITLE = "title";

    private JSONObject data;

    ParsePushMessage(String json) {
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            data = new JSONObject();
        }
    }

    @Override
    public String getParseId() {
        // optString with a null fallback gives null when the key is absent, and not an empty
        // string.
        return data.optString(PARSE_ID, null);
    }

    @Override
    public String getTitle() {
        return data.optString(TITLE, null);
    }

    @Override
    public void getPost(AsyncTaskCallback<Post> postAsyncTaskCallback) {
        new BribezoServiceImplementation().getPostById(getParseId(), postAsyncTaskCallback);
    }
}
