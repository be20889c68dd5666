/*
 * Conference member status callback: conference id, member list and an int type.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.Member;

import java.util.List;

public interface VoIPConferenceMemberStatusCallBack2 {
    void onResult(String conferenceId, List<Member> members, int type);
}
