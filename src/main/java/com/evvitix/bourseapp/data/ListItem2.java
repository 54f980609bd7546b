package com.evvitix.bourseapp.data;

/**
 * Id and title of one index, both fixed at construction.
 */
public class ListItem2 {

    private String id = "";
    private String title = "";

    public ListItem2(String id, String title) {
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
