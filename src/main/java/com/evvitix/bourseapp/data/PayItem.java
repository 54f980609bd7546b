/*
 * Holds one payment option as three strings fixed by the constructor and read back unchanged
 * through getters.
 */
package com.evvitix.bourseapp.data;

/**
 * One payment option: its title, its link and whether it starts selected ("T"/"F").
 */
public class PayItem {

    private String title = "";
    private String value = "";
    private String type = "";

    public PayItem(String id, String title, String value, String type) {
        this.title = title;
        this.value = value;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    // The payment link.
    public String getValue() {
        return value;
    }

    /**
     * Stored as passed; nothing here checks for "T" or "F".
     */
    public String getType() {
        return type;
    }
}
