/*
 * Keeps the id, title and color id of one filter as strings, set once in the constructor and
 * returned unchanged by the getters.
 */
package com.evvitix.bourseapp.data;

/**
 * One filter of the filter list, fixed at construction.
 */
public class FilterItem {

    private String id = "";
    private String title = "";
    private String colorId = "";

    public FilterItem(String id, String title, String filterId, String colorId) {
        this.id = id;
        this.title = title;
        this.colorId = colorId;
    }

    // Sent as the "id" of the select action.
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    // The color id; "0" shows red.
    public String getColorId() {
        return colorId;
    }
}
