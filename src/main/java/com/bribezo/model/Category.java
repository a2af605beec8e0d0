package com.bribezo.model;

import android.graphics.drawable.Drawable;

/**
 * A joke category as shown on the home grid: its name, which is also the posts' category value,
 * and its icon.
 */
public class Category {
    private final String name;
    private final Drawable image;

    public Category(String name, Drawable image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public Drawable getImage() {
        return image;
    }
}
