/*
 * Gives the Post interface a Parse-backed form. Every getter and setter reads or writes one named
 * field of the underlying ParseObject, so a post loaded by a query can be used and changed through
 * Post alone. Setters change only the object in memory; nothing in this class saves it.
 */
package com.bribezo.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

/**
 * Maps to the Parse class named in the annotation. The key constants below must match the field
 * names used in BribezoServiceImplementation's queries ("category", "pubDate", "title", "link",
 * "favorite").
 */
@ParseClassName("chistescortosbuenos")
public class ParsePost extends ParseObject implements Post {

    private static final String CATEGORY = "category";
    private static final String CONTENT = "content";
    private static final String CREATOR = "creator";
    private static final String DESCRIPTION = "description";
    private static final String LINK = "link";
    private static final String PUBLICATION_DATE = "pubDate";
    private static final String TITLE = "title";
    private static final String FAVORITE = "favorite";

    @Override
    public String getCategory() {
        return this.getString(CATEGORY);
    }

    @Override
    public void setCategory(String category) {
        this.put(CATEGORY, category);
    }

    @Override
    public String getContent() {
        // Whitespace at either end is removed on read only; the stored value keeps it.
        return this.getString(CONTENT).trim();
    }

    @Override
    public void setContent(String content) {
        this.put(CONTENT, content);
    }

    @Override
    public String getCreator() {
        return this.getString(CREATOR);
    }

    @Override
    public void setCreator(String creator) {
        this.put(CREATOR, creator);
    }

    @Override
    public String getDescription() {
        return this.getString(DESCRIPTION);
    }

    @Override
    public void setDescription(String description) {
        this.put(DESCRIPTION, description);
    }

    @Override
    public String getLink() {
        return this.getString(LINK);
    }

    @Override
    public void setLink(String link) {
        this.put(LINK, link);
    }

    @Override
    public Date getPubDate() {
        // The services sort every list by this field, newest first, so it decides a post's place
        // in each result.
        return this.getDate(PUBLICATION_DATE);
    }

    @Override
    public void setPubDate(Date pubDate) {
        this.put(PUBLICATION_DATE, pubDate);
    }

    @Override
    public String getTitle() {
        return this.getString(TITLE);
    }

    @Override
    public void setTitle(String title) {
        this.put(TITLE, title);
    }

    @Override
    public boolean isFavorite() {
        Boolean result = this.getBoolean(FAVORITE);
        // Reports false for any post whose field is not true, in line with getFavorites, which
        // matches only a stored true.
        return result != null ? result : false;
    }

    @Override
    public void setFavorite(boolean favorite) {
        // Changes only this object in memory; this class does not save or pin it.
        this.put(FAVORITE, favorite);
    }
}
