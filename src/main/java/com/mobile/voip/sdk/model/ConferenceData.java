/*
 * Plain holder of one conference's fields, all kept as strings. The constructor fills everything
 * except the media members, which are attached afterwards through the setter.
 */
package com.mobile.voip.sdk.model;

import java.util.List;

/**
 * One conference as the conference server describes it.
 */
public class ConferenceData {
    private String accessCode;
    private String subject;
    private String creator;
    private String startTime;
    private String lock;
    private String mediaType;
    private List<MediaMember> mediaMembers;

    public ConferenceData(String accessCode, String subject, String creator, String startTime, String lock, String mediaType) {
        this.accessCode = accessCode;
        this.subject = subject;
        this.creator = creator;
        this.startTime = startTime;
        this.lock = lock;
        this.mediaType = mediaType;
    }

    /**
     * Stores the list reference as given, so later changes to the caller's list show up here.
     */
    public void setMediaMembers(List<MediaMember> mediaMembers) {
        this.mediaMembers = mediaMembers;
    }
}
