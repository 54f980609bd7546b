package com.evvitix.bourseapp.data;

/**
 * One Codal announcement, fixed at construction.
 */
public class CodalItem {

    private String subtitle = "";
    private String title = "";
    private String time = "";
    private String url = "";

    public CodalItem(String symbol, String title, String sentDateTime, String url, String pdfUrl, String excelUrl, String publishDateTime) {
        this.subtitle = symbol;
        this.title = title;
        this.time = sentDateTime;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    // The symbol, shown in parentheses after the title.
    public String getSubtitle() {
        return subtitle;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}
