/*
 * Carries one favorite's id, title, company name and category as strings, set once in the
 * constructor and read through getters with no checks.
 */
package com.evvitix.bourseapp.data;

/**
 * One favorite, a symbol or a channel as its category says.
 */
public class FavoriteItem {

    private String id = "";
    private String title = "";
    private String type = "";
    private String category = "";

    public FavoriteItem(String id, String cnId, String title, String type, String category) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.category = category;
    }

    // The favorite's own id, sent to remove-fave.
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    // The company name shown under the title.
    public String getType() {
        return type;
    }

    // "namad" or "channel".
    public String getCategory() {
        return category;
    }
}
