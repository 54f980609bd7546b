/*
 * Holds one row of the individual/corporate table as six strings fixed by the constructor. The
 * four texts are kept in order and returned unchanged by getText1 to getText4.
 */
package com.evvitix.bourseapp.model;

/**
 * One row of the individual/corporate table: a title, a time and four texts.
 */
public class HogugiHagigiItem {

    private String title = "";
    private String time = "";
    private String text1 = "";
    private String text2 = "";
    private String text3 = "";
    private String text4 = "";

    /**
     * Positional: title, then time, then text1 to text4; a swap between the texts is not caught.
     */
    public HogugiHagigiItem(String title, String time, String text1, String text2, String text3, String text4) {
        this.title = title;
        this.time = time;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getText3() {
        return text3;
    }

    public String getText4() {
        return text4;
    }
}
