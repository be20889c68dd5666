/*
 * Drives video calls between the logged-in TV and a Far peer and checks that the frame the TV
 * decodes from the far end equals a uniform 1280x720 YUV420 camera frame, with H.264 by default
 * and H.265 when the standin.engine.video property is hevc. The third test sets VideoConfig before
 * the engine starts and then inspects the encoder's MediaFormat. The @After method resets the
 * static VideoConfig fields, the VoIPConstant flag and the property, since static state outlives
 * each test.
 */
package com.mobile.voip.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.constants.VoIPConstant;
import com.mobile.voip.sdk.voipengine.VoIPEngine;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sysalia.videoengine.VideoConfig;
import standin.engine.VideoCodecs;

/** The media engine in video calls through the engine stand-in: the encode / decode loop, and the app's VideoConfig at the encoder. */
@RunWith(RobolectricTestRunner.class)
public class MediaCallTest extends Ims {
    private final CMImsManager ims = CMImsManager.getInstance();

    @After
    public void defaults() {
        VideoConfig.HW264_ENCODE_SURFACE = true;
        VideoConfig.YUVFormat = 19;
        VideoConfig.setVideoConfig(false);
        VoIPConstant.HW264_ENCODE_SEMIYUV = false;
        System.clearProperty("standin.engine.video");
    }

    @Test
    public void aVideoCallShowsTheCameraLoopedThroughTheH264Codecs() throws Exception {
        Events events = login();
        try (Far far = new Far("13800000001")) {
            assertCameraFrame(1280, 720, answerVideoCall(events, far));
        }
    }

    @Test
    public void aVideoCallShowsTheCameraLoopedThroughTheH265Codecs() throws Exception {
        System.setProperty("standin.engine.video", "hevc");
        Events events = login();
        try (Far far = new Far("13800000001")) {
            assertCameraFrame(1280, 720, answerVideoCall(events, far));
        }
    }

    @Test
    public void theAppsVideoConfigReachesTheEncoder() throws Exception {
        VoIPEngine.getInstance().dispose(); // the app sets its video config before the engine starts
        VideoConfig.HW264_ENCODE_SURFACE = false;
        VideoConfig.YUVFormat = 22;
        VideoConfig.VideoResolutionType1V1 = 1;
        VideoConfig.setVideoConfig(true);
        Events events = login();
        try (Far far = new Far("13800000001")) {
            assertCameraFrame(1280, 720, answerVideoCall(events, far));
        }
        MediaFormat format = VideoCodecs.encoderFormat();
        assertEquals(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
        assertEquals(1280, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(720, format.getInteger(MediaFormat.KEY_HEIGHT));
        // Expected bit rate is width times height times 2: 1280*720*2 = 1,843,200.
        assertEquals(1280 * 720 * 2, format.getInteger(MediaFormat.KEY_BIT_RATE));
    }

    /**
     * Logs in, routes call events into the log and records each incoming call as "incoming caller
     * type session".
     */
    private Events login() {
        Events events = Ims.login("tv-0001");
        events.await("loginSucceed");
        Ims.listen(events);
        ims.setInComingCallListener((caller, type, session) -> events.add("incoming", caller, type, session));
        return events;
    }

    /** The far end places a video call, the TV answers it, shows the far end's video, and hangs up. */
    private byte[] answerVideoCall(Events events, Far far) throws Exception {
        events.lines.clear();
        far.send("CALL 057188880001 video");
        String call = far.expect("RING").split(" ")[1];
        // The far end's video call arrives as type 1 on session 0; pickup type 21 is set before
        // pickUpCall, which must return 0.
        events.await("incoming 13800000001 1 0");
        ims.SetPickupType(21);
        assertEquals(0, ims.pickUpCall(0));
        events.await("answered 0 1");
        // Waits for the decoder to produce a remote frame and takes it before hanging up.
        waitFor("remote video", () -> VideoCodecs.remoteFrame() != null);
        byte[] frame = VideoCodecs.remoteFrame();
        ims.hangUpCall(0);
        // The far end must see the answer and then the hangup for the same call id.
        far.expect("ANSWER " + call);
        far.expect("HANGUP " + call);
        return frame;
    }

    private static void assertCameraFrame(int width, int height, byte[] frame) {
        // A YUV420 frame has width*height luma bytes plus half as many chroma bytes: 1280*720*3/2
        // = 1,382,400. Filling it with the frame's first byte makes the comparison require every
        // byte to match it.
        byte[] camera = new byte[width * height * 3 / 2];
        Arrays.fill(camera, frame[0]);
        assertArrayEquals(camera, frame);
    }
}
