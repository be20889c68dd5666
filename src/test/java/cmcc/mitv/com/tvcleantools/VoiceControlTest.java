/*
 * Drives MobileService with voice-control intents and checks which activity, broadcast or toast
 * each action ends in. say starts the service through an AndroidSystem, then idles the main looper
 * in 10 ms steps until an activity start is recorded, returning it or null after about a second.
 * call flattens a started call screen's component and extras into one line, so each branch is
 * checked by one string comparison. The tests cover PLAY by number or by user_id as audio or
 * video, EMPTY, QUERY and BROWSE opening the ready screen, the PICK_UP and HANG_UP broadcasts and
 * the STOP toast.
 */
package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.host.AndroidSystem;

/** Job 3: the voice assistant's commands to MobileService (mitv.action.CMCC_VOIP_CONTROL) and their branches. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidSystem system = new AndroidSystem(app);

    /** Sends the command; the activity it starts, or null when none comes within a second. */
    private Intent say(String action, String phoneList, String mode) throws InterruptedException {
        system.startService(new Intent("mitv.action.CMCC_VOIP_CONTROL").setClass(app, MobileService.class)
                .putExtra("action", action).putExtra("phone_list", phoneList).putExtra("mode", mode));
        // At most 100 rounds of 10 ms sleeps bound the wait to about one second. peek leaves the
        // recorded start in place, and the get below then takes it off the queue, so the next say
        // call starts from an empty queue.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A missing string extra prints as "null" and a missing callType as -1. is_coming defaults to
     * true, so " out" appears only when the extra is present and false.
     */
    private static String call(Intent screen) {
        return screen.getComponent().getShortClassName() + " " + screen.getStringExtra("phone") + "/"
                + screen.getStringExtra("contactId") + "/" + screen.getStringExtra("name") + " type "
                + screen.getIntExtra("callType", -1) + (screen.getBooleanExtra("is_coming", true) ? " in" : " out");
    }

    @Test
    public void playCallsTheLastContactByNumberOrByUserIdAsAudioOrVideo() throws Exception {
        // With a number and no mode, the call goes out by phone number with an empty contactId and
        // callType 0.
        assertEquals(".CallHDActivity 13800000001//王芳 type 0 out",
                call(say("PLAY", "[{\"name\":\"王芳\",\"number\":\"13800000001\",\"tag\":\"home\"}]", null)));
        // With two entries the last one is called. It has a user_id and no number, so contactId is
        // filled, phone is an empty string (not "null"), and the VIDEO mode gives callType 1.
        assertEquals(".CallHDActivity /10002/李娜 type 1 out", call(say("PLAY",
                "[{\"name\":\"王芳\",\"number\":\"13800000001\",\"tag\":\"home\"},{\"user_id\":\"10002\",\"name\":\"李娜\",\"tag\":\"\"}]",
                "VIDEO")));
        assertNull(say("PLAY", "", null)); // an empty phone_list places no call
    }

    @Test
    public void emptyQueryAndBrowseOpenTheReadyScreenPickUpAndHangUpReachTheCallScreenStopAnswers() throws Exception {
        // EMPTY opens the ready screen without any phonelist extra.
        Intent ready = say("EMPTY", null, null);
        assertEquals(".CallReadyActivity mitv.action.CMCC_VOIP_READY_CALL",
                ready.getComponent().getShortClassName() + " " + ready.getAction());
        assertFalse(ready.hasExtra("phonelist"));
        // QUERY and BROWSE both hand phone_list on unchanged as the ready screen's phonelist
        // extra.
        for (String action : new String[] {"QUERY", "BROWSE"}) {
            assertEquals("[{\"name\":\"王芳\"}]", say(action, "[{\"name\":\"王芳\"}]", null).getStringExtra("phonelist"));
        }

        // These two are checked by the action of the most recent broadcast, which must equal the
        // command's name. say's returned activity is ignored here.
        for (String action : new String[] {"PICK_UP", "HANG_UP"}) {
            say(action, null, null);
            assertEquals(action, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1)
                    .getAction());
        }
        // STOP is checked only through the text of the latest toast.
        say("STOP", null, null);
        assertEquals("请到手机和家亲APP-和家固话页面添加联系人", ShadowToast.getTextOfLatestToast());
    }
}
