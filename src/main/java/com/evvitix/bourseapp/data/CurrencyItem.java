/*
 * Keeps the name, price and change strings that one currency row shows, exactly as given, with no
 * parsing or formatting.
 */
package com.evvitix.bourseapp.data;

/**
 * One currency, gold or metal price, fixed at construction.
 */
public class CurrencyItem {

    private String name = "";
    private String price = "";
    private String diff = "";

    public CurrencyItem(String name, String price, String diff, String type, String isTop, String pic) {
        this.name = name;
        this.price = price;
        this.diff = diff;
    }

    public String getName() {
        return name;
    }

    /**
     * Raw text; CurrencyAdapter adds comma grouping when it binds.
     */
    public String getPrice() {
        return price;
    }

    public String getDiff() {
        return diff;
    }
}
