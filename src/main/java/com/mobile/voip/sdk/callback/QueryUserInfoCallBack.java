/*
 * User info query callback with one success method per query kind: cellular data usage, balance
 * with customer brand, and bill lines. All kinds share one failure method with a code and message.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.ImsBillData;

import java.util.List;

public interface QueryUserInfoCallBack {
    void onQueryCellularDataSucceed(String phone, String sum, String left);

    void onQueryBalanceSucceed(String phone, String balance, String custBrand);

    void onQueryBillSucceed(String phone, List<ImsBillData> bills);

    void onQueryFailed(int code, String msg);
}
