package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.MediaMember;

import java.util.List;

/**
 * <p>
 *     请求会议信息的回调
 * <p/>
 */

public interface VoIPConferenceInfoCallBack {

    /**
     * 获取会议详情信息
     * @param accessCode                会议id
     * @param inviteLink                邀请链接
     * @param creator                   会议创建者
     * @param mediaType                  会议类型
     * @param memberVaildCount          会议成员数
     * @param confSubject               会议标题
     */
    void onResponseConferenceData(String accessCode, String inviteLink, String creator, int mediaType, int memberVaildCount, String confSubject);

    /**
     * 获取会议成员信息
     */
    void onResponseMemberList(List<MediaMember> list);

    /**
     * 获取异常信息
     * @param errorMsg  错误详情
     */
    void onResponseError(String errorMsg);
}
