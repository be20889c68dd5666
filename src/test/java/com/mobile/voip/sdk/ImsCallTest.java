/*
 * Logs the TV in through CMImsManager and uses Far as the remote party at ImsSwitch. The tests
 * cover login and logout as the switch sees them, and a refused account. They cover an outgoing
 * call carried through audio statistics, DTMF, mute, camera off and a switch to video, and then an
 * outgoing video call. They also cover incoming video and audio calls that are answered or
 * refused. Each test drives one side and waits for the matching line on the other, through
 * Events.await for the TV and Far.expect for the switch.
 */
package com.mobile.voip.sdk;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.callback.VoIPMediaStaticsticCallBack;
import com.mobile.voip.sdk.model.MediaMember;
import com.mobile.voip.sdk.voipengine.VoIPEngine;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.ims.ImsSwitch;

/** Jobs 1-3: IMS login, calls placed and received through the switch, with a line client as the far end. */
@RunWith(RobolectricTestRunner.class)
public class ImsCallTest extends Ims {
    private final CMImsManager ims = CMImsManager.getInstance();

    @Test
    public void loginRegistersTheTvAtTheSwitchAndLogoutLeavesIt() throws Exception {
        Ims.Events events = Ims.login("tv-0001");
        events.await("loginSucceed 1");
        Ims.listen(events);
        try (Ims.Far far = new Ims.Far("13800000001")) {
            far.send("CALL 057188880001");
            // The RING line's second word is the switch's call id, which HANGUP sends back.
            far.send("HANGUP " + far.expect("RING").split(" ")[1]);
            events.await("hangup 0");
            ims.doLogoutIms(); // the TV leaves its connection to the switch, which reads that on a thread of its own
            // Waiting for the switch avoids calling before it has noticed the logout.
            waitFor("the switch to drop the TV", () -> !ImsSwitch.registered("057188880001"));
            far.send("CALL 057188880001");
            // With the TV gone, the switch answers a call to it with HANGUP.
            far.expect("HANGUP");
        }
    }

    @Test
    public void anAccountTheServerDoesNotHoldFailsTheLogin() {
        // The whole line is compared, reason and sip flag included.
        assertEquals("loginFailed 100003 1", Ims.login("tv-9999").await("loginFailed"));
    }

    @Test
    public void callsPlacedByTheTvReachTheFarEndAndEndFromEitherSide() throws Exception {
        Ims.Events events = Ims.login("tv-0001");
        events.await("loginSucceed");
        Ims.listen(events);
        try (Ims.Far far = new Ims.Far("13800000001")) {
            ims.callOutId("1", "", Ims.dial(events));
            // INVITE's second word is the switch's call id, used in the far end's replies; session
            // is the TV's own number for the call, taken from the dialed event.
            String call = far.expect("INVITE").split(" ")[1];
            int session = Integer.parseInt(events.await("dialed").split(" ")[1]);
            events.await("alerting " + session);
            far.send("ANSWER " + call);
            // Type 0 marks the audio answer; the later video answers carry 1.
            events.await("answered " + session + " 0");
            CMVoIPManager.getInstance().registerMediaStaitcsticCallback(new VoIPMediaStaticsticCallBack() {
                public void onUpdateStaticstic(int sessidx, int downVideoFps, int downAudioKbps, long downAudioVad,
                        long upVideoBwe, int upVideoFps, int upAudioKbps, int upAudioVad, long downVideoKbps, long upVideoKbps) {
                    events.add("statistics", sessidx, upAudioKbps, upAudioVad);
                }

                public void onUpdateConferenceStaticstic(List<MediaMember> result) {
                }
            });
            // The engine's statistics entry point is called directly. Of its figures, the seventh
            // after the session (64) and the last (7) must reach the callback as upAudioKbps and
            // upAudioVad.
            VoIPEngine.getInstance().onAudioStatistics(session, 30, 1, 2, 40, 5, 64, 1000, 2000, 100, 7);
            assertEquals("statistics " + session + " 64 7", events.await("statistics"));
            ims.sendDTMF(session, KeyEvent.KEYCODE_5);
            ims.sendDTMF(session, KeyEvent.KEYCODE_A);
            ims.sendDTMF(session, KeyEvent.KEYCODE_POUND);
            // Because expect reads the very next line, the two lines expected after the three
            // sends show that KEYCODE_A sent nothing to the switch.
            far.expect("DTMF " + call + " 5");
            far.expect("DTMF " + call + " #");
            ims.setInputMute(true);
            far.expect("MUTE " + call + " on");
            ims.closeCamera(session);
            far.expect("CAMERA " + call + " off");
            CMVoIPManager.getInstance().switchToVideo(session);
            // The SWITCH line's second word is the id that the far end answers with, adding "
            // video".
            far.send("ANSWER " + far.expect("SWITCH " + call + " video").split(" ")[1] + " video");
            events.await("rebuilt " + session + " 1");
            events.await("incomingSize " + session + " 1280x720");
            far.send("HANGUP " + call);
            events.await("hangup " + session);

            ims.videoCallOut("1", "", Ims.dial(events));
            String video = far.expect("INVITE");
            // The search starts at index 7, just past "INVITE ", so it finds the space after the
            // call id and leaves the callee and the media type.
            assertEquals(" 057188880001 video", video.substring(video.indexOf(' ', 7)));
            far.send("ANSWER " + video.split(" ")[1]);
            // The new call is awaited under the first call's session number, so the SDK gives it
            // that same number once the first call has ended.
            events.await("answered " + session + " 1");
            ims.hangUpCall(session);
            far.expect("HANGUP " + video.split(" ")[1]);
        }
    }

    @Test
    public void callsFromTheFarEndAreAnsweredOrRefused() throws Exception {
        Ims.Events events = Ims.login("tv-0001");
        events.await("loginSucceed");
        Ims.listen(events);
        ims.setInComingCallListener((caller, type, session) -> events.add("incoming", caller, type, session));
        try (Ims.Far far = new Ims.Far("13800000001")) {
            far.send("CALL 057188880001 video");
            String call = far.expect("RING").split(" ")[1];
            // The incoming video call arrives with type 1 and session 0.
            assertEquals("incoming 13800000001 1 0", events.await("incoming"));
            ims.SetPickupType(21);
            assertEquals(0, ims.pickUpCall(0));
            // Picking up after a video ring makes the switch see a video ANSWER.
            far.expect("ANSWER " + call + " video");
            events.await("answered 0 1");
            events.await("outgoingSize 0 1280x720");
            ims.hangUpCall(0);
            far.expect("HANGUP " + call);

            far.send("CALL 057188880001");
            String second = far.expect("RING").split(" ")[1];
            // The full line is awaited, type 0 included, because a bare "incoming" would match the
            // earlier video call's line first.
            events.await("incoming 13800000001 0 0");
            // Hanging up an unanswered incoming call refuses it, and the switch sees HANGUP for
            // that call.
            ims.hangUpCall(0);
            far.expect("HANGUP " + second);
        }
    }
}
