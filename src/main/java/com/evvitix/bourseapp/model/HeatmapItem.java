/*
 * Holds one heatmap cell: id, name, last price in two forms, size and color, all strings fixed by
 * the constructor. Nothing is parsed here, so size and color stay text for the caller to
 * interpret.
 */
package com.evvitix.bourseapp.model;

/**
 * One heatmap cell, fixed at construction.
 */
public class HeatmapItem {

    private String id = "";
    private String name = "";
    private String lastPrice = "";
    private String lastPriceParsed = "";
    private String size = "";
    private String color = "";

    /**
     * Positional arguments: lastPrice comes third and lastPriceParsed fourth.
     */
    public HeatmapItem(String id, String name, String lastPrice, String lastPriceParsed, String size, String color) {
        this.id = id;
        this.name = name;
        this.lastPrice = lastPrice;
        this.lastPriceParsed = lastPriceParsed;
        this.size = size;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public String getLastPriceParsed() {
        return lastPriceParsed;
    }

    public String getSize() {
        return size;
    }

    // "rgb(r, g, b)"
    public String getColor() {
        return color;
    }
}
