/*
 * Exercises the manager's HTTP-backed services against VoipHttp: contact lookup and vendor add,
 * log upload, the reports posted after login and calls, failures on answers that cannot be parsed,
 * and top-up orders with account queries. Each callback writes a text line into a shared Events
 * log, and tests await a line by its leading words. The last helper reads the newest JSON record
 * VoipHttp stored under a name, and uploaded archives are fetched back from VoipHttp and unzipped
 * so their first entry's name and content can be checked.
 */
package com.mobile.voip.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import com.alibaba.fastjson.JSONObject;
import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.callback.AddContactByVendorCallBack;
import com.mobile.voip.sdk.callback.QueryContactCallBack;
import com.mobile.voip.sdk.callback.QueryTopUpStatusCallBack;
import com.mobile.voip.sdk.callback.QueryUserInfoCallBack;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.constants.VoIPSharedPreferences;
import com.mobile.voip.sdk.model.ImsBillData;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipInputStream;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import standin.http.Https;
import standin.voip.VoipHttp;

/** Jobs 4-6: contacts, logs and reports, top-up and account queries, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImsServicesTest extends Ims {
    private final CMImsManager ims = CMImsManager.getInstance();
    private final Ims.Events events = new Ims.Events();

    /**
     * These three factories turn each callback interface into Events lines, so a result is awaited
     * by its first word and compared as one string; failure lines carry the code, and for add and
     * upload also the message.
     */
    private QueryContactCallBack contact() {
        return new QueryContactCallBack() {
            public void onQuerySuccess(String callName) {
                events.add("name", callName);
            }

            public void onQueryFailed(int code) {
                events.add("nameFailed", code);
            }
        };
    }

    private AddContactByVendorCallBack add() {
        return new AddContactByVendorCallBack() {
            public void OnAddSuccess() {
                events.add("added");
            }

            public void OnAddFailed(String errorCode, String errorMsg) {
                events.add("addFailed", errorCode, errorMsg);
            }
        };
    }

    private VoIP.CallBack upload() {
        return new VoIP.CallBack() {
            public void onSuccess() {
                events.add("uploaded");
            }

            public void onFailed(int errorCode, String msg) {
                events.add("uploadFailed", errorCode, msg);
            }
        };
    }

    /**
     * Polls until the named store holds a record, then returns the newest one, so when several are
     * stored the test sees the record of its latest action.
     */
    private static JSONObject last(String store) {
        Ims.waitFor(store, () -> !VoipHttp.stored(store).isEmpty());
        List<JSONObject> list = VoipHttp.stored(store);
        return list.get(list.size() - 1);
    }

    /**
     * Reads only the first archive entry and returns "name:content"; an archive holding xxvoip.txt
     * yields a string starting "xxvoip.txt:", which the assertions test with startsWith.
     */
    private static String unzip(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            return in.getNextEntry().getName() + ":" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void contactsAreLookedUpAndAnAddedContactIsFound() {
        Ims.login("tv-0001").await("loginSucceed");
        // No add has been made for 13800000001, so "Li Lei" must already be held by VoipHttp.
        ims.queryImsContact("13800000001", contact());
        assertEquals("name Li Lei", events.await("name"));
        ims.addContactByVendor("Grandma", "13900000009", add());
        events.await("added");
        // Clearing the log removes the first name line, so the next await can only match the
        // lookup made after the add.
        events.lines.clear();
        ims.queryImsContact("13900000009", contact());
        assertEquals("name Grandma", events.await("name"));
    }

    @Test
    public void logsAreUploadedAndReportsPostedAfterLoginAndCalls() throws Exception {
        // MyLogger writes its files under this directory, and the same path is later passed to
        // uploadLogcat.
        File logs = new File(Environment.getExternalStorageDirectory(), "imsdemo");
        MyLogger.initLogger(true, logs.getPath());
        // the SDK's file logger keeps the Android log for the app's other log4j loggers
        Logger.getLogger("com.xiaomi.mico.mqtt.service.MqttService").info("after initLogger");
        assertTrue(ShadowLog.getLogsForTag("MqttService").stream().anyMatch(l -> l.msg.equals("after initLogger")));
        Ims.login("tv-0002").await("loginSucceed");
        // The record posted at login must report sipRes 0 and the account's full auth name.
        JSONObject login = last("synLoginData");
        assertEquals("0", login.getString("sipRes"));
        assertEquals("057188880002@ims.voip.example", login.getString("authName"));

        ims.uploadLogcat(logs.getPath(), upload());
        events.await("uploaded");
        String link = last("log4Sdk").getString("log");
        // The stored log field is a link; its last path segment is the name VoipHttp keeps the
        // uploaded file under.
        assertTrue(unzip(VoipHttp.file(link.substring(link.lastIndexOf('/') + 1))).startsWith("xxvoip.txt:"));

        Ims.listen(events);
        try (Ims.Far far = new Ims.Far("13800000001")) {
            ims.callOutId("1", "", Ims.dial(events));
            // The far end answers with the call id taken from the second word of the INVITE it
            // receives.
            far.send("ANSWER " + far.expect("INVITE").split(" ")[1]);
            int session = Integer.parseInt(events.await("dialed").split(" ")[1]);
            events.await("answered " + session);
            // An error-level line written during the call must show up as -[ERROR]- in the archive
            // posted afterwards under logstorage.
            MyLogger.getLogger("test").e("call answered");
            ims.hangUpCall(session);
        }
        // After hangup the call record names the callee and the caller's number, 057188880002 for
        // tv-0002.
        JSONObject call = last("synData");
        assertEquals("13800000001", call.getString("called"));
        assertEquals("057188880002", call.getString("call"));
        JSONObject auto = last("logstorage");
        assertEquals("057188880002", auto.getString("ims"));
        String log = unzip(VoipHttp.file(auto.getString("file")));
        assertTrue(log, log.startsWith("xxvoip.txt:") && log.contains("-[ERROR]-"));
    }

    @Test
    public void aHostLookupOrContactAddWhoseAnswerIsNotUnderstoodFails() throws Exception {
        // the adapter answers without its settings, the contact server with a page
        Https.server(10444).createContext("/fy/adapter/", ex -> Https.reply(ex, 200, "{}"));
        Https.server(10444).createContext("/fy/phone/device/public/contact/",
                ex -> Https.reply(ex, 502, "<html>Bad Gateway</html>"));
        // Re-initialising and clearing the saved IMS host and VoIPConfig make the next request
        // look the host up through the adapter, which answers "{}"; the upload then fails with
        // 110002 and that body as its message.
        ims.init(RuntimeEnvironment.getApplication(), "12345678");
        ims.setDeviceId("tv-0001");
        VoIPSharedPreferences.putString(VoIPSharedPreferences.SERVICE_IMS_HOST, "");
        VoIPConfig.clear();
        ims.uploadLogcat(new File(Environment.getExternalStorageDirectory(), "imsdemo").getPath(), upload());
        assertEquals("uploadFailed 110002 {}", events.await("upload"));
        try {
            // With the host set to the HTTPS server on 10444, the add reaches the contact path
            // that answers a 502 page; the expected line ends in two spaces because errorCode and
            // errorMsg are both empty.
            VoIPSharedPreferences.putString(VoIPSharedPreferences.SERVICE_IMS_HOST, "https://hsop.voip.example:10444");
            VoIPConfig.clear();
            ims.addContactByVendor("Grandma", "13900000009", add());
            assertEquals("addFailed  ", events.await("add"));
        } finally {
            VoIPSharedPreferences.putString(VoIPSharedPreferences.SERVICE_IMS_HOST, "");
            VoIPConfig.clear();
        }
    }

    @Test
    public void topUpOrdersStayUnpaidAndTheAccountIsQueried() {
        Ims.login("tv-0001").await("loginSucceed");
        QueryTopUpStatusCallBack topUp = new QueryTopUpStatusCallBack() {
            public void onQuerySucceed(int fee, String payId, String codeUrl, String retCode, String retMsg) {
                events.add("topUp", fee, payId, retCode, retMsg);
            }

            public void onQueryFailed(int code, String msg) {
                events.add("topUpFailed", code, msg);
            }
        };
        // The success line reads "topUp fee payId retCode retMsg", so word 2 of the line matching
        // fee 50 is the order id.
        ims.topUpAccount("057188880001", 1, "50", topUp);
        String payId = events.await("topUp 50 ").split(" ")[2];
        ims.queryTopUpStatus(payId, topUp);
        // Status answers carry fee 0 and an empty payId, hence the double space; retCode stays 1
        // "unpaid" until markPaid changes the order in VoipHttp, then 0 "paid".
        events.await("topUp 0  1 unpaid");
        VoipHttp.markPaid(payId);
        ims.queryTopUpStatus(payId, topUp);
        events.await("topUp 0  0 paid");

        QueryUserInfoCallBack info = new QueryUserInfoCallBack() {
            public void onQueryCellularDataSucceed(String phone, String sum, String left) {
                events.add("data", phone, sum, left);
            }

            public void onQueryBalanceSucceed(String phone, String balance, String custBrand) {
                events.add("balance", phone, balance);
            }

            public void onQueryBillSucceed(String phone, List<ImsBillData> bills) {
                events.add("bills", phone, bills.size());
            }

            public void onQueryFailed(int code, String msg) {
                events.add("infoFailed", code, msg);
            }
        };
        // Types 1, 2 and 3 ask for data usage, balance and the bills of 202405; each answer is
        // awaited by its own first word, so their arrival order does not matter.
        ims.queryUserInfo(1, null, info);
        ims.queryUserInfo(2, null, info);
        ims.queryUserInfo(3, "202405", info);
        assertEquals("data 057188880001 2048 1536", events.await("data"));
        assertEquals("balance 057188880001 35.20", events.await("balance"));
        assertEquals("bills 057188880001 2", events.await("bills"));
    }
}
