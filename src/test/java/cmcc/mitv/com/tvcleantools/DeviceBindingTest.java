/*
 * Checks that MobileService binds the TV to the device-control cloud for the signed-in account,
 * then syncs contacts and the call log. DeviceControl's setUp starts the cloud, the broker, the
 * contact API and the account before each test. The first test seeds a saved call log and binds.
 * It then checks the cloud registration, the bind id in system settings, and the merged contact
 * and call lists. The second test leaves the account with no token and waits for the contact
 * request's failure log.
 */
package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.provider.Settings;
import cmcc.mitv.com.tvcleantools.calllog.SharedPreferencesUtil;
import cmcc.mitv.com.tvcleantools.calllog.VoipContact;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import standin.contacts.ContactApi;

/** Job 6: MobileService binds the TV for the signed-in user; the bind id, the contacts and the call log. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingTest extends DeviceControl {
    /**
     * Turns each contact into "name contactid" so a whole list compares as one string; an entry
     * with empty name and id becomes a single space.
     */
    private static List<String> names(List<VoipContact> contacts) {
        List<String> names = new ArrayList<>();
        for (VoipContact c : contacts) {
            names.add(c.name + " " + c.contactid);
        }
        return names;
    }

    @Test
    public void bindsTheTvStoresItsBindIdAndSyncsContactsAndTheCallLog() {
        // getInstance has to run first, because the static putListData and getListData work on the
        // preferences file it opens ("setting").
        SharedPreferencesUtil.getInstance(app, "setting");
        // Three saved calls: one for c1 under an older name, one for c9, which is not among the
        // synced contacts, and one for a plain number; the assertions below expect c9's entry to
        // drop out.
        SharedPreferencesUtil.putListData("call_log", Arrays.asList(
                new VoipContact("芳芳", "13800000001", "c1", 2, "05-01 10:00"),
                new VoipContact("赵六", "13800000009", "c9", 1, "05-01 09:00"),
                new VoipContact("", "13900000000", "", 0, "05-01 08:00")));
        // Returns only once the bind id is set and the broker sees a client connected under it.
        String bindId = bindTheTv();
        Map<String, String> registration = cloud.device(bindId).registration;
        // Serial, hardware and CMEI are joined so one assertion checks all three fields the cloud
        // received.
        assertEquals("1234567890123 T646 111008595002280",
                registration.get("sn") + " " + registration.get("hardware") + " " + registration.get("cmei"));
        // admin is the numeric form of the account "10001" that setUp added.
        assertEquals(10001, cloud.device(bindId).admin);

        // Syncing runs on its own, so the test waits until the contact API holds the binding for
        // user 10001 and both lists reach their expected sizes before reading them.
        Tv.await(system, "the contacts", () -> bindId.equals(ContactApi.bindId("10001"))
                && MicoModel.sortedContacts.size() == 3 && MicoModel.callLogList.size() == 2);
        assertEquals(bindId, Settings.System.getString(app.getContentResolver(), "CMCC_bindid"));
        // The expected string fixes both the names from the contact API and the order the model
        // sorts them into.
        assertEquals("[李娜 c2, 王芳 c1, 张伟 c3]", names(MicoModel.sortedContacts).toString());
        // the call log keeps calls of known contacts (under their names now) and of plain numbers
        assertEquals("[王芳 c1,  ]", names(MicoModel.callLogList).toString());
        // The saved list has the same two entries as the in-memory log, so the merged log was
        // written back.
        assertEquals(2, SharedPreferencesUtil.getListData("call_log", VoipContact.class).size());
    }

    @Test
    public void aTokenTheAccountCannotGiveGoesToTheContactApiAsNone() {
        AccountManager am = AccountManager.get(app);
        // Index 0 exists because setUp added exactly one account of this type.
        am.setAuthToken(am.getAccountsByType("com.xiaomi")[0], "micoapi", null); // getAuthToken: AuthenticatorException
        // Binding still finishes with no token; only the contact request is expected to fail.
        bindTheTv();
        // The failure is visible only in the MicoModel log tag, as a message starting "not
        // HTTP_OK".
        Tv.await(system, "the contact API's 401", () -> ShadowLog.getLogsForTag("MicoModel").stream()
                .anyMatch(l -> l.msg.startsWith("not HTTP_OK")));
    }

}
