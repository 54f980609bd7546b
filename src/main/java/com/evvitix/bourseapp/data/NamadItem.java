/*
 * Holds one symbol row: id, ISIN, symbol, company and asset, all strings fixed by the constructor.
 * getName and getNamad both return the symbol, while getSymbol returns the id, not the symbol
 * text.
 */
package com.evvitix.bourseapp.data;

/**
 * One symbol of the symbol list, fixed at construction.
 */
public class NamadItem {

    private String id = "";
    private String isin = "";
    private String namad = "";
    private String company = "";
    private String asset = "";

    /**
     * Arguments are taken by position, with id first and asset last.
     */
    public NamadItem(String id, String isin, String namad, String company, String asset) {
        this.id = id;
        this.isin = isin;
        this.namad = namad;
        this.company = company;
        this.asset = asset;
    }

    public String getId() {
        return id;
    }

    public String getIsin() {
        return isin;
    }

    // The symbol ("namad"), shown as the row's name.
    public String getName() {
        return namad;
    }

    public String getNamad() {
        return namad;
    }

    // The company name ("name").
    public String getCompany() {
        return company;
    }

    public String getAsset() {
        return asset;
    }

    // The share's id, sent as "s=" in the signal pay link (the offer sends 0).
    public String getSymbol() {
        return id;
    }
}
