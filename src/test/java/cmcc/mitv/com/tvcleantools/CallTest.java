/*
 * Robolectric tests that log the TV in to IMS through CleanService, with VoipHttp and ImsSwitch
 * running locally. They then drive the call screens while an Ims.Far line client plays the far
 * end. Each test trades text commands with the far end, such as INVITE, ANSWER, RING and HANGUP,
 * whose second word is the call id. It then checks views, toasts and the call log. logIn must
 * complete before each test body, and logOut stops both local services afterwards.
 */
package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import cmcc.mitv.com.tvcleantools.calllog.VoipContact;
import com.mobile.voip.sdk.Ims;
import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.voipengine.VoIPEngine;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.host.AndroidSystem;
import standin.ims.ImsSwitch;
import standin.voip.VoipHttp;

/**
 * Jobs 4 and 9 and the log upload of job 3: the TV logged in to IMS by CleanService, its call screens, and a line
 * client at the IMS switch stand-in as the far end.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidSystem system = new AndroidSystem(app);
    /**
     * Volatile because the login callback may run on a thread other than the one that polls it in
     * Tv.await.
     */
    private volatile boolean loggedIn;

    @Before
    public void logIn() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        // Both services start before CleanService, whose IMS login the setup waits for.
        VoipHttp.start();
        ImsSwitch.start();
        Tv.bind(app);
        // what a real app secret would hand the SDK (README: the app's IMS secret is a placeholder)
        CMImsManager.getInstance().setDeviceId("tv-0001");
        // Only onLoginSucceed matters here; it sets loggedIn, which the await below polls.
        CMImsManager.getInstance().addServerConnectListener(new VoIPServerConnectListener() {
            public void onLoginSucceed(int sipFlag) {
                loggedIn = true;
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
        Tv.await("IMS login", () -> loggedIn);
    }

    @After
    public void logOut() {
        // Logs out while ImsSwitch is still running, then stops both services.
        CMImsManager.getInstance().doLogoutIms();
        VoipHttp.stop();
        ImsSwitch.stop();
    }

    private static boolean shows(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void awaitClosed(Activity screen) {
        Tv.await(system, "the screen to close", screen::isDestroyed);
        Tv.await(system, "the screen to close", screen::isDestroyed);
    }

    private static String logged() {
        // Formats entry 0 of the in-memory call log as "name number type calltype", the form the
        // tests compare against.
        VoipContact c = MicoModel.callLogList.get(0);
        return c.name + " " + c.number + " type " + c.calltype;
    }

    @Test
    public void callScreenPlacesACallAndDrivesIt() throws Exception {
        // The far end answers for 13800000001, and try-with-resources closes it when the test
        // ends, on failure as well.
        try (Ims.Far far = new Ims.Far("13800000001")) {
            CallHDActivity.startActivity(app, "13800000001", "", "王芳", false, 0);
            system.dispatch();
            Activity screen = system.topActivity();
            assertTrue(shows(screen, R.id.outgoing_layout));
            // The second word of the INVITE line is the call id, which addresses every later
            // command for this call.
            String call = far.expect("INVITE").split(" ")[1];
            far.send("ANSWER " + call);
            Tv.await(system, "the answer", () -> shows(screen, R.id.answer_layout));

            // Each control on the answered screen must reach the far end as its own command; mute,
            // for example, gives "MUTE <id> on".
            screen.findViewById(R.id.btn_mute).performClick();
            far.expect("MUTE " + call + " on");
            ((CallHDActivity) screen).callingNumber5(null);
            far.expect("DTMF " + call + " 5");
            screen.findViewById(R.id.btn_answer_close_camera).performClick();
            far.expect("CAMERA " + call + " on");
            screen.findViewById(R.id.btn_switch).performClick();
            // Switching sends SWITCH, and the far end answers with ANSWER on the id the SWITCH
            // names plus "video". After that the button offers a switch back to voice.
            far.send("ANSWER " + far.expect("SWITCH " + call + " video").split(" ")[1] + " video");
            Tv.await(system, "video", () -> text(screen, R.id.btn_switch_text).equals("切语音"));
            // the far end's video shows once the engine's codec report has reached the screen (a report the
            // screen takes after the call has ended finds no remote view)
            Tv.await(system, "the far end's video", () -> shows(screen, R.id.rl_camera_remote));
            screen.findViewById(R.id.btn_answer_hangup).performClick();
            far.expect("HANGUP " + call);
            awaitClosed(screen); // the call log entry is written as the screen is left, with the IMS contact's name
            // This placed call is logged as type 2 under the name the IMS contact holds, Li Lei,
            // rather than the 王芳 passed in.
            assertEquals("Li Lei 13800000001 type 2", logged());
        }
    }

    @Test
    public void callScreenAnswersAnIncomingCallAndLogsIt() throws Exception {
        try (Ims.Far far = new Ims.Far("13800000001")) {
            // The far end calls in with video, and the second word of the TV's RING reply is the
            // call id.
            far.send("CALL 057188880001 video");
            String call = far.expect("RING").split(" ")[1];
            Tv.await(system, "the incoming call screen", () -> system.topActivity() instanceof CallHDActivity);
            Activity screen = system.topActivity();
            Tv.await(system, "the caller's name", () -> text(screen, R.id.tv_coming_type).equals("Li Lei邀请你视频聊天"));

            // The answer comes from the PICK_UP broadcast rather than a button, and the far end
            // must then see ANSWER with video.
            app.sendBroadcast(new Intent("PICK_UP"));
            far.expect("ANSWER " + call + " video");
            Tv.await(system, "the answer", () -> shows(screen, R.id.answer_layout));
            Tv.await(system, "the far end's video", () -> shows(screen, R.id.rl_camera_remote));
            far.send("HANGUP " + call);
            awaitClosed(screen);
            // An incoming call that was answered is logged as type 1.
            assertEquals("Li Lei 13800000001 type 1", logged());
        }
    }

    @Test
    public void dialErrorsAreToldAndCloseTheScreen() throws Exception {
        CallHDActivity.startActivity(app, "", "99", "", false, 0); // a contact the IMS account does not hold
        system.dispatch();
        Activity screen = system.topActivity();
        // The unknown contact ends in the 100006 text as a toast before the screen closes.
        Tv.await("the message", () -> "联系人已删除，请在和家亲APP查看。".equals(ShadowToast.getTextOfLatestToast()));
        awaitClosed(screen);

        // handleError is private, so the test reaches it by reflection and feeds it each code in
        // turn.
        Method handleError = CallHDActivity.class.getDeclaredMethod("handleError", int.class);
        handleError.setAccessible(true);
        // Codes that are not listed get the generic failure text, as code 1 shows.
        Object[][] messages = {
            {200005, "您的设备当前没有连接本地移动网络，请更换为本地移动网络或者拨打10086联系移动客服。"},
            {110002, "网络请求异常,或平台数据异常"}, {110005, "和家固话未登录"}, {900001, "服务异常,请稍后再试"},
            {100003, "设备未绑定，请前往和家亲APP进行绑定，绑定后再进行呼叫。"},
            {100004, "您还未启用和家固话服务，请在和家亲APP上启用后再进行呼叫。"},
            {100005, "您还未开通和家固话业务，请前往营业厅或在和家亲APP开通业务。"}, {100006, "联系人已删除，请在和家亲APP查看。"},
            {110000, "本地未初始化"}, {1, "呼叫失败"}};
        for (Object[] m : messages) {
            handleError.invoke(screen, m[0]);
            assertEquals(m[1], ShadowToast.getTextOfLatestToast());
        }
        // With MicoDeviceService.enable false, 110005 maps to the not-enabled text; the flag is
        // then reset so later tests see it true.
        MicoDeviceService.enable = false;
        handleError.invoke(screen, 110005);
        assertEquals("您还未启用和家固话服务，请在和家亲APP上启用后再进行呼叫。", ShadowToast.getTextOfLatestToast());
        MicoDeviceService.enable = true;
    }

    @Test
    public void imsActivityRedirectsAndTheDemoScreensDriveCalls() throws Exception {
        system.startActivity(new Intent(app, ImsActivity.class));
        // ImsActivity only forwards to MainActivity, which is checked as the next activity
        // started.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        try (Ims.Far far = new Ims.Far("13800000001")) {
            CallOutActivity out = (CallOutActivity) system.startActivity(new Intent(app, CallOutActivity.class)
                    .putExtra("phone", "13800000001").putExtra("contactId", ""));
            String call = far.expect("INVITE").split(" ")[1];
            far.send("ANSWER " + call);
            // The demo screen writes engine callbacks as text in text1, so the answer appears
            // there as onCallAnswered.
            Tv.await("the answer", () -> text(out, R.id.text1).contains("onCallAnswered"));
            ((EditText) out.findViewById(R.id.et_key)).setText("#");
            // sendDTMF sends what et_key holds, here "#".
            out.sendDTMF(null);
            far.expect("DTMF " + call + " #");
            out.action1v1Hang(null);
            far.expect("HANGUP " + call);

            far.send("CALL 057188880001");
            call = far.expect("RING").split(" ")[1];
            CallInActivity in = (CallInActivity) system.startActivity(new Intent(app, CallInActivity.class)
                    .putExtra("phone", "13800000001"));
            // The incoming demo screen shows the number passed in its extra.
            assertTrue(text(in, R.id.text1).startsWith("来电号码：13800000001"));
            in.action1v1Pick(null);
            far.expect("ANSWER " + call);
            in.action1v1Hang(null);
            far.expect("HANGUP " + call);

            // callType 1 places a video call, which shows as "video" in the fourth word of the
            // INVITE.
            CallVolteActivity volte = (CallVolteActivity) system.startActivity(new Intent(app, CallVolteActivity.class)
                    .putExtra("phone", "13800000001").putExtra("contactId", "").putExtra("callType", 1));
            String[] invite = far.expect("INVITE").split(" ");
            assertEquals("video", invite[3]);
            far.send("ANSWER " + invite[1] + " video");
            Tv.await("the answer", () -> shows(volte, R.id.answer_layout));
            Tv.await("the far end's video", () -> shows(volte, R.id.rl_camera_remote));
            volte.onHangUpClick(null);
            far.expect("HANGUP " + invite[1]);
        }
    }

    @Test
    public void demoScreensLeftWithTheBackKeyDropTheirListeners() throws Exception {
        VoIPEngine engine = VoIPEngine.getInstance();
        // The engine's callStateCallBacks list is read by reflection so its size can be compared
        // before and after each screen.
        List<?> listeners = ReflectionHelpers.getField(engine, "callStateCallBacks");
        int before = listeners.size();
        try (Ims.Far far = new Ims.Far("13800000001")) {
            Intent[] screens = {
                new Intent(app, CallOutActivity.class).putExtra("phone", "13800000001").putExtra("contactId", ""),
                new Intent(app, CallInActivity.class).putExtra("phone", "13800000001"),
                new Intent(app, CallVolteActivity.class).putExtra("phone", "13800000001").putExtra("is_coming", true)};
            for (Intent i : screens) {
                Activity screen = system.startActivity(i);
                // Each demo screen adds one listener when it starts and must remove it when the
                // back key destroys it.
                assertEquals(before + 1, listeners.size());
                screen.onBackPressed();
                system.dispatch();
                assertTrue(screen.isDestroyed());
                assertEquals(before, listeners.size());
            }
            far.send("HANGUP " + far.expect("INVITE").split(" ")[1]); // the call CallOutActivity left ringing
            // Waits for the engine's callActive field to turn false after the far end hangs up.
            Tv.await("the hangup", () -> !ReflectionHelpers.<Boolean>getField(engine, "callActive"));
        }
        // Once the screens are gone and the call has ended, the engine holds no video codec
        // observer and no camera status callback.
        assertNull(ReflectionHelpers.getField(engine, "videoCodecObserver"));
        assertNull(ReflectionHelpers.getField(engine, "cameraStatusCallBack"));
    }

    @Test
    public void voiceControlUploadsTheLog() {
        // The UPLOAD_LOG action, sent to MobileService through the CMCC_VOIP_CONTROL intent, must
        // end in the success toast.
        system.startService(new Intent("mitv.action.CMCC_VOIP_CONTROL").setClass(app, MobileService.class)
                .putExtra("action", "UPLOAD_LOG"));
        Tv.await("the upload", () -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
