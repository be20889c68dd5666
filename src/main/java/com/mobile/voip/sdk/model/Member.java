package com.mobile.voip.sdk.model;

/**
 * A conference member: account name, member id and whether it has joined.
 */
public class Member {
    private String userName;
    private String memberId;
    private boolean joined;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }
}
