/*
 * Checks the IMS manager's failure rules after a login as tv-0001: the engine's account check, a
 * call to an unregistered number, and the codes that dial, contact-add, top-up and user-info
 * requests report on bad input or after logout. Callback results become text lines in one Events
 * log, and each assertion compares the line that events.await returns for its leading word.
 */
package com.mobile.voip.sdk;

import static org.junit.Assert.assertEquals;

import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.callback.AddContactByVendorCallBack;
import com.mobile.voip.sdk.callback.QueryTopUpStatusCallBack;
import com.mobile.voip.sdk.callback.QueryUserInfoCallBack;
import com.mobile.voip.sdk.model.ImsBillData;
import com.mobile.voip.sdk.voipengine.VoIPEngine;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the IMS jobs rest on: the account check, call routing, error codes and error replies. */
@RunWith(RobolectricTestRunner.class)
public class ImsRulesTest extends Ims {
    private final CMImsManager ims = CMImsManager.getInstance();
    private final Ims.Events events = new Ims.Events();

    @Before
    public void logIn() {
        // Blocks until the login callback line arrives, so each test's requests start only after
        // login has reported success.
        Ims.login("tv-0001").await("loginSucceed");
    }

    @Test
    public void theEngineAccountCheckFailsForADeviceTheServerDoesNotHold() {
        // 0 means the check passes for the logged-in device; after the id changes to one the
        // server does not hold, the same call returns -1.
        assertEquals(0, VoIPEngine.getInstance().CheckUserAccountEnable());
        ims.setDeviceId("tv-9999");
        assertEquals(-1, VoIPEngine.getInstance().CheckUserAccountEnable());
    }

    @Test
    public void aCallToANumberNobodyRegisteredEndsWith404() {
        Ims.listen(events);
        // The session id is the second word of the dialed line and must reappear in the hangup
        // line, with 404 as both codes.
        ims.callOutId("", "13999999999", Ims.dial(events));
        int session = Integer.parseInt(events.await("dialed").split(" ")[1]);
        assertEquals("hangup " + session + " 404 404", events.await("hangup"));
    }

    @Test
    public void dialFailuresAndErrorRepliesMapToTheirCodes() {
        // Each request has one bad field and expects its failure code: an empty second dial
        // argument, an empty contact name, the amount "fifty", and query type 4 with a null
        // argument.
        ims.callOutId("42", "", Ims.dial(events));
        assertEquals("dialError 100006", events.await("dialError"));
        ims.addContactByVendor("", "13900000009", new AddContactByVendorCallBack() {
            public void OnAddSuccess() {
                events.add("added");
            }

            public void OnAddFailed(String errorCode, String errorMsg) {
                events.add("addFailed", errorCode);
            }
        });
        assertEquals("addFailed 110001", events.await("add"));
        ims.topUpAccount("057188880001", 1, "fifty", new QueryTopUpStatusCallBack() {
            public void onQuerySucceed(int fee, String payId, String codeUrl, String retCode, String retMsg) {
                events.add("topUp", retCode);
            }

            public void onQueryFailed(int code, String msg) {
                events.add("topUpFailed", code);
            }
        });
        assertEquals("topUpFailed 110012", events.await("topUp"));
        ims.queryUserInfo(4, null, new QueryUserInfoCallBack() {
            public void onQueryCellularDataSucceed(String phone, String sum, String left) {
            }

            public void onQueryBalanceSucceed(String phone, String balance, String custBrand) {
            }

            public void onQueryBillSucceed(String phone, List<ImsBillData> bills) {
            }

            public void onQueryFailed(int code, String msg) {
                events.add("infoFailed", code);
            }
        });
        assertEquals("infoFailed 110011", events.await("infoFailed"));
        ims.doLogoutIms();
        // Dropping the earlier dialError line means the await can only match the one after logout,
        // which must carry 110005 rather than 100006.
        events.lines.clear();
        ims.callOutId("1", "", Ims.dial(events));
        assertEquals("dialError 110005", events.await("dialError"));
    }
}
