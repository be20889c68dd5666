/*
 * Conference status query result: the member list on success, an error code otherwise.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.Member;

import java.util.List;

public interface QueryConferenceStatusBack {
    void onSuccess(List<Member> members);

    void onFail(int code);
}
