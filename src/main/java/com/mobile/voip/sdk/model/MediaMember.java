/*
 * A conference member with its media state. The constructor takes the identity and status fields.
 * Setters later add the channel, a change state, the SurfaceView that renders the member and video
 * statistics. Only identity, status, mute, stream id and the view can be read back; the channel,
 * change state and statistics have setters only.
 */
package com.mobile.voip.sdk.model;

import android.view.SurfaceView;

/**
 * A conference member with its media: call status ("3" in the call), mute, stream id (ssrc) and
 * the view that shows it.
 */
public class MediaMember {
    private String userName;
    /**
     * Kept as a string, so compare it with equals against "3" rather than as a number.
     */
    private String callStatus;
    private int mute;
    private int csStatus;
    private String ssrc;
    private String phone;
    private int channel;
    private int changeState;
    /**
     * Holds a reference to an Android view, which keeps that view alive for as long as this member
     * object is referenced.
     */
    private SurfaceView videoView;
    private int videoBitrate;
    private int videoFramerate;
    private int videoBytesReceived;
    private int videoRttMs;

    public MediaMember(String userName, String callStatus, int mute, int csStatus, String ssrc, String phone) {
        this.userName = userName;
        this.callStatus = callStatus;
        this.mute = mute;
        this.csStatus = csStatus;
        this.ssrc = ssrc;
        this.phone = phone;
    }

    public String getUserName() {
        return userName;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public int getMute() {
        return mute;
    }

    public int getCsStatus() {
        return csStatus;
    }

    public String getSsrc() {
        return ssrc;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChangeState(int changeState) {
        this.changeState = changeState;
    }

    public SurfaceView getVideoView() {
        return videoView;
    }

    public void setVideoView(SurfaceView videoView) {
        this.videoView = videoView;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setVideoFramerate(int videoFramerate) {
        this.videoFramerate = videoFramerate;
    }

    public void setVideoBytesReceived(int videoBytesReceived) {
        this.videoBytesReceived = videoBytesReceived;
    }

    public void setVideoRttMs(int videoRttMs) {
        this.videoRttMs = videoRttMs;
    }
}
