package com.bribezo.utils;

import android.content.Intent;

import com.bribezo.model.Post;

public class ShareIntents {

    /**
     * A plain-text send intent with the post's title as subject and its title and link as text.
     */
    public static Intent getDefaultShareIntent(Post post) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, post.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, post.getTitle() + "\n" + post.getLink());
        return intent;
    }
}
