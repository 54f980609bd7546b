/*
 * Pairs the id and title strings of a hashtag, returning each exactly as passed in.
 */
package com.evvitix.bourseapp.data;

/**
 * Id and title of one hashtag, both fixed at construction.
 */
public class HashtagItem {

    private String id = "";
    private String title = "";

    public HashtagItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
