/*
 * Pairs a lesson title with its video URL; both strings are set once in the constructor and have
 * no setters, so an instance never changes.
 */
package com.evvitix.bourseapp.data;

/**
 * Title and video URL of one lesson, both fixed at construction.
 */
public class LearnItem {

    private String title = "";
    private String url = "";

    public LearnItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
