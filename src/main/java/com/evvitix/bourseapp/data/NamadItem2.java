package com.evvitix.bourseapp.data;

/**
 * One symbol named in a post, fixed at construction.
 */
public class NamadItem2 {

    private String channelId = "";
    private String channelName = "";
    private String company = "";
    private String isin = "";
    private String asset = "";

    public NamadItem2(String channelId, String channelName, String company, String isin, String asset) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.company = company;
        this.isin = isin;
        this.asset = asset;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getCompany() {
        return company;
    }

    public String getIsin() {
        return isin;
    }

    public String getAsset() {
        return asset;
    }
}
