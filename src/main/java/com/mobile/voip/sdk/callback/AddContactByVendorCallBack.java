/*
 * Reports the outcome of adding a contact: success, or failure with code and message.
 */
package com.mobile.voip.sdk.callback;

public interface AddContactByVendorCallBack {
    void OnAddSuccess();
    void OnAddFailed(String errorCode, String errorMsg);
}
