/*
 * Holds one indicator row as five strings fixed by the constructor. Rows are meant to be read in
 * sequence: a non-empty header starts a new group, and the color code and state text describe the
 * row's value.
 */
package com.evvitix.bourseapp.data;

/**
 * One indicator row. The header is "" except on a group's first row.
 */
public class IndicatorItem {

    private String header = "";
    private String title = "";
    private String value = "";
    private String colorCode = "";
    private String state = "";

    /**
     * Arguments are stored in parameter order, and all of them are strings, so a swap between two
     * of them is not caught.
     */
    public IndicatorItem(String header, String title, String value, String colorCode, String state) {
        this.header = header;
        this.title = title;
        this.value = value;
        this.colorCode = colorCode;
        this.state = state;
    }

    public String getHeader() {
        return header;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    // "G", "B" or "A" (an_state).
    public String getColorCode() {
        return colorCode;
    }

    // The state text (an_help, or distance for averages).
    public String getState() {
        return state;
    }
}
