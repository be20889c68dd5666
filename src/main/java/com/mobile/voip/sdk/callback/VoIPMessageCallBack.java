package com.mobile.voip.sdk.callback;

/**
 * <p>
 *     voip消息回调
 * <p/>
 */

public interface VoIPMessageCallBack {
    /**
     * 会议消息接收回调。
     * @param typeCode 消息类型码
     * @param confId 消息归属的会议ID
     * @param userId 消息发送者
     * @param msg 消息内容
     * @param encoded 消息内容是否编码。
     */
    void OnRecvConferenceTextMessage(int typeCode, String confId, String userId, String msg, boolean encoded);
}
