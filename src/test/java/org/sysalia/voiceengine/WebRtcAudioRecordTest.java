/*
 * Tests the call audio recorder along each capture path it chooses. On the default path the media
 * engine records and delivers each frame to a registered call-state callback. Other tests set
 * Build.MODEL so the recorder takes a model-specific path: a stereo AudioRecord reduced to its
 * left channel, a PCM stream read from a local TCP service, or datagrams received on a local UDP
 * port. The last test installs custom hooks on the manager singleton, and those hooks then supply
 * the recorder's results. Recorded data is read from the private _recBuffer by reflection.
 */
package org.sysalia.voiceengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioRecord;
import android.os.Parcel;

import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.callback.VoIPCallStateCallBack;
import com.mobile.voip.sdk.voipengine.VoIPEngine;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;

import standin.engine.MediaEngine;

/** Call audio capture: the default path through the engine, each TV model's path, the custom hooks. */
@RunWith(RobolectricTestRunner.class)
public class WebRtcAudioRecordTest {

    /**
     * The hooks live on a singleton that outlives each test, so they are set back to null after
     * every test to keep one test's hooks out of the next.
     */
    @After
    public void clearHooks() {
        CMImsManager m = CMImsManager.getInstance();
        m.setCustomInitBuffer(null);
        m.setCustomInitRecord(null);
        m.setCumstomStartRecording(null);
        m.setCumstomRecordAudio(null);
        m.setCumstomStopRecording(null);
    }

    @Test
    public void callCaptureHandsEachFrameToTheApp() throws Exception {
        LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        // The callback is a dynamic proxy. For onReceiveAudioData it keeps only the first args[1]
        // bytes of the array; equals compares by identity, and every other method returns null.
        VoIPEngine.getInstance().addVoIPCallStateCallBack((VoIPCallStateCallBack) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {VoIPCallStateCallBack.class}, (p, method, args) -> {
                    if (method.getName().equals("onReceiveAudioData")) {
                        frames.add(Arrays.copyOf((byte[]) args[0], (Integer) args[1]));
                    }
                    if (method.getName().equals("equals")) { // the engine adds a callback it does not hold yet
                        return p == args[0];
                    }
                    return null;
                }));
        VoIPEngine.getInstance().startAudioCallBack();
        // Each read from the shadow recorder fills the requested span with 7 and reports the whole
        // span as read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });

        // The engine is stopped before the assertion, so a failed comparison does not leave
        // capture running; the first frame must arrive within 5 s.
        MediaEngine.start(RuntimeEnvironment.getApplication(), 0, false);
        byte[] frame = frames.poll(5, TimeUnit.SECONDS);
        MediaEngine.stop(0);

        byte[] expected = new byte[320];
        Arrays.fill(expected, (byte) 7);
        assertArrayEquals(expected, frame);
    }

    @Test
    public void nv500KeepsTheLeftChannelOfItsStereoCapture() throws Exception {
        ShadowBuild.setModel("NV500");
        // Each 4-byte stereo frame holds a left sample with bytes (i/4, 0x10) and a right sample
        // with bytes (0x7f, 0x7f); the left samples count up and the right ones never change.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i += 4) {
                    data[offset + i] = (byte) (i / 4);
                    data[offset + i + 1] = 0x10;
                    data[offset + i + 2] = 0x7f;
                    data[offset + i + 3] = 0x7f;
                }
                return size;
            }
        });
        WebRtcAudioRecord record = new WebRtcAudioRecord();
        assertEquals(80, record.InitRecording(7, 16000));
        assertEquals(0, record.StartRecording());
        assertEquals(80, record.RecordAudio(320));
        assertEquals(0, record.StopRecording());

        // The expected frame is 160 left samples, where sample k has bytes (k, 0x10), so 320 mono
        // bytes come from 640 stereo bytes and no 0x7f byte may appear.
        byte[] mono = new byte[320];
        for (int i = 0; i < 160; i++) {
            mono[2 * i] = (byte) i;
            mono[2 * i + 1] = 0x10;
        }
        assertArrayEquals(mono, captured(record, 320));
    }

    /** A TV whose platform opens no recorder, whatever the source. */
    @Implements(AudioRecord.class)
    public static class ShadowNoMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 640;
        }

        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
                int audioFormat, int buffSizeInBytes, int[] sessionId, Parcel attributionSource, long nativeRecord,
                int maxSharedAudioHistoryMs, int halFlags) {
            return -1;
        }
    }

    @Test
    @Config(shadows = ShadowNoMicrophone.class)
    public void initRecordingFailsWhenNoSourceOpens() {
        // When no recorder opens, init returns -1 instead of a buffer size.
        assertEquals(-1, new WebRtcAudioRecord().InitRecording(7, 16000));
    }

    @Test
    public void lotusSeGreetsThePcmServiceAndReadsItsStream() throws Exception {
        ShadowBuild.setModel("Lotus SE");
        try (ServerSocket service = new ServerSocket(30017, 50, InetAddress.getByName("127.0.0.1"))) {
            WebRtcAudioRecord record = new WebRtcAudioRecord();
            assertEquals(80, record.InitRecording(7, 16000));
            assertEquals(0, record.StartRecording());
            // accept waits for the connection that StartRecording makes, and the 5 s read timeout
            // keeps a missing header from hanging the test.
            Socket client = service.accept();
            client.setSoTimeout(5000);
            byte[] header = new byte[1024];
            // The recorder opens by sending a 1024-byte header of zeros, which is read in full
            // here.
            new DataInputStream(client.getInputStream()).readFully(header);
            assertArrayEquals(new byte[1024], header);

            byte[] pcm = new byte[320];
            Arrays.fill(pcm, (byte) 0x33);
            OutputStream out = client.getOutputStream();
            // A writer thread sends a 320-byte chunk every 10 ms until the socket is closed and a
            // write throws.
            new Thread(() -> {
                try {
                    while (true) {
                        out.write(pcm);
                        Thread.sleep(10);
                    }
                } catch (Exception closed) {
                    // the test ended the call
                }
            }).start();
            int read = -1;
            // RecordAudio can return less than a full frame while data is still arriving, so it is
            // retried up to 500 times until it reads 320 bytes.
            for (int i = 0; i < 500 && read != 320; i++) {
                read = record.RecordAudio(320);
            }
            assertEquals(320, read);
            assertArrayEquals(pcm, captured(record, 320));

            assertEquals(0, record.StopRecording());
            try {
                // After the stop, the server side must find the connection closed, with read
                // returning -1.
                assertEquals(-1, client.getInputStream().read());
            } catch (SocketException reset) {
                // closed with PCM still unread
            }
        }
    }

    @Test
    public void a20cJoinsItsDatagramsIntoFrames() throws Exception {
        // For this model the recorder receives datagrams on local UDP port 65500 and joins them
        // into frames; its init returns 0.
        ShadowBuild.setModel("A20c");
        WebRtcAudioRecord record = new WebRtcAudioRecord();
        assertEquals(0, record.InitRecording(7, 16000));
        assertEquals(0, record.StartRecording());
        // The index-based pattern makes misplaced bytes show. The 1280 bytes go out as five
        // 256-byte datagrams and come back as four 320-byte frames, so frames cross datagram
        // edges: frame 1 is bytes 320..639, which spans the second and third datagrams.
        byte[] stream = new byte[1280];
        for (int i = 0; i < stream.length; i++) {
            stream[i] = (byte) (i % 251);
        }
        // Every datagram is sent before the first read, so the recorder's socket must hold them
        // until RecordAudio reads them.
        try (DatagramSocket feed = new DatagramSocket()) {
            for (int i = 0; i < stream.length; i += 256) {
                feed.send(new DatagramPacket(stream, i, 256, InetAddress.getByName("127.0.0.1"), 65500));
            }
        }
        for (int frame = 0; frame < 4; frame++) {
            assertEquals(320, record.RecordAudio(320));
            assertArrayEquals(Arrays.copyOfRange(stream, frame * 320, frame * 320 + 320), captured(record, 320));
        }
        assertEquals(0, record.StopRecording());
    }

    @Test
    public void customHooksReplaceTheCapture() {
        CMImsManager m = CMImsManager.getInstance();
        // Each hook sets a result: buffer capacity 640, init returning rate/100 (16000 gives 160),
        // start 5 and stop 6. The read hook writes the buffer's capacity into byte 0 and returns
        // the requested length.
        m.setCustomInitBuffer(() -> 640);
        m.setCustomInitRecord((source, rate) -> rate / 100);
        m.setCumstomStartRecording(() -> 5);
        m.setCumstomRecordAudio((length, buffer) -> {
            buffer.put(0, (byte) buffer.capacity());
            return length;
        });
        m.setCumstomStopRecording(() -> 6);
        // This model has its own capture path, yet the hooks take precedence over it.
        ShadowBuild.setModel("A20c");

        WebRtcAudioRecord record = new WebRtcAudioRecord();
        assertEquals(160, record.InitRecording(7, 16000));
        assertEquals(5, record.StartRecording());
        assertEquals(320, record.RecordAudio(320));
        // Byte 0 holds 640 cast to a byte, which shows _recBuffer was allocated with the hooked
        // capacity.
        assertEquals((byte) 640, captured(record, 1)[0]);
        assertEquals(6, record.StopRecording());
    }

    /**
     * Reads the first length bytes of _recBuffer through a duplicate, so the recorder's own
     * position and limit stay untouched.
     */
    private static byte[] captured(WebRtcAudioRecord record, int length) {
        try {
            Field field = WebRtcAudioRecord.class.getDeclaredField("_recBuffer");
            field.setAccessible(true);
            ByteBuffer buffer = ((ByteBuffer) field.get(record)).duplicate();
            buffer.rewind();
            byte[] data = new byte[length];
            buffer.get(data);
            return data;
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown as an AssertionError, so the test fails instead of
            // going on without data.
            throw new AssertionError(e);
        }
    }
}
