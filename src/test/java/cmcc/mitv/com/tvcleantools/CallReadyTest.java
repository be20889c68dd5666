/*
 * Robolectric tests of CallReadyActivity, opened through the CMCC_VOIP_READY_CALL action with a
 * phonelist extra. The prompt it shows depends on the list and on whether an account exists.
 * sendCall starts CallHDActivity or the account login screen, and cancelCall finishes the screen.
 */
package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.accounts.Accounts;
import standin.host.AndroidSystem;

/** Job 5: the ready-to-call screen the voice assistant opens (QUERY, BROWSE, EMPTY). */
@RunWith(RobolectricTestRunner.class)
public class CallReadyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidSystem system = new AndroidSystem(app);

    /**
     * Each open also checks that the screen started CleanService, so every case asserts that side
     * effect too.
     */
    private Activity open(String phoneList) {
        Activity ready = system.startActivity(new Intent("mitv.action.CMCC_VOIP_READY_CALL")
                .setClass(app, CallReadyActivity.class).putExtra("phonelist", phoneList));
        assertEquals(CleanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        return ready;
    }

    private static String shown(Activity ready) {
        // The contact prompt and the error texts are all read from the network_error view.
        return ((TextView) ready.findViewById(R.id.network_error)).getText().toString();
    }

    @Test
    public void showsTheContactAndCallsItByNumberOrUserId() {
        Activity ready = open("[{\"name\":\"王芳\",\"number\":\"13800000001\",\"tag\":\"home\"}]");
        assertEquals("打电话给 王芳", shown(ready));
        ((CallReadyActivity) ready).sendCall(null);
        Intent call = shadowOf(app).getNextStartedActivity();
        // A contact with a number goes out as phone with an empty contactId and callType 0, which
        // gives "13800000001// type 0".
        assertEquals(CallHDActivity.class.getName() + " 13800000001// type 0",
                call.getComponent().getClassName() + " " + call.getStringExtra("phone") + "/"
                        + call.getStringExtra("contactId") + "/ type " + call.getIntExtra("callType", -1));
        assertTrue(ready.isFinishing());

        ready = open("[{\"user_id\":\"10002\",\"name\":\"李娜\",\"tag\":\"\"}]");
        assertEquals("打电话给 李娜", shown(ready));
        ((CallReadyActivity) ready).sendCall(null);
        call = shadowOf(app).getNextStartedActivity();
        // A contact with a user_id and no number sends an empty phone and the id as contactId,
        // which gives "/10002".
        assertEquals("/10002", call.getStringExtra("phone") + "/" + call.getStringExtra("contactId"));
    }

    @Test
    public void withoutAContactItAsksForTheSignInOrExplainsAndCancelCloses() {
        // With no phonelist and no account yet, the screen asks for sign-in, and sendCall opens
        // the account app's login activity.
        Activity ready = open(null);
        assertEquals("请先登录小米帐号，才能支持语音呼叫联系人", shown(ready));
        ((CallReadyActivity) ready).sendCall(null);
        assertEquals("com.xiaomi.account/com.xiaomi.mitv.account.ui.system.LoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().flattenToString());

        // Once an account exists, an empty list shows the text beginning 暂时不支持同步联系人 instead of the
        // sign-in prompt.
        Accounts.add(app, "10001");
        ready = open("");
        assertTrue(shown(ready).startsWith("暂时不支持同步联系人"));
        ((CallReadyActivity) ready).cancelCall(null);
        assertTrue(ready.isFinishing());
    }
}
