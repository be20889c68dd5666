package org.sysalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sysalia.videoengine.FaceWhitenAndSmooth;
import org.sysalia.videoengine.VideoConfig;

import standin.engine.MediaEngine;
import standin.engine.VideoCodecs;

/** The video side: the encode / decode loop of a video call, and the face-beauty path. */
@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {

    @Test
    public void videoCallLoopsTheCameraThroughEncoderAndDecoder() throws Exception {
        VideoConfig.VideoResolutionType1V1 = 0;
        MediaEngine.start(RuntimeEnvironment.getApplication(), 0, true);
        byte[] frame = null;
        for (int i = 0; i < 500 && frame == null; i++) {
            Thread.sleep(10);
            frame = VideoCodecs.remoteFrame();
        }
        MediaEngine.stop(0);

        assertNotNull(frame);
        byte[] camera = new byte[480 * 270 * 3 / 2];
        Arrays.fill(camera, frame[0]);
        assertArrayEquals(camera, frame);
    }

    @Test
    public void faceSmoothKeepsTheFrame() {
        FaceWhitenAndSmooth face = new FaceWhitenAndSmooth();
        ByteBuffer frame = face.CreateByteBuffer(32, 24, 0);
        byte[] rgba = new byte[32 * 24 * 4];
        for (int i = 0; i < rgba.length; i += 4) {
            rgba[i] = (byte) i;
            rgba[i + 1] = (byte) (i / 7);
            rgba[i + 2] = 0x40;
            rgba[i + 3] = (byte) 0xff;
        }
        frame.put(rgba);
        assertEquals(0, face.faceSmooth());
        byte[] out = new byte[rgba.length];
        frame.rewind();
        frame.get(out);
        assertArrayEquals(rgba, out);
    }
}
