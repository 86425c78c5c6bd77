/*
 * Mutable bean for one member row: setters fill it and getters hand the values to the list, with
 * no validation or conversion between the two.
 */
package com.brivalin.model;

/**
 * A member row of the admin list; memberDetails keeps the member's whole JSON for the profile
 * screen.
 */
public class MemberModel {

    /**
     * Starts as an empty string, like the next five fields, so a row built without calling its
     * setter reads "" and not null.
     */
    private String memberDetails = "";
    private String name = "";
    private String profile = "";
    private String memberTime = "";
    private String isVerify = "";
    private String isSubscribed = "";
    /**
     * It has no initializer, so getvRegistrationNumber answers null until setvRegistrationNumber
     * is called.
     */
    private String vRegistrationNumber;

    public String getMemberDetails() {
        return memberDetails;
    }

    public void setMemberDetails(String memberDetails) {
        this.memberDetails = memberDetails;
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

    public String getMemberTime() {
        return memberTime;
    }

    public void setMemberTime(String memberTime) {
        this.memberTime = memberTime;
    }

    public void setIsVerify(String isVerify) {
        this.isVerify = isVerify;
    }

    public String getIsSubscribed() {
        return isSubscribed;
    }

    /**
     * Kept as text exactly as given; nothing here turns it into a boolean, so callers compare the
     * string themselves.
     */
    public void setIsSubscribed(String isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public String getvRegistrationNumber() {
        return vRegistrationNumber;
    }

    public void setvRegistrationNumber(String vRegistrationNumber) {
        this.vRegistrationNumber = vRegistrationNumber;
    }
}
