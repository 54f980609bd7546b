package com.evvitix.bourseapp.data;

/**
 * One profile post; only its image address is kept, set once at construction.
 */
public class ItemRecord {

    private String imageUrl = "";

    public ItemRecord(String id, String description, String picUrl, String picLow, String date, String likes, String isLike) {
        this.imageUrl = picLow;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
