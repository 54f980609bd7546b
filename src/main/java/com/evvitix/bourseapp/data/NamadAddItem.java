/*
 * Holds one symbol row for the add-to-favorites list: id, ISIN, symbol, company, asset and a
 * favorite flag, all strings set once by the constructor. Unlike NamadItem, it carries the
 * favorite state.
 */
package com.evvitix.bourseapp.data;

/**
 * One symbol of the add-to-favorites list, with its favorite state ("T"/"F").
 */
public class NamadAddItem {

    private String id = "";
    private String isin = "";
    private String namad = "";
    private String company = "";
    private String asset = "";
    private String faveState = "";

    public NamadAddItem(String id, String isin, String namad, String company, String asset, String faveState) {
        this.id = id;
        this.isin = isin;
        this.namad = namad;
        this.company = company;
        this.asset = asset;
        this.faveState = faveState;
    }

    public String getId() {
        return id;
    }

    public String getIsin() {
        return isin;
    }

    // The symbol ("namad").
    public String getName() {
        return namad;
    }

    // The company name ("name").
    public String getCompany() {
        return company;
    }

    public String getAsset() {
        return asset;
    }

    /**
     * Stored as given; nothing here checks that it is "T" or "F".
     */
    public String getFaveState() {
        return faveState;
    }
}
