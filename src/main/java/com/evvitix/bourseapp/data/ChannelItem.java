/*
 * Holds one post's fields as strings: the channel's identity, member count and image, the post
 * time, the attached image, the text, the follow state and a namads string. Only followState has a
 * setter, so a row's follow state can change in place without rebuilding the item. Fields start as
 * "", but the constructor overwrites each one, so a null argument stays null.
 */
package com.evvitix.bourseapp.data;

/**
 * One channel post: the post, its channel and the symbols named in it. Only the follow state
 * changes after construction.
 */
public class ChannelItem {

    private String channelId = "";
    private String channelName = "";
    private String memberCount = "";
    private String time = "";
    private String channelImage = "";
    private String attachImage = "";
    private String description = "";
    private String followState = "";
    private String namads = "";

    public ChannelItem(String id, String channelId, String channelName, String memberCount, String time,
                       String channelImage, String attachImage, String description, String followState, String namads) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.memberCount = memberCount;
        this.time = time;
        this.channelImage = channelImage;
        this.attachImage = attachImage;
        this.description = description;
        this.followState = followState;
        this.namads = namads;
    }

    // The channel's id (ch_id): following a post's channel sends it as the channel id.
    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public String getTime() {
        return time;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public String getAttachImage() {
        return attachImage;
    }

    public String getDescription() {
        return description;
    }

    public String getFollowState() {
        return followState;
    }

    /**
     * Changes only this object; the list that shows it must be redrawn for the new state to
     * appear.
     */
    public void setFollowState(String followState) {
        this.followState = followState;
    }

    /**
     * Returned as one string, with no splitting done here.
     */
    public String getNamads() {
        return namads;
    }
}
