package com.evvitix.bourseapp.data;

/**
 * Holds one code string, set once at construction.
 */
public class ItemRecord {

    private String code = "";

    public ItemRecord(String isin, String namad, String persianName, String code, String panelClose, String percentage, String buyers) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
