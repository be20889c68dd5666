/*
 * Runs one face-beauty pass over a 32x24 RGBA frame in the engine's buffer, then checks that the
 * call returns 0 and that every byte is unchanged.
 */
package org.sysalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sysalia.videoengine.FaceWhitenAndSmooth;

/** The face-beauty path over one RGBA frame, as the native engine runs it. */
@RunWith(RobolectricTestRunner.class)
public class FaceWhitenAndSmoothTest {

    @Test
    public void faceSmoothKeepsTheFrame() {
        FaceWhitenAndSmooth face = new FaceWhitenAndSmooth();
        // faceSmooth works on the buffer returned here, so the frame must be written into it
        // first.
        ByteBuffer frame = face.CreateByteBuffer(32, 24, 0);
        byte[] rgba = new byte[32 * 24 * 4];
        for (int i = 0; i < rgba.length; i += 4) {
            // Channel values depend on the index, so any moved or altered byte would show in the
            // comparison.
            rgba[i] = (byte) i;
            rgba[i + 1] = (byte) (i / 7);
            rgba[i + 2] = 0x40;
            rgba[i + 3] = (byte) 0xff;
        }
        frame.put(rgba);
        assertEquals(0, face.faceSmooth());
        byte[] out = new byte[rgba.length];
        // put left the position at the end, so rewind is needed for get to read from the start.
        frame.rewind();
        frame.get(out);
        assertArrayEquals(rgba, out);
    }
}
