/*
 * Holds one news entry's id, title, URL, time and description as strings, set once by the
 * constructor and returned unchanged by the getters; the time is kept as text and is never parsed
 * here.
 */
package com.evvitix.bourseapp.data;

/**
 * One news entry, fixed at construction.
 */
public class NewsItem {

    private String newsId = "";
    private String title = "";
    private String url = "";
    private String time = "";
    private String description = "";

    public NewsItem(String newsId, String title, String url, String time, String description) {
        this.newsId = newsId;
        this.title = title;
        this.url = url;
        this.time = time;
        this.description = description;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }
}
