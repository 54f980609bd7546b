/*
 * Holds an index's id and title as strings, set once by the constructor and read back through two
 * getters, with no other state.
 */
package com.evvitix.bourseapp.data;

/**
 * Id and title of one index, both fixed at construction.
 */
public class IndexItem {

    private String id = "";
    private String title = "";

    public IndexItem(String id, String title) {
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
