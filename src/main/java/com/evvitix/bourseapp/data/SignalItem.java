/*
 * Holds a signal's share name, image, description and time as strings set by the constructor and
 * read through getters.
 */
package com.evvitix.bourseapp.data;

/**
 * One analysis signal for a share, fixed at construction.
 */
public class SignalItem {

    private String name = "";
    private String image = "";
    private String description = "";
    private String time = "";

    /**
     * Arguments are positional: name is the third, image the fourth, description the fifth and
     * time the seventh.
     */
    public SignalItem(String id, String shareId, String name, String image, String description, String state, String time) {
        this.name = name;
        this.image = image;
        this.description = description;
        this.time = time;
    }

    // The share's name.
    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }
}
