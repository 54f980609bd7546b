/*
 * Holds one support ticket, or one message of a ticket's thread, as strings fixed by the
 * constructor. The same type serves both lists: sender tells support's messages apart from the
 * user's, and stateOpen marks a closed ticket.
 */
package com.evvitix.bourseapp.data;

/**
 * One support ticket or one message of a ticket's thread, fixed at construction.
 */
public class Ticket {

    private String id = "";
    private String sender = "";
    private String title = "";
    private String description = "";
    private String time = "";
    private String stateOpen = "";

    /**
     * Eight positional String arguments: time is the fifth and stateOpen the eighth, so a swap is
     * not caught by the compiler.
     */
    public Ticket(String id, String sender, String title, String description, String time, String state, String childId, String stateOpen) {
        this.id = id;
        this.sender = sender;
        this.title = title;
        this.description = description;
        this.time = time;
        this.stateOpen = stateOpen;
    }

    public String getId() {
        return id;
    }

    // The sender's user name; "Admin" marks support.
    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    // "F" for a closed ticket.
    public String getStateOpen() {
        return stateOpen;
    }
}
