package com.mobile.voip.sdk.callback;

/**
 * <p>
 *     通用交易回调
 * <p/>
 */

public interface VoIPCommonTransactionCallBack {
    int onCheckUserAccountEnable();
}
