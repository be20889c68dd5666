package com.mobile.voip.sdk.callback;

/**
 * 即时会议回调。
 */
public interface VoIPInstantConferenceCallBack {
    /**
     * description ：即时会议创建成功回调。
     *
     * @param code     错误码
     * @param confId   会议id
     * @param confPwd  会议密码
     * @param memCount 会议成员数量
     */
    void onSuccess(int code, String confId, String confPwd, int memCount);

    /**
     * description ： 即时会议创建失败回调。
     *
     * @param msg 详细错误。
     */
    void onError(String msg);
}
