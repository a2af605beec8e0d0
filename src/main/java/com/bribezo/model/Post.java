/*
 * Describes a post through plain getters and setters for its category, text fields, publication
 * date and favorite flag, plus a read-only object id, so callers need not depend on Parse types.
 */
package com.bribezo.model;

import java.util.Date;

public interface Post {

    String getCategory();

    void setCategory(String category);

    String getContent();

    void setContent(String content);

    String getCreator();

    void setCreator(String creator);

    String getDescription();

    void setDescription(String description);

    String getLink();

    void setLink(String link);

    Date getPubDate();

    void setPubDate(Date pubDate);

    String getTitle();

    void setTitle(String title);

    boolean isFavorite();

    void setFavorite(boolean favorite);

    /**
     * ParsePost gets this method from ParseObject rather than declaring it itself.
     */
    String getObjectId();
}
