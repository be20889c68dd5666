/*
 * Saves a one-entry call log through SharedPreferencesUtil's static putListData, reads it back
 * with getListData and compares the two by toString. It then overwrites the same key with an empty
 * string directly in the "setting" prefs and checks that the read gives an empty list that can
 * still be added to.
 */
package cmcc.mitv.com.tvcleantools.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call log's store: what is saved reads back whole, and the "" that unbinding stores reads as empty. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void callLogReadsBackAndTheEmptyValueOfUnbindReadsAsAnEmptyList() {
        Application app = RuntimeEnvironment.getApplication();
        // Called before the static put and get, with the same file name that the test later edits
        // directly.
        SharedPreferencesUtil.getInstance(app, "setting");
        VoipContact call = new VoipContact("王芳", "13800000001", "c1", 2, "05-01 10:00");
        call.callTime = "00:42";
        SharedPreferencesUtil.putListData("call_log", Collections.singletonList(call));
        List<VoipContact> log = SharedPreferencesUtil.getListData("call_log", VoipContact.class);
        // The saved call, callTime included, must read back with an identical toString.
        assertEquals(call.toString(), log.get(0).toString());

        app.getSharedPreferences("setting", 0).edit().putString("call_log", "").commit();
        log = SharedPreferencesUtil.getListData("call_log", VoipContact.class);
        assertTrue(log.isEmpty());
        // Inserting at index 0 would throw on an immutable list, so this line checks that the
        // empty result can be added to.
        log.add(0, call);
    }
}
