/*
 * Holds two strings set together at construction and read back through getFirst and getSecond; no
 * setters exist.
 */
package com.evvitix.bourseapp.data;

public class StringPair {

    private String first = "";
    private String second = "";

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
