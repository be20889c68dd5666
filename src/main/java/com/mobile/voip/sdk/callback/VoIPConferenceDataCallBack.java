package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.ConferenceData;

/**
 * <p>
 *     会议数据类（单个）的回调，包括获取数据成功和失败的回调
 * <p/>
 */

public interface VoIPConferenceDataCallBack {

    public void onSuccess(final ConferenceData conferenceData);

    /**
     * description ：会议数据接口失败回调。
     *
     * @param errorCode 接口错误码。
     * @param message   错误详情。
     */
    public void onFailed(int errorCode, String message);
}
