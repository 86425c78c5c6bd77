/*
 * Mutable bean for one inbox row, filled through setters and read through getters with no checks
 * or conversion. The string fields start empty, and the count, time and user id start at zero.
 */
package com.brivalin.model;

/**
 * An inbox row: one chat channel with the other side's name and picture, the last message, its
 * time and the unread count.
 */
public class NewInboxModel {

    private String message = "";
    /**
     * Zero until set, so a row that is never given a count reads as nothing unread.
     */
    private int unreadCnt;
    /**
     * Nothing here fixes the unit of this value, so anything that sorts or formats rows must use
     * the same convention as the code that sets it.
     */
    private long time;
    private String name = "";
    private String profile = "";
    private String channelName = "";
    /**
     * Nothing links this to channelName, so the code that fills the row must keep the two
     * consistent.
     */
    private int userId;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUnreadCnt() {
        return unreadCnt;
    }

    public void setUnreadCnt(int unreadCnt) {
        this.unreadCnt = unreadCnt;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
