/*
 * Sends the cloud's /cmcc/ims requests to the bound TV and checks how each one changes the IMS
 * login. An SDK listener counts successful logins, and a far-end phone checks whether calls reach
 * the TV. Unregister turns IMS off and calls are hung up; register turns it back on, logs in again
 * and shows a notice. Type 001 leaves calls ringing, and type 007 shows another notice. Type 004
 * with operation "0" answers "OK"; type 004 without it unbinds the TV from the gateway.
 */
package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import com.mobile.voip.sdk.Ims;
import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.ims.ImsSwitch;
import standin.voip.VoipHttp;

/** Job 7: the device-control cloud's requests reach MicoDeviceService through MqttService. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest extends DeviceControl {
    @Test
    public void theCloudsRegisterAndUnregisterRequestsActOnTheImsLogin() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        // The VoIP HTTP server and the IMS switch have to be up before CleanService and the
        // binding start the first login.
        VoipHttp.start();
        ImsSwitch.start();
        // A counter that the listener increments and the await lambdas read; it must be
        // effectively final to be used in both.
        AtomicInteger logins = new AtomicInteger();
        CMImsManager.getInstance().setDeviceId("tv-0001"); // what a real app secret would hand the SDK (README)
        // Only onLoginSucceed is counted; the other callbacks are left empty on purpose.
        CMImsManager.getInstance().addServerConnectListener(new VoIPServerConnectListener() {
            public void onLoginSucceed(int sipFlag) {
                logins.incrementAndGet();
            }

            public void onLoginFailed(int reason, int sipFlag) {
            }

            public void onImsLogging(int result, int sipFlag) {
            }

            public void onDisConnected(int reason) {
            }

            public void onConnectSucceed() {
            }
        });
        system.startService(new Intent(app, CleanService.class));
        String id = bindTheTv();
        // Exactly one login happens before any request, so a count of 2 later shows that register
        // caused a new login.
        Tv.await(system, "the IMS login", () -> logins.get() == 1);

        // try-with-resources closes the far end even when an assertion fails partway.
        try (Ims.Far far = new Ims.Far("13800000001")) { // MicoDeviceService answers "", which arrives as null
            assertNull(cloud.request(id, "/cmcc/ims", "cmcc_unregister", "{\"type\":\"003\"}"));
            assertFalse(MicoDeviceService.enable);
            // IMS is off now, so the far end's call is expected to be hung up instead of ringing.
            far.send("CALL 057188880001");
            far.expect("HANGUP");
            assertNull(cloud.request(id, "/cmcc/ims", "cmcc_register", "{\"type\":\"002\"}"));
            assertTrue(MicoDeviceService.enable);
            Tv.await(system, "the IMS login again", () -> logins.get() == 2);
            Tv.await(system, "the notice", () -> "和家固话已启用".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(cloud.request(id, "/cmcc/ims", "cmcc_miscellaneous", "{\"type\":\"001\"}")); // no unsubscribe
            far.send("CALL 057188880001");
            // The call id is the second word of the RING line, so "RING 7" leads to "HANGUP 7".
            far.send("HANGUP " + far.expect("RING").split(" ")[1]);

            assertNull(cloud.request(id, "/cmcc/ims", "cmcc_miscellaneous", "{\"type\":\"007\"}"));
            Tv.await(system, "the notice", () -> "和家固话已退订".equals(ShadowToast.getTextOfLatestToast()));
            // Only the form with operation "0" returns "OK"; the next request, without it, returns
            // null and then empties the gateway setting.
            assertEquals("OK", cloud.request(id, "/cmcc/ims", "cmcc_unregister", "{\"type\":\"004\",\"operation\":\"0\"}"));
            assertNull(cloud.request(id, "/cmcc/ims", "cmcc_unregister", "{\"type\":\"004\"}"));
            Tv.await(system, "the unbinding", () -> "".equals(Tv.setting(app, "mobile_gateway")));
        } finally {
            // Cleanup runs in finally, so a failed assertion does not leave an IMS session or
            // servers running for later tests.
            CMImsManager.getInstance().doLogoutIms();
            VoipHttp.stop();
            ImsSwitch.stop();
        }
    }
}
