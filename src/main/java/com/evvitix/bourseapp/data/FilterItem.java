package com.evvitix.bourseapp.data;

/**
 * One filter of the filter list, fixed at construction.
 */
public class FilterItem {

    private String id = "";
    private String title = "";
    private String status = "";

    public FilterItem(String id, String title, String filterId, String status) {
        this.id = id;
        this.title = title;
        this.status = status;
    }

    // Sent as the "id" of the select action.
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    // The color id; "0" shows red.
    public String getStatus() {
        return status;
    }
}
