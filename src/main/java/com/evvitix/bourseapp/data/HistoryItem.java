/*
 * Maps the many fields of a day's quote to the six that one row shows: the date, the value, the
 * last and closing prices, and a change percent for each price. The closing percent is taken as
 * given. The last-price percent is worked out in the constructor from the last price and the
 * previous close.
 */
package com.evvitix.bourseapp.data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * One trading day of a symbol's history, fixed at construction.
 */
public class HistoryItem {

    private String date = "";
    private String value = "";
    private String lastPrice = "";
    private String lastParsed = "";
    private String closePrice = "";
    private String closeParsed = "";

    public HistoryItem(String change, String code, String changePercent, String close, String closingYd, String first,
                       String high, String last, String low, String quantity, String since, String tradedCount,
                       String value, boolean selected) {
        this.date = since;
        this.value = value;
        this.lastPrice = last;
        this.closePrice = close;
        // The day's change percent belongs to the closing price.
        this.closeParsed = changePercent;
        // The last price's change percent against the previous close, like "-2.46"; "0" when it
        // cannot be worked out.
        this.lastParsed = "0";
        try {
            // A previous close of 1000 and a last price of 975 give (975 - 1000) / 1000 * 100 =
            // -2.5, formatted as "-2.5"; a non-numeric string throws and keeps "0".
            double yesterday = Double.parseDouble(closingYd);
            // A zero or negative previous close would divide by zero or flip the sign, so it keeps
            // "0".
            if (yesterday > 0) {
                double percent = (Double.parseDouble(last) - yesterday) / yesterday * 100;
                this.lastParsed = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH)).format(percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    // Change percent of the last price.
    public String getLastParsed() {
        return lastParsed;
    }

    public String getClosePrice() {
        return closePrice;
    }

    // Change percent of the closing price.
    public String getCloseParsed() {
        return closeParsed;
    }
}
