/*
 * Carries one message's id, title, body text and time as strings, taken unchanged from the
 * constructor and read back through getters.
 */
package com.evvitix.bourseapp.data;

/**
 * One message (inbox or market-supervisor message), fixed at construction.
 */
public class InboxMessage {

    private String id = "";
    private String title = "";
    private String description = "";
    private String time = "";

    public InboxMessage(String id, String title, String description, String time) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    // The title, as the inbox row shows it.
    public String getTitle() {
        return title;
    }

    /**
     * The message body, returned unchanged.
     */
    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }
}
