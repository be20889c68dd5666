package com.mobile.voip.sdk.callback;

public interface VoIPConferenceStateCallBack {
    /**
     * <p>
     *     会议结束
     * <p/>
     * @param confId 会议id
     */
    void onConferenceClosed(String confId);

    /**
     * <p>
     *     会议更新，获取最新所有的会议成员信息
     * <p/>
     * @param confId 会议id
     */
    void onConferenceUpdated(String confId);

    /**
     * <p>
     *     会议静音回调
     * <p/>
     * @param mute 是否静音
     */
    void onConferenceMuted(String confId, boolean mute);

    /**
     * <p>
     *     会议踢人，第一个参数返回踢人的accessId，第二个参数为被踢人的id
     * <p/>
     * @param accessedId 踢人的accessId
     * @param kickedId 被踢人的id
     */
    void onConferenceKicked(String accessedId, String kickedId);
}
