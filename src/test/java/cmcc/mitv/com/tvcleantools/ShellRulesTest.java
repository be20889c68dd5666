/*
 * Tests two rules directly, without starting services. getDeviceInfo's JSON is built from system
 * properties and gets a fixed serial number when ro.serialno is empty. updateCallLog merges a new
 * call into the log: it replaces the old entry of the same contact, matched by name, or of the
 * same number, puts the new call first, and saves the list to preferences.
 */
package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import cmcc.mitv.com.tvcleantools.calllog.SharedPreferencesUtil;
import cmcc.mitv.com.tvcleantools.calllog.VoipContact;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** The rules the device binding and the call screens rest on: the device-info JSON and the call log's merge. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInfoCarriesTheTvsPropertiesAndADefaultSerialNumber() throws Exception {
        ShadowSystemProperties.override("ro.serialno", "SN0001");
        ShadowSystemProperties.override("ro.boot.mac", "00:11:22:33:44:55");
        ShadowSystemProperties.override("ro.build.version.incremental", "3.0.1");
        // hardware and rom_channel are not set here, so getDeviceInfo supplies them; miot_did
        // repeats the serial number.
        assertEquals("{\"miot_did\":\"SN0001\",\"sn\":\"SN0001\",\"mac\":\"00:11:22:33:44:55\",\"hardware\":\"T646\","
                + "\"rom_version\":\"3.0.1\",\"rom_channel\":\"release\"}", MicoDeviceService.getDeviceInfo());
        ShadowSystemProperties.override("ro.serialno", "");
        // An empty ro.serialno gives the default serial number.
        assertEquals("1234567890123", new JSONObject(MicoDeviceService.getDeviceInfo()).getString("sn"));
    }

    @Test
    public void aCallReplacesTheOldEntryOfItsContactOrOfItsNumberAndIsSaved() {
        // Opens the "setting" file that updateCallLog saves into and getListData reads below.
        SharedPreferencesUtil.getInstance(app, "setting");
        // The contact list holds only c1, so the match by name can find it.
        MicoModel.sortedContacts.clear();
        MicoModel.sortedContacts.add(new VoipContact("王芳", "13800000001", "c1"));
        MicoModel.callLogList = new ArrayList<>(Arrays.asList(
                new VoipContact("王芳", "13800000001", "c1", 2, "05-01 10:00"),
                new VoipContact(null, "13900000000", "", 0, "05-01 09:00"),
                new VoipContact(null, "13700000000", "", 0, "05-01 08:00")));

        // Has a name but no number or id: it is matched to c1 through the contact list, replaces
        // c1's 10:00 entry from the first day, and moves to the front.
        MicoModel.updateCallLog(app, new VoipContact("王芳", "", "", 2, "05-02 10:00")); // the contact, found by name
        // Replaces the 09:00 entry of the same number and goes in front of c1's entry, so the
        // three entries stay three.
        MicoModel.updateCallLog(app, new VoipContact(null, "13900000000", "", 1, "05-02 11:00"));
        List<String> log = new ArrayList<>();
        for (VoipContact c : SharedPreferencesUtil.getListData("call_log", VoipContact.class)) {
            log.add(c.contactid + "/" + c.number + " " + c.time);
        }
        // Newest update first: the number's call, then c1 saved with an empty number, then the
        // untouched 08:00 call.
        assertEquals("[/13900000000 05-02 11:00, c1/ 05-02 10:00, /13700000000 05-01 08:00]", log.toString());
    }
}
