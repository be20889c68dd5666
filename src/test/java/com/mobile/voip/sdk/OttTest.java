/*
 * Checks the OTT manager while its app-key activation refuses. A malformed key throws; a padded
 * upper-case key is trimmed and lowercased into the server config address, yet login still fails
 * with 56, and each conference, live and call request then fails through its own callback with its
 * own code. The second test sets the app key and an empty account directly, then sends a
 * conference status query to an HTTPS server that answers HTML. Callbacks write "name code" lines
 * into one Events log that tests await by first word.
 */
package com.mobile.voip.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.api.utils.ConferenceUtil;
import com.mobile.voip.sdk.callback.QueryConferenceStatusBack;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPConferenceDataCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceDataListCallBack;
import com.mobile.voip.sdk.callback.VoIPInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveCreateCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveInfoCallBack;
import com.mobile.voip.sdk.callback.VoIPLoginCallBack;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.constants.VoIPSharedPreferences;
import com.mobile.voip.sdk.model.AccountSave;
import com.mobile.voip.sdk.model.ConferenceData;
import com.mobile.voip.sdk.model.LiveData;
import com.mobile.voip.sdk.model.Member;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.http.Https;
import standin.voip.VoipHttp;

/** Job 7: the OTT side stays behind its app-key activation check, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class OttTest extends Ims {
    private final CMVoIPManager ott = CMVoIPManager.getInstance();
    private final Ims.Events events = new Ims.Events();

    /**
     * Each test starts from an initialised manager whose adapter points at VoipHttp's plain port,
     * 10080 as the address asserted below shows.
     */
    @Before
    public void initOtt() {
        ott.init(RuntimeEnvironment.getApplication());
        ott.setAdapterServerAddress("hsop.voip.example:" + VoipHttp.PLAIN_PORT);
    }

    /**
     * Account and token are fixed; only the app key varies between login attempts.
     */
    private Map<String, String> account(String appkey) {
        Map<String, String> map = new HashMap<>();
        map.put("account", "tv0001");
        map.put("appkey", appkey);
        map.put("accounttoken", "token-0001");
        return map;
    }

    /**
     * Records "<name> ok" or "<name> <errorCode>", so one factory serves lock, kick and delete.
     */
    private VoIP.CallBack result(String name) {
        return new VoIP.CallBack() {
            public void onSuccess() {
                events.add(name, "ok");
            }

            public void onFailed(int errorCode, String msg) {
                events.add(name, errorCode);
            }
        };
    }

    @Test
    public void loginIsRefusedAndConferencesAndLivesFailThroughTheirCallbacks() {
        // The seven-character "12345ab" makes doLogin throw; " 123456AB " is accepted after
        // trimming and lowercasing, as the appkey=123456ab address shows, and then fails through
        // the callback with 56.
        assertThrows(RuntimeException.class, () -> ott.doLogin(account("12345ab"), login()));
        ott.doLogin(account(" 123456AB "), login());
        assertEquals("login failed 56", events.await("login"));
        assertEquals("http://hsop.voip.example:10080/imadapter/client/params?appkey=123456ab", VoIPConfig.getServerConfigAddress());

        // All eight requests are sent before any await, and each result is matched by its first
        // word rather than by order.
        ott.createConference(new VoIPInstantConferenceCallBack() {
            public void onSuccess(int code, String confId, String confPwd, int memCount) {
                events.add("conference ok");
            }

            public void onError(String msg) {
                events.add("conference failed");
            }
        }, 3, "weekly", Arrays.asList("13800000001"));
        ott.requestConferenceList("tv0001", new VoIPConferenceDataListCallBack() {
            public void onSuccess(List<ConferenceData> list) {
                events.add("list ok");
            }

            public void onFailed(int errorCode, String message) {
                events.add("list", errorCode);
            }
        });
        ott.requestMeetingInfo("tv0001", "123456", new VoIPConferenceDataCallBack() {
            public void onSuccess(ConferenceData data) {
                events.add("info ok");
            }

            public void onFailed(int errorCode, String message) {
                events.add("info", errorCode);
            }
        });
        ott.lockConference("123456", "1", "tv0001", result("lock"));
        ott.kickOutConferenceMember("13800000001", "123456", result("kick"));
        ott.createLive("live", "cover", "tv0001", live());
        ott.queryLiveInfo("stream", new VoIPLiveInfoCallBack() {
            public void onFailed(int errorCode, String msg) {
                events.add("liveInfo", errorCode);
            }

            public void onSuccess(int code, int liveData) {
                events.add("liveInfo ok");
            }
        });
        ott.callOut("13800000001", 0, Ims.dial(events));
        assertEquals("conference failed", events.await("conference"));
        assertEquals("list -2005", events.await("list"));
        assertEquals("info 100", events.await("info"));
        assertEquals("lock -2005", events.await("lock"));
        assertEquals("kick 1", events.await("kick"));
        assertEquals("live 100", events.await("live"));
        assertEquals("liveInfo 100", events.await("liveInfo"));
        assertEquals("dialError 2", events.await("dial"));
    }

    @Test
    public void liveAndConferenceQueriesThatFailReachTheirCallbacks() throws Exception {
        // Setting the app key and an empty account directly skips login; createLive then fails
        // with 110004 and deleteLive with 100.
        VoIPConfig.appkey = "123456ab";
        AccountSave.account = "";
        ott.createLive("live", "cover", "tv0001", live());
        assertEquals("live 110004", events.await("live"));
        ott.deleteLive("stream", result("close"));
        assertEquals("close 100", events.await("close"));

        // the conference server (HTTPS) answers a page, not JSON
        Https.server(10444).createContext("/conference/", ex -> Https.reply(ex, 200, "<html>busy</html>"));
        // The conference host is saved without a scheme, and clearing VoIPConfig makes the next
        // query read it; the HTML body ends in onFail with -2.
        VoIPSharedPreferences.putString(VoIPSharedPreferences.SERVICE_CONFERENCE, "hsop.voip.example:10444");
        VoIPConfig.clear();
        ConferenceUtil.queryConferenceStatus(new QueryConferenceStatusBack() {
            public void onSuccess(List<Member> members) {
                events.add("members ok", members.size());
            }

            public void onFail(int code) {
                events.add("members", code);
            }
        }, "123456");
        assertEquals("members -2", events.await("members"));
        // Resets the saved host so later conference requests do not go to port 10444.
        VoIPSharedPreferences.putString(VoIPSharedPreferences.SERVICE_CONFERENCE, "");
        VoIPConfig.clear();
    }

    private VoIPLiveCreateCallBack live() {
        return new VoIPLiveCreateCallBack() {
            public void onFailed(int errorCode, String msg) {
                events.add("live", errorCode);
            }

            public void onSuccess(int code, LiveData result) {
                events.add("live ok");
            }
        };
    }

    private VoIPLoginCallBack login() {
        return new VoIPLoginCallBack() {
            public void onLoginSuccess() {
                events.add("login ok");
            }

            public void onLoginFailed(int code) {
                events.add("login failed", code);
            }
        };
    }
}
