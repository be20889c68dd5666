/*
 * Checks how MobileService picks the CMEI and hands it to LwM2M. The first test sends the report
 * action, waits for MTService to start, and reads back the IMEI and app id saved for it. The
 * second calls getCMEI directly through each fallback: a short operator serial read from the key
 * store, then one missing from the key store, an empty one and a 16-character one, each ending at
 * a value taken from ro.serialno.
 */
package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import cn.evledex.mt.service.MTService;
import cn.evledex.mt.util.SPUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import standin.host.AndroidSystem;

/** Job 8: MobileService's other actions (the gateway session's report) choose the CMEI and start LwM2M with it. */
@RunWith(RobolectricTestRunner.class)
public class MobileReportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theReportStartsLwM2mWithTheOperatorSerialAsCmei() {
        // A 15-digit operator serial is used as the CMEI unchanged.
        ShadowSystemProperties.override("ro.operator.serialno", "111008000000001");
        new AndroidSystem(app).startService(new Intent("mitv.intent.action.MOBILE_REPORT").setClass(app, MobileService.class));
        // peek does not consume the intent, so getNextStartedService below still returns it.
        Tv.await("LwM2M", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(MTService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("111008000000001 YOUR_MT_APP_ID", SPUtil.getImei(app) + " " + SPUtil.getAppId(app));
    }

    @Test
    public void aShortOperatorSerialIsReadFromTheKeyStoreAndNoneOrTheDefaultGivesTheTestCmeiOfTheSerialNumber() {
        ShadowSystemProperties.override("ro.operator.serialno", "12345");
        // The key store value has spaces, yet the CMEI comes back as 15 digits without them.
        System.setProperty("standin.key.operator_serialno", "1110 0800 0000 002");
        try {
            assertEquals("111008000000002", MobileService.getCMEI(app));
        } finally {
            System.clearProperty("standin.key.operator_serialno");
        }
        // With the key store empty, the CMEI now comes from ro.serialno, and the same serial gives
        // the same value whether the operator serial is short or empty.
        ShadowSystemProperties.override("ro.serialno", "TV-A13100079911");
        assertEquals("111008605000567", MobileService.getCMEI(app)); // the key store holds none either
        ShadowSystemProperties.override("ro.operator.serialno", "");
        assertEquals("111008605000567", MobileService.getCMEI(app));
        // A 16-character operator serial is not used either; with a different ro.serialno the CMEI
        // changes too.
        ShadowSystemProperties.override("ro.operator.serialno", "0123456789abcdef");
        ShadowSystemProperties.override("ro.serialno", "TV-0");
        assertEquals("111008595002280", MobileService.getCMEI(app));
    }
}
