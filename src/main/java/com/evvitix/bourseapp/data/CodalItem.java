/*
 * Keeps the symbol, title, link and sent date-time of one announcement, the last exposed as
 * getTime.
 */
package com.evvitix.bourseapp.data;

/**
 * One Codal announcement, fixed at construction.
 */
public class CodalItem {

    private String symbol = "";
    private String title = "";
    private String time = "";
    private String url = "";

    public CodalItem(String symbol, String title, String sentDateTime, String url, String pdfUrl, String excelUrl, String publishDateTime) {
        this.symbol = symbol;
        this.title = title;
        // time holds the sent date-time, not the publish date-time.
        this.time = sentDateTime;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    // The symbol, shown in parentheses after the title.
    public String getSymbol() {
        return symbol;
    }

    public String getTime() {
        return time;
    }

    /**
     * The announcement's link, returned unchanged.
     */
    public String getUrl() {
        return url;
    }
}
