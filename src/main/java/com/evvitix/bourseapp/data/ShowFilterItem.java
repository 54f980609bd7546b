/*
 * Holds one row of a filter's results: stock id, symbol, company, price change, change percent,
 * last price and last change percent. All are strings fixed by the constructor, so numbers arrive
 * already formatted and nothing here parses or computes them.
 */
package com.evvitix.bourseapp.data;

/**
 * One symbol of a filter's result, fixed at construction.
 */
public class ShowFilterItem {

    private String stockId = "";
    private String symbol = "";
    private String company = "";
    private String priceChange = "";
    private String changePercent = "";
    private String lastPrice = "";
    private String lastChangePercent = "";

    /**
     * Eight String parameters are matched by position; the price values start at the fifth
     * argument, so a shifted argument moves the rest into the wrong fields.
     */
    public ShowFilterItem(String stockId, String symbol, String company, String isin, String priceChange,
                          String changePercent, String lastPrice, String lastChangePercent) {
        this.stockId = stockId;
        this.symbol = symbol;
        this.company = company;
        this.priceChange = priceChange;
        this.changePercent = changePercent;
        this.lastPrice = lastPrice;
        this.lastChangePercent = lastChangePercent;
    }

    public String getStockId() {
        return stockId;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getCompany() {
        return company;
    }

    public String getPriceChange() {
        return priceChange;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public String getLastChangePercent() {
        return lastChangePercent;
    }
}
