package com.brivalin.model;

/**
 * One row of a chat: a date header (isNewDate "yes" with todayYestDate) or a message (isNewDate
 * "no") shown on the "left" or "right" side.
 */
public class ChatModel {

    private String isNewDate = "no";
    private String todayYestDate = "";
    private String msg = "";
    private long time;
    private String type = "";

    public String getIsNewDate() {
        return isNewDate;
    }

    public void setIsNewDate(String isNewDate) {
        this.isNewDate = isNewDate;
    }

    public String getTodayYestDate() {
        return todayYestDate;
    }

    public void setTodayYestDate(String todayYestDate) {
        this.todayYestDate = todayYestDate;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
