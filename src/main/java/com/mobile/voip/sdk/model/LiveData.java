/*
 * Plain holder of a live stream's fields, filled one at a time through setters. The class has no
 * getters, so nothing in it reads the values back. Domains, token and URLs are plain strings with
 * no format check.
 */
package com.mobile.voip.sdk.model;

/**
 * A live stream as the live server describes it.
 */
public class LiveData {
    private String app;
    private String stream;
    private String pushDomain;
    private String pullDomain;
    private String token;
    private String shareUrl;
    /**
     * A long, so it can hold values beyond int range, unlike the counters below.
     */
    private long createtime;
    private boolean online;
    private int maxonline;
    /**
     * The byte counters are ints, limited to 2147483647.
     */
    private int inbytes;
    private int outbytes;
    private String remark;
    private String imageurl;
    /**
     * kick is an int, not a boolean, so values other than 0 and 1 pass through unchanged.
     */
    private int kick;
    private String user;
    private int playlines;
    private String name;
    private String header;
    private String h5ShareUrl;

    public void setApp(String app) {
        this.app = app;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public void setPushDomain(String pushDomain) {
        this.pushDomain = pushDomain;
    }

    public void setPullDomain(String pullDomain) {
        this.pullDomain = pullDomain;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setMaxonline(int maxonline) {
        this.maxonline = maxonline;
    }

    public void setInbytes(int inbytes) {
        this.inbytes = inbytes;
    }

    public void setOutbytes(int outbytes) {
        this.outbytes = outbytes;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setKick(int kick) {
        this.kick = kick;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPlaylines(int playlines) {
        this.playlines = playlines;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setH5ShareUrl(String h5ShareUrl) {
        this.h5ShareUrl = h5ShareUrl;
    }
}
